/*
 * Draws a card chart that compares the tracked metals as percent returns, each measured against
 * its own first close price, with chips to toggle metals, a scrub readout and zoom buttons. The
 * longest enabled series in commodityData sets the index range. zoomScale and panOffsetFraction
 * cut that range down to a visible window [startIdx, endIdx], and the Canvas maps vertices,
 * gridlines and the scrub line into that window. Taps and drags turn an x position into an index
 * stored in scrubIndex, which drives both the readout row and the indicator line. Changing
 * enabledSymbols resets zoom and pan through the remember keys. toggleMetal and drawTrendCanvas do
 * the same toggle rule and a shared-scale drawing through MutableState holders and an explicit
 * DrawScope.
 */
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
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

// --- Theme Colors ---
private val LyraSurface = VegaColors.surface
/**
 * Local aliases of the theme palette, so the rest of the file reads colors from one place.
 */
private val LyraSurfaceVariant = VegaColors.surfaceVariant
private val LyraPrimaryGold = VegaColors.primaryGold
private val LyraSecondaryCyan = VegaColors.secondaryCyan
private val LyraTertiaryGreen = VegaColors.tertiaryGreen
private val LyraAlertRed = VegaColors.alertRed
private val LyraTextPrimary = VegaColors.textPrimary
private val LyraTextSecondary = VegaColors.textSecondary
private val LyraBorder = VegaColors.border

/**
 * The list order fixes the order of the chips, readout entries, legend and drawing, so later
 * entries paint over earlier ones. Each symbol is the key looked up in commodityData. The first
 * word of name becomes the short label, so "GOLD (Au)" shows as "GOLD".
 */
val TRACKED_METALS_CONFIG = listOf(
    MetalSeriesConfig(
        symbol = "XAU",
        name = "GOLD (Au)",
        color = LyraPrimaryGold
    ),
    MetalSeriesConfig(
        symbol = "XAG",
        name = "SILVER (Ag)",
        color = LyraSecondaryCyan
    ),
    MetalSeriesConfig(
        symbol = "XPT",
        name = "PLATINUM (Pt)",
        color = Color(0xFFE0E6ED)
    ),
    MetalSeriesConfig(
        symbol = "HG",
        name = "COPPER (Cu)",
        color = Color(0xFFE28743)
    ),
    MetalSeriesConfig(
        symbol = "JJN",
        name = "NICKEL (Ni)",
        color = LyraTertiaryGreen
    )
)

/**
 * Draws a multi-series trend chart of the tracked metals' historical prices inside a bordered card.
 *
 * Keeps state for zooming, panning, toggling individual series and scrubbing to a point.
 *
 * @param commodityData A mapping of commodity symbols to their respective historical price series.
 * @param modifier UI configuration and spatial constraints.
 */
