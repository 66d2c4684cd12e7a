/*
 * Builds the scrollable silver screen from one rate record. Spot, the member Silver Eagle rate,
 * its premium, both ratios and their spread are all read from record properties. The dashboard
 * card shows these live figures, and two fixed cards from SilverDeepDiveScreenSingletons follow
 * it. When no record is given, a fallback with fixed spots still feeds the figures, but
 * member-rate values are withheld.
 */
package com.example.lyra.vega.ui.assets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.lyra.core.vega.model.UpmaRateRecord
import com.example.lyra.core.vega.theme.VegaColors

/**
 * Silver overview: spot, the member Silver Eagle rate and the gold/silver ratios as
 * UpmaRateRecord computes them, then the fixed storage and industrial cards. A null record falls
 * back to fixed gold and silver spots and hides the member-rate figures.
 */
@Composable
fun SilverDeepDiveScreen(
    currentRecord: UpmaRateRecord?,
    recordsHistory: List<UpmaRateRecord>,
    modifier: Modifier = Modifier
) {
    // The record computes the ratios and the premium; without one, fixed spots stand in.
    val record = currentRecord ?: UpmaRateRecord(goldSpot = 4356.50, silverSpot = 48.20)
    // Every figure below is a property of record, so with the fallback record they are computed
    // from the fixed gold and silver spots alone.
    val spotSilver = record.silverSpot
    val silverDollarRate = record.silverDollarRate

    val comexGsr = record.wmGsr
    val eaglePremium = record.silverDollarPremiumPercent
    val upmaGeser = record.upmaGeser
    val spread = record.spread

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // --- ⚪ 1. SILVER SPOT DASHBOARD ---
        SpecieCard(Color(0xFF00E5FF).copy(alpha = 0.7f)) {
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The header badge shows the COMEX ratio to two decimals, e.g. 90.384 reads "GSR
                // 90.38".
                SpecieDashboardHeader("⚪", "SILVER // INDUSTRIAL MONETARY SPECIE", "Gold/Silver Ratio • Member Silver Eagle Premium", "GSR ${"%.2f".format(comexGsr)}", Color(0xFF00E5FF))

                HorizontalDivider(color = VegaColors.border)

                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    SpecieStatCard("COMEX SILVER SPOT", "1 ozt", "$${"%,.2f".format(spotSilver)}", "Physical Bullion", Color(0xFF00E5FF), Modifier.weight(1f), spot = true)
                    // The rate value is null when there is no real record, while the premium line
                    // is still formatted from the fallback record. "%+.2f" always prints a sign,
                    // so 3.5 reads "+3.50% over spot".
                    SpecieStatCard(
                        "MEMBER SILVER EAGLE", "UPMA Silver Dollar", currentRecord?.let { "$${"%,.2f".format(silverDollarRate)}" },
                        "${"%+.2f".format(eaglePremium)}% over spot", VegaColors.tertiaryGreen, Modifier.weight(1f)
                    )
                }

                // The GeSeR and spread strip is shown only for a real record, because the fallback
                // record has no member data to compare against.
                if (currentRecord != null) {
                    SpecieStrip {
                        SpecieFigure("UPMA GeSeR (Au oz / Ag $)", "${"%.2f".format(upmaGeser)}", VegaColors.primaryGold)
                        SpecieFigure("Spread vs COMEX GSR", "${"%+.2f".format(spread)} pts", VegaColors.secondaryCyan, Alignment.End)
                    }
                }
            }
        }

        // --- 📦 2. PHYSICAL CARRYING DRAG & STORAGE FOOTPRINT ---
        SpecieCard(content = SilverDeepDiveScreenSingletons.storageFootprintCard)

        // --- ⚡ 3. INDUSTRIAL CONSUMPTION & STRATEGIC DEFENCE ---
        SpecieCard(content = SilverDeepDiveScreenSingletons.industrialConsumptionCard)
    }
}
