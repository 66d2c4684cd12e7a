/*
 * Renders an interactive comparative chart of metal and coin values from a list of UpmaRateRecord
 * entries, inside a card with timeframe, metric and asset selectors, a zoomable canvas, a readout
 * panel and zoom controls. SpecieMacroMarketChart keeps all view state in remembered MutableState
 * holders. The timeframe trims the records, then gestures and buttons write zoom, pan and scrub
 * index, and each recomposition passes plain values down to MacroChartCanvas and
 * MacroScrubbingHud. Both of those read asset values through getAssetRawValue and
 * getAssetPremiumPercent, so the plotted lines and the panel figures come from the same
 * arithmetic. A timeframe change resets zoom, pan and scrub together, because all three are
 * positions within the filtered list.
 */
package com.example.lyra.core.vega.charts

import androidx.compose.foundation.Canvas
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
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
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
 * Treats the end of records as the newest entries. initialTimeframe is read only on first
 * composition, because the remember around it has no key.
 */
@Composable
fun SpecieMacroMarketChart(
    records: List<UpmaRateRecord>,
    modifier: Modifier = Modifier,
    initialTimeframe: ChartTimeframe = ChartTimeframe.ONE_YEAR,
) {
    // 1. State Variables
    val selectedTimeframe = remember { mutableStateOf(initialTimeframe) }
    // Index into filteredRecords chosen by tap or drag. Null means no explicit selection, so the
    // readout follows the last record and no crosshair is drawn.
    val scrubIndex = remember { mutableStateOf<Int?>(null) }
    // The chosen metric decides both the plotted values and which figure the readout shows in
    // large type.
    val metricMode = remember { mutableStateOf(SpecieMetricMode.RELATIVE_PERCENT) }
    // Starts with the assets whose isDefaultActive is true; not keyed on anything, so the
    // selection persists across timeframe changes.
    val activeAssets = remember {
        mutableStateOf(MacroAssetId.values().filter { it.isDefaultActive }.toSet())
    }

    // Zoom & Pan Combined Layer
    val zoomScale = remember { mutableStateOf(1.0f) }
    // Fraction of the full filtered series hidden to the left of the visible window, kept within
    // 0..1-1/zoomScale. Each path that brings zoom back to 1x also sets it to 0.
    val panOffsetFraction = remember { mutableStateOf(0.0f) }

    // 2. Filter historical records based on timeframe
    // ALL keeps every record; other timeframes keep the newest recordCount entries, or the whole
    // list when it is shorter than that.
    val filteredRecords = remember(records, selectedTimeframe.value) {
        // For example, with 500 records and a recordCount of 365, takeLast keeps the entries
        // originally at 135 through 499, and they become indices 0..364 here.
        when {
            // An empty input yields an empty list, which later shows the no-data message and hides
            // the readout.
            records.isEmpty() -> emptyList()
            selectedTimeframe.value == ChartTimeframe.ALL -> records
            else -> records.takeLast(selectedTimeframe.value.recordCount)
        }
    }

    // 3. Active Scrubbing Record derivation
    val activeRecord = remember(filteredRecords, scrubIndex.value, zoomScale.value, panOffsetFraction.value) {
        // With zero or one record there is nothing to scrub, so the single record, or null, is
        // used directly.
        if (filteredRecords.size < 2) {
            filteredRecords.lastOrNull()
        } else {
            val idx = scrubIndex.value
            // The range check guards against an index left over from a longer list, for example
            // when records shrinks while the timeframe stays the same.
            if (idx != null && idx in filteredRecords.indices) {
                filteredRecords[idx]
            } else {
                filteredRecords.last() // Scrub line active index defaults to latest
            }
        }
    }

    Card(
        modifier = modifier
            .fillMaxWidth()
            .border(
                width = 1.dp,
                color = VegaColors.primaryGold.copy(alpha = 0.5f),
                shape = RoundedCornerShape(10.dp),
            ),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = VegaColors.surface),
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
                    // One pill per ChartTimeframe constant, in declaration order. The selected
                    // pill is filled gold with surface-coloured text.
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
                                    // Selecting a timeframe, even the one already selected, clears
                                    // scrub, zoom and pan. Those values are positions within the
                                    // previous filtered list and would point elsewhere in the new
                                    // one.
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
                // Switching the metric keeps zoom, pan and scrub, since it changes only how each
                // record becomes a value, not which records are shown.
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
                // Each chip toggles one asset in activeAssets. Its fill, border, dot and label
                // colour come from asset.color while active.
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
                                // Removing is refused when this is the only active asset, so
                                // tapping can never empty the set and leave the chart and readout
                                // without a series.
                                if (isActive) {
                                    if (current.size > 1) {
                                        activeAssets.value = current - asset
                                    }
                                } else {
                                    // The set is replaced rather than mutated, so assigning the
                                    // new value is what triggers recomposition.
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
                    .pointerInput(filteredRecords) {
                        // Each gesture handler is keyed on filteredRecords, so its coroutine
                        // restarts with the new list after a timeframe change instead of keeping
                        // the old one captured. The state holders are read through .value and need
                        // no key.
                        detectTransformGestures { _, pan, zoom, _ ->
                            val newZoom = (zoomScale.value * zoom).coerceIn(1.0f, 8.0f)
                            // Zoom multiplies cumulatively and is clamped to 1x..8x. For example,
                            // 2.0 times a pinch factor of 1.5 gives 3.0, while 6.0 times 1.5 stops
                            // at 8.0.
                            zoomScale.value = newZoom
                            // Panning applies only above 1x. The width check avoids dividing by
                            // zero before layout gives the box a size.
                            if (newZoom > 1.0f && size.width > 0) {
                                // Pan shifts the visible window across the full series
                                val maxOffset = 1.0f - 1.0f / newZoom
                                // Pan in pixels becomes a fraction of the full series by dividing
                                // by width and zoom. It is subtracted, so dragging right reveals
                                // earlier records: at zoom 2 on a 1000 px box, a 100 px drag moves
                                // the window 0.05 to the left.
                                panOffsetFraction.value =
                                    (panOffsetFraction.value - pan.x / size.width / newZoom).coerceIn(0.0f, maxOffset)
                            } else {
                                // At 1x the whole series is visible, so the offset returns to 0.
                                panOffsetFraction.value = 0.0f
                            }
                        }
                    }
                    .pointerInput(filteredRecords) {
                        // A tap picks the record under the finger. The x position as a share of
                        // width, divided by zoom and added to the pan offset, gives a fraction of
                        // the whole series that is scaled by lastIndex and rounded.
                        detectTapGestures { offset ->
                            if (filteredRecords.size >= 2 && size.width > 0) {
                                // With 101 records, zoom 2 and offset 0.25, a tap at x 500 on a
                                // 1000 px box gives 0.25 + 0.25 = 0.5, so the scrub index is 50.
                                val fraction = panOffsetFraction.value + offset.x / size.width / zoomScale.value
                                scrubIndex.value = (fraction * filteredRecords.lastIndex).roundToInt()
                                    .coerceIn(0, filteredRecords.lastIndex)
                            }
                        }
                    }
                    .pointerInput(filteredRecords) {
                        // A horizontal drag scrubs continuously with the same mapping as a tap,
                        // using the pointer's current position rather than the drag delta.
                        detectHorizontalDragGestures { change, _ ->
                            if (filteredRecords.size >= 2 && size.width > 0) {
                                val fraction = panOffsetFraction.value + change.position.x / size.width / zoomScale.value
                                scrubIndex.value = (fraction * filteredRecords.lastIndex).roundToInt()
                                    .coerceIn(0, filteredRecords.lastIndex)
                            }
                        }
                    }
            ) {
                // MacroChartCanvas needs at least two records. Its end index is clamped to at
                // least one past the start, and with a single record that clamp range would be
                // empty and coerceIn would throw.
                if (filteredRecords.size < 2) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text("NO HISTORICAL SPECIE DATA AVAILABLE", color = VegaColors.textSecondary, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
                    }
                } else {
                    // Only plain values are passed down, so the canvas redraws whenever any of
                    // them changes.
                    MacroChartCanvas(
                        records = filteredRecords,
                        activeAssets = activeAssets.value,
                        metricMode = metricMode.value,
                        zoomScale = zoomScale.value,
                        panOffsetFraction = panOffsetFraction.value,
                        scrubIndex = scrubIndex.value,
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }

            // Scrubbing HUD for the active record, compared against the first record of the range
            if (activeRecord != null) {
                // This baseline matches the one the canvas uses for relative percent, so readout
                // percentages agree with the plotted lines.
                MacroScrubbingHud(
                    record = activeRecord,
                    baselineRecord = filteredRecords.firstOrNull() ?: activeRecord,
                    activeAssets = activeAssets.value,
                    metricMode = metricMode.value
                )
            }

            // Controls (zoom In / Out / Reset etc)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Shows zoom to one decimal with a US locale, for example 2.5x, and switches its
                // hint once zoom is above 1x.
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
                    // Reset appears only while zoomed. It clears scrub along with zoom and pan.
                    if (zoomScale.value > 1.0f) {
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(4.dp))
                                .background(VegaColors.surfaceVariant)
                                .border(1.dp, VegaColors.border, RoundedCornerShape(4.dp))
                                .clickable {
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
                                // Zooming out steps by 0.5 down to 1x, and pan is zeroed only on
                                // reaching 1x. An offset now beyond the smaller window's limit is
                                // clamped again when the canvas computes its start.
                                zoomScale.value = (zoomScale.value - 0.5f).coerceAtLeast(1.0f)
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
                                // Zooming in steps by 0.5 up to 8x and keeps the current offset,
                                // which stays within range because the allowed maximum only grows
                                // with zoom.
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

/**
 * Applies a timeframe and resets scrub, zoom and pan to their defaults, the same updates the
 * timeframe pills perform inline.
 */
private fun resetChartView(
    tf: ChartTimeframe,
    selectedTimeframe: MutableState<ChartTimeframe>,
    scrubIndex: MutableState<Int?>,
    zoomScale: MutableState<Float>,
    panOffsetFraction: MutableState<Float>
) {
    selectedTimeframe.value = tf
    scrubIndex.value = null
    zoomScale.value = 1f
    panOffsetFraction.value = 0f
}

/**
 * Writes the chosen metric mode into its state holder.
 */
private fun selectMetricMode(mode: SpecieMetricMode, metricMode: MutableState<SpecieMetricMode>) {
    metricMode.value = mode
}

/**
 * Toggles asset membership with the same at-least-one rule as the asset chips: removing the last
 * remaining asset reassigns the unchanged set.
 */
private fun toggleActiveAsset(isActive: Boolean, asset: MacroAssetId, activeAssets: MutableState<Set<MacroAssetId>>) {
    activeAssets.value =
        if (isActive) {
            if (activeAssets.value.size > 1) {
                activeAssets.value - asset
            } else {
                activeAssets.value
            }
        } else {
            activeAssets.value + asset
        }
}


/**
 * Draws grid lines, a zero axis, one line per active asset and an optional crosshair for the
 * window of records chosen by zoomScale and panOffsetFraction. records must hold at least two
 * entries.
 */
@Composable
private fun MacroChartCanvas(
    records: List<UpmaRateRecord>,
    activeAssets: Set<MacroAssetId>,
    metricMode: SpecieMetricMode,
    zoomScale: Float,
    panOffsetFraction: Float,
    scrubIndex: Int?,
    modifier: Modifier = Modifier
) {
    // The draw lambda is remembered on every input it reads, so an unchanged chart reuses the same
    // lambda instance across recompositions.
    Canvas(modifier = modifier, onDraw = remember<DrawScope.() -> Unit>(records, zoomScale, panOffsetFraction, activeAssets, metricMode, scrubIndex) {
        drawChart@{
            val w = size.width
            val h = size.height

            val totalCount = records.size
            // The window covers 1/zoomScale of the series. start is clamped again here, so an
            // offset left over from before a zoom-out still yields a valid window.
            val visibleFraction = (1f / zoomScale)
            val start = panOffsetFraction.coerceIn(0f, (1f - visibleFraction))
            val end = (start + visibleFraction).coerceAtMost(1f)
            // Fractions become indices over 0..totalCount-1 by truncation. With 101 records, zoom
            // 2 and offset 0.25, the window is 0.25..0.75, giving indices 25..75 and 51 visible
            // records.
            val startIdx = (start * (totalCount - 1)).toInt().coerceIn(0, totalCount - 1)
            // The end is forced at least one past the start, so the window holds two points.
            // Because start is below 1, startIdx stays at most totalCount-2, which keeps this
            // clamp range non-empty.
            val endIdx = (end * (totalCount - 1)).toInt().coerceIn(startIdx + 1, totalCount - 1)

            // The +1 makes the window include the record at endIdx, since subList excludes its
            // upper bound.
            val visibleRecords = records.subList(startIdx, endIdx + 1)
            // indexToX divides by size - 1, so a window of fewer than two points is not drawn.
            if (visibleRecords.size < 2) return@drawChart

            // Baseline record for relative percent values
            val baseRecord = records.first()

            // Compute the value series per asset.
            val assetSeries = mutableMapOf<MacroAssetId, List<Double>>()
            // Series are built only for active assets, each with one value per visible record, so
            // series positions line up with visibleRecords and with indexToX.
            activeAssets.forEach { asset ->
                assetSeries[asset] = visibleRecords.map { record ->
                    when (metricMode) {
                        SpecieMetricMode.NOMINAL_DOLLARS -> getAssetRawValue(record, asset)
                        /**
                         * Relative percent is measured from the first record of the whole filtered
                         * list, not the first visible one, so zooming in does not re-base the
                         * lines. A base of 2000 and a current value of 2100 give +5.0, and a base
                         * of 0 or less gives 0.
                         */
                        SpecieMetricMode.RELATIVE_PERCENT -> {
                            val base = getAssetRawValue(baseRecord, asset)
                            val current = getAssetRawValue(record, asset)
                            if (base > 0.0) ((current / base) - 1.0) * 100.0 else 0.0
                        }
                        SpecieMetricMode.PREMIUM_OVER_MELT -> {
                            // Premium mode ignores the baseline and plots each record's own
                            // premium.
                            getAssetPremiumPercent(record, asset)
                        }
                    }
                }
            }

            // Find dataset global boundaries for vertical layout distribution.
            val allValues = assetSeries.values.flatten()
            // With no series the list is empty, and the bounds fall back to 0..100.
            var globalMin = allValues.minOrNull() ?: 0.0
            var globalMax = allValues.maxOrNull() ?: 100.0
            // Relative percent always shows at least a band of -5% to 5%
            if (metricMode == SpecieMetricMode.RELATIVE_PERCENT) {
                globalMin = minOf(globalMin, -5.0)
                globalMax = maxOf(globalMax, 5.0)
            }
            // A flat set of values would give a zero range and a division by zero in valToY, so
            // any spread up to 0.0001 is treated as a range of 1.
            val range = if (globalMax - globalMin > 0.0001) globalMax - globalMin else 1.0

            // Add padding bounds
            val visualPaddingVertical = 16.dp.toPx()
            // Lines are kept 16 dp clear of the top and bottom edges.
            val innerHeight = h - (visualPaddingVertical * 2f)

            // Maps globalMin to the bottom padding edge and globalMax to the top. With h 460 px
            // and 32 px padding, innerHeight is 396, so globalMax lands at y 32 and globalMin at y
            // 428.
            fun valToY(v: Double): Float {
                val norm = ((v - globalMin) / range).toFloat()
                return h - visualPaddingVertical - (norm * innerHeight)
            }

            fun indexToX(i: Int): Float {
                // Points are spread evenly, so the first visible record sits at x 0 and the last
                // at the full width. For example, 51 records on 1000 px are 20 px apart.
                val spacing = w / (visibleRecords.size - 1).toFloat()
                return i.toFloat() * spacing
            }

            // Draw background horizontal grid lines
            val gridStepCount = 4
            // Five lines at equal value steps from globalMin to globalMax. For a range of 10..30
            // they fall at 10, 15, 20, 25 and 30.
            for (s in 0..gridStepCount) {
                val percentVal = globalMin + (range * s / gridStepCount)
                val gridY = valToY(percentVal)
                drawLine(
                    color = VegaColors.border.copy(alpha = 0.6f),
                    start = Offset(0f, gridY),
                    end = Offset(w, gridY),
                    strokeWidth = 1f
                )
            }

            // Zero axis reference for percent based modes
            if (metricMode != SpecieMetricMode.NOMINAL_DOLLARS && globalMin < 0.0 && globalMax > 0.0) {
                val zeroY = valToY(0.0)
                drawLine(
                    color = VegaColors.textSecondary.copy(alpha = 0.5f),
                    start = Offset(0f, zeroY),
                    end = Offset(w, zeroY),
                    strokeWidth = 1.5f
                )
            }

            // Draw one line series per active asset
            assetSeries.forEach { (asset, rawValues) ->
                val path = Path().apply {
                    rawValues.forEachIndexed { idx, value ->
                        val x = indexToX(idx)
                        val y = valToY(value)
                        // The first point starts the path and each later point extends it with a
                        // straight segment.
                        if (idx == 0) moveTo(x, y) else lineTo(x, y)
                    }
                }
                drawPath(
                    path = path,
                    color = asset.color,
                    style = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round)
                )
            }

            // Draw scrubbing crosshair reticle and intersecting markers
            if (scrubIndex != null && scrubIndex in startIdx..endIdx) {
                val localIndex = scrubIndex - startIdx
                val gridX = indexToX(localIndex)

                drawLine(
                    color = VegaColors.textPrimary.copy(alpha = 0.85f),
                    start = Offset(gridX, visualPaddingVertical),
                    end = Offset(gridX, h - visualPaddingVertical),
                    strokeWidth = 1.5.dp.toPx()
                )

                // Each marker is a ring: a 4 dp circle in the asset colour, covered by a 2 dp
                // circle in the surface colour. The bounds check keeps an index outside a series
                // from being read.
                assetSeries.forEach { (asset, rawValues) ->
                    if (localIndex >= 0 && localIndex < rawValues.size) {
                        val markerY = valToY(rawValues[localIndex])
                        drawCircle(
                            color = asset.color,
                            radius = 4.dp.toPx(),
                            center = Offset(gridX, markerY)
                        )
                        drawCircle(
                            color = VegaColors.surface,
                            radius = 2.dp.toPx(),
                            center = Offset(gridX, markerY)
                        )
                    }
                }
            }
        }
    })
}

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
                // Shows dayOfRate, or rateDate when dayOfRate is blank.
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
                // Active assets are laid out two per row. Three assets give one full row and one
                // row holding a single card.
                val chunkedAssets = activeAssets.chunked(2)
                for (rowAssets in chunkedAssets) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        rowAssets.forEach { asset ->
                            val rawVal = getAssetRawValue(record, asset)
                            val baseVal = getAssetRawValue(baselineRecord, asset)
                            // Uses the same formula as the canvas. A base of 2000 and a value of
                            // 2100 read +5.0%, and a base of 0 or less reads 0.
                            val relPct = if (baseVal > 0.0) ((rawVal / baseVal) - 1.0) * 100.0 else 0.0
                            val premPct = getAssetPremiumPercent(record, asset)

                            // The large figure is the value the chart currently plots. The
                            // relative format pads to seven characters with a sign, so 5.0 shows
                            // as +5.0 after three leading spaces, followed by a percent sign.
                            val primaryText = when (metricMode) {
                                SpecieMetricMode.NOMINAL_DOLLARS -> formatAssetDollar(rawVal, asset)
                                SpecieMetricMode.RELATIVE_PERCENT -> String.format(Locale.US, "%+7.1f%%", relPct)
                                SpecieMetricMode.PREMIUM_OVER_MELT -> String.format(Locale.US, "%+6.1f%%", premPct)
                            }

                            // The small figure gives the other view: the relative change under
                            // dollars, and the dollar value under both percent modes.
                            val secondaryText = when (metricMode) {
                                SpecieMetricMode.NOMINAL_DOLLARS -> String.format(Locale.US, "%+6.1f%%", relPct)
                                SpecieMetricMode.RELATIVE_PERCENT -> formatAssetDollar(rawVal, asset)
                                SpecieMetricMode.PREMIUM_OVER_MELT -> formatAssetDollar(rawVal, asset)
                            }

                            // weight(1f) splits the row evenly between the cards in it.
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
                            Spacer(Modifier.weight(1f))
                        }
                    }
                }
            }
        }
    }
}

