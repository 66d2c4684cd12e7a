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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.lyra.core.vega.theme.VegaColors
import java.util.Locale
import kotlin.math.roundToInt

private val LyraSurface = VegaColors.Surface
private val LyraSurfaceVariant = VegaColors.SurfaceVariant
private val LyraPrimaryGold = VegaColors.PrimaryGold
private val LyraSecondaryCyan = VegaColors.SecondaryCyan
private val LyraTertiaryGreen = VegaColors.TertiaryGreen
private val LyraAlertRed = VegaColors.AlertRed
private val LyraTextPrimary = VegaColors.TextPrimary
private val LyraTextSecondary = VegaColors.TextSecondary
private val LyraBorder = VegaColors.Border

// Interactive tri-ratio chart of COMEX GSR vs UPMA GeSeR alongside the arbitrage spread.
@Composable
fun TriRatioChart(
    modifier: Modifier = Modifier
) {
    // Defaults to the five-year timeframe. The selection is kept in remember, so it is lost when
    // the chart leaves composition.
    var selectedTimeframe by remember { mutableStateOf(ChartTimeframe.Y5) }

    // Zoom & Pan Gestures State
    var zoomScale by remember { mutableStateOf(1f) }
    var panOffsetFraction by remember { mutableStateOf(0f) }
    var scrubIndex: Int? by remember { mutableStateOf<Int?>(null) }

    val records by VegaEngine.upmaRateHistory.collectAsState()
    // This runs again on every recomposition, including each scrub or pan update. pointerInput
    // keys compare this list by equality, so the gesture detectors restart only when its contents
    // change.
    val filteredRecords = filterRecordsForTimeframe(records, selectedTimeframe)
    // The size check covers a scrubIndex left over from a longer list. Fresh records can arrive
    // through the flow without a timeframe change, and in that case the latest record is shown
    // instead.
    val activeRecord = if (scrubIndex != null && scrubIndex!! < filteredRecords.size) filteredRecords[scrubIndex!!] else filteredRecords.lastOrNull()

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
                Column {
                    Text(
                        text = "SPECIE RATIO RADAR // COMEX GSR vs UPMA GeSeR",
                        style = MaterialTheme.typography.labelMedium.copy(
                            color = LyraPrimaryGold,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 1.sp
                        )
                    )
                    Text(
                        text = "DUAL TIME SERIES + ARBITRAGE SPREAD (Î” = SPOT - EAGLE)",
                        style = MaterialTheme.typography.labelSmall.copy(
                            color = LyraTextSecondary,
                            fontSize = 9.sp,
                            fontFamily = FontFamily.Monospace
                        )
                    )
                }

                // Timeframe Selector buttons
                Row(Modifier, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    ChartTimeframe.values().forEach { tf ->
                        val isSelected = (tf == selectedTimeframe)
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(4.dp))
                                .background(if (isSelected) LyraPrimaryGold else LyraSurfaceVariant)
                                .border(1.dp, if (isSelected) LyraPrimaryGold else LyraBorder, RoundedCornerShape(4.dp))
                                .clickable {
                                    // Changing the timeframe clears the scrub selection and resets
                                    // zoom and pan, because index and window fractions from the
                                    // old list would point at different dates.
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
                        val spreadVal = activeRecord.spread
                        // A spread of zero is shown in the positive colour. The %+ format below
                        // always prints a sign, for example +0.00.
                        val spreadColor = if (spreadVal >= 0) LyraSecondaryCyan else LyraAlertRed
                        Column(horizontalAlignment = Alignment.End) {
                            Text("SPREAD (Î”)", style = MaterialTheme.typography.labelSmall.copy(color = LyraTextSecondary, fontSize = 8.sp))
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
                val totalCount = filteredRecords.size

                // Visible sliding window indices for the current zoom and pan
                val windowFraction = 1f / zoomScale
                val startFraction = panOffsetFraction
                // At the 8x zoom limit the window is 0.125 of the data. Pan is clamped to 1 -
                // window, so this cap only matters for pan values set before a clamp runs.
                val endFraction = (startFraction + windowFraction).coerceAtMost(1f)

                // Window bounds are fractions of the last index, not of the count. Example: 101
                // records, zoom 2, pan 0.25 gives fractional indices 25.0 to 75.0.
                val startIndexVisible = (totalCount - 1) * startFraction
                val endIndexVisible = (totalCount - 1) * endFraction

                // Truncating both ends rounds the window down onto whole records, so the first
                // visible record can sit slightly left of the exact pan position.
                val visibleStart = startIndexVisible.toInt().coerceIn(0, totalCount - 1)
                // The lower bound of visibleStart + 1 keeps at least two points in view. The size
                // >= 2 guard above makes totalCount - 1 at least 1, so this range is never empty.
                val visibleEnd = endIndexVisible.toInt().coerceIn(visibleStart + 1, totalCount - 1)

                // subList takes an exclusive end, so visibleEnd + 1 is needed to include the last
                // visible record. The cap at totalCount keeps it within the list.
                val visibleRecords = filteredRecords.subList(visibleStart, (visibleEnd + 1).coerceAtMost(totalCount))

                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(260.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(Color(0xFF0D1117))
                        .border(1.dp, LyraBorder, RoundedCornerShape(6.dp))
                        .pointerInput(filteredRecords, selectedTimeframe) {
                            // Tapping selects the record under the touch point
                            detectTapGestures { tapOffset ->
                                val windowSize = 1f / zoomScale
                                // Maps the tap from viewport pixels to a fraction of the whole
                                // series. Example: zoom 2, pan 0.5, tap at half width gives 0.5 +
                                // 0.5 * 0.5 = 0.75.
                                val fraction = (panOffsetFraction + tapOffset.x / size.width * windowSize).coerceIn(0f, 1f)
                                // scrubIndex always indexes filteredRecords, not visibleRecords,
                                // so it stays valid while panning within the same filtered set.
                                scrubIndex = ((totalCount - 1) * fraction).roundToInt()
                            }
                        }
                        .pointerInput(filteredRecords, zoomScale, panOffsetFraction) {
                            // Dragging pans the window when zoomed in, otherwise scrubs through the records
                            detectHorizontalDragGestures { change, dragAmount ->
                                change.consume()
                                // Drag scrubbing only runs at 1x. Here the touch x is a plain
                                // fraction of the whole series, which matches the tap mapping when
                                // pan is 0.
                                if (zoomScale > 1f) {
                                    val windowSize = 1f / zoomScale
                                    val maxPan = (1f - windowSize).coerceAtLeast(0f)
                                    // Dragging right gives a positive dragAmount, which lowers the
                                    // pan and shows earlier records. The drag distance is scaled
                                    // by the window size, so content follows the finger at any
                                    // zoom.
                                    panOffsetFraction = (panOffsetFraction - dragAmount / size.width * windowSize).coerceIn(0f, maxPan)
                                } else {
                                    // The touch position can leave the view during a drag, so it
                                    // is clamped to keep the index between 0 and totalCount - 1.
                                    val fraction = (change.position.x / size.width).coerceIn(0f, 1f)
                                    scrubIndex = ((totalCount - 1) * fraction).roundToInt()
                                }
                            }
                        }
                ) {
                    Canvas(
                        modifier = Modifier.fillMaxSize()
                    ) {
                        // Passes startFraction and windowFraction as computed here, not clamped
                        // again, so the drawing and the subList window use the same fractions.
                        drawTriRatioChart(visibleRecords, visibleStart, totalCount, visibleEnd, filteredRecords, activeRecord, startFraction, windowFraction, scrubIndex, this)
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
                                    // Zooming out by 1.5x each step, never going below 1x. The pan
                                    // is then clamped to the smaller range so the window does not
                                    // run past the end of the data.
                                    val newZoom = (zoomScale / 1.5f).coerceIn(1f, 8f)
                                    val newWindow = 1f / newZoom
                                    val maxPan = (1f - newWindow).coerceAtLeast(0f)
                                    zoomScale = newZoom
                                    // Clamping pan after the zoom changes keeps startFraction +
                                    // windowFraction at or below 1.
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
                                    // Reset restores the full view but keeps scrubIndex, so the
                                    // selected record stays in the readout.
                                    zoomScale = 1f
                                    panOffsetFraction = 0f
                                }
                                .padding(horizontal = 6.dp, vertical = 2.dp)
                        ) {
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
                                    // Zooming in is capped at 8x. Starting from 1x the steps are
                                    // 1.5, 2.25, 3.375, 5.06, 7.59, then 8.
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
                        Text("SPREAD (Î”)", style = MaterialTheme.typography.labelSmall.copy(color = LyraTextSecondary, fontSize = 9.sp, fontFamily = FontFamily.Monospace))
                    }
                }
                // Counts every record in the timeframe, not just the ones visible in the zoomed
                // window.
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
