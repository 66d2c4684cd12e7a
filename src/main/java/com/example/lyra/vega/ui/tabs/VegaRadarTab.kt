/*
 * Draws one rate fix from a single UpmaRateRecord as a scrolling column. The column holds three
 * cards of formatted figures, a grid of tiles built from every SpecieAssetType value, and two
 * buttons. Each figure is a record field turned into text with String.format and shown through
 * SpecieFigure, mostly in pairs via radarFigureRow. A null record replaces the whole screen with a
 * waiting message. Tile and button taps are only handed to the caller's lambdas, so what happens
 * on a tap is decided outside this file.
 */
package com.example.lyra.vega.ui.tabs

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.lyra.core.vega.math.SpecieAssetType
import com.example.lyra.core.vega.model.UpmaRateRecord
import com.example.lyra.core.vega.theme.VegaColors
import com.example.lyra.vega.ui.assets.SectionLabel
import com.example.lyra.vega.ui.assets.SpecieCard
import com.example.lyra.vega.ui.assets.SpecieFigure

/**
 * Landing tab: the latest fix's headline figures, one tile per specie asset and the way into the
 * lateral and chart tabs. It holds no state; every tap goes back to the caller.
 */
@Composable
fun VegaRadarTab(
    record: UpmaRateRecord?,
    onLateralClick: () -> Unit,
    onChartsClick: () -> Unit,
    onNavigateToAsset: (SpecieAssetType) -> Unit
) {
    // Returning early keeps every later read of record non-null; while waiting, no cards, tiles or
    // buttons are composed.
    if (record == null) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("WAITING FOR FIX DATA TO INITIALIZE RADAR...", color = VegaColors.textSecondary)
        }
        return
    }

    // The content is taller than most screens, so the column scrolls. Because padding comes after
    // verticalScroll in the chain, the 16 dp inset sits inside the scrolled content and moves with
    // it.
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start
    ) {

        // ── Radar header ───────────────────────────────────────────────────────
        Column {
            SectionLabel("\u2b50 SPECIE RADAR", VegaColors.primaryGold)
            // rateDate is printed exactly as the record holds it, with no date parsing or
            // reformatting.
            Text("FIX OF ${record.rateDate}", style = MaterialTheme.typography.titleMedium.copy(
                color = VegaColors.textPrimary, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace
            ))
        }

        // ── 1. Spot and member rates ───────────────────────────────────────────
        SpecieCard(VegaColors.primaryGold.copy(alpha = 0.5f)) {
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                SectionLabel("SPOT & MEMBER RATES", VegaColors.primaryGold)
                // "%,.2f" adds grouping separators and two decimals, so 4200.0 shows as
                // "$4,200.00". The separators follow the default locale that String.format uses.
                // The backslash stops "$" from starting a string template.
                radarFigureRow(
                    "Gold Spot" to "\$${"%,.2f".format(record.goldSpot)}",
                    "Silver Spot" to "\$${"%,.2f".format(record.silverSpot)}",
                    VegaColors.primaryGold, VegaColors.secondaryCyan
                )
                radarFigureRow(
                    "Gold Ounce Rate" to "\$${"%,.2f".format(record.goldOunceRate)}",
                    "Silver Dollar Rate (sd)" to "\$${"%,.2f".format(record.silverDollarRate)}",
                    VegaColors.primaryGold, VegaColors.secondaryCyan
                )
            }
        }

        // ── 2. Ratios ──────────────────────────────────────────────────────────
        SpecieCard(VegaColors.secondaryCyan.copy(alpha = 0.5f)) {
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                SectionLabel("RATIO RADAR", VegaColors.secondaryCyan)
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    // "%.2f:1" prints a ratio against one, so a GSR of 80.0 shows as "80.00:1".
                    SpecieFigure("COMEX GSR", "%.2f:1".format(record.wmGsr), VegaColors.secondaryCyan, size = 14.sp)
                    SpecieFigure("UPMA GeSeR", "%.2f:1".format(record.upmaGeser), VegaColors.primaryGold, size = 14.sp)
                    // "%+.2f" always prints a sign, so 12.8 shows as "+12.80 pts" and -3 as "-3.00
                    // pts". Zero counts as non-negative and is drawn green; only values below zero
                    // turn red.
                    SpecieFigure(
                        "Spread \u0394", "%+.2f pts".format(record.spread),
                        if (record.spread >= 0) VegaColors.tertiaryGreen else VegaColors.alertRed, Alignment.End, size = 14.sp
                    )
                }
            }
        }

        // ── 3. Goldback ────────────────────────────────────────────────────────
        SpecieCard(VegaColors.goldbackAER.copy(alpha = 0.5f)) {
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                SectionLabel("GOLDBACK\u00ae", VegaColors.goldbackAER)
                // Sets the official AER price beside the member rate, so the gap between them can
                // be seen at a glance.
                radarFigureRow(
                    "Goldback AER" to "\$${"%,.2f".format(record.goldbackOfficialPrice)}",
                    "Member Rate" to "\$${"%,.2f".format(record.goldbackRate)}",
                    VegaColors.goldbackAER, VegaColors.tertiaryGreen
                )
            }
        }

        // ── 4. Asset tiles ─────────────────────────────────────────────────────
        SectionLabel("SPECIE ASSETS", VegaColors.textPrimary)
        // Three tiles a row, in the enum's declaration order; a short last row keeps its tiles at
        // a third of the width.
        SpecieAssetType.values().toList().chunked(3).forEach { rowTypes ->
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Every tile takes weight 1f, so each of the tiles in a row gets an equal share of
                // the width after the 8 dp gaps.
                rowTypes.forEach { type ->
                    val badge = Color(type.badgeColorHex)
                    // clip comes before background so the surface colour is cut to the rounded
                    // shape, and the border is drawn with the same 8 dp corners. clickable comes
                    // before padding, so the whole tile, padding included, takes the tap.
                    Column(
                        modifier = Modifier.weight(1f).clip(RoundedCornerShape(8.dp))
                            .background(VegaColors.surface)
                            .border(1.dp, badge.copy(alpha = 0.6f), RoundedCornerShape(8.dp))
                            .clickable { onNavigateToAsset(type) }
                            .padding(vertical = 10.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(type.symbol, fontSize = 18.sp)
                        Text(type.code, color = badge, fontSize = 13.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
                        Text(type.title, color = VegaColors.textSecondary, fontSize = 10.sp)
                    }
                }
                // Spacers fill the empty slots with the same weight. For example, a last row
                // holding one tile gets two spacers, so that tile keeps a third of the width
                // instead of stretching across the row.
                repeat(3 - rowTypes.size) { Spacer(modifier = Modifier.weight(1f)) }
            }
        }

        // ── 5. Deeper analysis ─────────────────────────────────────────────────
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Both buttons take weight 1f and split the row in half. Their only action is the
            // callback the caller passed in.
            Button(
                onClick = onLateralClick,
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = VegaColors.primaryGold, contentColor = Color.Black)
            ) {
                Text("\ud83d\udd2c LATERAL ENGINE", fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }
            Button(
                onClick = onChartsClick,
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = VegaColors.secondaryCyan, contentColor = Color.Black)
            ) {
                Text("\ud83d\udcc8 RATIO CHARTS", fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

// Two labelled figures side by side, the left one start-aligned and the right one end-aligned.
@Composable
private fun radarFigureRow(left: Pair<String, String>, right: Pair<String, String>, leftColor: Color, rightColor: Color) {
    // SpaceBetween pushes the two figures to opposite edges. Any gap left over falls between them.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        SpecieFigure(left.first, left.second, leftColor, size = 16.sp)
        SpecieFigure(right.first, right.second, rightColor, Alignment.End, size = 16.sp)
    }
}