// Raw dollar value of an asset, falling back to fixed defaults when the record has no price for it.
private fun getAssetRawValue(record: UpmaRateRecord, asset: MacroAssetId): Double {
    // Gold, silver and the three coin melt fields are returned as stored with no fallback, so a
    // zero there plots as zero.
    return when (asset) {
        MacroAssetId.GOLD -> record.goldSpot
        MacroAssetId.SILVER -> record.silverSpot
        MacroAssetId.PLATINUM -> if (record.platinumSpot > 0.0) record.platinumSpot else 1000.0
        MacroAssetId.COPPER -> if (record.copperSpot > 0.0) record.copperSpot else 4.85
        MacroAssetId.NICKEL -> if (record.nickelSpot > 0.0) record.nickelSpot else 7.50
        // Goldback prefers goldbackOfficialPrice, then goldbackRate, then twice goldSpot/1000. For
        // example, goldSpot 2000 gives 4.0.
        MacroAssetId.GOLDBACK -> when {
            record.goldbackOfficialPrice > 0.0 -> record.goldbackOfficialPrice
            record.goldbackRate > 0.0 -> record.goldbackRate
            else -> (record.goldSpot / 1000.0) * 2.0
        }
        MacroAssetId.WAR_NICKEL -> record.warNickelMelt
        MacroAssetId.COPPER_CENT -> record.copperCentMelt
        MacroAssetId.CIRCULATING_NICKEL -> record.circulatingNickelMelt
        // When the coin rate is missing, gold buffalo uses goldSpot times 1.05 and silver eagle
        // uses silverSpot times 1.25. These match the 5 and 25 premium fallbacks in
        // getAssetPremiumPercent.
        MacroAssetId.GOLD_BUFFALO -> if (record.goldOunceRate > 0.0) record.goldOunceRate else record.goldSpot * 1.05
        MacroAssetId.SILVER_EAGLE -> if (record.silverDollarRate > 0.0) record.silverDollarRate else record.silverSpot * 1.25
    }
}

