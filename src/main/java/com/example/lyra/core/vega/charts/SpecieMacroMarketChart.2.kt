package com.example.lyra.core.vega.charts

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.lyra.core.vega.model.UpmaRateRecord
import com.example.lyra.core.vega.theme.VegaColors
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Card with a timeframe filter, metric and asset pickers, a pinch-zoom and scrub chart, and a HUD
 * for the scrubbed record. All view state lives in remember slots here, so it resets when this
 * composable leaves the composition.
 */
@Composable
fun SpecieMacroMarketChart(
    uiState: VegaUiState.Success,
    modifier: Modifier = Modifier
) {
    val historicalRates = uiState.historicalSpecieRates

    // 1. State Variables
    val selectedTimeframe = remember { mutableStateOf(ChartTimeframe.MAX) }
    // Null means no scrub is active, and the HUD shows the last record of the range.
    val scrubIndex = remember { mutableStateOf<Int?>(null) }
    val metricMode = remember { mutableStateOf(SpecieMetricMode.UPMA) }
    // Gold and silver start active. The toggle logic keeps this set non-empty from then on.
    val activeAssets = remember { mutableStateOf(setOf(MacroAssetId.GOLD, MacroAssetId.SILVER)) }

    // Zoom & Pan Combined Layer
    val zoomScale = remember { mutableStateOf(1.0f) }
    // The offset is a fraction of the full filtered series at which the visible window starts,
    // from 0 up to 1 - 1/zoom.
    val panOffsetFraction = remember { mutableStateOf(0.0f) }

    // 2. Filter historical records based on timeframe
    val filteredRecords = remember(historicalRates, selectedTimeframe.value) {
        if (historicalRates.isEmpty()) {
            emptyList<UpmaRateRecord>()
        } else {
            val totalCount = historicalRates.size
            // Windows count records, not calendar days. Each is capped at the series size so
            // takeLast never asks for more than exists. MAX always shows every record.
            val count = when (selectedTimeframe.value) {
                ChartTimeframe.ONE_M -> 30.coerceAtMost(totalCount)
                ChartTimeframe.THREE_M -> 90.coerceAtMost(totalCount)
                ChartTimeframe.SIX_M -> 180.coerceAtMost(totalCount)
                ChartTimeframe.ONE_Y -> 365.coerceAtMost(totalCount)
                ChartTimeframe.THREE_Y -> (365 * 3).coerceAtMost(totalCount)
                ChartTimeframe.MAX -> totalCount
            }
            // Take the latest 'count' records
            historicalRates.takeLast(count)
        }
    }

    // 3. Active Scrubbing Record derivation
    val activeRecord = remember(filteredRecords, scrubIndex.value, zoomScale.value, panOffsetFraction.value) {
        // With fewer than two records there is nothing to scrub. This yields the single record, or
        // null when the list is empty.
        if (filteredRecords.size < 2) {
            filteredRecords.lastOrNull()
        } else {
            val idx = scrubIndex.value
            // The range check makes an index left over from a longer list fall back to the latest
            // record instead of throwing.
            if (idx != null && idx in filteredRecords.indices) {
                filteredRecords[idx]
            } else {
                filteredRecords.last() // Scrub line active index defaults to latest
            }
        }
    }

    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        border = BorderStroke(1.dp, VegaColors.surfaceVariant)
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Chart Header with Timeframe Buttons
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(horizontalAlignment = Alignment.Start) {
                    Text(
                        text = "🌐 MACRO SPECIE & MULTI-METAL MARKET SENTINEL",
                        style = MaterialTheme.typography.labelMedium.copy(
                            color = VegaColors.primaryGold,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 1.sp
                        )
                    )
                    // Static descriptive text
                    Text(
                        text = "HISTORICAL COMPARATIVE TIME SERIES (2019-2026 • 2,814 DAYS)",
                        style = MaterialTheme.typography.labelSmall.copy(
                            color = VegaColors.textSecondary,
                            fontSize = 9.sp,
                            fontFamily = FontFamily.Monospace
                        )
                    )
                }

                // Timeframe pill row buttons
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    ChartTimeframe.values().forEach { tf ->
                        val isSelected = tf == selectedTimeframe.value
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(4.dp))
                                .background(
                                    if (isSelected) VegaColors.primaryGold else VegaColors.surfaceVariant
                                )
                                .border(
                                    width = 1.dp,
                                    color = if (isSelected) VegaColors.primaryGold else VegaColors.border,
                                    shape = RoundedCornerShape(4.dp)
                                )
                                .clickable {
                                    // A timeframe change swaps the record list. The scrub index,
                                    // zoom and pan refer to the old list, so all three go back to
                                    // their defaults.
                                    selectedTimeframe.value = tf
                                    scrubIndex.value = null
                                    zoomScale.value = 1.0f
                                    panOffsetFraction.value = 0.0f
                                }
                                .padding(horizontal = 6.dp, vertical = 3.dp)
                        ) {
                            Text(
                                text = tf.label,
                                style = MaterialTheme.typography.labelSmall.copy(
                                    color = if (isSelected) VegaColors.surface else VegaColors.textSecondary,
                                    fontSize = 9.sp,
                                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                                    fontFamily = FontFamily.Monospace
                                )
                            )
                        }
                    }
                }
            }

            // Charts Metric selector row
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                SpecieMetricMode.values().forEach { mode ->
                    val isSelected = mode == metricMode.value
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(
                                if (isSelected) VegaColors.secondaryCyan.copy(alpha = 0.20f)
                                else VegaColors.surfaceVariant
                            )
                            .border(
                                width = 1.dp,
                                color = if (isSelected) VegaColors.secondaryCyan else VegaColors.border,
                                shape = RoundedCornerShape(6.dp)
                            )
                            .clickable {
                                metricMode.value = mode
                            }
                            .padding(horizontal = 8.dp, vertical = 4.dp)
                    ) {
                        Text(
                            text = mode.label,
                            style = MaterialTheme.typography.labelSmall.copy(
                                color = if (isSelected) VegaColors.secondaryCyan else VegaColors.textSecondary,
                                fontSize = 9.sp,
                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                                fontFamily = FontFamily.Monospace
                            )
                        )
                    }
                }
            }

            // Multi-Specie / Multi-Asset selector row
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                MacroAssetId.values().forEach { asset ->
                    val isActive = activeAssets.value.contains(asset)
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(
                                if (isActive) asset.color.copy(alpha = 0.20f)
                                else VegaColors.surfaceVariant
                            )
                            .border(
                                width = 1.dp,
                                color = if (isActive) asset.color else VegaColors.border,
                                shape = RoundedCornerShape(6.dp)
                            )
                            .clickable {
                                val current = activeAssets.value
                                if (isActive) {
                                    // At least one asset always stays active. Deselecting the last
                                    // one is ignored, so the chart never has an empty asset set.
                                    if (current.size > 1) {
                                        activeAssets.value = current - asset
                                    }
                                } else {
                                    // Set addition, so re-adding an asset cannot create a
                                    // duplicate.
                                    activeAssets.value = current + asset
                                }
                            }
                            .padding(horizontal = 7.dp, vertical = 4.dp)
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(4.dp)
                        ) {
                            Box(
                                modifier = Modifier
                                    .size(6.dp)
                                    .clip(RoundedCornerShape(3.dp))
                                    .background(if (isActive) asset.color else VegaColors.textSecondary)
                            )
                            Text(
                                text = "${asset.code} ${asset.title}",
                                style = MaterialTheme.typography.labelSmall.copy(
                                    color = if (isActive) asset.color else VegaColors.textSecondary,
                                    fontSize = 9.sp,
                                    fontWeight = if (isActive) FontWeight.Bold else FontWeight.Normal,
                                    fontFamily = FontFamily.Monospace
                                )
                            )
                        }
                    }
                }
            }

            // Interactive chart Canvas (fixed height)
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(230.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(VegaColors.surfaceVariant)
                    .border(1.dp, VegaColors.border, RoundedCornerShape(6.dp))
                    .pointerInput(filteredRecords, zoomScale.value, panOffsetFraction.value) {
                        detectTransformGestures { _, pan, zoom, _ ->
                            val newZoom = (zoomScale.value * zoom).coerceIn(1.0f, 8.0f)
                            zoomScale.value = newZoom
                            // The width check avoids dividing by zero before layout gives the box
                            // a size.
                            if (newZoom > 1.0f && size.width > 0) {
                                // Pan shifts the visible window across the full series
                                val maxOffset = 1.0f - 1.0f / newZoom
                                // The visible window is [offset, offset + 1/zoom] of the series.
                                // So the offset is clamped to [0, 1 - 1/zoom] to keep the window
                                // inside the data. Pan is in pixels, so it is divided by width and
                                // zoom to turn it into a series fraction. Example: zoom 2, width
                                // 1000 px, a 100 px drag to the right lowers the offset by 0.05,
                                // within the range 0..0.5.
                                panOffsetFraction.value =
                                    (panOffsetFraction.value - pan.x / size.width / newZoom).coerceIn(0.0f, maxOffset)
                            } else {
                                // At 1x the whole series is visible, so the only valid offset is
                                // 0.
                                panOffsetFraction.value = 0.0f
                            }
                        }
                    }
                    .pointerInput(filteredRecords, zoomScale.value, panOffsetFraction.value) {
                        detectTapGestures { offset ->
                            if (filteredRecords.size >= 2 && size.width > 0) {
                                // This maps the tap to a fraction of the whole series: the start
                                // of the visible window plus the tap's share of that window.
                                // Example: zoom 2, offset 0.25, tap at x = 500 of 1000 gives 0.25
                                // + 0.25 = 0.5. With 101 records (lastIndex 100) that selects
                                // index 50.
                                val fraction = panOffsetFraction.value + offset.x / size.width / zoomScale.value
                                // Rounding picks the nearest record. The clamp keeps taps at or
                                // past the edges on the first or last index.
                                scrubIndex.value = (fraction * filteredRecords.lastIndex).roundToInt()
                                    .coerceIn(0, filteredRecords.lastIndex)
                            }
                        }
                    }
                    .pointerInput(filteredRecords, zoomScale.value, panOffsetFraction.value) {
                        detectHorizontalDragGestures { change, _ ->
                            if (filteredRecords.size >= 2 && size.width > 0) {
                                // Same mapping as the tap handler, applied on every drag move so
                                // the scrub line follows the finger.
                                val fraction = panOffsetFraction.value + change.position.x / size.width / zoomScale.value
                                scrubIndex.value = (fraction * filteredRecords.lastIndex).roundToInt()
                                    .coerceIn(0, filteredRecords.lastIndex)
                            }
                        }
                    }
            ) {
                // The canvas needs at least two points to draw a line. The same threshold disables
                // scrubbing in the gesture handlers.
                if (filteredRecords.size < 2) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text("NO HISTORICAL SPECIE DATA AVAILABLE", color = VegaColors.textSecondary, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
                    }
                } else {
                    // The canvas receives the full filtered list together with zoom and pan, not a
                    // sliced list.
                    MacroChartCanvas(
                        records = filteredRecords,
                        activeAssets = activeAssets.value,
                        mode = metricMode.value,
                        zoom = zoomScale.value,
                        panOffset = panOffsetFraction.value,
                        scrubIndex = scrubIndex.value,
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }

            // Scrubbing HUD for the active record, compared against the first record of the range
            if (activeRecord != null) {
                // The HUD compares the scrubbed record with the first record of the current range.
                // The elvis fallback only applies when the range is empty.
                MacroScrubbingHud(
                    activeRecord = activeRecord,
                    latestRecord = filteredRecords.firstOrNull() ?: activeRecord,
                    assets = activeAssets.value,
                    mode = metricMode.value
                )
            }

            // Controls (zoom In / Out / Reset etc)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Locale.US fixes the decimal separator to a dot whatever the device locale. For
                // example, 2.5 shows as "2.5x".
                Text(
                    text = "ZOOM: ${String.format(Locale.US, "%.1fx", zoomScale.value)} ${if (zoomScale.value > 1.0f) "• DRAG TO PAN" else "• PINCH TO ZOOM"}",
                    color = VegaColors.textSecondary,
                    fontSize = 10.sp,
                    fontFamily = FontFamily.Monospace
                )

                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Reset only appears while zoomed, because at 1x there is no zoom or pan to
                    // undo.
                    if (zoomScale.value > 1.0f) {
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(4.dp))
                                .background(VegaColors.surfaceVariant)
                                .border(1.dp, VegaColors.border, RoundedCornerShape(4.dp))
                                .clickable {
                                    // Reset also clears the scrub index, so the HUD returns to the
                                    // latest record.
                                    zoomScale.value = 1.0f
                                    panOffsetFraction.value = 0.0f
                                    scrubIndex.value = null
                                }
                                .padding(horizontal = 6.dp, vertical = 2.dp)
                        ) {
                            Text("RESET", color = VegaColors.primaryGold, fontSize = 9.sp, fontFamily = FontFamily.Monospace)
                        }
                    }

                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(VegaColors.surfaceVariant)
                            .border(1.dp, VegaColors.border, RoundedCornerShape(4.dp))
                            .clickable {
                                // Steps down by 0.5 and never goes below 1x.
                                zoomScale.value = (zoomScale.value - 0.5f).coerceAtLeast(1.0f)
                                // Pan is cleared only when 1x is reached. Above that, the offset
                                // is kept as is.
                                if (zoomScale.value == 1.0f) panOffsetFraction.value = 0.0f
                            }
                            .padding(horizontal = 8.dp, vertical = 2.dp)
                    ) {
                        Text("−", color = VegaColors.textPrimary, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
                    }

                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(VegaColors.surfaceVariant)
                            .border(1.dp, VegaColors.border, RoundedCornerShape(4.dp))
                            .clickable {
                                // Steps up by 0.5 and stops at 8x, matching the pinch clamp.
                                zoomScale.value = (zoomScale.value + 0.5f).coerceAtMost(8.0f)
                            }
                            .padding(horizontal = 8.dp, vertical = 2.dp)
                    ) {
                        Text("+", color = VegaColors.textPrimary, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
                    }
                }
            }
        }
    }
}
