/*
 * Renders the gold overview as one scrolling column of two cards. Figures are computed once per
 * composition from the record or its fallbacks, then passed to the shared SpecieCard and
 * SpecieStatCard blocks. The only local state is the selected metric tab, which decides the
 * right-hand figure of every benchmark note row. Tapping a chip updates that state and recomposes
 * the list with the matching engine call.
 */
package com.example.lyra.vega.ui.assets

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.lyra.core.vega.math.AurumComparativeEngine
import com.example.lyra.core.vega.model.UpmaRateRecord
import com.example.lyra.core.vega.theme.VegaColors

/**
 * Gold overview: spot per gram and the Goldback against the benchmark gold notes, through
 * AurumComparativeEngine. A null record falls back to a fixed gold price and hides the figures
 * that need the day's Goldback rate.
 */
@Composable
fun GoldDeepDiveScreen(
    currentRecord: UpmaRateRecord?,
    recordsHistory: List<UpmaRateRecord>,
    modifier: Modifier = Modifier
) {
    // A fixed fallback lets the spot-based figures render before the first sync.
    val spotGold = currentRecord?.goldSpot ?: 4356.50
    // Without a record this is 0.0, so the Goldback figures below are computed from zero. The tile
    // hides them because it receives a null value, and the conversion tab drops its cost.
    val goldbackRate = currentRecord?.goldbackRate ?: 0.0

    // Value of one gram at spot, and the Goldback's own price per gram and premium over its melt.
    val spotPerGram = AurumComparativeEngine.calculateMeltValue(spotGold, 1.0)
    // The tile caption "0.0311 g" is literal text and does not follow GOLDBACK_GRAMS if that
    // constant changes.
    val goldbackPerGram = AurumComparativeEngine.calculatePricePerGram(goldbackRate, AurumComparativeEngine.GOLDBACK_GRAMS)
    // The premium is measured against spotGold, which is the fallback price when there is no
    // record.
    val goldbackPremium = AurumComparativeEngine.calculatePremiumPercent(goldbackRate, spotGold, AurumComparativeEngine.GOLDBACK_GRAMS)

    // remember keeps the tab across recompositions but not across activity recreation; the first
    // visit opens on price per gram.
    var selectedMetric by remember { mutableStateOf(AurumMetricTab.PRICE_PER_GRAM) }

    // Padding comes after verticalScroll, so it sits inside the scrolling content and scrolls with
    // it.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // --- 🟡 1. GOLD SPOT DASHBOARD ---
        SpecieCard(VegaColors.primaryGold.copy(alpha = 0.7f)) {
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(text = "🟡", fontSize = 16.sp)
                    Text(
                        text = "GOLD // MONETARY ANCHOR SPECIE",
                        style = MaterialTheme.typography.titleMedium.copy(
                            color = VegaColors.primaryGold,
                            fontWeight = FontWeight.Black,
                            letterSpacing = 1.sp
                        )
                    )
                }
                Text(
                    text = "Spot per Gram • Goldback vs Benchmark Gold Notes",
                    style = MaterialTheme.typography.bodySmall.copy(color = VegaColors.textSecondary, fontSize = 11.sp)
                )

                HorizontalDivider(color = VegaColors.border)

                // Both tiles take weight(1f), so they split the row width evenly whatever their
                // text.
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // "%,.2f" groups thousands, so 4356.5 shows as $4,356.50; the leading $$ is a
                    // literal dollar sign before the template. With spot = true the figure is
                    // drawn in gold while the label and note stay grey, and the bold note weight
                    // overrides the spot default.
                    SpecieStatCard(
                        "COMEX GOLD SPOT", "1 ozt", "$${"%,.2f".format(spotGold)}", "$${"%.2f".format(spotPerGram)} / g melt",
                        VegaColors.primaryGold, Modifier.weight(1f), spot = true, noteWeight = FontWeight.Bold
                    )
                    // currentRecord?.let yields null when there is no record, which makes the tile
                    // show its placeholder instead of the zero-based per-gram price and premium
                    // note.
                    SpecieStatCard(
                        "GOLDBACK PER GRAM", "Member rate / 0.0311 g", currentRecord?.let { "$${"%,.2f".format(goldbackPerGram)}" },
                        "+${"%.1f".format(goldbackPremium)}% over melt", VegaColors.goldbackAER, Modifier.weight(1f)
                    )
                }
            }
        }

        // --- 📊 2. BENCHMARK GOLD NOTES ---
        SpecieCard {
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                SectionLabel("📊 BENCHMARK GOLD NOTE COMPARISON", VegaColors.primaryGold)

                // Metric switch: one chip per AurumMetricTab, deciding the right-hand figure below.
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Chip order follows the enum's declaration order, and each chip takes an
                    // equal share of the row.
                    AurumMetricTab.values().forEach { tab ->
                        val isSelected = tab == selectedMetric
                        // clickable sits after clip and before padding, so the whole rounded chip,
                        // padding included, is the tap target. The selected chip fills gold and
                        // switches its text to black for contrast.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(6.dp))
                                .background(if (isSelected) VegaColors.primaryGold else VegaColors.surfaceVariant)
                                .border(1.dp, if (isSelected) VegaColors.primaryGold else VegaColors.border, RoundedCornerShape(6.dp))
                                .clickable { selectedMetric = tab }
                                .padding(horizontal = 4.dp, vertical = 6.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = tab.label,
                                color = if (isSelected) Color.Black else VegaColors.textPrimary,
                                fontSize = 8.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }

                // Every note row recomputes its figure on each recomposition, and likelyGb is
                // taken from the note alone before the tab is checked.
                AurumComparativeEngine.ALL_BENCHMARK_NOTES.forEach { note ->
                    val likelyGb = AurumComparativeEngine.calculateLikelyGbConversion(note)
                    // The when is exhaustive over AurumMetricTab with no else, so a new tab will
                    // not compile until it gets a branch here.
                    val figure = when (selectedMetric) {
                        AurumMetricTab.PRICE_PER_GRAM ->
                            "$${"%,.2f".format(AurumComparativeEngine.calculatePricePerGram(note.defaultDtgPrice, note.weightGrams))}/g"
                        // "%+.1f" always prints the sign: 12.34 becomes +12.3 and -2.0 stays -2.0.
                        AurumMetricTab.PREMIUM_OVER_MELT ->
                            "${"%+.1f".format(AurumComparativeEngine.calculatePremiumPercent(note.defaultDtgPrice, spotGold, note.weightGrams))}%"
                        // Without a record the cost would be priced at a zero Goldback rate, so
                        // only the Goldback count is shown.
                        AurumMetricTab.GOLDBACK_CONVERSION ->
                            if (currentRecord == null) "${"%.2f".format(likelyGb)} GB"
                            else "${"%.2f".format(likelyGb)} GB = $${"%,.2f".format(AurumComparativeEngine.calculateMapCostForGb(likelyGb, goldbackRate))}"
                    }
                    // Highlighted notes get a gold border here and an extra green line below.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .border(0.5.dp, if (note.isHighlighted) VegaColors.primaryGold else VegaColors.border, RoundedCornerShape(6.dp))
                            .padding(8.dp)
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // weight(1f) gives the name column the leftover width, which keeps the
                            // figure against the right edge.
                            Column(modifier = Modifier.weight(1f)) {
                                Text(text = note.name, color = VegaColors.textPrimary, fontSize = 10.sp, fontWeight = FontWeight.Black)
                                Text(
                                    text = "${note.brand} • ${note.weightGrams} g (${note.weightOzT} ozt) • $${"%,.2f".format(note.defaultDtgPrice)}",
                                    color = VegaColors.textSecondary,
                                    fontSize = 8.sp
                                )
                            }
                            // Monospace keeps the digits aligned from one row to the next.
                            Text(text = figure, color = VegaColors.primaryGold, fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                        }
                        if (note.isHighlighted) {
                            Text(text = note.highlightNote, color = VegaColors.tertiaryGreen, fontSize = 8.sp, lineHeight = 11.sp)
                        }
                    }
                }
            }
        }
    }
}
