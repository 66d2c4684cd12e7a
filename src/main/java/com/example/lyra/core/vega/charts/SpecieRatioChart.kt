/*
 * Draws an interactive Compose card that plots the wmGsr and upmaGeser ratios of UpmaRateRecord
 * lists as two lines above a signed bar chart of each record's spread. TriRatioChart keeps the
 * timeframe, zoom scale, pan fraction and scrub index as remembered state. It trims the records to
 * the chosen timeframe, derives the visible index window from zoom and pan, and routes tap, drag
 * and handler-driven input into those states. Each recomposition passes that window to
 * drawRatioPanel, which places every point through indexToX and ratioToY. A readout row shows the
 * scrubbed record or, by default, the latest one, and SpecieRatioChart delegates straight to
 * TriRatioChart.
 */
package com.example.lyra.core.vega.charts

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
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
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * File-private aliases for VegaColors entries, shared by the composable and the DrawScope helper
 * so both draw with the same palette.
 */
private val LyraSurface = VegaColors.surface
private val LyraSurfaceVariant = VegaColors.surfaceVariant
private val LyraPrimaryGold = VegaColors.primaryGold
private val LyraSecondaryCyan = VegaColors.secondaryCyan
private val LyraTertiaryGreen = VegaColors.tertiaryGreen
private val LyraAlertRed = VegaColors.alertRed
private val LyraTextPrimary = VegaColors.textPrimary
private val LyraTextSecondary = VegaColors.textSecondary
private val LyraBorder = VegaColors.border

/**
 * Alias for [TriRatioChart].
 */
@Composable
fun SpecieRatioChart(
    records: List<UpmaRateRecord>,
    modifier: Modifier = Modifier,
    initialTimeframe: ChartTimeframe = ChartTimeframe.THREE_MONTHS
) {
    // Forwards all three arguments unchanged, with the same THREE_MONTHS default, so both entry
    // points behave identically.
    TriRatioChart(
        records = records,
        modifier = modifier,
        initialTimeframe = initialTimeframe
    )
}

