package com.example.lyra.vega.ui.assets

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.lyra.core.vega.model.UpmaRateRecord
import com.example.lyra.core.vega.theme.VegaColors

// Platinum/gold ratio line chart with a tap-to-inspect marker and a readout beneath it.
@Composable
private fun PlatinumRatioCanvasChart(
    records: List<UpmaRateRecord>,
    currentRatio: Double
) {
    var selectedIndex by remember { mutableStateOf<Int?>(null) }
    
    // Extract/format chart ratio values
    val chartData = remember(records) {
        // Fewer than five records falls back to the synthetic series, so an empty or short history
        // still yields 30 points.
        if (records.size >= 5) {
            // Only the latest 60 records are plotted. For example, with a gold spot of 2000 the
            // proxy is 1780 / 2000 = 0.89.
            records.takeLast(60).map { record ->
                // ratio proxy: constant 1780 over the gold spot, current ratio when no spot is known
                val ratioVal = if (record.goldSpot > 0) {
                    1780.0 / record.goldSpot // synthesize historical platinum/gold ratio proxy
                } else {
                    currentRatio
                }
                Pair(record.rateDate, ratioVal)
            }
        } else {
            // Synthetic drift rising from 0.95x toward 1.00x of the current ratio
            (0 until 30).map { i ->
                val valFraction = 0.95 + (i.toDouble() / 30.0 * 0.05)
                // Labels run from "Day -30" up to "Day -1". The last value is 0.95 + 29/30 * 0.05,
                // about 0.998 of the current ratio, so the series never quite reaches it.
                Pair("Day -${30 - i}", valFraction * currentRatio)
            }
        }
    }

    val values = chartData.map { it.second }
    // The vertical scale is fixed rather than fitted to the data, so values outside 0.35 to 1.10
    // are drawn beyond the canvas bounds.
    val maxRatio = 1.10 // Cap range limits
    val minRatio = 0.35 // Cap floor limit
    val range = maxRatio - minRatio

    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(180.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(VegaColors.surfaceVariant)
                .border(1.dp, VegaColors.border, RoundedCornerShape(8.dp))
                .pointerInput(chartData) {
                    detectTapGestures { offset ->
                        val count = chartData.size
                        // Points are spread over count - 1 gaps, so a tap maps to its index by
                        // dividing x by one gap width. With a single point the divisor is clamped
                        // to 1 to avoid dividing by zero.
                        val itemWidth = size.width / (count - 1).coerceAtLeast(1)
                        // Truncation picks the point at or left of the tap, and the clamp keeps
                        // taps at or past the right edge inside the list.
                        val index = (offset.x / itemWidth).toInt().coerceIn(0, count - 1)
                        selectedIndex = index
                    }
                },
            contentAlignment = Alignment.TopStart
        ) {
            Canvas(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp, vertical = 14.dp)
            ) {
                val chartWidth = size.width
                val chartHeight = size.height

                // Draw horizontal parity line (1.00x)
                val parityY = chartHeight - (((1.0 - minRatio) / range).toFloat() * chartHeight)
                drawLine(
                    color = VegaColors.primaryGold.copy(alpha = 0.5f),
                    start = Offset(0f, parityY),
                    end = Offset(chartWidth, parityY),
                    strokeWidth = 1.5.dp.toPx()
                )

                // Draw line chart series
                if (chartData.size > 1) {
                    val path = Path()
                    val count = chartData.size
                    
                    chartData.forEachIndexed { index, pair ->
                        val x = (index.toFloat() / (count - 1).toFloat()) * chartWidth
                        val y = chartHeight - (((pair.second - minRatio) / range).toFloat() * chartHeight)
                        if (index == 0) {
                            path.moveTo(x, y)
                        } else {
                            path.lineTo(x, y)
                        }
                    }

                    // The same colour is used for the readout text below, tying the label to the
                    // series line.
                    val graphColor = Color(0xFFE0E6ED)
                    drawPath(
                        path = path,
                        color = graphColor,
                        style = Stroke(width = 2.5.dp.toPx(), cap = StrokeCap.Round)
                    )
                    
                    // The index comes from the tap handler and is clamped to the current
                    // chartData. pointerInput is keyed on chartData, so it restarts whenever the
                    // series changes.
                    selectedIndex?.let { selIdx ->
                        val pt = chartData[selIdx]
                        val xPos = (selIdx.toFloat() / (count - 1).toFloat()) * chartWidth
                        val yPos = chartHeight - (((pt.second - minRatio) / range).toFloat() * chartHeight)
                        
                        // Draw crosshair vertical line
                        drawLine(
                            color = Color.White.copy(alpha = 0.7f),
                            start = Offset(xPos, 0f),
                            end = Offset(xPos, chartHeight),
                            strokeWidth = 1.5.dp.toPx()
                        )
                        
                        // Draw selected data node dot
                        drawCircle(
                            color = graphColor,
                            radius = 4.dp.toPx(),
                            center = Offset(xPos, yPos)
                        )
                    }
                }
            }
        }

        // Legend and selected-point readout
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(modifier = Modifier.size(8.dp).background(VegaColors.primaryGold, RoundedCornerShape(2.dp)))
                Text(
                    text = "1.00x Parity Level",
                    color = VegaColors.textSecondary,
                    fontSize = 9.sp
                )
            }
            
            // selectedIndex is read again from state here, so the readout shows the same point the
            // crosshair marks.
            if (selectedIndex != null) {
                chartData[selectedIndex!!].let { pt ->
                    Text(
                        text = "${pt.first}: Pt/Au ${String.format("%.3fx", pt.second)}",
                        color = Color(0xFFE0E6ED),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                }
            } else {
                Text(
                    text = "Tap chart to inspect ratio",
                    color = VegaColors.textSecondary,
                    fontSize = 9.sp
                )
            }
        }
    }
}
