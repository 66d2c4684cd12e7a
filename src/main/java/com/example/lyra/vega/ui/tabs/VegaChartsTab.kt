/*
 * Lays out a scrollable charts screen: a three-line text header followed by two chart composables
 * that both receive the same records list. Scrolling and padding sit on the outer column, so the
 * header and the charts scroll together as one page. The header text only describes zoom and pan
 * gestures, and this function sets up no gesture handling of its own.
 */
package com.example.lyra.vega.ui.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.lyra.core.vega.charts.SpecieMacroMarketChart
import com.example.lyra.core.vega.charts.SpecieRatioChart
import com.example.lyra.core.vega.model.UpmaRateRecord
import com.example.lyra.core.vega.theme.VegaColors

/**
 * The records list is passed unchanged to both charts, and an empty list is handed on as is.
 */
@Composable
fun VegaChartsTab(
    records: List<UpmaRateRecord>,
    modifier: Modifier = Modifier
) {
    // The caller's modifier is applied first, and verticalScroll comes before padding in the
    // chain, so the 16dp padding sits inside the scrolling content and scrolls with it.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // The inner column groups the header lines so the outer 16dp spacing separates the header
        // block from each chart, not the header lines from each other.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "⭐ VEGA // CHARTS & TIME SERIES",
                style = MaterialTheme.typography.labelSmall.copy(
                    color = VegaColors.primaryGold,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.sp
                )
            )
            Text(
                text = "PINCH-TO-ZOOM FORENSIC TIME SERIES",
                style = MaterialTheme.typography.titleMedium.copy(
                    color = VegaColors.textPrimary,
                    fontWeight = FontWeight.Black,
                    fontFamily = FontFamily.Monospace
                )
            )
            // This instruction text is a fixed string, so its zoom limit and day count are not
            // derived from the records.
            Text(
                text = "Pinch with two fingers or tap [ − ] [ + ] to scale up to 8.0x. Drag horizontally to pan through 2,814 continuous days.",
                style = MaterialTheme.typography.bodySmall.copy(
                    color = VegaColors.textSecondary,
                    fontSize = 11.sp
                )
            )
        }

        // Specie Macro-Market Chart
        SpecieMacroMarketChart(
            records = records,
            modifier = Modifier.fillMaxWidth()
        )

        // Specie Ratio Chart
        SpecieRatioChart(
            records = records,
            modifier = Modifier.fillMaxWidth()
        )
    }
}
