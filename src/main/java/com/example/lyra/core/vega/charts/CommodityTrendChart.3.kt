package com.example.lyra.core.vega.charts

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

import com.example.lyra.core.vega.model.HistoricalPricePoint
import com.example.lyra.core.vega.theme.VegaColors

private val LyraTextSecondary = VegaColors.TextSecondary
private val LyraBorder = VegaColors.Border

private fun toggleMetal(
    isEnabled: Boolean,
    cfg: MetalSeriesConfig,
    enabledSymbols: MutableState<Set<String>>
) {
    // Switching a metal on always succeeds, and switching it off is refused for the last one, so
    // at least one stays selected.
    val current = selectedSymbols(enabledSymbols)
    setSelectedSymbols(
        enabledSymbols,
        if (isEnabled) {
            // The last visible metal cannot be switched off
            if (current.size > 1) current - cfg.symbol else current
        } else {
            current + cfg.symbol
        }
    )
}

private fun drawTrendCanvas(
    startIdx: Int,
    fullWindowSize: Int,
    endIdx: Int,
    enabledSymbols: MutableState<Set<String>>,
    commodityData: Map<String, List<HistoricalPricePoint>>,
    visibleStart: Float,
    windowSize: Float,
    scrubIndex: MutableState<Int?>,
    canvas: DrawScope
) {
    val w = canvas.size.width
    val h = canvas.size.height

    // Calculate global min and max percentage values across all visible enabled metrics
    var globalMin = -2.0f
    // Starting bounds of -2 and 2 keep at least a -2% to +2% band in view, even for flat series.
    var globalMax = 2.0f
    
    val seriesPercentages = mutableMapOf<String, List<Float>>()
    
    TRACKED_METALS_CONFIG.filter { it.symbol in (selectedSymbols(enabledSymbols))  }.forEach { cfg ->
        val allData = commodityData[cfg.symbol] ?: emptyList()
        if (allData.size < 2) return@forEach

        val baseline = allData.first().closePrice
        // The negated comparison also rejects a NaN baseline, and a zero baseline would otherwise
        // divide by zero.
        if (!(baseline > 0.0)) return@forEach

        // Map the entire set of data points relative to the first point as baseline
        val allPct = allData.map { ((it.closePrice - baseline) / baseline * 100.0).toFloat() }
        seriesPercentages[cfg.symbol] = allPct

        // Evaluate local bounds across the active visible fraction window slice
        val lowerIdx = startIdx.coerceAtMost(allPct.size - 1)
        val upperIdx = (endIdx + 1).coerceAtMost(allPct.size)
        val visibleSlice = allPct.subList(lowerIdx, upperIdx)
        
        visibleSlice.forEach { p ->
            if (p < globalMin) globalMin = p
            if (p > globalMax) globalMax = p
        }
    }

    // Add a 15% vertical margin around the visible range
    val rangePadding = if (globalMax > globalMin) (globalMax - globalMin) * 1.15f else 1.0f
    // With min -5 and max 10, the padded range is 17.25 and the center is 2.5, so visualMin is
    // -6.125.
    val horizontalCenterY = (globalMax + globalMin) / 2.0f
    val visualMin = horizontalCenterY - (rangePadding / 2.0f)

    fun pctToY(p: Float): Float {
        val normalized = (p - visualMin) / rangePadding
        // Values outside the padded range are pinned to the top or bottom edge instead of being
        // drawn off-canvas.
        return h * (1.0f - normalized.coerceIn(0.0f, 1.0f))
    }

    fun indexToX(i: Int, listSize: Int): Float {
        // Series with fewer than two points are skipped, so listSize - 1 is never zero here.
        val fraction = i.toFloat() / (listSize - 1).toFloat()
        // Indices left of visibleStart give negative x, and indices past the window give x beyond
        // w.
        val trimmed = (fraction - visibleStart) / windowSize
        return trimmed * w
    }

    // 1. Draw Base Horizontal Zero Axis Grid Line
    val zeroAxisY = pctToY(0.0f)
    canvas.drawLine(
        color = LyraBorder,
        start = Offset(0f, zeroAxisY),
        end = Offset(w, zeroAxisY),
        strokeWidth = 1.5f
    )

    // 2. Draw secondary horizontal grid lines at fixed 15% height steps above and below the middle
    for (i in 1..3) {
        // These lines sit at fixed fractions of the height (35/65%, 20/80%, 5/95%) and do not
        // follow the percentage scale.
        val lineYPos = h * (0.5f - (i * 0.15f))
        val lineYNeg = h * (0.5f + (i * 0.15f))
        canvas.drawLine(LyraBorder.copy(alpha = 0.3f), Offset(0f, lineYPos), Offset(w, lineYPos), strokeWidth = 1f)
        canvas.drawLine(LyraBorder.copy(alpha = 0.3f), Offset(0f, lineYNeg), Offset(w, lineYNeg), strokeWidth = 1f)
    }

    // 3. Draw metal trend curves for qualifying series (ignoring hidden ones!)
    val lowerVisibleIdx = (startIdx - 1).coerceAtLeast(0)
    // The range reaches one index past each side of the window, so curves run to the canvas edges
    // instead of stopping short.
    val upperVisibleIdx = (endIdx + 1).coerceAtMost(fullWindowSize - 1)
    val renderRange = lowerVisibleIdx..upperVisibleIdx

    TRACKED_METALS_CONFIG.filter { it.symbol in (selectedSymbols(enabledSymbols)) }.forEach { cfg ->
        val metalPctLine = seriesPercentages[cfg.symbol] ?: return@forEach
        if (metalPctLine.size < 2) return@forEach

        val path = Path()
        // Clamping lets a series shorter than fullWindowSize draw only the points it has.
        val startV = renderRange.first.coerceAtMost(metalPctLine.size - 1)
        val endV = renderRange.last.coerceAtMost(metalPctLine.size - 1)

        for (i in startV..endV) {
            val px = indexToX(i, metalPctLine.size)
            val py = pctToY(metalPctLine[i])

            if (i == startV) {
                path.moveTo(px, py)
            } else {
                path.lineTo(px, py)
            }
        }

        canvas.drawPath(
            path = path,
            color = cfg.color,
            style = Stroke(
                width = 2.dp.toPx(),
                cap = StrokeCap.Round
            )
        )
    }

    // 4. Draw the scrub indicator
    val activeScrubIdx = scrubIndexOf(scrubIndex)
    if (activeScrubIdx != null) {
        // The scrub position is scaled by fullWindowSize, while curves are scaled by each series'
        // own length.
        val trackX = indexToX(activeScrubIdx, fullWindowSize)
        
        // The scrub line and markers are drawn only when the index falls inside the visible
        // window.
        if (trackX in 0f..w) {
            // Vertical scrub line
            canvas.drawLine(
                color = LyraTextSecondary.copy(alpha = 0.7f),
                start = Offset(trackX, 0f),
                end = Offset(trackX, h),
                strokeWidth = 1.dp.toPx()
            )

            // Mark where each enabled metal's line crosses the scrub index
            TRACKED_METALS_CONFIG.filter { it.symbol in (selectedSymbols(enabledSymbols))  }.forEach { cfg ->
                val metalPctLine = seriesPercentages[cfg.symbol] ?: return@forEach
                // A series too short to reach the scrub index gets no marker.
                if (activeScrubIdx < metalPctLine.size) {
                    val px = trackX
                    val py = pctToY(metalPctLine[activeScrubIdx])

                    // Black outline ring under a dot in the series color
                    canvas.drawCircle(color = Color.Black, radius = 4.dp.toPx(), center = Offset(px, py))
                    canvas.drawCircle(color = cfg.color, radius = 3.dp.toPx(), center = Offset(px, py))
                }
            }
        }
    }
}
