package com.example.lyra.core.vega.charts

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.lyra.core.vega.model.UpmaRateRecord
import com.example.lyra.core.vega.theme.VegaColors
import java.util.Locale

/**
 * Heads-up panel for the scrubbed record: the rate date, the metric label and each active
 * asset's values in rows of two, laid out according to the metric mode.
 */
@Composable
private fun MacroScrubbingHud(
    record: UpmaRateRecord,
    baselineRecord: UpmaRateRecord,
    activeAssets: Set<MacroAssetId>,
    metricMode: SpecieMetricMode
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(VegaColors.surfaceVariant)
            .border(1.dp, VegaColors.border, RoundedCornerShape(8.dp))
            .padding(10.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "📅 ${record.dayOfRate.ifBlank { record.rateDate }}",
                    color = VegaColors.textPrimary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace
                )
                Text(
                    text = metricMode.label,
                    color = VegaColors.primaryGold,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace
                )
            }

            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Pairs the assets in the set's iteration order. Three assets give rows of two and
                // one, and an empty set draws no rows.
                val chunkedAssets = activeAssets.chunked(2)
                for (rowAssets in chunkedAssets) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        rowAssets.forEach { asset ->
                            val rawVal = getAssetRawValue(record, asset)
                            // The baseline is read for the same asset, so a missing or zero
                            // baseline value only affects that asset's percentage.
                            val baseVal = getAssetRawValue(baselineRecord, asset)
                            // Change against the baseline record as a percentage: raw 110 over
                            // baseline 100 gives +10.0. A zero or negative baseline yields 0.0
                            // instead of an infinite or sign-flipped figure.
                            val relPct = if (baseVal > 0.0) ((rawVal / baseVal) - 1.0) * 100.0 else 0.0
                            val premPct = getAssetPremiumPercent(record, asset)

                            val primaryText = when (metricMode) {
                                SpecieMetricMode.NOMINAL_DOLLARS -> formatAssetDollar(rawVal, asset)
                                // The fixed width with a forced sign keeps the columns of figures
                                // aligned in monospace. Locale.US pins the decimal point to a
                                // period whatever the device locale.
                                SpecieMetricMode.RELATIVE_PERCENT -> String.format(Locale.US, "%+7.1f%%", relPct)
                                SpecieMetricMode.PREMIUM_OVER_MELT -> String.format(Locale.US, "%+6.1f%%", premPct)
                            }

                            val secondaryText = when (metricMode) {
                                // In nominal mode the percent change becomes the secondary line,
                                // so both views carry the same two figures with their emphasis
                                // swapped.
                                SpecieMetricMode.NOMINAL_DOLLARS -> String.format(Locale.US, "%+6.1f%%", relPct)
                                SpecieMetricMode.RELATIVE_PERCENT -> formatAssetDollar(rawVal, asset)
                                // Premium mode shows the dollar value underneath, not the relative
                                // change, so relPct goes unused here.
                                SpecieMetricMode.PREMIUM_OVER_MELT -> formatAssetDollar(rawVal, asset)
                            }

                            // An equal weight splits each row in half. The matching Spacer below
                            // depends on this weight being 1f.
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .clip(RoundedCornerShape(6.dp))
                                    .background(asset.color.copy(alpha = 0.1f))
                                    .border(1.dp, asset.color.copy(alpha = 0.4f), RoundedCornerShape(6.dp))
                                    .padding(horizontal = 8.dp, vertical = 4.dp),
                                contentAlignment = Alignment.TopStart
                            ) {
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Column(verticalArrangement = Arrangement.Top) {
                                        Text(
                                            text = "${asset.code} ${asset.title}",
                                            color = asset.color,
                                            fontSize = 9.sp,
                                            fontWeight = FontWeight.Bold,
                                            fontFamily = FontFamily.Monospace
                                        )
                                        Text(
                                            text = secondaryText,
                                            color = VegaColors.textSecondary,
                                            fontSize = 9.sp,
                                            fontFamily = FontFamily.Monospace
                                        )
                                    }
                                    // The primary figure sits at the row's end in a larger,
                                    // heavier font than the label column.
                                    Text(
                                        text = primaryText,
                                        color = asset.color,
                                        fontSize = 12.sp,
                                        fontWeight = FontWeight.Black,
                                        fontFamily = FontFamily.Monospace
                                    )
                                }
                            }
                        }

                        // Keep a lone asset at half width
                        if (rowAssets.size == 1) {
                            // Takes the second half of the row, so the lone cell stays the same
                            // width as cells in full rows.
                            Spacer(Modifier.weight(1f))
                        }
                    }
                }
            }
        }
    }
}
