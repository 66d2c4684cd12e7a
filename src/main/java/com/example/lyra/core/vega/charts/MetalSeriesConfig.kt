/*
 * Plain holder of a series' symbol, display name and plot color.
 */
package com.example.lyra.core.vega.charts

import androidx.compose.ui.graphics.Color

data class MetalSeriesConfig(
    val symbol: String,
    val name: String,
    val color: Color,
)