// Premium in percent: over melt value for Goldbacks and bullion coins, melt over face value for circulating coins.
private fun getAssetPremiumPercent(record: UpmaRateRecord, asset: MacroAssetId): Double {
    return when (asset) {
        // The five spot assets have no premium and read 0 in every record.
        MacroAssetId.GOLD, MacroAssetId.SILVER, MacroAssetId.PLATINUM, MacroAssetId.COPPER, MacroAssetId.NICKEL -> 0.0
        MacroAssetId.GOLDBACK -> {
            // Goldback melt is goldSpot/1000, and the price prefers the official figure. goldSpot
            // 2000 and a price of 4.0 give a melt of 2.0 and +100%. Missing either side gives 0.
            val melt = record.goldSpot / 1000.0
            val aer = if (record.goldbackOfficialPrice > 0.0) record.goldbackOfficialPrice else record.goldbackRate
            if (melt > 0.0 && aer > 0.0) ((aer - melt) / melt) * 100.0 else 0.0
        }
        // Each coin entry compares melt against a fixed divisor. War nickel melt 0.10 gives (0.10
        // - 0.05) / 0.05 × 100 = +100%, and a copper cent melt of 0.02 against 0.01 also gives
        // +100%.
        MacroAssetId.WAR_NICKEL -> ((record.warNickelMelt - 0.05) / 0.05) * 100.0
        MacroAssetId.COPPER_CENT -> ((record.copperCentMelt - 0.01) / 0.01) * 100.0
        MacroAssetId.CIRCULATING_NICKEL -> ((record.circulatingNickelMelt - 0.05) / 0.05) * 100.0
        MacroAssetId.GOLD_BUFFALO -> {
            // Without both prices the fixed 5.0 is returned, matching the 1.05 multiplier used for
            // the raw value.
            if (record.goldSpot > 0.0 && record.goldOunceRate > 0.0) (record.goldOunceRate - record.goldSpot) / record.goldSpot * 100.0 else 5.0
        }
        MacroAssetId.SILVER_EAGLE -> {
            // Without both prices the fixed 25.0 is returned, matching the 1.25 multiplier used
            // for the raw value.
            if (record.silverSpot > 0.0 && record.silverDollarRate > 0.0) (record.silverDollarRate - record.silverSpot) / record.silverSpot * 100.0 else 25.0
        }
    }
}

/**
 * Picks decimal places per asset. Gold, platinum and gold buffalo use grouping and two decimals,
 * so 2345.6 shows as $2,345.60. Silver, Goldback and silver eagle use two decimals without
 * grouping. Copper, nickel and the nickel coins use three, so 4.85 shows as $4.850. The copper
 * cent uses four, so 0.0123 shows as $0.0123.
 */
private fun formatAssetDollar(v: Double, asset: MacroAssetId): String {
    return when (asset) {
        MacroAssetId.GOLD, MacroAssetId.PLATINUM, MacroAssetId.GOLD_BUFFALO -> String.format(Locale.US, "$%,.2f", v)
        MacroAssetId.SILVER, MacroAssetId.GOLDBACK, MacroAssetId.SILVER_EAGLE -> String.format(Locale.US, "$%.2f", v)
        MacroAssetId.COPPER, MacroAssetId.NICKEL -> String.format(Locale.US, "$%.3f", v)
        MacroAssetId.WAR_NICKEL, MacroAssetId.CIRCULATING_NICKEL -> String.format(Locale.US, "$%.3f", v)
        MacroAssetId.COPPER_CENT -> String.format(Locale.US, "$%.4f", v)
    }
}
