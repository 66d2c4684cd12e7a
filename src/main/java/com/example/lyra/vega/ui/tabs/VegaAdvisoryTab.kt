/*
 * Renders the advisory tab from a SpecieAdvisoryReport, or a waiting message when there is none.
 * The report's sections are laid out as a fixed sequence of cards: posture, lateral and
 * longitudinal metrics, playbooks, an optional thesis and optional liquidation quotes. A narrative
 * card closes the sequence. The narrative text and its source line switch to the hub's synthesis
 * when aiNarrative and aiTimestamp are supplied. The caller owns the generation state: the button
 * only calls onGenerateAi, and isGeneratingAi and hubOnline decide whether the button can be
 * pressed.
 */
package com.example.lyra.vega.ui.tabs

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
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

import com.example.lyra.core.vega.math.ConvictionLevel
import com.example.lyra.core.vega.math.SpecieAdvisoryReport
import com.example.lyra.core.vega.theme.VegaColors
import com.example.lyra.vega.ui.assets.SectionLabel
import com.example.lyra.vega.ui.assets.SpecieCard

/**
 * Advisory tab: the on-device advisory report (posture, conviction, lateral and longitudinal
 * metrics, playbooks, thesis, liquidation quotes) and the narrative, which the hub can replace
 * with its own synthesis on request.
 */
