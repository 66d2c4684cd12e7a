package com.example.lyra.core.vega.charts

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.lyra.core.vega.model.HistoricalPricePoint
import com.example.lyra.core.vega.theme.VegaColors

// --- Theme Colors ---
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
 * Order here sets series order and breaks ties between equal-length series; symbols absent from
 * commodityData are skipped.
 */
val TRACKED_METALS_CONFIG = listOf(
    MetalSeriesConfig(
        symbol = "XAU",
        displayName = "GOLD (Au)",
        color = LyraPrimaryGold
    ),
    MetalSeriesConfig(
        symbol = "XAG",
        displayName = "SILVER (Ag)",
        color = LyraSecondaryCyan
    ),
    MetalSeriesConfig(
        symbol = "XPT",
        displayName = "PLATINUM (Pt)",
        color = Color(0xFFE0E6ED)
    ),
    MetalSeriesConfig(
        symbol = "HG",
        displayName = "COPPER (Cu)",
        color = Color(0xFFE28743)
    ),
    MetalSeriesConfig(
        symbol = "JJN",
        displayName = "NICKEL (Ni)",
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
        // All five tracked symbols start enabled; these strings must match the symbol values in
        // TRACKED_METALS_CONFIG to show a series.
        mutableStateOf(setOf("XAU", "XAG", "XPT", "HG", "JJN"))
    }
    // Null means no point is scrubbed; otherwise an index into masterSeries.
    var scrubIndex by remember { mutableStateOf<Int?>(null) }

    // State variables for gestures and controls, reset whenever the enabled series change
    var zoomScale by remember(enabledSymbols) { mutableStateOf(1f) }
    // Keyed on enabledSymbols, so toggling any series recreates this state and resets pan to 0f
    // and zoom to 1f.
    var panOffsetFraction by remember(enabledSymbols) { mutableStateOf(0f) }

    // --- Longest series among the enabled metals ---
    val masterSeries = remember(commodityData, enabledSymbols) {
        // Walking the config list means ties on size go to the earlier metal, e.g. equal-length
        // XAU and XAG series pick XAU.
        TRACKED_METALS_CONFIG
            .filter { it.symbol in enabledSymbols }
            .mapNotNull { config -> commodityData[config.symbol] }
            .maxByOrNull { it.size } ?: emptyList()
    }

    // The border and the card share the 8.dp corner shape so the outline follows the rounded
    // edges.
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
    }
}
