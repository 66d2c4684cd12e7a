package com.example.lyra.core.vega.charts

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

import com.example.lyra.core.vega.model.UpmaRateRecord
import com.example.lyra.core.vega.theme.VegaColors

private fun resetChartView(
    tf: ChartTimeframe,
    selectedTimeframe: MutableState<ChartTimeframe>,
    scrubIndex: MutableState<Int?>,
    zoomScale: MutableState<Float>,
    panOffsetFraction: MutableState<Float>
) {
    // A new timeframe also clears the scrub position and resets zoom and pan, since old indices
    // and fractions would no longer match.
    setSelectedTimeframe(selectedTimeframe, tf)
    setScrubIndex(scrubIndex, null)
    setZoomScale(zoomScale, 1f)
    setPanOffsetFraction(panOffsetFraction, 0f)
}

private fun selectMetricMode(mode: SpecieMetricMode, metricMode: MutableState<SpecieMetricMode>) {
    setMetricMode(metricMode, mode)
}

private fun toggleActiveAsset(isActive: Boolean, asset: MacroAssetId, activeAssets: MutableState<Set<MacroAssetId>>) {
    setActiveAssets(
        activeAssets,
        if (isActive) {
            // The last active asset cannot be removed, so at least one series stays selected.
            if (getActiveAssets(activeAssets).size > 1) {
                getActiveAssets(activeAssets) - asset
            } else {
                getActiveAssets(activeAssets)
            }
        } else {
            getActiveAssets(activeAssets) + asset
        }
    )
}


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
    Canvas(modifier = modifier, onDraw = remember<DrawScope.() -> Unit>(records, zoomScale, panOffsetFraction, activeAssets, metricMode, scrubIndex) {
        drawChart@{
            val w = size.width
            val h = size.height

            val totalCount = records.size
            val visibleFraction = (1f / zoomScale)
            // Clamping start to at most 1 - visibleFraction keeps the window inside the data; e.g.
            // zoomScale 4 gives a 0.25 window, so start never exceeds 0.75.
            val start = panOffsetFraction.coerceIn(0f, (1f - visibleFraction))
            val end = (start + visibleFraction).coerceAtMost(1f)
            val startIdx = (start * (totalCount - 1)).toInt().coerceIn(0, totalCount - 1)
            // endIdx is forced at least one past startIdx, so the visible slice holds two or more
            // records whenever the list has two or more.
            val endIdx = (end * (totalCount - 1)).toInt().coerceIn(startIdx + 1, totalCount - 1)

            val visibleRecords = records.subList(startIdx, endIdx + 1)
            // With fewer than two points there is no segment to draw, and indexToX would divide by
            // zero.
            if (visibleRecords.size < 2) return@drawChart

            // Baseline record for relative percent values
            val baseRecord = records.first()

            // Compute the value series per asset.
            val assetSeries = mutableMapOf<MacroAssetId, List<Double>>()
            activeAssets.forEach { asset ->
                assetSeries[asset] = visibleRecords.map { record ->
                    when (metricMode) {
                        SpecieMetricMode.NOMINAL_DOLLARS -> getAssetRawValue(record, asset)
                        SpecieMetricMode.RELATIVE_PERCENT -> {
                            val base = getAssetRawValue(baseRecord, asset)
                            val current = getAssetRawValue(record, asset)
                            // A zero or negative base would give an undefined ratio, so that asset
                            // reads 0% at every point instead.
                            if (base > 0.0) ((current / base) - 1.0) * 100.0 else 0.0
                        }
                        SpecieMetricMode.PREMIUM_OVER_MELT -> {
                            getAssetPremiumPercent(record, asset)
                        }
                    }
                }
            }

            // Find dataset global boundaries for vertical layout distribution.
            val allValues = assetSeries.values.flatten()
            var globalMin = allValues.minOrNull() ?: 0.0
            // With no active assets both extremes fall back to 0 and 100, giving the grid a fixed
            // scale with nothing plotted.
            var globalMax = allValues.maxOrNull() ?: 100.0
            // Relative percent always shows at least a band of -5% to 5%
            if (metricMode == SpecieMetricMode.RELATIVE_PERCENT) {
                globalMin = minOf(globalMin, -5.0)
                globalMax = maxOf(globalMax, 5.0)
            }
            // A flat series would make the range zero and valToY divide by it; a range of 1 puts
            // every value on the bottom padding line.
            val range = if (globalMax - globalMin > 0.0001) globalMax - globalMin else 1.0

            // Add padding bounds
            val visualPaddingVertical = 16.dp.toPx()
            val innerHeight = h - (visualPaddingVertical * 2f)

            fun valToY(v: Double): Float {
                val norm = ((v - globalMin) / range).toFloat()
                // Canvas y grows downward, so the minimum maps to h minus the padding and the
                // maximum to the top padding.
                return h - visualPaddingVertical - (norm * innerHeight)
            }

            fun indexToX(i: Int): Float {
                // Points spread edge to edge; e.g. 5 visible records across 400 px are 100 px
                // apart.
                val spacing = w / (visibleRecords.size - 1).toFloat()
                return i.toFloat() * spacing
            }

            // Draw background horizontal grid lines
            val gridStepCount = 4
            for (s in 0..gridStepCount) {
                // Five lines for four steps, covering both the minimum and the maximum of the
                // range.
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
                    rawValues.forEachIndexed { idx, `val` ->
                        val x = indexToX(idx)
                        val y = valToY(`val`)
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

                assetSeries.forEach { (asset, rawValues) ->
                    if (localIndex >= 0 && localIndex < rawValues.size) {
                        val markerY = valToY(rawValues[localIndex])
                        drawCircle(
                            color = asset.color,
                            radius = 4.dp.toPx(),
                            center = Offset(gridX, markerY)
                        )
                        // The smaller surface-coloured circle over the asset-coloured one leaves a
                        // ring marker.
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
