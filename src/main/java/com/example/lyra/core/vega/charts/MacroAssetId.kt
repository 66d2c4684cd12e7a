/*
 * Fixed catalogue of chartable assets, each carrying a short code, display title, price unit, an
 * opaque ARGB series color and whether it starts enabled.
 */
package com.example.lyra.core.vega.charts

import androidx.compose.ui.graphics.Color

enum class MacroAssetId(
    val code: String,
    val title: String,
    val unit: String,
    val color: Color,
    val isDefaultActive: Boolean = true
) {
    /**
     * Only GOLD, SILVER, GOLDBACK and WAR_NICKEL pass true for isDefaultActive; every other entry
     * passes false explicitly, so the constructor default of true is never relied on.
     */
    GOLD("Au", "Gold Spot", "$/oz", Color(0xFFFFD700), true),
    SILVER("Ag", "Silver Spot", "$/oz", Color(0xFF00E5FF), true),
    PLATINUM("Pt", "Platinum Spot", "$/oz", Color(0xFFCFD8DC), false),
    COPPER("Cu", "Copper Spot", "$/lb", Color(0xFFE28743), false),
    NICKEL("Ni", "Nickel Spot", "$/lb", Color(0xFF00E676), false),
    GOLDBACK("GB", "Goldbacks", "$/note", Color(0xFFFF9100), true),
    WAR_NICKEL("35% Ag", "War Nickels", "$/coin", Color(0xFF80D8FF), true),
    COPPER_CENT("95% Cu", "Copper Cents", "$/coin", Color(0xFFFF6E40), false),
    CIRCULATING_NICKEL("5¢ Ni", "Circulating 5¢", "$/coin", Color(0xFFB388FF), false),
    GOLD_BUFFALO("Go", "Gold Buffalo/Eagle", "$/oz", Color(0xFFFFAB00), false),
    SILVER_EAGLE("Sd", "Silver Eagle", "$/oz", Color(0xFF40C4FF), false)
}
