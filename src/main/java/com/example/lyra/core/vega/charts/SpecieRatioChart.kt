package com.example.lyra.core.vega.charts

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HistoryToggleOff
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.lyra.core.vega.model.UpmaRateRecord
import com.example.lyra.core.vega.theme.VegaColors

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
    // Forwards every argument unchanged, so both names render the same chart with the same state.
    TriRatioChart(
        records = records,
        modifier = modifier,
        initialTimeframe = initialTimeframe
    )
}

/**
 * Chart card for the USDC→BOB, BOB→USDT and USDT→USDC rates over a selectable
 * timeframe, keeping zoom, pan and scrub state.
 */
@Composable
fun TriRatioChart(
    records: List<UpmaRateRecord>,
    modifier: Modifier = Modifier,
    initialTimeframe: ChartTimeframe = ChartTimeframe.THREE_MONTHS
) {
    // The initial timeframe is read only on first composition. Later changes to initialTimeframe
    // do not reset the selection.
    var selectedTimeframe by remember { mutableStateOf(initialTimeframe) }
    // Scrub is not keyed to the timeframe like zoom and pan. It is cleared by hand in the
    // timeframe button's onClick instead.
    var scrubIndex by remember { mutableStateOf<Int?>(null) }
    // Zoom and pan reset whenever the timeframe changes.
    var zoomScale by remember(selectedTimeframe) { mutableStateOf(1f) }
    var panOffsetFraction by remember(selectedTimeframe) { mutableStateOf(0f) }

    // Records are assumed ordered oldest to newest, so takeLast keeps the most recent window. If a
    // timeframe's recordCount exceeds the list size, takeLast returns the whole list. For example,
    // 40 records with a count of 90 gives all 40.
    val filteredRecords = remember(records, selectedTimeframe) {
        if (records.isEmpty()) emptyList()
        else if (selectedTimeframe == ChartTimeframe.ALL) records
        else records.takeLast(selectedTimeframe.recordCount)
    }

    // Scrub index points into filteredRecords. An index that is null or past the end falls back to
    // the newest record, so a stale index after the list shrinks shows the latest rate instead of
    // failing.
    val activeRecord = remember(scrubIndex, filteredRecords) {
        if (filteredRecords.isEmpty()) null
        else scrubIndex?.let { filteredRecords.getOrNull(it) } ?: filteredRecords.lastOrNull()
    }

    val cardColors = CardDefaults.cardColors(containerColor = LyraSurface)
    val cardShape = RoundedCornerShape(8.dp)

    Card(
        modifier = modifier
            .fillMaxWidth()
            .border(1.dp, LyraPrimaryGold.copy(alpha = 0.5f), RoundedCornerShape(8.dp)),
        shape = cardShape,
        colors = cardColors
    ) {
        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth()
        ) {
            /* ── Header ─────────────────────────────────────────────── */
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text(
                        "Tri-Ratio: USDC · BOB · USDT",
                        color = LyraPrimaryGold,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        "USDC→BOB · BOB→USDT · USDT→USDC",
                        color = LyraTextSecondary,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Normal
                    )
                }
                
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    TextButton(
                        onClick = { zoomScale = 1f; panOffsetFraction = 0f },
                        modifier = Modifier.height(28.dp),
                        colors = ButtonDefaults.textButtonColors(contentColor = LyraSecondaryCyan),
                        contentPadding = PaddingValues(0.dp)
                    ) {
                        Icon(Icons.Default.HistoryToggleOff, "Reset Zoom", modifier = Modifier.size(14.dp))
                    }

                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        // One toggle button per enum entry, in declaration order. Adding a
                        // ChartTimeframe value adds a button here automatically.
                        ChartTimeframe.values().forEach { frame ->
                            val isSelected = selectedTimeframe == frame
                            TextButton(
                                onClick = { selectedTimeframe = frame; scrubIndex = null },
                                modifier = Modifier.height(24.dp),
                                colors = ButtonDefaults.textButtonColors(
                                    containerColor = if (isSelected) LyraPrimaryGold else Color.Transparent,
                                    contentColor = if (isSelected) Color.Black else LyraTextSecondary
                                ),
                                contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 4.dp, vertical = 0.dp)
                            ) {
                                Text(frame.label, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                }
            }

            /* ── Live indicators ────────────────────────────────────── */
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly
            ) {
                // Each readout shows "—" when there is no active record, which happens only when
                // filteredRecords is empty, or when that ratio is null.
                LiveValueColumn("USDC→BOB", activeRecord?.spotSpotRatio?.let { "%.2f".format(it) } ?: "—", LyraPrimaryGold)
                LiveValueColumn("BOB→USDT", activeRecord?.spotUsdtRatio?.let { "%.2f".format(it) } ?: "—", LyraSecondaryCyan)
                // USDT→USDC is shown to four decimals while the other ratios use two. A ratio near
                // 1 needs the extra places to show any movement.
                LiveValueColumn("USDT→USDC", activeRecord?.usdtSpotRatio?.let { "%.4f".format(it) } ?: "—", LyraTertiaryGreen)
                // The formatted number gets a "USDT" suffix, and the whole value falls back to "—"
                // without an active record.
                LiveValueColumn("Output", activeRecord?.let { "${"%.2f".format(it.mockOutputUsdt)} USDT" } ?: "—", LyraTextPrimary)
            }
            
            // Leaves space below the readout row at the bottom of the card.
            Spacer(modifier = Modifier.height(12.dp))
        }
    }
}

/**
 * Column showing a label and its value for the live readout.
 */
@Composable
private fun LiveValueColumn(label: String, value: String, color: Color) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = label,
            color = LyraTextSecondary,
            style = MaterialTheme.typography.labelSmall,
            fontSize = 10.sp
        )
        Text(
            text = value,
            color = color,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