// Interactive tri-ratio chart of COMEX GSR vs UPMA GeSeR alongside the arbitrage spread.
@Composable
fun TriRatioChart(
    records: List<UpmaRateRecord>,
    modifier: Modifier = Modifier,
    initialTimeframe: ChartTimeframe = ChartTimeframe.THREE_MONTHS
) {
    // Seeded from initialTimeframe only on first composition, because remember has no key here; a
    // later change to that argument does not switch the timeframe.
    var selectedTimeframe by remember { mutableStateOf(initialTimeframe) }

    // Zoom & Pan Gestures State
    val zoomScaleState = remember { mutableStateOf(1f) }
    // Both the MutableState object and its delegate are kept: the delegate gives plain reads and
    // writes in this function, while the state object itself is handed to
    // SpecieRatioZoomPanHandler. A value of 1 is full view, and the +/- buttons keep it between 1
    // and 8.
    var zoomScale by zoomScaleState
    val panOffsetFractionState = remember { mutableStateOf(0f) }
    // Left edge of the visible window as a fraction of the whole series, kept by the buttons and
    // drag handler between 0 and 1 - 1/zoomScale so the window never runs past the last record.
    var panOffsetFraction by panOffsetFractionState
    val scrubIndexState = remember { mutableStateOf<Int?>(null) }
    // Index into filteredRecords, or null for no selection; null makes both the readout and the
    // scrub line follow the last record.
    var scrubIndex: Int? by scrubIndexState

    // Recomputed only when records or the timeframe change. ALL keeps the full list, and other
    // timeframes keep the newest recordCount entries; takeLast returns the whole list when it is
    // shorter, so 30 records under a count of 90 stay 30.
    val filteredRecords = remember(records, selectedTimeframe) {
        if (records.isEmpty()) emptyList()
        else if (selectedTimeframe == ChartTimeframe.ALL) records
        else records.takeLast(selectedTimeframe.recordCount)
    }

    // Uses the scrubbed index when it lies inside filteredRecords and otherwise the last record;
    // an out-of-range index, such as 120 against 80 records, falls through getOrNull to the last
    // record instead of throwing.
    val activeRecord = remember(scrubIndex, filteredRecords) {
        if (filteredRecords.isEmpty()) null
        else scrubIndex?.let { filteredRecords.getOrNull(it) } ?: filteredRecords.lastOrNull()
    }

    Card(
        modifier = modifier.fillMaxSize(),
        colors = CardDefaults.cardColors(
            containerColor = LyraSurface,
            contentColor = LyraTextPrimary
        ),
        border = BorderStroke(1.dp, LyraBorder),
        shape = RoundedCornerShape(8.dp)
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.Top
        ) {
            // Interactive Header with Timeframe filters
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1 lets the title column take the leftover width, so the timeframe buttons
                // keep their natural size.
                Column(Modifier.weight(1f)) {
                    Text(
                        text = "SPECIE RATIO RADAR // COMEX GSR vs UPMA GeSeR",
                        style = MaterialTheme.typography.labelMedium.copy(
                            color = LyraPrimaryGold,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 1.sp
                        )
                    )
                    Text(
                        text = "DUAL TIME SERIES + ARBITRAGE SPREAD (Δ = SPOT - EAGLE)",
                        style = MaterialTheme.typography.labelSmall.copy(
                            color = LyraTextSecondary,
                            fontSize = 9.sp,
                            fontFamily = FontFamily.Monospace
                        )
                    )
                }

                // Timeframe Selector buttons
                Row(Modifier, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // One button per ChartTimeframe value in declaration order; the selected one
                    // is filled gold with bold black text.
                    ChartTimeframe.values().forEach { tf ->
                        val isSelected = (tf == selectedTimeframe)
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(4.dp))
                                .background(if (isSelected) LyraPrimaryGold else LyraSurfaceVariant)
                                .border(1.dp, if (isSelected) LyraPrimaryGold else LyraBorder, RoundedCornerShape(4.dp))
                                .clickable {
                                    // A new timeframe changes filteredRecords, so an old scrub
                                    // index, zoom or pan would refer to a different list; all
                                    // three are reset in the same click.
                                    selectedTimeframe = tf
                                    scrubIndex = null
                                    zoomScale = 1f
                                    panOffsetFraction = 0f
                                }
                                .padding(horizontal = 6.dp, vertical = 2.dp)
                        ) {
                            Text(
                                text = tf.label,
                                style = MaterialTheme.typography.labelSmall.copy(
                                    color = if (isSelected) Color.Black else LyraTextPrimary,
                                    fontSize = 10.sp,
                                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                                    fontFamily = FontFamily.Monospace
                                )
                            )
                        }
                    }
                }
            }

            Spacer(Modifier.height(10.dp))

            // Metric Details Readout panel for scrub selection
            if (activeRecord != null) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(6.dp))
                        .background(LyraSurfaceVariant.copy(alpha = 0.7f))
                        .border(1.dp, LyraBorder, RoundedCornerShape(6.dp))
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column {
                        Text(
                            text = activeRecord.rateDate,
                            style = MaterialTheme.typography.labelMedium.copy(
                                color = LyraTextPrimary,
                                fontWeight = FontWeight.Bold,
                                fontFamily = FontFamily.Monospace
                            )
                        )
                        // Locale.US keeps a period as the decimal separator on every device; gold
                        // shows one decimal and silver two.
                        Text(
                            text = String.format(Locale.US, "Au $%.1f | Ag $%.2f", activeRecord.goldSpot, activeRecord.silverSpot),
                            style = MaterialTheme.typography.labelSmall.copy(
                                color = LyraTextSecondary,
                                fontSize = 9.sp,
                                fontFamily = FontFamily.Monospace
                            )
                        )
                    }

                    Row(Modifier, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        Column(horizontalAlignment = Alignment.End) {
                            Text("COMEX GSR", style = MaterialTheme.typography.labelSmall.copy(color = LyraTextSecondary, fontSize = 8.sp))
                            Text(
                                text = String.format(Locale.US, "%.2f", activeRecord.wmGsr),
                                style = MaterialTheme.typography.bodyMedium.copy(color = LyraPrimaryGold, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                            )
                        }
                        Column(horizontalAlignment = Alignment.End) {
                            Text("UPMA GeSeR", style = MaterialTheme.typography.labelSmall.copy(color = LyraTextSecondary, fontSize = 8.sp))
                            Text(
                                text = String.format(Locale.US, "%.2f", activeRecord.upmaGeser),
                                style = MaterialTheme.typography.bodyMedium.copy(color = LyraSecondaryCyan, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                            )
                        }
                        // The readout colours a non-negative spread cyan and a negative one red,
                        // whereas the bars drawn below use green for non-negative values.
                        val spreadVal = activeRecord.spread
                        val spreadColor = if (spreadVal >= 0) LyraSecondaryCyan else LyraAlertRed
                        Column(horizontalAlignment = Alignment.End) {
                            Text("SPREAD (Δ)", style = MaterialTheme.typography.labelSmall.copy(color = LyraTextSecondary, fontSize = 8.sp))
                            // The plus flag always prints a sign, so 1.5 shows as +1.50 and -0.25
                            // as -0.25.
                            Text(
                                text = String.format(Locale.US, "%+.2f", spreadVal),
                                style = MaterialTheme.typography.bodyMedium.copy(color = spreadColor, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
                            )
                        }
                    }
                }
            }

            Spacer(Modifier.height(10.dp))

            // Interactive Tri-Ratio Live Charting Canvas
            if (filteredRecords.size >= 2) {
                // At least two records are required here because indexToX divides by totalCount -
                // 1.
                val totalCount = filteredRecords.size

                // Visible sliding window indices for the current zoom and pan
                val windowFraction = 1f / zoomScale
                // The window covers 1/zoomScale of the series starting at the pan offset, with its
                // end capped at 1; with zoom 2 and pan 0.25 it spans fractions 0.25 to 0.75.
                val startFraction = panOffsetFraction
                val endFraction = (startFraction + windowFraction).coerceAtMost(1f)

                // Fractions become fractional indices over 0..totalCount-1; with 101 records the
                // example window covers 25.0 to 75.0.
                val startIndexVisible = (totalCount - 1) * startFraction
                val endIndexVisible = (totalCount - 1) * endFraction

                val visibleStart = startIndexVisible.toInt().coerceIn(0, totalCount - 1)
                // toInt truncates both ends, and the lower bound here keeps visibleEnd at least
                // one index past visibleStart.
                val visibleEnd = endIndexVisible.toInt().coerceIn(visibleStart + 1, totalCount - 1)

                // subList's end is exclusive, hence visibleEnd + 1; the example yields indices
                // 25..75, or 51 records. This list only sets the axis scales, while the lines are
                // drawn from filteredRecords by index.
                val visibleRecords = filteredRecords.subList(visibleStart, (visibleEnd + 1).coerceAtMost(totalCount))

                // The clip also trims whatever the canvas draws past the edges, since
                // drawRatioPanel plots one point beyond each side of the window.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(260.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(Color(0xFF0D1117))
                        .border(1.dp, LyraBorder, RoundedCornerShape(6.dp))
                        // Pinching zooms towards the fingers
                        .pointerInput(filteredRecords, SpecieRatioZoomPanHandler(totalCount, zoomScaleState, panOffsetFractionState, scrubIndexState))
                        .pointerInput(filteredRecords, selectedTimeframe) {
                            // Tapping selects the record under the touch point
                            detectTapGestures { tapOffset ->
                                val windowSize = 1f / zoomScale
                                // Maps the tap position within the visible window back to a
                                // whole-series fraction: with zoom 2, pan 0.25 and a tap at half
                                // width, 0.25 + 0.5 × 0.5 = 0.5, which selects index 50 of 101.
                                val fraction = (panOffsetFraction + tapOffset.x / size.width * windowSize).coerceIn(0f, 1f)
                                scrubIndex = ((totalCount - 1) * fraction).roundToInt()
                            }
                        }
                        .pointerInput(filteredRecords) {
                            // Dragging pans the window when zoomed in, otherwise scrubs through the records
                            detectHorizontalDragGestures { change, dragAmount ->
                                change.consume()
                                // zoomScale and panOffsetFraction are read through their state
                                // delegates when each event arrives, so the detector does not need
                                // restarting when they change. It restarts only when
                                // filteredRecords changes, which refreshes the captured
                                // totalCount.
                                if (zoomScale > 1f) {
                                    val windowSize = 1f / zoomScale
                                    val maxPan = (1f - windowSize).coerceAtLeast(0f)
                                    // A rightward drag has a positive dragAmount and lowers the
                                    // offset, revealing earlier records. The pixel distance is
                                    // scaled by the window size, so at 1000 px width and zoom 2 a
                                    // 100 px drag moves the offset by 0.05, clamped to 0..maxPan.
                                    panOffsetFraction = (panOffsetFraction - dragAmount / size.width * windowSize).coerceIn(0f, maxPan)
                                } else {
                                    // At full view the finger position maps directly onto the
                                    // series: 30% of the width with 11 records gives round(10 ×
                                    // 0.3) = 3.
                                    val fraction = (change.position.x / size.width).coerceIn(0f, 1f)
                                    scrubIndex = ((totalCount - 1) * fraction).roundToInt()
                                }
                            }
                        }
                ) {
                    Canvas(
                        modifier = Modifier.fillMaxSize()
                    ) {
                        // startFraction and windowFraction fill drawRatioPanel's visibleStart and
                        // windowSize parameters; the scrub state object is passed so the panel can
                        // read its current value.
                        drawRatioPanel(visibleRecords, visibleStart, visibleEnd, startFraction, windowFraction, scrubIndexState, activeRecord, filteredRecords, totalCount)
                    }

                    // Zoom Control Overlays flush inside the charting viewport corner
                    Row(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(8.dp),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Zoom Out button
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(4.dp))
                                .background(LyraSurface.copy(alpha = 0.85f))
                                .border(1.dp, LyraBorder, RoundedCornerShape(4.dp))
                                .clickable {
                                    // Zooming out divides by 1.5 but not below 1, then clamps pan
                                    // into the wider window's range; going from 1.5 to 1 makes
                                    // maxPan 0, so the view snaps back to the start.
                                    val newZoom = (zoomScale / 1.5f).coerceIn(1f, 8f)
                                    val newWindow = 1f / newZoom
                                    val maxPan = (1f - newWindow).coerceAtLeast(0f)
                                    zoomScale = newZoom
                                    panOffsetFraction = panOffsetFraction.coerceIn(0f, maxPan)
                                }
                                .padding(horizontal = 6.dp, vertical = 2.dp)
                        ) {
                            Text("-", color = LyraTextPrimary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                        }

                        // Reset Zoom button
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(4.dp))
                                .background(
                                    if (zoomScale > 1.05f) LyraPrimaryGold.copy(alpha = 0.2f)
                                    else LyraSurface.copy(alpha = 0.85f)
                                )
                                .border(
                                    1.dp,
                                    if (zoomScale > 1.05f) LyraPrimaryGold else LyraBorder,
                                    RoundedCornerShape(4.dp)
                                )
                                .clickable {
                                    // Returns to full view but leaves any scrub selection in
                                    // place.
                                    zoomScale = 1f
                                    panOffsetFraction = 0f
                                }
                                .padding(horizontal = 6.dp, vertical = 2.dp)
                        ) {
                            // Above 1.05 the label shows the zoom to one decimal with a RESET
                            // hint, such as 1.5x RESET; otherwise it reads 1.0x.
                            Text(
                                text = if (zoomScale > 1.05f) "%.1fx RESET".format(Locale.US, zoomScale) else "1.0x",
                                color = if (zoomScale > 1.05f) LyraPrimaryGold else LyraTextSecondary,
                                fontSize = 9.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = FontFamily.Monospace
                            )
                        }

                        // Zoom In button
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(4.dp))
                                .background(LyraSurface.copy(alpha = 0.85f))
                                .border(1.dp, LyraBorder, RoundedCornerShape(4.dp))
                                .clickable {
                                    // Zooming in multiplies by 1.5 up to 8: 1, 1.5, 2.25, 3.375,
                                    // 5.06, 7.59, then 8. maxPan only grows as zoom rises, so the
                                    // left edge stays put and the view narrows toward the right.
                                    val newZoom = (zoomScale * 1.5f).coerceIn(1f, 8f)
                                    val newWindow = 1f / newZoom
                                    val maxPan = (1f - newWindow).coerceAtLeast(0f)
                                    zoomScale = newZoom
                                    panOffsetFraction = panOffsetFraction.coerceIn(0f, maxPan)
                                }
                                .padding(horizontal = 6.dp, vertical = 2.dp)
                        ) {
                            Text("+", color = LyraTextPrimary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            } else {
                // Shown whenever fewer than two records fall in the timeframe, since a line needs
                // two points.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(140.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(LyraSurfaceVariant)
                        .padding(16.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "Awaiting historical data synchronization...",
                        style = MaterialTheme.typography.bodySmall.copy(color = LyraTextSecondary)
                    )
                }
            }

            Spacer(Modifier.height(10.dp))

            // Axis legends & Symbols
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Swatch colours match the drawing: gold for the wmGsr line, cyan for the
                // upmaGeser line and green for non-negative spread bars.
                Row(Modifier, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(modifier = Modifier.size(8.dp).clip(RoundedCornerShape(2.dp)).background(LyraPrimaryGold))
                        Spacer(Modifier.width(4.dp))
                        Text("COMEX GSR", style = MaterialTheme.typography.labelSmall.copy(color = LyraTextSecondary, fontSize = 9.sp, fontFamily = FontFamily.Monospace))
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(modifier = Modifier.size(8.dp).clip(RoundedCornerShape(2.dp)).background(LyraSecondaryCyan))
                        Spacer(Modifier.width(4.dp))
                        Text("UPMA GeSeR", style = MaterialTheme.typography.labelSmall.copy(color = LyraTextSecondary, fontSize = 9.sp, fontFamily = FontFamily.Monospace))
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(modifier = Modifier.size(8.dp).clip(RoundedCornerShape(2.dp)).background(LyraTertiaryGreen))
                        Spacer(Modifier.width(4.dp))
                        Text("SPREAD (Δ)", style = MaterialTheme.typography.labelSmall.copy(color = LyraTextSecondary, fontSize = 9.sp, fontFamily = FontFamily.Monospace))
                    }
                }
                // Counts every record in the timeframe, not only the ones visible at the current
                // zoom.
                Text(
                    text = "${filteredRecords.size} PTS",
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = LyraPrimaryGold,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                )
            }
        }
    }
}