@Composable
fun VegaAdvisoryTab(
    report: SpecieAdvisoryReport?,
    aiNarrative: String?,
    isGeneratingAi: Boolean,
    aiTimestamp: String?,
    hubOnline: Boolean,
    onGenerateAi: () -> Unit
) {
    // With no report, only the waiting message is drawn and the function returns, so none of the
    // cards below are built.
    if (report == null) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("WAITING FOR FIX DATA TO INITIALIZE ADVISORY ENGINE...", color = VegaColors.textSecondary)
        }
        return
    }

    // The whole tab is one scrolling column, so every card is composed at once rather than lazily.
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start
    ) {

        // ── Advisory header ────────────────────────────────────────────────────
        Column {
            SectionLabel("\ud83e\udde0 SPECIE ADVISORY ENGINE", VegaColors.primaryGold)
            Text(report.timestampFormatted, style = MaterialTheme.typography.bodySmall.copy(
                color = VegaColors.textSecondary, fontSize = 11.sp, fontFamily = FontFamily.Monospace
            ))
        }

        // ── 1. Posture, BLUF and conviction ────────────────────────────────────
        SpecieCard(VegaColors.primaryGold.copy(alpha = 0.5f)) {
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Icon, title and badge all come from the primary posture, so the card's
                    // headline changes only when the posture does.
                    Text(report.primaryPosture.icon, fontSize = 22.sp)
                    Text(report.primaryPosture.title, color = VegaColors.primaryGold, fontSize = 15.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
                }
                Box(
                    modifier = Modifier.clip(RoundedCornerShape(4.dp)).background(VegaColors.surfaceVariant)
                        .border(1.dp, VegaColors.secondaryCyan, RoundedCornerShape(4.dp)).padding(horizontal = 6.dp, vertical = 2.dp)
                ) {
                    Text(report.primaryPosture.badge, color = VegaColors.secondaryCyan, fontSize = 9.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                }
                Text("BLUF: ${report.bluf}", color = VegaColors.textPrimary, fontSize = 12.sp)
                HorizontalDivider(color = VegaColors.border)
                // Conviction shows the enum constant's name and a colour from convictionColor.
                // Trade conviction and model confidence show their labels in plain text colour.
                advisoryMetricRow("Conviction", report.conviction.name, convictionColor(report.conviction))
                advisoryMetricRow("Trade Conviction", report.tradeConviction.label, VegaColors.textPrimary)
                advisoryMetricRow("Model Confidence", report.modelConfidence.label, VegaColors.textPrimary)
                Text(report.modelConfidence.badge, color = VegaColors.textSecondary, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
            }
        }

        // ── 2. Lateral metrics ─────────────────────────────────────────────────
        val lat = report.lateral
        SpecieCard(VegaColors.secondaryCyan.copy(alpha = 0.5f)) {
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                SectionLabel("LATERAL METRICS", VegaColors.secondaryCyan)
                // Ratios are written as "x:1" to two places, so 68.456 reads "68.46:1".
                advisoryMetricRow("COMEX GSR", "%.2f:1".format(lat.comexGsr), VegaColors.secondaryCyan)
                advisoryMetricRow("UPMA GeSeR", "%.2f:1".format(lat.upmaGeser), VegaColors.primaryGold)
                // "%+" forces a sign, so 1.5 reads "+1.50 pts" and -0.25 reads "-0.25 pts".
                advisoryMetricRow("Spread \u0394", "%+.2f pts".format(lat.spreadDelta), VegaColors.textPrimary)
                // The escaped dollar keeps Kotlin from reading a template. The comma flag groups
                // thousands, so 4356.5 reads "$4,356.50".
                advisoryMetricRow("Gold Spot", "\$%,.2f".format(lat.goldSpot), VegaColors.textPrimary)
                advisoryMetricRow("Silver Spot", "\$%,.2f".format(lat.silverSpot), VegaColors.textPrimary)
                advisoryMetricRow("Gold Ounce Rate", "\$%,.2f".format(lat.goldOunceRate), VegaColors.textPrimary)
                advisoryMetricRow("Silver Dollar Rate", "\$%,.2f".format(lat.silverDollarRate), VegaColors.textPrimary)
                // "%%" prints a literal percent sign after the signed value, e.g. "+2.40%".
                advisoryMetricRow("Gold Ounce Premium", "%+.2f%%".format(lat.goldOuncePremiumPercent), VegaColors.textPrimary)
                advisoryMetricRow("Silver Dollar Premium", "%+.2f%%".format(lat.silverDollarPremiumPercent), VegaColors.textPrimary)
                advisoryMetricRow("Premium Disparity", "%+.2f%%".format(lat.premiumDisparityPercent), VegaColors.textPrimary)
                advisoryMetricRow("Goldback Member Rate", "\$%,.2f".format(lat.goldbackMemberRate), VegaColors.goldbackAER)
                advisoryMetricRow("Goldback AER", "\$%,.2f".format(lat.goldbackAer), VegaColors.goldbackAER)
                // Discounts and buyback spreads are formatted without a forced sign, unlike the
                // premiums around them.
                advisoryMetricRow("Goldback Discount", "%.2f%%".format(lat.goldbackDiscountPercent), VegaColors.goldbackAER)
                advisoryMetricRow("Goldback Melt Value", "\$%,.2f".format(lat.goldbackMeltValue), VegaColors.goldbackAER)
                advisoryMetricRow("Goldback Melt Premium", "%+.2f%%".format(lat.goldbackMeltPremiumPercent), VegaColors.goldbackAER)
                advisoryMetricRow("Gold Buyback Spread", "%.2f%%".format(lat.goldBuybackSpreadPercent), VegaColors.textPrimary)
                advisoryMetricRow("Silver Buyback Spread", "%.2f%%".format(lat.silverBuybackSpreadPercent), VegaColors.textPrimary)
                advisoryMetricRow("Goldback Buyback Spread", "%.2f%%".format(lat.goldbackBuybackSpreadPercent), VegaColors.textPrimary)
            }
        }

        // ── 3. Longitudinal metrics ────────────────────────────────────────────
        val lon = report.longitudinal
        SpecieCard {
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // The record count in the heading tells how many records the averages and
                // percentiles below were computed over.
                SectionLabel("LONGITUDINAL METRICS (${lon.recordCount} RECORDS)", VegaColors.textPrimary)
                // Current value and both moving averages share one row, separated by slashes in
                // that order.
                advisoryMetricRow("GSR Current / 30d / 90d", "%.2f / %.2f / %.2f".format(lon.gsrCurrent, lon.gsr30dSma, lon.gsr90dSma), VegaColors.secondaryCyan)
                advisoryMetricRow("GeSeR Current / 30d / 90d", "%.2f / %.2f / %.2f".format(lon.geserCurrent, lon.geser30dSma, lon.geser90dSma), VegaColors.primaryGold)
                // Percentiles are shown to one decimal, e.g. 87.25 reads "87.3" (rounded by
                // String.format).
                advisoryMetricRow("GSR Pctl 90d / 1y / All", "%.1f / %.1f / %.1f".format(lon.gsr90dPercentile, lon.gsr1yPercentile, lon.gsrAllTimePercentile), VegaColors.textPrimary)
                advisoryMetricRow("GSR 52w High / Low", "%.2f / %.2f".format(lon.gsr52wHigh, lon.gsr52wLow), VegaColors.textPrimary)
                advisoryMetricRow("Spread Current / 30d Avg", "%+.2f / %+.2f".format(lon.spreadDeltaCurrent, lon.spreadDelta30dAvg), VegaColors.textPrimary)
                // The velocity trend is already text in the report and is shown as given.
                advisoryMetricRow("Spread Velocity", lon.spreadVelocityTrend, VegaColors.textPrimary)
            }
        }

        // ── 4. Tactical playbooks ──────────────────────────────────────────────
        SectionLabel("TACTICAL PLAYBOOKS", VegaColors.primaryGold)
        // One card per playbook in list order; an empty list leaves only the section label.
        report.playbooks.forEach { item ->
            SpecieCard {
                Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Text(item.category, color = VegaColors.secondaryCyan, fontSize = 9.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                        Text(item.conviction.name, color = convictionColor(item.conviction), fontSize = 9.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                    }
                    Text(item.title, color = VegaColors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    Text(item.headline, color = VegaColors.primaryGold, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    Text(item.explanation, color = VegaColors.textSecondary, fontSize = 10.sp)
                    // Steps are numbered from 1 by adding one to the zero-based index.
                    item.actionSteps.forEachIndexed { index, step ->
                        Text("${index + 1}. $step", color = VegaColors.textPrimary, fontSize = 10.sp)
                    }
                }
            }
        }

        // ── 5. Trade thesis ────────────────────────────────────────────────────
        report.thesis?.let { thesis ->
            SpecieCard(VegaColors.primaryGold.copy(alpha = 0.5f)) {
                // This card is built only when the report carries a thesis.
                Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    SectionLabel("TRADE THESIS", VegaColors.primaryGold)
                    Text(thesis.strategy, color = VegaColors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
                    advisoryMetricRow("Classification", thesis.classification.name, VegaColors.secondaryCyan)
                    // The rotation row appears only when a rotation direction is set.
                    thesis.rotationDirection?.let { advisoryMetricRow("Rotation", it.label, VegaColors.secondaryCyan) }
                    advisoryMetricRow("Confidence Score", "%.2f".format(thesis.confidenceScore), VegaColors.textPrimary)
                    // The same boolean picks both the word and its colour, so PASS is always green
                    // and FAIL always red.
                    advisoryMetricRow("Blocking Rule Checks", if (thesis.blockingRuleChecks) "PASS" else "FAIL", if (thesis.blockingRuleChecks) VegaColors.tertiaryGreen else VegaColors.alertRed)
                    advisoryMetricRow("Data Freshness", thesis.dataFreshness, VegaColors.textPrimary)
                    advisoryMetricRow("Model Quality", thesis.modelQuality, VegaColors.textPrimary)
                    advisoryMetricRow("Advisory Confidence", thesis.advisoryConfidence, VegaColors.textPrimary)
                    // Each pair is drawn as a bold label followed by its text, in this fixed
                    // order.
                    listOf(
                        "Rationale" to thesis.rationale,
                        "Macro Management" to thesis.macroManagementLogic,
                        "Exit Condition" to thesis.exitCondition,
                        "P/L Projection" to thesis.profitLossProjection,
                        "Invalidation Trigger" to thesis.invalidationTrigger,
                        "Vaulting Friction" to thesis.vaultingFrictionNotes,
                        "Invalidation Risk" to thesis.invalidationRiskNote
                    ).forEach { (label, text) ->
                        Text(label, color = VegaColors.textSecondary, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                        Text(text, color = VegaColors.textPrimary, fontSize = 10.sp)
                    }
                }
            }
        }

        // ── 6. Effective liquidation quotes ────────────────────────────────────
        if (report.effectiveLiquidationQuotes.isNotEmpty()) {
            // The quotes card is skipped entirely when the list is empty, so no empty heading is
            // drawn.
            SpecieCard(VegaColors.tertiaryGreen.copy(alpha = 0.5f)) {
                Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    SectionLabel("EFFECTIVE LIQUIDATION QUOTES", VegaColors.tertiaryGreen)
                    report.effectiveLiquidationQuotes.forEach { quote ->
                        HorizontalDivider(color = VegaColors.border)
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                            Text(quote.assetType, color = VegaColors.textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                            // The zero-spread badge appears only on quotes fully covered at zero
                            // spread.
                            if (quote.isFullyCoveredAtZeroSpread) {
                                Text("0% SPREAD", color = VegaColors.tertiaryGreen, fontSize = 9.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                            }
                        }
                        advisoryMetricRow("Gross Value", "\$%,.2f".format(quote.grossUsdValue), VegaColors.textPrimary)
                        // Points are rounded to whole numbers with grouping, so 1234.6 reads
                        // "1,235".
                        advisoryMetricRow("Points Applied", "%,.0f".format(quote.appliedPoints), VegaColors.textPrimary)
                        // Both amounts share one row, covered first, separated by a slash.
                        advisoryMetricRow("Covered / Uncovered", "\$%,.2f / \$%,.2f".format(quote.coveredAmountUsd, quote.uncoveredAmountUsd), VegaColors.textPrimary)
                        advisoryMetricRow("Zero-Spread Saved", "\$%,.2f".format(quote.zeroSpreadSavedUsd), VegaColors.tertiaryGreen)
                        advisoryMetricRow("Standard Spread Lost", "\$%,.2f".format(quote.standardSpreadLostUsd), VegaColors.alertRed)
                        advisoryMetricRow("Net Cash Received", "\$%,.2f".format(quote.netCashReceivedUsd), VegaColors.primaryGold)
                        advisoryMetricRow("Effective Spread", "%.2f%%".format(quote.effectiveSpreadPct), VegaColors.textPrimary)
                    }
                }
            }
        }

        // ── 7. Narrative ───────────────────────────────────────────────────────
        SpecieCard(VegaColors.secondaryCyan.copy(alpha = 0.5f)) {
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                SectionLabel("ANALYTICAL NARRATIVE", VegaColors.secondaryCyan)
                // aiTimestamp is set only when the hub's synthesis replaces the narrative, so its
                // absence means the on-device text of this report is shown.
                Text(
                    if (aiTimestamp != null) "HUB SYNTHESIS \u2022 $aiTimestamp" else "ON-DEVICE ENGINE \u2022 ${report.timestampFormatted}",
                    color = VegaColors.textSecondary, fontSize = 10.sp, fontFamily = FontFamily.Monospace
                )
                // A non-null hub narrative replaces the report's own text; otherwise the on-device
                // narrative is shown.
                Text(aiNarrative ?: report.analyticalNarrative, color = VegaColors.textPrimary, fontSize = 11.sp)
                // The button works only while the hub is online and no synthesis is running, so a
                // second tap during generation does nothing.
                Button(
                    onClick = onGenerateAi,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = hubOnline && !isGeneratingAi,
                    colors = ButtonDefaults.buttonColors(containerColor = VegaColors.secondaryCyan, contentColor = Color.Black)
                ) {
                    // While generating, the button content switches to a small spinner and a
                    // progress label.
                    if (isGeneratingAi) {
                        CircularProgressIndicator(modifier = Modifier.size(16.dp), color = Color.Black, strokeWidth = 2.dp)
                        Spacer(modifier = Modifier.width(8.dp))
                        Text("SYNTHESIZING...", fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    } else {
                        Text("GENERATE HUB SYNTHESIS", fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

// Conviction levels from strongest to weakest: green, gold, cyan, red.
private fun convictionColor(level: ConvictionLevel): Color = when (level) {
    // The when has no else branch, so any new ConvictionLevel must get a colour here for this to
    // compile.
    ConvictionLevel.VERY_HIGH -> VegaColors.tertiaryGreen
    ConvictionLevel.HIGH -> VegaColors.primaryGold
    ConvictionLevel.MODERATE -> VegaColors.secondaryCyan
    ConvictionLevel.DEFENSIVE -> VegaColors.alertRed
}

// One label on the left and its monospace figure on the right.
@Composable
private fun advisoryMetricRow(label: String, value: String, valueColor: Color) {
    // SpaceBetween pins the label to the left edge and the value to the right edge of the
    // full-width row.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = VegaColors.textSecondary, fontSize = 10.sp)
        Text(value, color = valueColor, fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
    }
}