@Composable
fun CommodityTrendChart(
    commodityData: Map<String, List<HistoricalPricePoint>>,
    modifier: Modifier = Modifier
) {
    // --- UI interaction state trackers ---
    var enabledSymbols by remember {
        // All five configured symbols start enabled. setOf and the plus/minus operators keep
        // insertion order, and later code uses that order to pick the y-axis reference series.
        mutableStateOf(setOf("XAU", "XAG", "XPT", "HG", "JJN"))
    }
    // Null means nothing is scrubbed, so the readout falls back to each series' latest point and
    // no indicator line is drawn.
    var scrubIndex by remember { mutableStateOf<Int?>(null) }

    // State variables for gestures and controls, reset whenever the enabled series change
    var zoomScale by remember(enabledSymbols) { mutableStateOf(1f) }
    // Keyed on enabledSymbols, so any chip toggle rebuilds both values at 1x zoom and zero pan.
    // scrubIndex has no key and survives toggles.
    var panOffsetFraction by remember(enabledSymbols) { mutableStateOf(0f) }

    // --- Longest series among the enabled metals ---
    val masterSeries = remember(commodityData, enabledSymbols) {
        // The longest enabled series sets the shared index domain. maxByOrNull keeps the first of
        // equal sizes in config order. For example, with XAU at 31 points and XAG at 25, the
        // domain is 31 points. It is empty when no enabled symbol has data.
        TRACKED_METALS_CONFIG
            .filter { it.symbol in enabledSymbols }
            .mapNotNull { config -> commodityData[config.symbol] }
            .maxByOrNull { it.size } ?: emptyList()
    }

    // The outer card and its 0.5-alpha cyan border frame every section below: header, chips,
    // readout, chart and legend.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .border(
                width = 1.dp,
                color = LyraSecondaryCyan.copy(alpha = 0.5f),
                shape = RoundedCornerShape(8.dp)
            ),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(
            containerColor = LyraSurface
        )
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
                // One chip per configured metal, enabled or not, so a hidden metal can be switched
                // back on.
                TRACKED_METALS_CONFIG.forEach { cfg ->
                    val isEnabled = enabledSymbols.contains(cfg.symbol)
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(if (isEnabled) cfg.color.copy(alpha = 0.2f) else LyraSurfaceVariant)
                            .border(1.dp, if (isEnabled) cfg.color else LyraBorder, RoundedCornerShape(4.dp))
                            .clickable {
                                // At least one metal always stays enabled. This keeps the y-axis
                                // reference series and the readout from being empty.
                                if (isEnabled) {
                                    // Prevent unselecting the last metal
                                    if (enabledSymbols.size > 1) {
                                        // The size check means at most all but one metal can be
                                        // hidden, so enabledSymbols never becomes empty through
                                        // this chip.
                                        enabledSymbols = enabledSymbols - cfg.symbol
                                    }
                                } else {
                                    // Re-adding a symbol puts it at the end of the set's iteration
                                    // order, which can change the y-axis reference series.
                                    enabledSymbols = enabledSymbols + cfg.symbol
                                }
                            }
                            .padding(horizontal = 6.dp, vertical = 3.dp),
                    ) {
                        // split(" ")[0] takes the text before the first space, such as "SILVER"
                        // from "SILVER (Ag)".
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
                // An index past the end of the master series falls back to its last point, the
                // same as a null index. The readout row is skipped only when the master series is
                // empty.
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
                    // The date comes from the master series only. The other metals are read at the
                    // same position, not matched by date.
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
                                // A symbol missing from commodityData becomes an empty list, so
                                // current is null and that metal drops out of the readout.
                                val series = commodityData[cfg.symbol].orEmpty()
                                val oldest = series.firstOrNull()
                                // The 1.0 fallback only applies when the series is empty, and in
                                // that case current is also null, so it never reaches the formula.
                                val base = oldest?.closePrice ?: 1.0
                                // A shorter series whose length is at or below the scrub index
                                // shows its own last point, so its figure is its final return, not
                                // one at the scrubbed date.
                                val current = scrubIndex?.let { idx ->
                                    if (idx < series.size) series[idx] else series.lastOrNull()
                                } ?: series.lastOrNull()
                                // base > 0 keeps the division defined. A metal whose first close
                                // is zero or negative is left out of the readout.
                                if (current != null && base > 0) {
                                    // Worked example: base 2000 and current 2100 give (100 / 2000)
                                    // * 100 = +5.0.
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
                                        // "%+.1f%%" always prints a sign and one decimal, with %%
                                        // giving a literal percent, such as "+5.0%" or "-0.3%".
                                        // Locale.US fixes the decimal point to a dot.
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

            // At least two points are needed for a non-zero index span. Otherwise the placeholder
            // box is shown.
            if (masterSeries.size >= 2) {
                // Example with 31 points at zoom 2 and pan 0: windowSize 0.5, endFrac 0.5,
                // startIdx 0 and endIdx 15. toInt truncates, so at zoom 8 the end becomes (30 *
                // 0.125).toInt() = 3.
                val totalLength = masterSeries.size

                // Compute visible vertex indices for clipping (to avoid drawing out-of-bounds segments)
                val windowSize = 1f / zoomScale
                val startFrac = panOffsetFraction
                val endFrac = (startFrac + windowSize).coerceAtMost(1f)
                val startIdx = ((totalLength - 1) * startFrac).toInt().coerceIn(0, totalLength - 1)
                // The lower bound of startIdx + 1 keeps endIdx - startIdx at one or more, which
                // the x mapping below divides by.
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
                            // Maps the finger's x to an index inside the visible window. With
                            // width 1000, x 500, zoom 2 and pan 0, frac is 0.5, giving (0 + 0.5 *
                            // 0.5) * 30 = 7.5, which rounds to 8. zoomScale and panOffsetFraction
                            // are delegated state read when the event arrives, and the block
                            // restarts when the master series or enabled set changes.
                            detectDragGestures { change, _ ->
                                val frac = (change.position.x / size.width).coerceIn(0f, 1f)
                                val itemIdx = ((panOffsetFraction + frac * (1f / zoomScale)) * (totalLength - 1))
                                    .roundToInt()
                                    .coerceIn(0, totalLength - 1)
                                scrubIndex = itemIdx
                            }
                        }
                        .pointerInput(masterSeries, zoomScale, panOffsetFraction) {
                            // Same index mapping as the drag handler, for a single tap. This block
                            // is also keyed on zoom and pan, so it restarts after each zoom button
                            // press.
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
                    // Everything inside is drawn in raw pixels. The padding values below are pixel
                    // counts, not dp.
                    Canvas(modifier = Modifier.fillMaxSize()) {
                        val width = size.width
                        val height = size.height
                        // The left padding is wider than the others to leave room for the percent
                        // labels drawn at 8dp from the left edge.
                        val paddingTop = 20f
                        val paddingBottom = 25f
                        val paddingLeft = 45f // Space for percentage axis labels
                        val paddingRight = 15f

                        // Series, gridlines and the scrub line all map into this inner rectangle.
                        val drawWidth = width - paddingLeft - paddingRight
                        val drawHeight = height - paddingTop - paddingBottom

                        // Backdrop frosted overlay
                        drawRect(color = LyraSurface.copy(alpha = 0.8f))

                        // Helper: convert a series of prices into %-return normalized modeled vertices
                        fun computeNormalizedVertices(closePrices: List<Double>): List<Pair<Float, Float>> {
                            // Fewer than two prices cannot form a segment, so the caller gets an
                            // empty list and skips the series.
                            if (closePrices.size < 2) return emptyList()
                            val basePrice = closePrices.first()
                            // A zero or negative first close would make the percent division
                            // meaningless, so the series is not drawn.
                            if (basePrice <= 0.0) return emptyList()

                            // Normalize to a +0% baseline index
                            val percentages = closePrices.map { ((it - basePrice) / basePrice) * 100.0 }

                            // Determine min/max boundaries in the slice view
                            val visibleSlice = percentages.slice(startIdx..endIdx)
                            val minPct = (visibleSlice.minOrNull() ?: -1.0).coerceAtMost(-1.0)
                            val maxPct = (visibleSlice.maxOrNull() ?: 1.0).coerceAtLeast(1.0)
                            val pctRange = maxPct - minPct

                            return percentages.indices.map { i ->
                                val fX = paddingLeft + ((i.toFloat() - startIdx) / (endIdx - startIdx).toFloat()) * drawWidth
                                val frac = (percentages[i] - minPct) / pctRange
                                // Invert Y (high percent is top)
                                val fY = paddingTop + drawHeight - (frac.toFloat() * drawHeight)
                                Pair(fX, fY)
                            }
                        }

                        // 1. Draw horizontal Y-axis gridlines & labels (% return)
                        val modelBasePrices = commodityData[enabledSymbols.toList().firstOrNull()]?.map { it.closePrice }
                            ?: emptyList()

                        // map on an empty list never runs its lambda, so first() is only called
                        // when there is at least one price. Empty input falls back to -1..+1.
                        val refPcts = modelBasePrices.map { ((it - modelBasePrices.first()) / modelBasePrices.first()) * 100.0 }
                        val minGlobalPct = refPcts.minOrNull() ?: -1.0
                        val maxGlobalPct = refPcts.maxOrNull() ?: 1.0
                        // The label span is at least 0.5 points, so a nearly flat reference series
                        // still gets distinct labels.
                        val rangePct = (maxGlobalPct - minGlobalPct).coerceAtLeast(0.5)
                        val gridLines = 3

                        // Four labels, for i = 0 to 3. For example, a minimum of -2 and a range of
                        // 6 label the lines -2.0%, +0.0%, +2.0% and +4.0%, from bottom to top.
                        for (i in 0..gridLines) {
                            val pct = minGlobalPct + (rangePct * (i.toFloat() / gridLines))
                            // i = 0 sits on the bottom of the drawable area and i = gridLines on
                            // its top, evenly spaced.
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
                                    color = android.graphics.Color.GRAY
                                    textSize = 8.sp.toPx()
                                    typeface = android.graphics.Typeface.MONOSPACE
                                    textAlign = Paint.Align.LEFT
                                },
                            )
                        }

                        // 2. Draw subtle vertical grid lines
                        for (i in 0..5) {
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
                                    // Only vertices inside the visible window are joined, so the
                                    // path never runs past the plot edges.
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
                            val idx = scrubIndex!!
                            if (idx in startIdx..endIdx) {
                                // Same x formula as the series vertices, so the line lands on the
                                // scrubbed vertex. Indices outside the window draw nothing.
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
                                    // Zooming out divides by 1.5, clamped to 1..8. Pan is then
                                    // clamped so the smaller window still ends by fraction 1. For
                                    // example, going from 2.25 to 1.5 gives a window of 0.667 and
                                    // a maximum pan of 0.333.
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
                                    // Resetting restores the full 0..1 window, so startIdx returns
                                    // to 0 and endIdx to the last index.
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
                                    // Zooming in multiplies by 1.5, going 1, 1.5, 2.25, 3.375,
                                    // 5.06, 7.59, then clamping to 8. Pan is re-clamped in the
                                    // same way as zoom-out.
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
                // Shown when the longest enabled series has fewer than two points, including when
                // none of the enabled metals has data.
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
                    // The legend lists only enabled metals, in config order, using the same
                    // first-word labels as the chips.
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

/**
 * Applies the same rule as the chip click through a state holder. Removing the last remaining
 * symbol leaves the current set in place, so the stored value is not replaced.
 */
private fun toggleMetal(
    isEnabled: Boolean,
    cfg: MetalSeriesConfig,
    enabledSymbols: MutableState<Set<String>>
) {
    val current = enabledSymbols.value
    enabledSymbols.value =
        if (isEnabled) {
            // The last visible metal cannot be switched off
            if (current.size > 1) current - cfg.symbol else current
        } else {
            current + cfg.symbol
        }
}

/**
 * Unlike the composable's own Canvas, this draws every enabled series on one shared percent scale,
 * with no edge padding. Vertical bounds start at ±2% and widen to cover each series' visible
 * slice. Positions come from fractions of each series' length, shifted by visibleStart and scaled
 * by windowSize, so a window from 0.25 to 0.75 fills the full width.
 */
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
) = with(canvas) {
    val w = canvas.size.width
    val h = canvas.size.height

    // Calculate global min and max percentage values across all visible enabled metrics
    var globalMin = -2.0f
    var globalMax = 2.0f
    
    val seriesPercentages = mutableMapOf<String, List<Float>>()
    
    TRACKED_METALS_CONFIG.filter { it.symbol in (enabledSymbols.value)  }.forEach { cfg ->
        val allData = commodityData[cfg.symbol] ?: emptyList()
        // A series needs two points to form a line. Shorter ones are left out of both the bounds
        // and the drawing.
        if (allData.size < 2) return@forEach

        val baseline = allData.first().closePrice
        // The negated comparison also rejects a NaN baseline, since comparisons with NaN are
        // false.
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
    val horizontalCenterY = (globalMax + globalMin) / 2.0f
    val visualMin = horizontalCenterY - (rangePadding / 2.0f)

    // Values outside the padded band are clamped to the top or bottom edge instead of leaving the
    // canvas.
    fun pctToY(p: Float): Float {
        val normalized = (p - visualMin) / rangePadding
        return h * (1.0f - normalized.coerceIn(0.0f, 1.0f))
    }

    // Example: listSize 31 and i = 15 give fraction 0.5. With visibleStart 0.25 and windowSize
    // 0.5, that becomes 0.5, which is w/2. Fractions outside the window give x below 0 or above w.
    fun indexToX(i: Int, listSize: Int): Float {
        val fraction = i.toFloat() / (listSize - 1).toFloat()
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
        // These lines sit at fixed heights of 5%, 20%, 35%, 65%, 80% and 95% of the canvas, no
        // matter what the data holds.
        val lineYPos = h * (0.5f - (i * 0.15f))
        val lineYNeg = h * (0.5f + (i * 0.15f))
        canvas.drawLine(LyraBorder.copy(alpha = 0.3f), Offset(0f, lineYPos), Offset(w, lineYPos), strokeWidth = 1f)
        canvas.drawLine(LyraBorder.copy(alpha = 0.3f), Offset(0f, lineYNeg), Offset(w, lineYNeg), strokeWidth = 1f)
    }

    // 3. Draw metal trend curves for qualifying series (ignoring hidden ones!)
    val lowerVisibleIdx = (startIdx - 1).coerceAtLeast(0)
    val upperVisibleIdx = (endIdx + 1).coerceAtMost(fullWindowSize - 1)
    val renderRange = lowerVisibleIdx..upperVisibleIdx

    TRACKED_METALS_CONFIG.filter { it.symbol in (enabledSymbols.value) }.forEach { cfg ->
        val metalPctLine = seriesPercentages[cfg.symbol] ?: return@forEach
        if (metalPctLine.size < 2) return@forEach

        val path = Path()
        // Both ends are clamped to this series' length. If the window starts past its end, startV
        // equals endV and the path is only a moveTo, which draws nothing.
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
    val activeScrubIdx = scrubIndex.value
    if (activeScrubIdx != null) {
        // The x position uses fullWindowSize as the list length, and the line is drawn only when
        // it falls inside the canvas.
        val trackX = indexToX(activeScrubIdx, fullWindowSize)
        
        if (trackX in 0f..w) {
            // Vertical scrub line
            canvas.drawLine(
                color = LyraTextSecondary.copy(alpha = 0.7f),
                start = Offset(trackX, 0f),
                end = Offset(trackX, h),
                strokeWidth = 1.dp.toPx()
            )

            // Mark where each enabled metal's line crosses the scrub index
            TRACKED_METALS_CONFIG.filter { it.symbol in (enabledSymbols.value)  }.forEach { cfg ->
                val metalPctLine = seriesPercentages[cfg.symbol] ?: return@forEach
                // Dots are drawn only for series long enough to have a value at the scrubbed
                // index.
                if (activeScrubIdx < metalPctLine.size) {
                    val py = pctToY(metalPctLine[activeScrubIdx])

                    // Black outline ring under a dot in the series color
                    canvas.drawCircle(color = Color.Black, radius = 4.dp.toPx(), center = Offset(trackX, py))
                    // The larger black circle is drawn first, so it shows as a ring around the
                    // colored dot.
                    canvas.drawCircle(color = cfg.color, radius = 3.dp.toPx(), center = Offset(trackX, py))
                }
            }
        }
    }
}
