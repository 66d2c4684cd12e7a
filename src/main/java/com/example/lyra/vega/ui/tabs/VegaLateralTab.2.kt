package com.example.lyra.vega.ui.tabs

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.lyra.core.vega.math.SpecieLadderResult
import com.example.lyra.core.vega.theme.VegaColors
import kotlin.math.abs

// Content of the specie purchasing power converter card: the USD amount presets and,
// when a ladder is present, the specie ladder rows.
@Composable
private fun ColumnScope.specieConverterCard(
    specieLadder: SpecieLadderResult?,
    usdAmount: Double,
    onUsdAmountChanged: (Double) -> Unit
) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(
            "3. SPECIE PURCHASING POWER CONVERTER",
            style = MaterialTheme.typography.labelSmall.copy(
                color = VegaColors.textPrimary,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.sp
            )
        )

        // Amount selector presets
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Tapping a chip passes the exact preset value back, so the selection test below
            // matches it after recomposition.
            val presets = listOf(1000.0, 5000.0, 10000.0, 50000.0, 100000.0)
            presets.forEach { preset ->
                val isSelected = abs(usdAmount - preset) < 1.0
                // Each chip takes an equal weight so the five presets share the row width evenly.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(4.dp))
                        .background(if (isSelected) VegaColors.primaryGold else VegaColors.surfaceVariant)
                        .clickable { onUsdAmountChanged(preset) }
                        .padding(vertical = 6.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "$%dK".format((preset / 1000).toInt()),
                        color = if (isSelected) Color.Black else VegaColors.textPrimary,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        // With no ladder only the title and presets are drawn; the rows appear once a result
        // exists.
        specieLadder?.let { ladder ->
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                ladder.items.forEach { item ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column {
                            Text(item.denomination, color = VegaColors.textPrimary, fontSize = 12.sp)
                            // Fine ounces show to three decimals, e.g. 0.7734 becomes "0.773 troy
                            // oz fine"; both formats follow the default locale.
                            Text(
                                "${"%.3f".format(item.totalFineOunces)} troy oz fine",
                                color = VegaColors.textSecondary,
                                fontSize = 9.sp,
                                fontFamily = FontFamily.Monospace
                            )
                        }
                        // Quantity keeps two decimals with grouping separators, e.g. 1234.5 shows
                        // as "1,234.50 units", so fractional coin counts stay visible.
                        Text(
                            "%,.2f units".format(item.quantity),
                            color = VegaColors.primaryGold,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                    // A divider follows every row, including the last one.
                    HorizontalDivider(color = VegaColors.border.copy(alpha = 0.4f))
                }
            }
        }
    }
}
