package com.example.lyra.core.vega.charts

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.example.lyra.core.vega.model.UpmaRateRecord
import com.example.lyra.core.vega.theme.VegaColors
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

private val LyraPrimaryGold = VegaColors.primaryGold
private val LyraSecondaryCyan = VegaColors.secondaryCyan
private val LyraTertiaryGreen = VegaColors.tertiaryGreen
private val LyraAlertRed = VegaColors.alertRed
private val LyraBorder = VegaColors.border

// Switching the timeframe clears the scrub position and resets zoom and pan.
private fun resetChartView(
    timeframe: ChartTimeframe,
    selectedTimeframe: MutableState<ChartTimeframe>,
    scrubIndex: MutableState<Int?>,
    zoomScale: MutableState<Float>,
    panOffsetFraction: MutableState<Float>
) {
    selectedTimeframe.value = timeframe
    scrubIndex.value = null
    zoomScale.value = 1f
    panOffsetFraction.value = 0f
}

private fun DrawScope.drawRatioPanel(
    visibleRecords: List<UpmaRateRecord>,
    startIdx: Int,
    endIdx: Int,
    visibleStart: Float,
    windowSize: Float,
    scrubIndex: MutableState<Int?>,
    activeRecord: UpmaRateRecord?,
    filteredRecords: List<UpmaRateRecord>,
    totalCount: Int
) {
    val w = size.width
    val h = size.height
    // The two subplots and the gap take 68%, 28% and 4% of the height, so together they fill it
    // exactly.
    val ratioSubplotHeight = h * 0.68f
    val spreadSubplotHeight = h * 0.28f
    val subplotGap = h * 0.04f

    // Zero and negative ratios are dropped so missing values do not pull the scale down to zero.
    val validGsr = visibleRecords.map { it.wmGsr }.filter { it > 0.0 }
    val validGeser = visibleRecords.map { it.upmaGeser }.filter { it > 0.0 }

    // The shared scale covers both series with 4% padding; with no valid values it falls back to
    // 48..104 (50*0.96 to 100*1.04).
    val minRatioVal = ((validGsr.minOrNull() ?: 50.0).coerceAtMost(validGeser.minOrNull() ?: 50.0) * 0.96).toFloat()
    val maxRatioVal = ((validGsr.maxOrNull() ?: 100.0).coerceAtLeast(validGeser.maxOrNull() ?: 100.0) * 1.04).toFloat()
    // A flat range falls back to 1 so the y mapping never divides by zero.
    val ratioRange = if (maxRatioVal > minRatioVal) maxRatioVal - minRatioVal else 1f

    val gridSteps = 4
    for (i in 0..gridSteps) {
        val y = ratioSubplotHeight * (1f - i.toFloat() / gridSteps)
        drawLine(LyraBorder.copy(alpha = 0.35f), Offset(0f, y), Offset(w, y), 1f)
    }

    // One extra point on each side lets the lines run off the panel edges instead of stopping
    // short at the window border.
    val renderStart = max(0, startIdx - 1)
    val renderEnd = min(totalCount - 1, endIdx + 1)

    val gsrPath = Path()
    val geserPath = Path()
    val gsrFillPath = Path()
    val geserFillPath = Path()

    for (i in renderStart..renderEnd) {
        val r = filteredRecords[i]
        val x = indexToX(totalCount, visibleStart, windowSize, w, i)
        val yGsr = ratioToY(minRatioVal, ratioRange, ratioSubplotHeight, r.wmGsr)
        val yGeser = ratioToY(minRatioVal, ratioRange, ratioSubplotHeight, r.upmaGeser)
        // Each fill path starts at the subplot bottom so closing it encloses the area under its
        // line.
        if (i == renderStart) {
            gsrPath.moveTo(x, yGsr)
            geserPath.moveTo(x, yGeser)
            gsrFillPath.moveTo(x, ratioSubplotHeight)
            gsrFillPath.lineTo(x, yGsr)
            geserFillPath.moveTo(x, ratioSubplotHeight)
            geserFillPath.lineTo(x, yGeser)
        } else {
            gsrPath.lineTo(x, yGsr)
            geserPath.lineTo(x, yGeser)
            gsrFillPath.lineTo(x, yGsr)
            geserFillPath.lineTo(x, yGeser)
        }
    }

    // The fills drop back to the bottom at the last rendered x before closing.
    val endX = indexToX(totalCount, visibleStart, windowSize, w, renderEnd)
    gsrFillPath.lineTo(endX, ratioSubplotHeight)
    gsrFillPath.close()
    geserFillPath.lineTo(endX, ratioSubplotHeight)
    geserFillPath.close()

    // The cyan fill and line are drawn first so the gold series sits on top where they overlap.
    drawPath(geserFillPath, Brush.verticalGradient(listOf(LyraSecondaryCyan.copy(alpha = 0.12f), Color.Transparent), startY = 0f, endY = ratioSubplotHeight))
    drawPath(gsrFillPath, Brush.verticalGradient(listOf(LyraPrimaryGold.copy(alpha = 0.1f), Color.Transparent), startY = 0f, endY = ratioSubplotHeight))
    drawPath(geserPath, LyraSecondaryCyan, style = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round))
    drawPath(gsrPath, LyraPrimaryGold, style = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round))

    val spreadTop = ratioSubplotHeight + subplotGap
    val spreadValues = visibleRecords.map { it.spread.toFloat() }
    // The spread scale is symmetric around zero using the larger magnitude, at least 2, so small
    // spreads are not blown up to full height.
    val maxAbsSpread = maxOf(
        spreadValues.maxOrNull()?.let { abs(it) } ?: 5f,
        spreadValues.minOrNull()?.let { abs(it) } ?: 5f,
    ).coerceAtLeast(2f)
    val centerY = spreadTop + spreadSubplotHeight / 2f

    drawLine(LyraBorder.copy(alpha = 0.6f), Offset(0f, centerY), Offset(w, centerY), strokeWidth = 1f)

    // Spread bars rise above the zero line when positive and hang below it when negative.
    for (i in renderStart..renderEnd) {
        val r = filteredRecords[i]
        val x = indexToX(totalCount, visibleStart, windowSize, w, i)
        val spread = r.spread.toFloat()
        val barH = (abs(spread) / maxAbsSpread) * (spreadSubplotHeight / 2f)
        val color = if (spread >= 0) LyraTertiaryGreen else LyraAlertRed
        val barTop = if (spread >= 0) centerY - barH else centerY
        // Bars take 70% of the per-point slot width but never less than 1.5 px; with 10 points on
        // a 1000 px panel each bar is about 64 px wide.
        val barWidth = max(1.5f, (w / (renderEnd - renderStart + 1) * 0.7f))
        drawRect(color = color.copy(alpha = 0.75f), topLeft = Offset(x - barWidth / 2f, barTop), size = Size(barWidth, barH))
    }

    if (activeRecord != null) {
        // Without a scrub position the marker sits on the last record.
        val scrubIdx = scrubIndex.value ?: (filteredRecords.size - 1)
        val scrubX = indexToX(totalCount, visibleStart, windowSize, w, scrubIdx)
        // The marker is drawn only when its x lies inside the panel, so a zoomed or panned view
        // can hide it.
        if (scrubX in 0f..w) {
            drawLine(Color.White.copy(alpha = 0.75f), Offset(scrubX, 0f), Offset(scrubX, h), strokeWidth = 1.dp.toPx())
            val gsrY = ratioToY(minRatioVal, ratioRange, ratioSubplotHeight, activeRecord.wmGsr)
            val geserY = ratioToY(minRatioVal, ratioRange, ratioSubplotHeight, activeRecord.upmaGeser)
            // A slightly larger black circle under each colored dot gives it an outline.
            drawCircle(Color.Black, 5.dp.toPx(), Offset(scrubX, gsrY))
            drawCircle(LyraPrimaryGold, 4.dp.toPx(), Offset(scrubX, gsrY))
            drawCircle(Color.Black, 5.dp.toPx(), Offset(scrubX, geserY))
            drawCircle(LyraSecondaryCyan, 4.dp.toPx(), Offset(scrubX, geserY))
        }
    }
}
