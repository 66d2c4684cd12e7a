/*
 * Renders the lateral analysis screen as one stateless composable: every value comes in as a
 * parameter, and every chip tap or slider drag is only reported through a callback. The caller
 * therefore owns targetGsr, rotationExitRatio and usdAmount, and must pass the new values back
 * before anything on screen moves. Until a rate record exists only a waiting message is drawn.
 * After that a scrolling column shows three cards in order: target ratio, cross-rate and rotation,
 * then the specie converter. The second card draws its breakdown and rotation simulator only when
 * a decomposition is present, and it computes a rotation result itself through
 * LateralAnalysisEngine when none is passed in. The third card is handed to a private ColumnScope
 * helper.
 */
package com.example.lyra.vega.ui.tabs

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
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
import kotlin.math.abs

import com.example.lyra.core.vega.math.LateralAnalysisEngine
import com.example.lyra.core.vega.math.RotationSimulationResult
import com.example.lyra.core.vega.math.SpecieCrossRateDecomposition
import com.example.lyra.core.vega.math.SpecieLadderResult
import com.example.lyra.core.vega.math.TargetRatioProjection
import com.example.lyra.core.vega.model.UpmaRateRecord
import com.example.lyra.core.vega.theme.VegaColors

/**
 * Lateral analysis tab: ratio scenarios and specie arbitrage.
 *
 * - Target Ratio Simulator: Implied Silver Spot & UPMA Silver Dollar value simulator
 * - Rotation Dynamics: Gold → Silver → Gold rotation simulator
 * - Cross-Rate Decomposition: UPMA GeSeR vs COMEX spot spread decomposition
 */