// Switching the timeframe clears the scrub position and resets zoom and pan.
private fun resetChartView(
    timeframe: ChartTimeframe,
    selectedTimeframe: MutableState<ChartTimeframe>,
    scrubIndex: MutableState<Int?>,
    zoomScale: MutableState<Float>,
    panOffsetFraction: MutableState<Float>
) {
    // Writes the same four values the timeframe buttons set inline, but through the MutableState
    // objects rather than delegates.
    selectedTimeframe.value = timeframe
    scrubIndex.value = null
    zoomScale.value = 1f
    panOffsetFraction.value = 0f
}

/**
 * Splits the canvas into ratio and spread subplots and scales the ratio axis from visibleRecords
 * only. It then draws grid lines, gradient fills, both ratio lines, the spread bars and the scrub
 * marker in that order, so later layers paint over earlier ones. Points come from filteredRecords
 * for indices one before startIdx through one after endIdx, each placed by indexToX.
 */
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
    // The three shares add up to the full height: on a 500 px canvas the ratio plot takes 340 px,
    // the gap 20 px and the spread plot 140 px.
    val ratioSubplotHeight = h * 0.68f
    val spreadSubplotHeight = h * 0.28f
    val subplotGap = h * 0.04f

    // Zero and negative ratios are left out of the scale so they cannot pull the axis down; such
    // points are still drawn, and ratioToY pins them to the bottom edge.
    val validGsr = visibleRecords.map { it.wmGsr }.filter { it > 0.0 }
    val validGeser = visibleRecords.map { it.upmaGeser }.filter { it > 0.0 }

    // Both series share one axis taken from their combined extremes plus 4% padding: GSR 80–90 and
    // GeSeR 78–88 give 74.88 to 93.6, a range of 18.72. A series with no positive values falls
    // back to 50 and 100, and a non-positive range becomes 1 so ratioToY never divides by zero.
    val minRatioVal = ((validGsr.minOrNull() ?: 50.0).coerceAtMost(validGeser.minOrNull() ?: 50.0) * 0.96).toFloat()
    val maxRatioVal = ((validGsr.maxOrNull() ?: 100.0).coerceAtLeast(validGeser.maxOrNull() ?: 100.0) * 1.04).toFloat()
    val ratioRange = if (maxRatioVal > minRatioVal) maxRatioVal - minRatioVal else 1f

    val gridSteps = 4
    // Five unlabelled horizontal lines at 0%, 25%, 50%, 75% and 100% of the ratio plot height.
    for (i in 0..gridSteps) {
        val y = ratioSubplotHeight * (1f - i.toFloat() / gridSteps)
        drawLine(LyraBorder.copy(alpha = 0.35f), Offset(0f, y), Offset(w, y), 1f)
    }

    // Adds one extra index on each side, bounded by the list, so the lines continue off both edges
    // instead of stopping short of them.
    val renderStart = max(0, startIdx - 1)
    val renderEnd = min(totalCount - 1, endIdx + 1)

    val gsrPath = Path()
    val geserPath = Path()
    val gsrFillPath = Path()
    val geserFillPath = Path()

    // Each series gets a stroke path and a fill path. The fill path starts on the subplot
    // baseline, rises to the first point, follows the series, and later drops back to the baseline
    // at endX and closes.
    for (i in renderStart..renderEnd) {
        val r = filteredRecords[i]
        val x = indexToX(totalCount, visibleStart, windowSize, w, i)
        val yGsr = ratioToY(minRatioVal, ratioRange, ratioSubplotHeight, r.wmGsr)
        val yGeser = ratioToY(minRatioVal, ratioRange, ratioSubplotHeight, r.upmaGeser)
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

    val endX = indexToX(totalCount, visibleStart, windowSize, w, renderEnd)
    gsrFillPath.lineTo(endX, ratioSubplotHeight)
    gsrFillPath.close()
    geserFillPath.lineTo(endX, ratioSubplotHeight)
    geserFillPath.close()

    // Fills go first and fade from low alpha at the top to transparent at the baseline; the GSR
    // line is stroked last, so it sits over the GeSeR line where they cross.
    drawPath(geserFillPath, Brush.verticalGradient(listOf(LyraSecondaryCyan.copy(alpha = 0.12f), Color.Transparent), startY = 0f, endY = ratioSubplotHeight))
    drawPath(gsrFillPath, Brush.verticalGradient(listOf(LyraPrimaryGold.copy(alpha = 0.1f), Color.Transparent), startY = 0f, endY = ratioSubplotHeight))
    drawPath(geserPath, LyraSecondaryCyan, style = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round))
    drawPath(gsrPath, LyraPrimaryGold, style = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round))

    val spreadTop = ratioSubplotHeight + subplotGap
    val spreadValues = visibleRecords.map { it.spread.toFloat() }
    // The bar scale is symmetric about zero and uses the larger magnitude of the visible max and
    // min, but at least 2. Spreads from -3 to 1.5 give 3, so a 1.5 bar fills half the upper half;
    // the 5 fallback applies only to an empty list.
    val maxAbsSpread = maxOf(
        spreadValues.maxOrNull()?.let { abs(it) } ?: 5f,
        spreadValues.minOrNull()?.let { abs(it) } ?: 5f,
    ).coerceAtLeast(2f)
    // The zero line sits halfway down the spread subplot, so each sign gets half of its height.
    val centerY = spreadTop + spreadSubplotHeight / 2f

    drawLine(LyraBorder.copy(alpha = 0.6f), Offset(0f, centerY), Offset(w, centerY), strokeWidth = 1f)

    // Spread bars rise above the zero line when positive and hang below it when negative.
    for (i in renderStart..renderEnd) {
        val r = filteredRecords[i]
        val x = indexToX(totalCount, visibleStart, windowSize, w, i)
        val spread = r.spread.toFloat()
        // Height is proportional to the magnitude: with maxAbsSpread 3 and a 140 px spread plot, a
        // spread of -1.5 gives a 35 px bar hanging below the centre line.
        val barH = (abs(spread) / maxAbsSpread) * (spreadSubplotHeight / 2f)
        val color = if (spread >= 0) LyraTertiaryGreen else LyraAlertRed
        val barTop = if (spread >= 0) centerY - barH else centerY
        // Width is 70% of each point's share of the canvas across the rendered range, and never
        // under 1.5 px; 1000 px over 53 points gives about 13.2 px.
        val barWidth = max(1.5f, (w / (renderEnd - renderStart + 1) * 0.7f))
        drawRect(color = color.copy(alpha = 0.75f), topLeft = Offset(x - barWidth / 2f, barTop), size = Size(barWidth, barH))
    }

    if (activeRecord != null) {
        // With no scrub the marker falls back to the last index, matching the record activeRecord
        // chose; line and dots are skipped when that index is panned out of view, such as the
        // latest point while zoomed into earlier data.
        val scrubIdx = scrubIndex.value ?: (filteredRecords.size - 1)
        val scrubX = indexToX(totalCount, visibleStart, windowSize, w, scrubIdx)
        if (scrubX in 0f..w) {
            drawLine(Color.White.copy(alpha = 0.75f), Offset(scrubX, 0f), Offset(scrubX, h), strokeWidth = 1.dp.toPx())
            val gsrY = ratioToY(minRatioVal, ratioRange, ratioSubplotHeight, activeRecord.wmGsr)
            val geserY = ratioToY(minRatioVal, ratioRange, ratioSubplotHeight, activeRecord.upmaGeser)
            // Each black circle is 1 dp larger than the coloured dot drawn over it, which leaves a
            // dark outline around the dot.
            drawCircle(Color.Black, 5.dp.toPx(), Offset(scrubX, gsrY))
            drawCircle(LyraPrimaryGold, 4.dp.toPx(), Offset(scrubX, gsrY))
            drawCircle(Color.Black, 5.dp.toPx(), Offset(scrubX, geserY))
            drawCircle(LyraSecondaryCyan, 4.dp.toPx(), Offset(scrubX, geserY))
        }
    }
}

// Maps a ratio value to a y coordinate in the ratio subplot, with higher values nearer the top
private fun ratioToY(minRatioVal: Float, ratioRange: Float, ratioSubplotHeight: Float, v: Double): Float {
    // Normalises against the shared axis and clamps to 0..1, so out-of-range values sit on the top
    // or bottom edge. With min 74.88 and range 18.72, a value of 84.24 gives 0.5 and lands at half
    // the subplot height.
    val norm = ((v.toFloat() - minRatioVal) / ratioRange).coerceIn(0f, 1f)
    return (1f - norm) * ratioSubplotHeight
}

// X coordinate of the point at this index, relative to the visible window and scaled to width w
private fun indexToX(totalCount: Int, visibleStart: Float, windowSize: Float, w: Float, i: Int): Float {
    // Takes the index's share of the whole series and rescales the visible window to the width:
    // with 101 records, start 0.25, window 0.5 and width 1000, index 50 lands at 500 and index 24
    // at -20, off the left edge. totalCount must be at least 2.
    val frac = i.toFloat() / (totalCount - 1)
    return ((frac - visibleStart) / windowSize) * w
}
