/*
 * Builds the scrollable nickel screen from one rate record. The record is normalised first: a
 * missing record is replaced, and missing base-metal prices are patched in. Melt and multiple
 * figures are then read from the record's own properties and from the two analytics engines. Only
 * the dashboard card and the wartime card use these figures. The option, defense and seigniorage
 * cards are fixed content taken from NickelDeepDiveScreenSingletons.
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.lyra.core.vega.math.NickelAnalyticsEngine
import com.example.lyra.core.vega.math.WarNickelAnalyticsEngine
import com.example.lyra.core.vega.model.UpmaRateRecord
import com.example.lyra.core.vega.theme.VegaColors

/**
 * Nickel overview: the circulating 5-cent coin through NickelAnalyticsEngine and the 1942-1945
 * silver nickel through WarNickelAnalyticsEngine, then the fixed option, defense and seigniorage
 * cards. A null record falls back to fixed nickel, copper and silver prices, and a record with
 * no nickel or copper price to the fixed one.
 */
@Composable
fun NickelDeepDiveScreen(
    currentRecord: UpmaRateRecord?,
    recordsHistory: List<UpmaRateRecord>,
    modifier: Modifier = Modifier
) {
    // The record computes both coins' melt; without one, or where it has no nickel or copper
    // price (hub records carry none), fixed prices stand in, as in the macro chart.
    val given = currentRecord ?: UpmaRateRecord(silverSpot = 48.20)
    // Only a non-positive price counts as missing, so 0.0 or -1.0 becomes the fixed price while
    // 8.10 stays 8.10. The patched copy is what every later figure reads, so the record's melt
    // properties and the engine calls see the same prices. The silver spot is not patched, so a
    // record carrying 0.0 silver keeps it.
    val record = given.copy(
        nickelSpot = if (given.nickelSpot > 0.0) given.nickelSpot else 7.50,
        copperSpot = if (given.copperSpot > 0.0) given.copperSpot else 4.85
    )
    // These locals come from the patched record, so the price card shows exactly the prices that
    // fed the melt figures below.
    val nickelSpotPerLb = record.nickelSpot
    val copperSpotPerLb = record.copperSpot
    val spotSilver = record.silverSpot

    // The multiple is derived from this same melt value, so the header badge and the melt stat
    // card always show the same ratio.
    val nickelMelt = record.circulatingNickelMelt
    val nickelMultiple = NickelAnalyticsEngine.calculateNickelMeltMultiple(nickelMelt)
    // The box value is computed from the two per-pound prices directly, not by scaling nickelMelt.
    val boxAssetValue = NickelAnalyticsEngine.calculateBoxAssetValue(nickelSpotPerLb, copperSpotPerLb)
    // Melt and face multiple for the wartime coin come from the record, while the roll value is
    // computed by the engine from the silver spot and the patched copper price.
    val warNickelMelt = record.warNickelMelt
    val warNickelMultiple = record.warNickelMultiple
    val warNickelRoll = WarNickelAnalyticsEngine.calculateWarNickelRollValue(spotSilver, copperSpotPerLb)

    // verticalScroll comes before padding, so the 16 dp inset scrolls with the cards instead of
    // staying fixed at the screen edge.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // --- ⚙️ 1. NICKEL SUMMARY DASHBOARD ---
        SpecieCard(Color(0xFF00E676).copy(alpha = 0.7f)) {
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The subtitle is built from the engine's composition constants, with purities
                // shown as whole percents (0.75 becomes "75") and the weight to one decimal. The
                // badge rounds the multiple to two places, so 1.234 reads "1.23x MELT".
                SpecieDashboardHeader(
                    "⚙️", "NICKEL // CUPRONICKEL BASE SPECIE",
                    "${"%.0f".format(NickelAnalyticsEngine.CU_PURITY * 100)}% Cu / ${"%.0f".format(NickelAnalyticsEngine.NI_PURITY * 100)}% Ni 5¢ Coin • ${"%.1f".format(NickelAnalyticsEngine.NICKEL_WEIGHT_GRAMS)} g",
                    "${"%.2f".format(nickelMultiple)}x MELT", Color(0xFF00E676)
                )

                HorizontalDivider(color = VegaColors.border)

                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Only the price card passes spot = true; the melt card beside it keeps the
                    // default.
                    SpecieStatCard(
                        "NICKEL / COPPER", "Wholesale $/lb", "$${"%,.2f".format(nickelSpotPerLb)} / lb", "Cu $${"%,.2f".format(copperSpotPerLb)} / lb",
                        Color(0xFF00E676), Modifier.weight(1f), spot = true
                    )
                    // A single coin melts to a few cents, so four decimals are kept; 0.04871 shows
                    // as "$0.0487".
                    SpecieStatCard("5¢ NICKEL MELT", "5¢ Face Value Coin", "$${"%,.4f".format(nickelMelt)}", "${"%.2f".format(nickelMultiple)}x Face Value", VegaColors.tertiaryGreen, Modifier.weight(1f))
                }

                SpecieStrip {
                    // The label text is fixed; the figure beside it is whatever
                    // calculateBoxAssetValue returns, so the two agree only as long as the engine
                    // uses the same coin count.
                    Text("$100 Box (2,000 Nickels)", color = VegaColors.textSecondary, fontSize = 10.sp)
                    Text(
                        text = "$${"%,.2f".format(boxAssetValue)} Base Melt",
                        color = VegaColors.tertiaryGreen,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }
        }

        // --- 🎲 2. THE ZERO-PREMIUM PERPETUAL CALL OPTION ---
        SpecieCard(content = NickelDeepDiveScreenSingletons.callOptionCard)

        // --- 🪖 3. 1942-1945 WARTIME SILVER NICKEL ---
        SpecieCard {
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                SectionLabel("🪖 1942-1945 WARTIME SILVER NICKEL", VegaColors.secondaryCyan)
                // The explanatory paragraph is the engine's fixed text, not something derived from
                // the record.
                Text(text = WarNickelAnalyticsEngine.HISTORICAL_CONTEXT, color = VegaColors.textSecondary, fontSize = 10.sp, lineHeight = 14.sp)
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    // Three decimals are shown here, against two for the roll, so sub-cent moves
                    // in a single coin's melt stay visible.
                    SpecieFigure("Coin Melt", "$${"%,.3f".format(warNickelMelt)}", VegaColors.secondaryCyan, footnote = "Ag $${"%,.2f".format(spotSilver)} / oz")
                    SpecieFigure("Face Multiple", "${"%.2f".format(warNickelMultiple)}x", VegaColors.primaryGold, Alignment.CenterHorizontally, "vs $0.05 face")
                    // The composition footnote is a literal string and is not read from
                    // WarNickelAnalyticsEngine.
                    SpecieFigure("$2 Roll (40 Coins)", "$${"%,.2f".format(warNickelRoll)}", VegaColors.tertiaryGreen, Alignment.End, "35% Ag / 56% Cu / 9% Mn")
                }
            }
        }

        // --- 🔋 4. STRATEGIC DEFENSE & BATTERY CHEMISTRY ---
        SpecieCard(content = NickelDeepDiveScreenSingletons.strategicDefenseCard)

        // --- 🏛️ 5. MINT SEIGNIORAGE DEFICIT & 31 CFR PART 82 ---
        SpecieCard(content = NickelDeepDiveScreenSingletons.seigniorageCard)
    }
}