@Composable
fun VegaLateralTab(
    record: UpmaRateRecord?,
    targetGsr: Double,
    targetProjection: TargetRatioProjection?,
    arbitrageConvergence: SpecieCrossRateDecomposition? = null,
    crossRateDecomposition: SpecieCrossRateDecomposition? = null,
    rotationSimulation: RotationSimulationResult? = null,
    rotationExitRatio: Double = 50.0,
    onRotationExitRatioChanged: (Double) -> Unit = {},
    usdAmount: Double,
    specieLadder: SpecieLadderResult?,
    onTargetGsrChanged: (Double) -> Unit,
    onUsdAmountChanged: (Double) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Prefer crossRateDecomposition, fall back to arbitrageConvergence
    val decomp = crossRateDecomposition ?: arbitrageConvergence

    // The record gates the whole tab: while it is null none of the three cards are composed,
    // including the converter card, which never reads the record, so usdAmount changes show
    // nothing until a record arrives.
    if (record == null) {
        Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("WAITING FOR FIX DATA TO INITIALIZE LATERAL ENGINE...", color = VegaColors.textSecondary)
        }
        // The Box is the entire output for this pass; when record later becomes non-null,
        // recomposition takes the other branch.
        return
    }

    // verticalScroll comes before padding, so the padding scrolls along with the content. The
    // remembered scroll position is dropped whenever record goes null, because this call then
    // leaves the composition.
    Column(
        modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start
    ) {

        // ── Lateral header ─────────────────────────────────────────────────────
        Column {
            Text("\u2b50 LATERAL ANALYSIS ENGINE", style = MaterialTheme.typography.labelSmall.copy(
                color = VegaColors.primaryGold, fontWeight = FontWeight.Bold, letterSpacing = 1.sp
            ))
            Text("RATIO SCENARIOS & SPECIE ARBITRAGE", style = MaterialTheme.typography.titleMedium.copy(
                color = VegaColors.textPrimary, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace
            ))
            Text(
                "What-if simulations for Gold/Silver ratio shifts, UPMA specie arbitrage, and multi-asset purchasing power conversions.",
                style = MaterialTheme.typography.bodySmall.copy(color = VegaColors.textSecondary, fontSize = 11.sp)
            )
        }

        // ── 1. Target Ratio Simulator ──────────────────────────────────────────
        Card(
            modifier = Modifier.fillMaxWidth().border(1.dp, VegaColors.primaryGold.copy(alpha = 0.5f), RoundedCornerShape(10.dp)),
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = VegaColors.surface)
        ) {
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
                Text("1. TARGET RATIO SHIFT (IMPLIED SILVER VALUE)", style = MaterialTheme.typography.labelSmall.copy(color = VegaColors.primaryGold, fontWeight = FontWeight.Bold, letterSpacing = 1.sp))
                // Reads record.wmGsr and record.goldSpot directly; "%.2f:1" renders 82.456 as
                // "82.46:1" and "%,.2f" renders 2345.5 as "2,345.50". Grouping and decimal marks
                // follow the device default locale, since format is called without a Locale.
                Text(
                    "Current COMEX GSR: ${"%.2f:1".format(record.wmGsr)} • Gold Spot: \$${"%,.2f".format(record.goldSpot)}",
                    color = VegaColors.textSecondary, fontSize = 11.sp, fontFamily = FontFamily.Monospace
                )

                // Quick preset ratio chips
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The pairs here are (ratio, label); a tap only calls onTargetGsrChanged, so
                    // the highlight depends on the targetGsr handed back, not on any local state.
                    listOf(16.0 to "16:1 (Const)", 40.0 to "40:1 (Bull)", 55.0 to "55:1 (Mean)", 75.0 to "75:1", 90.0 to "90:1").forEach { (ratio, label) ->
                        val selected = abs(targetGsr - ratio) < 0.5
                        // A chip counts as selected when targetGsr lies within 0.5 of its ratio:
                        // 55.3 lights the 55:1 chip, while 54.4, 0.6 away, lights none. The
                        // presets sit at least 15 apart, so at most one chip is lit.
                        Box(
                            modifier = Modifier.weight(1f).clip(RoundedCornerShape(4.dp))
                                .background(if (selected) VegaColors.primaryGold else VegaColors.surfaceVariant)
                                .border(1.dp, if (selected) VegaColors.primaryGold else VegaColors.border, RoundedCornerShape(4.dp))
                                .clickable { onTargetGsrChanged(ratio) }
                                .padding(vertical = 6.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            // Selected chips get black text because their background turns
                            // primaryGold.
                            Text(label, color = if (selected) Color.Black else VegaColors.textPrimary, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }

                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Text("Target Ratio:", color = VegaColors.textSecondary, fontSize = 12.sp)
                    // "%.1f" shows one decimal, so a drag that moves only the second decimal
                    // leaves this text unchanged.
                    Text("${"%.1f".format(targetGsr)}:1", color = VegaColors.primaryGold, fontSize = 15.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
                }

                Slider(
                    value = targetGsr.toFloat(),
                    onValueChange = { onTargetGsrChanged(it.toDouble()) },
                    valueRange = 10f..120f,
                    colors = SliderDefaults.colors(thumbColor = VegaColors.primaryGold, activeTrackColor = VegaColors.primaryGold, inactiveTrackColor = VegaColors.border)
                )

                // With no projection the chips and slider still work, and this panel is simply
                // left out.
                if (targetProjection != null) {
                    Row(
                        modifier = Modifier.fillMaxWidth().background(VegaColors.surfaceVariant, RoundedCornerShape(6.dp)).padding(10.dp),
                        horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top
                    ) {
                        // Each gain line is tinted by its own sign.
                        val gainColor = if (targetProjection.silverEquityGainPercent >= 0) VegaColors.tertiaryGreen else VegaColors.alertRed
                        val dollarGainColor = if (targetProjection.silverDollarEquityGainPercent >= 0) VegaColors.tertiaryGreen else VegaColors.alertRed
                        Column {
                            Text("Implied Silver Spot", color = VegaColors.textSecondary, fontSize = 10.sp)
                            Text("\$${"%,.2f".format(targetProjection.projectedSilverSpotPrice)}", color = VegaColors.secondaryCyan, fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                            // "%+,.1f" always prints a sign: 12.34 shows "+12.3% from spot" and
                            // -4.06 shows "-4.1% from spot". Zero prints "+0.0" and takes the gain
                            // colour.
                            Text("${"%+,.1f".format(targetProjection.silverEquityGainPercent)}% from spot", color = gainColor, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                        }
                        // End alignment pins the silver dollar figures to the right edge, across
                        // from the spot figures.
                        Column(horizontalAlignment = Alignment.End) {
                            Text("Implied UPMA Silver Dollar (sd)", color = VegaColors.textSecondary, fontSize = 10.sp)
                            Text("\$${"%,.2f".format(targetProjection.projectedSilverDollarRate)}", color = VegaColors.primaryGold, fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                            // Same sign-forced format as the spot line, but measured from the fix
                            // and tinted by its own percent.
                            Text("${"%+,.1f".format(targetProjection.silverDollarEquityGainPercent)}% from fix", color = dollarGainColor, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }

        // ── 2. Specie Cross-Rate Decomposition & Rotation ──────────────────────
        Card(
            modifier = Modifier.fillMaxWidth().border(1.dp, VegaColors.secondaryCyan.copy(alpha = 0.5f), RoundedCornerShape(10.dp)),
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = VegaColors.surface)
        ) {
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
                // SpaceBetween puts the title on the left and the badge on the right.
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Text("2. SPECIE CROSS-RATE & ROTATION DYNAMICS", style = MaterialTheme.typography.labelSmall.copy(color = VegaColors.secondaryCyan, fontWeight = FontWeight.Bold, letterSpacing = 1.sp))
                    Box(
                        modifier = Modifier.clip(RoundedCornerShape(4.dp)).background(VegaColors.surfaceVariant).padding(horizontal = 6.dp, vertical = 2.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The badge is fixed text, shown whether or not a decomposition exists.
                        Text("NO FREE ARBITRAGE", color = VegaColors.alertRed, fontSize = 8.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                    }
                }

                // Without decomp this card shows only its header and badge. The premium breakdown
                // and the whole rotation simulator, including the fallback simulation, are
                // skipped, because the exit presets and the verdict read decomposition values.
                if (decomp != null) {
                    // A zero or positive gross spread is green and a negative one red.
                    val spreadColor = if (decomp.grossSpreadDelta >= 0) VegaColors.tertiaryGreen else VegaColors.alertRed
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                        Column {
                            Text("UPMA GeSeR", color = VegaColors.textSecondary, fontSize = 10.sp)
                            // executableGeSeR and spotGsr are interpolated as plain Doubles with
                            // no format, so 52.0 prints "52.0:1" and longer fractions print in
                            // full. The spread delta next to them is held to two decimals with a
                            // forced sign.
                            Text("${decomp.executableGeSeR}:1", color = VegaColors.primaryGold, fontSize = 14.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                        }
                        Column {
                            Text("COMEX GSR", color = VegaColors.textSecondary, fontSize = 10.sp)
                            Text("${decomp.spotGsr}:1", color = VegaColors.secondaryCyan, fontSize = 14.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                        }
                        Column(horizontalAlignment = Alignment.End) {
                            Text("Cross-Rate Spread Δ", color = VegaColors.textSecondary, fontSize = 10.sp)
                            Text("${"%+.2f".format(decomp.grossSpreadDelta)} pts", color = spreadColor, fontSize = 14.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                        }
                    }

                    Column(
                        modifier = Modifier.fillMaxWidth()
                            .background(VegaColors.surfaceVariant, RoundedCornerShape(6.dp))
                            .padding(10.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text("Structural Physical Product Premium Decomposition:", color = VegaColors.textPrimary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                            // Both premium percents are plain Doubles placed after a literal "+",
                            // with no rounding applied.
                            Text("Silver Eagle: +${decomp.silverCoinPremiumPercent}%", color = VegaColors.secondaryCyan, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
                            Text("Gold Eagle: +${decomp.goldCoinPremiumPercent}%", color = VegaColors.primaryGold, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
                        }
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                            Text("Premium Disparity: +${decomp.premiumDisparityPercent}%", color = VegaColors.textSecondary, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
                            // Unlike the gross spread, the residual is always drawn green whatever
                            // its sign, and "%+.2f" forces its sign.
                            Text("Residual Spread: ${"%+.2f".format(decomp.residualUnexplainedSpread)} pts", color = VegaColors.tertiaryGreen, fontSize = 10.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                        }
                        // The sentence is fixed wording with only the spread number filled in.
                        // Here it is formatted "%.2f" without a forced sign, so 3.456 reads "3.46"
                        // while the row above shows "+3.46".
                        Text(
                            "\u2022 The entire ${"%.2f".format(decomp.grossSpreadDelta)}-point spread is structural physical product premium disparity (Eagle fabrication/dealer margins). Instantaneous risk-free arbitrage is 0.00 oz.",
                            color = VegaColors.textSecondary, fontSize = 10.sp
                        )
                    }

                    // Rotation simulator
                    Column(
                        modifier = Modifier.fillMaxWidth()
                            .border(1.dp, VegaColors.border, RoundedCornerShape(6.dp))
                            .padding(10.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                            Text("Rotation Simulator: Gold \u2192 Silver \u2192 Gold", color = VegaColors.primaryGold, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                            // Shows the exit ratio the caller passed in, at one decimal.
                            Text("Exit: ${"%.1f:1".format(rotationExitRatio)}", color = VegaColors.textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                        }

                        // Two presets are fixed and two come from decomp, so those labels and
                        // positions change with each decomposition. Each chip checks its own
                        // tolerance, so if executableGeSeR lies within 0.2 of 50 or 65, two chips
                        // light together.
                        val exitPresets = listOf(
                            "Contract (50:1)" to 50.0,
                            "Break-Even (${decomp.executableGeSeR})" to decomp.executableGeSeR,
                            "Flawed (65:1)" to 65.0,
                            "COMEX (${decomp.spotGsr})" to decomp.spotGsr
                        )
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // These pairs are (label, ratio), the reverse of the target chips, so
                            // the destructuring order must match how exitPresets is built above.
                            exitPresets.forEach { (label, ratio) ->
                                val selected = abs(rotationExitRatio - ratio) < 0.2
                                // The tolerance here is 0.2: an exit of 52.1 selects a break-even
                                // chip at 52.0, but 52.3 does not.
                                Box(
                                    modifier = Modifier.weight(1f).clip(RoundedCornerShape(4.dp))
                                        .background(if (selected) VegaColors.secondaryCyan else VegaColors.surfaceVariant)
                                        .border(1.dp, if (selected) VegaColors.secondaryCyan else VegaColors.border, RoundedCornerShape(4.dp))
                                        .clickable { onRotationExitRatioChanged(ratio) }
                                        .padding(vertical = 4.dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // At 8 sp with maxLines = 1, four weight-shared chips stay one
                                    // line tall; labels too long for the width are clipped at the
                                    // chip edge by the default overflow.
                                    Text(label, color = if (selected) Color.Black else VegaColors.textPrimary, fontSize = 8.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                                }
                            }
                        }

                        // Exit drags report values only between 35 and 85, again converted through
                        // Float.
                        Slider(
                            value = rotationExitRatio.toFloat(),
                            onValueChange = { onRotationExitRatioChanged(it.toDouble()) },
                            valueRange = 35f..85f,
                            colors = SliderDefaults.colors(thumbColor = VegaColors.secondaryCyan, activeTrackColor = VegaColors.secondaryCyan, inactiveTrackColor = VegaColors.border)
                        )

                        // Fall back to a local 1 oz simulation when none was supplied
                        val sim = rotationSimulation
                            ?: LateralAnalysisEngine.simulateGoldToSilverRotation(record, rotationExitRatio, 1.0)
                        // The fallback call sits directly in composition with no remember, so it
                        // runs again on every recomposition of this block. Colour and verdict both
                        // branch on netPercentReturn: only an exact 0.0 is grey, and 0.0001
                        // already counts as profit.
                        val pnlColor = when {
                            sim.netPercentReturn > 0 -> VegaColors.tertiaryGreen
                            sim.netPercentReturn < 0 -> VegaColors.alertRed
                            else -> VegaColors.textSecondary
                        }

                        Row(
                            modifier = Modifier.fillMaxWidth().background(VegaColors.surfaceVariant, RoundedCornerShape(4.dp)).padding(8.dp),
                            horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column {
                                // The starting amount is fixed text and is not read from sim. It
                                // matches the 1.0 oz the fallback call uses.
                                Text("Starting: 1.0000 oz Au", color = VegaColors.textSecondary, fontSize = 9.sp)
                                // recoveredAssetAmount and netAssetAmount are printed as plain
                                // Doubles, unlike the formatted PnL column.
                                Text("Held: ${sim.recoveredAssetAmount} Silver Dollars", color = VegaColors.textSecondary, fontSize = 9.sp)
                                Text("Recovered: ${sim.netAssetAmount} oz Au", color = VegaColors.textPrimary, fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                            }
                            Column(horizontalAlignment = Alignment.End) {
                                Text("Net Gold PnL", color = VegaColors.textSecondary, fontSize = 9.sp)
                                // "%+.4f" forces a sign and four decimals, so 0.01234 shows
                                // "+0.0123 oz Au".
                                Text("%+.4f oz Au".format(sim.netAssetChange), color = pnlColor, fontSize = 12.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                                // "%%" prints a literal percent sign, so 1.234 shows "+1.23%".
                                Text("%+.2f%%".format(sim.netPercentReturn), color = pnlColor, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                            }
                        }

                        // The verdict is picked only by the sign of netPercentReturn. The entry
                        // ratio quoted in the message comes from decomp, not from sim.
                        val verdict = when {
                            sim.netPercentReturn > 0 -> "PROFITABLE: Exit ratio contracted below entry (${decomp.executableGeSeR}:1). Surplus gold ounces harvested."
                            sim.netPercentReturn < 0 -> "CAPITAL LOSS: Exit ratio expanded above entry (${decomp.executableGeSeR}:1). Recovered gold ounces decreased."
                            else -> "BREAK-EVEN: Zero net gold ounces gained or lost."
                        }
                        Text(verdict, color = pnlColor, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }

        // ── 3. Specie Ladder ───────────────────────────────────────────────────
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, VegaColors.border, RoundedCornerShape(10.dp)),
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = VegaColors.surface)
        ) {
            // Card content runs in a ColumnScope, which is what the helper's receiver needs.
            specieConverterCard(specieLadder, usdAmount, onUsdAmountChanged)
        }

    }
}

// Content of the specie purchasing power converter card: the USD amount presets and,
// when a ladder is present, the specie ladder rows.
@Composable
private fun ColumnScope.specieConverterCard(
    specieLadder: SpecieLadderResult?,
    usdAmount: Double,
    onUsdAmountChanged: (Double) -> Unit
) {
    // The helper's own Column adds the 14 dp inner padding, matching the other cards' content
    // columns.
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(
            "3. SPECIE PURCHASING POWER CONVERTER",
            style = MaterialTheme.typography.labelSmall.copy(
                color = VegaColors.textPrimary,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.sp
            )
        )

        // Amount selector presets
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Five fixed USD amounts.
            val presets = listOf(1000.0, 5000.0, 10000.0, 50000.0, 100000.0)
            // A preset counts as selected within 1.0 dollar: 4999.5 lights $5K, while 5001.5
            // lights nothing. A tap only reports the preset through onUsdAmountChanged.
            presets.forEach { preset ->
                val isSelected = abs(usdAmount - preset) < 1.0
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(4.dp))
                        .background(if (isSelected) VegaColors.primaryGold else VegaColors.surfaceVariant)
                        .clickable { onUsdAmountChanged(preset) }
                        .padding(vertical = 6.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The "$" stays literal because no identifier follows it. 50000.0 / 1000 gives
                    // 50, shown as "$50K"; every preset is a whole multiple of 1000, so toInt
                    // drops nothing.
                    Text(
                        text = "$%dK".format((preset / 1000).toInt()),
                        color = if (isSelected) Color.Black else VegaColors.textPrimary,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        // A null ladder leaves only the presets. The ladder is not computed here, so picking an
        // amount changes these rows only once the caller supplies a new ladder.
        specieLadder?.let { ladder ->
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Items are shown in list order, each as a row followed by a divider, the last one
                // included; an empty list draws nothing below the presets.
                ladder.items.forEach { item ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column {
                            Text(item.denomination, color = VegaColors.textPrimary, fontSize = 12.sp)
                            // "%.3f" shows fine weight to three decimals: 1.5 becomes "1.500" and
                            // 12.3456 becomes "12.346".
                            Text(
                                "${"%.3f".format(item.totalFineOunces)} troy oz fine",
                                color = VegaColors.textSecondary,
                                fontSize = 9.sp,
                                fontFamily = FontFamily.Monospace
                            )
                        }
                        // Quantity is shown with grouping and two decimals, so 1234.5 reads
                        // "1,234.50 units" and fractional quantities stay visible.
                        Text(
                            "%,.2f units".format(item.quantity),
                            color = VegaColors.primaryGold,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                    // Dividers are drawn at 40% alpha of the border colour, so they stay fainter
                    // than the card outlines.
                    HorizontalDivider(color = VegaColors.border.copy(alpha = 0.4f))
                }
            }
        }
    }
}
