package com.example.lyra.core.vega.charts

import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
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
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.lyra.core.vega.model.HistoricalPricePoint
import com.example.lyra.core.vega.theme.VegaColors
import kotlin.math.roundToInt

private val LyraSurface = VegaColors.Surface
private val LyraSurfaceVariant = VegaColors.SurfaceVariant
private val LyraSecondaryCyan = VegaColors.SecondaryCyan
private val LyraTertiaryGreen = VegaColors.TertiaryGreen
private val LyraAlertRed = VegaColors.AlertRed
private val LyraTextPrimary = VegaColors.TextPrimary
private val LyraTextSecondary = VegaColors.TextSecondary
private val LyraBorder = VegaColors.Border

@Composable
fun CommodityTrendChart(
    commodityData: Map<String, List<HistoricalPricePoint>>,
    modifier: Modifier = Modifier,
) {
    // Determine common master sequence to track interactive crosshairs over
    val masterSeries = commodityData["GLD"] ?: commodityData["SLV"] ?: emptyList()
    // Zoom level
    var zoomScale by remember { mutableStateOf(1.0f) }
    // Horizontal pan offset (0 = left edge)
    var panOffsetFraction by remember { mutableStateOf(0.0f) }

    // Track which metals are visible
    var enabledSymbols by remember { mutableStateOf<Set<String>>(TRACKED_METALS_CONFIG.map { it.symbol }.toSet()) }
    // Scrubbed index into the series, or null when nothing is scrubbed
    var scrubIndex by remember { mutableStateOf<Int?>(null) }

    Card(
        modifier = modifier.fillMaxWidth(),
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column {
                    Text(
                        text = "METALS & COMMODITIES // RELATIVE PERFORMANCE",
                        style = MaterialTheme.typography.labelMedium.copy(
                            color = LyraSecondaryCyan,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 1.sp,
                        ),
                    )
                    Text(
                        text = "NORMALIZED % RETURN BENCHMARK (Au • Ag • Pt • Cu • Ni)",
                        style = MaterialTheme.typography.labelSmall.copy(
                            color = LyraTextSecondary,
                            fontSize = 9.sp,
                            fontFamily = FontFamily.Monospace,
                        ),
                    )
                }
            }

            Spacer(modifier = Modifier.height(10.dp))

            // Legend & Symbol Filter Selector Chips
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                TRACKED_METALS_CONFIG.forEach { cfg ->
                    val isEnabled = enabledSymbols.contains(cfg.symbol)
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(if (isEnabled) cfg.color.copy(alpha = 0.2f) else LyraSurfaceVariant)
                            .border(1.dp, if (isEnabled) cfg.color else LyraBorder, RoundedCornerShape(4.dp))
                            .clickable {
                                // At least one metal always stays enabled. This keeps the y-axis
                                // reference series at line 300 and the readout from being empty.
                                if (isEnabled) {
                                    // Prevent unselecting the last metal
                                    if (enabledSymbols.size > 1) {
                                        enabledSymbols = enabledSymbols - cfg.symbol
                                    }
                                } else {
                                    enabledSymbols = enabledSymbols + cfg.symbol
                                }
                            }
                            .padding(horizontal = 6.dp, vertical = 3.dp),
                    ) {
                        Text(
                            text = cfg.name.split(" ")[0],
                            style = MaterialTheme.typography.labelSmall.copy(
                                color = if (isEnabled) cfg.color else LyraTextSecondary,
                                fontSize = 9.sp,
                                fontWeight = if (isEnabled) FontWeight.Bold else FontWeight.Normal,
                                fontFamily = FontFamily.Monospace,
                            ),
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(10.dp))

            // Scrub readout
            val activePoint = remember(scrubIndex, masterSeries) {
                // With no scrub, or a scrub index past the end, the readout falls back to the most
                // recent point.
                if (masterSeries.isEmpty()) {
                    null
                } else {
                    scrubIndex?.let { idx ->
                        masterSeries.getOrNull(idx) ?: masterSeries.lastOrNull()
                    } ?: masterSeries.lastOrNull()
                }
            }

            if (activePoint != null) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(6.dp))
                        .background(LyraSurfaceVariant.copy(alpha = 0.7f))
                        .border(1.dp, LyraBorder, RoundedCornerShape(6.dp))
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = activePoint.dateIso,
                        style = MaterialTheme.typography.labelSmall.copy(
                            color = LyraTextPrimary,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace,
                        ),
                    )

                    // Show inline value-changes for each active metal (% return from oldest point)
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        TRACKED_METALS_CONFIG.forEach { cfg ->
                            if (enabledSymbols.contains(cfg.symbol)) {
                                val series = commodityData[cfg.symbol].orEmpty()
                                val oldest = series.firstOrNull()
                                val base = oldest?.closePrice ?: 1.0
                                // This uses the same master-series index for every metal. A
                                // shorter series falls back to its own last point instead of going
                                // out of range.
                                val current = scrubIndex?.let { idx ->
                                    if (idx < series.size) series[idx] else series.lastOrNull()
                                } ?: series.lastOrNull()
                                // A non-positive base skips the metal, because the percentage
                                // would be undefined or sign-flipped.
                                if (current != null && base > 0) {
                                    // Example: base 100 and current 97.5 give -2.5, shown in red
                                    // as "-2.5%".
                                    val pctReturn = ((current.closePrice - base) / base) * 100.0
                                    Column(horizontalAlignment = Alignment.End) {
                                        Text(
                                            text = cfg.symbol,
                                            style = MaterialTheme.typography.labelSmall.copy(
                                                color = cfg.color,
                                                fontSize = 8.sp,
                                                fontWeight = FontWeight.Bold,
                                            ),
                                        )
                                        Text(
                                            text = String.format(java.util.Locale.US, "%+.1f%%", pctReturn),
                                            style = MaterialTheme.typography.labelSmall.copy(
                                                color = if (pctReturn >= 0) LyraTertiaryGreen else LyraAlertRed,
                                                fontSize = 9.sp,
                                                fontWeight = FontWeight.Bold,
                                                fontFamily = FontFamily.Monospace,
                                            ),
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(10.dp))

            // At least two points are needed, since endIdx must exceed startIdx and the x mapping
            // divides by their difference.
            if (masterSeries.size >= 2) {
                val totalLength = masterSeries.size

                // Compute visible vertex indices for clipping (to avoid drawing out-of-bounds segments)
                val windowSize = 1f / zoomScale
                val startFrac = panOffsetFraction
                val endFrac = (startFrac + windowSize).coerceAtMost(1f)
                // Window start index, floored. Example: 31 points at zoom 2 and pan 0.25 give
                // startIdx = (30 * 0.25).toInt() = 7 and endFrac = 0.75.
                val startIdx = ((totalLength - 1) * startFrac).toInt().coerceIn(0, totalLength - 1)
                // endIdx is forced to at least startIdx + 1, so the x divisor (endIdx - startIdx)
                // is never zero. With 31 points and endFrac 0.75, endIdx = 22. If startIdx + 1
                // were greater than totalLength - 1, coerceIn would throw. The size >= 2 guard
                // plus the pan clamp in the zoom buttons keep startIdx below the last index.
                val endIdx = ((totalLength - 1) * endFrac).toInt().coerceIn(startIdx + 1, totalLength - 1)

                // HUD Grid Canvas
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(200.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(Color(0xFF0D1117))
                        .border(1.dp, LyraBorder, RoundedCornerShape(6.dp))
                        .pointerInput(masterSeries, enabledSymbols) {
                            // The drag handler restarts only when masterSeries or enabledSymbols
                            // change, unlike the tap handler, which keys on zoom and pan. Its
                            // lambda reads zoomScale and panOffsetFraction through delegated state
                            // at event time.
                            detectDragGestures { change, _ ->
                                val frac = (change.position.x / size.width).coerceIn(0f, 1f)
                                // Maps a touch in the visible window back to a series index. It
                                // uses the same pan and window as the drawn range but rounds where
                                // startIdx/endIdx floor, so the scrub line can land one index off
                                // the touched vertex.
                                val itemIdx = ((panOffsetFraction + frac * (1f / zoomScale)) * (totalLength - 1))
                                    .roundToInt()
                                    .coerceIn(0, totalLength - 1)
                                scrubIndex = itemIdx
                            }
                        }
                        .pointerInput(masterSeries, zoomScale, panOffsetFraction) {
                            // The tap handler is keyed on zoom and pan, so it restarts when either
                            // changes. Pan is not changed by any gesture here, only by the zoom
                            // buttons.
                            detectTapGestures(
                                onTap = { offset ->
                                    val frac = (offset.x / size.width).coerceIn(0f, 1f)
                                    val itemIdx = ((panOffsetFraction + frac * (1f / zoomScale)) * (totalLength - 1))
                                        .roundToInt()
                                        .coerceIn(0, totalLength - 1)
                                    scrubIndex = itemIdx
                                },
                            )
                        },
                ) {
                    Canvas(modifier = Modifier.fillMaxSize()) {
                        val width = size.width
                        val height = size.height
                        // These paddings are raw pixels, not dp, so the plot inset does not scale
                        // with density.
                        val paddingTop = 20f
                        val paddingBottom = 25f
                        val paddingLeft = 45f // Space for percentage axis labels
                        val paddingRight = 15f

                        // drawWidth can go negative on a very narrow canvas. The lines would then
                        // be mirrored and nothing guards against it.
                        val drawWidth = width - paddingLeft - paddingRight
                        val drawHeight = height - paddingTop - paddingBottom

                        // Backdrop frosted overlay
                        drawRect(color = LyraSurface.copy(alpha = 0.8f))

                        // Helper: convert a series of prices into %-return normalized modeled vertices
                        fun computeNormalizedVertices(closePrices: List<Double>): List<Pair<Float, Float>> {
                            // Fewer than two prices cannot form a line. A non-positive first price
                            // cannot serve as a base for the percentage, so no vertices are
                            // produced in either case.
                            if (closePrices.size < 2) return emptyList()
                            val basePrice = closePrices.first()
                            if (basePrice <= 0.0) return emptyList()

                            // Normalize to a +0% baseline index
                            val percentages = closePrices.map { ((it - basePrice) / basePrice) * 100.0 }

                            // Determine min/max boundaries in the slice view
                            val visibleSlice = percentages.slice(startIdx..endIdx)
                            // The bounds are widened to at least -1% and +1% so that a flat series
                            // still has a nonzero pctRange. This also keeps a small move from
                            // filling the whole height. Each metal is scaled only to its own
                            // visible slice, so lines from different metals do not share one y
                            // scale.
                            val minPct = (visibleSlice.minOrNull() ?: -1.0).coerceAtMost(-1.0)
                            val maxPct = (visibleSlice.maxOrNull() ?: 1.0).coerceAtLeast(1.0)
                            val pctRange = maxPct - minPct

                            return percentages.indices.map { i ->
                                val fX = paddingLeft + ((i.toFloat() - startIdx) / (endIdx - startIdx).toFloat()) * drawWidth
                                // frac is 0 at the slice minimum and 1 at the slice maximum.
                                // Points outside the window can fall outside 0..1, but only the
                                // startIdx..endIdx slice is drawn.
                                val frac = (percentages[i] - minPct) / pctRange
                                // Invert Y (high percent is top)
                                val fY = paddingTop + drawHeight - (frac.toFloat() * drawHeight)
                                Pair(fX, fY)
                            }
                        }

                        // 1. Draw horizontal Y-axis gridlines & labels (% return)
                        val modelBasePrices = commodityData[enabledSymbols.toList().firstOrNull()]?.map { it.closePrice }
                            ?: emptyList()

                        // modelBasePrices.first() runs only inside map, so an empty list is never
                        // indexed. A zero first price would produce infinities or NaN here.
                        val refPcts = modelBasePrices.map { ((it - modelBasePrices.first()) / modelBasePrices.first()) * 100.0 }
                        val minGlobalPct = refPcts.minOrNull() ?: -1.0
                        val maxGlobalPct = refPcts.maxOrNull() ?: 1.0
                        // The floor of 0.5 keeps the label step from collapsing to zero on a flat
                        // reference series. Example: returns from -2.0 to +4.0 give a range of 6,
                        // with labels at -2.0, 0.0, +2.0 and +4.0.
                        val rangePct = (maxGlobalPct - minGlobalPct).coerceAtLeast(0.5)
                        val gridLines = 3

                        for (i in 0..gridLines) {
                            val pct = minGlobalPct + (rangePct * (i.toFloat() / gridLines))
                            // Line i sits i/3 of the way up the plot area. Line 0 is at the bottom
                            // edge and line 3 is at paddingTop.
                            val yPos = paddingTop + drawHeight - ((i.toFloat() / gridLines) * drawHeight)

                            drawLine(
                                color = LyraBorder,
                                start = Offset(paddingLeft, yPos),
                                end = Offset(width - paddingRight, yPos),
                                strokeWidth = 1f,
                                pathEffect = PathEffect.dashPathEffect(floatArrayOf(2f, 4f), 0f),
                            )

                            // Escape % for standard format
                            drawContext.canvas.nativeCanvas.drawText(
                                String.format(java.util.Locale.US, "%+.1f%%", pct),
                                8.dp.toPx(),
                                yPos + 3.dp.toPx(),
                                Paint().apply {
                                    // A new Paint is allocated for every label on every draw.
                                    color = android.graphics.Color.GRAY
                                    textSize = 8.sp.toPx()
                                    typeface = android.graphics.Typeface.MONOSPACE
                                    textAlign = Paint.Align.LEFT
                                },
                            )
                        }

                        // 2. Draw subtle vertical grid lines
                        for (i in 0..5) {
                            // These six vertical lines are evenly spaced across the plot and do
                            // not follow data indices or the zoom window.
                            val x = paddingLeft + (i.toFloat() / 5f) * drawWidth
                            drawLine(
                                color = LyraBorder,
                                start = Offset(x, paddingTop),
                                end = Offset(x, height - paddingBottom),
                                strokeWidth = 0.5f,
                                pathEffect = PathEffect.dashPathEffect(floatArrayOf(4f, 8f), 0f),
                            )
                        }

                        // 3. Draw normalized overlapping Series lines
                        TRACKED_METALS_CONFIG.forEach { cfg ->
                            if (enabledSymbols.contains(cfg.symbol)) {
                                val series = commodityData[cfg.symbol].orEmpty()
                                val prices = series.map { it.closePrice }
                                val points = computeNormalizedVertices(prices)
                                if (points.size >= 2) {
                                    // slice throws if the series is shorter than endIdx + 1. The
                                    // window indices come from masterSeries, so every enabled
                                    // metal must have at least that many points.
                                    val vertices = points.slice(startIdx..endIdx)
                                    if (vertices.size >= 2) {
                                        val path = Path().apply {
                                            moveTo(vertices.first().first, vertices.first().second)
                                            for (k in 1 until vertices.size) {
                                                lineTo(vertices[k].first, vertices[k].second)
                                            }
                                        }
                                        drawPath(
                                            path = path,
                                            color = cfg.color,
                                            style = Stroke(
                                                width = 2.dp.toPx(),
                                                cap = StrokeCap.Round,
                                                join = StrokeJoin.Round,
                                            ),
                                        )
                                    }
                                }
                            }
                        }

                        // 4. Scrub indicator line
                        if (scrubIndex != null) {
                            // The !! is safe here because the delegated state is read twice with
                            // nothing changing it in between on the draw thread.
                            val idx = scrubIndex!!
                            // The scrub line is drawn only when the scrubbed index is inside the
                            // visible window. After zooming, an off-window scrub stays selected in
                            // the readout but is not drawn.
                            if (idx in startIdx..endIdx) {
                                // This uses the same x mapping as computeNormalizedVertices, so
                                // the line lands on the vertex for idx.
                                val xPos = paddingLeft + ((idx.toFloat() - startIdx) / (endIdx - startIdx).toFloat()) * drawWidth
                                drawLine(
                                    color = LyraSecondaryCyan.copy(alpha = 0.8f),
                                    start = Offset(xPos, paddingTop),
                                    end = Offset(xPos, height - paddingBottom),
                                    strokeWidth = 2f,
                                )
                            }
                        }
                    }

                    // Overlay zoom controls (- / RESET / +)
                    Row(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(8.dp),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Zoom Out (-)
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(4.dp))
                                .background(LyraSurface.copy(alpha = 0.85f))
                                .border(1.dp, LyraBorder, RoundedCornerShape(4.dp))
                                .clickable {
                                    // Zoom steps by 1.5x and is clamped to 1x..8x. Pan is then
                                    // clamped so that pan + 1/zoom never exceeds 1. Example: zoom
                                    // 2.25 to 1.5 leaves a window of about 0.667, so maxPan is
                                    // about 0.333.
                                    val nextZoom = (zoomScale / 1.5f).coerceIn(1.0f, 8.0f)
                                    val targetWindowSize = 1f / nextZoom
                                    val maxPan = (1f - targetWindowSize).coerceAtLeast(0f)
                                    zoomScale = nextZoom
                                    panOffsetFraction = panOffsetFraction.coerceIn(0f, maxPan)
                                }
                                .padding(horizontal = 6.dp, vertical = 2.dp),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            Text("-", color = LyraTextPrimary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                        }

                        // Reset Zoom (RESET)
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(4.dp))
                                .background(if (zoomScale > 1.05f) LyraSecondaryCyan.copy(alpha = 0.2f) else LyraSurface.copy(alpha = 0.85f))
                                .border(1.dp, if (zoomScale > 1.05f) LyraSecondaryCyan else LyraBorder, RoundedCornerShape(4.dp))
                                .clickable {
                                    // Reset restores the full series window: zoom 1 with pan 0
                                    // covers 0..1.
                                    zoomScale = 1.0f
                                    panOffsetFraction = 0f
                                }
                                .padding(horizontal = 6.dp, vertical = 2.dp),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            Text(
                                text = if (zoomScale > 1.05f) String.format(java.util.Locale.US, "%.1fx RESET", zoomScale) else "1.0x",
                                color = if (zoomScale > 1.05f) LyraSecondaryCyan else LyraTextSecondary,
                                fontSize = 9.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = FontFamily.Monospace,
                            )
                        }

                        // Zoom In (+)
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(4.dp))
                                .background(LyraSurface.copy(alpha = 0.85f))
                                .border(1.dp, LyraBorder, RoundedCornerShape(4.dp))
                                .clickable {
                                    // Zooming in clamps pan the same way. Example: zoom 1 to 1.5
                                    // gives maxPan of about 0.333, and pan 0 stays 0, so zoom
                                    // always anchors at the current left edge.
                                    val nextZoom = (zoomScale * 1.5f).coerceIn(1.0f, 8.0f)
                                    val targetWindowSize = 1f / nextZoom
                                    val maxPan = (1f - targetWindowSize).coerceAtLeast(0f)
                                    zoomScale = nextZoom
                                    panOffsetFraction = panOffsetFraction.coerceIn(0f, maxPan)
                                }
                                .padding(horizontal = 6.dp, vertical = 2.dp),
                            contentAlignment = Alignment.TopStart,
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
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "Synchronizing live multi-commodity quote history...",
                        style = MaterialTheme.typography.bodySmall.copy(color = LyraTextSecondary),
                    )
                }
            }

            Spacer(modifier = Modifier.height(10.dp))

            // Legend strip at the bottom
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    TRACKED_METALS_CONFIG.forEach { cfg ->
                        if (enabledSymbols.contains(cfg.symbol)) {
                            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                                Box(
                                    modifier = Modifier.size(8.dp).clip(RoundedCornerShape(2.dp)).background(cfg.color),
                                )
                                Spacer(modifier = Modifier.width(4.dp))
                                Text(
                                    text = cfg.name.split(" ")[0],
                                    style = MaterialTheme.typography.labelSmall.copy(
                                        color = LyraTextSecondary,
                                        fontSize = 9.sp,
                                        fontFamily = FontFamily.Monospace,
                                    ),
                                )
                            }
                        }
                    }
                }
                Text(
                    "30-DAY RELATIVE",
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = LyraSecondaryCyan,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace,
                    ),
                )
            }
        }
    }
}
