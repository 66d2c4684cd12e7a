/*
 * Lists the six specie assets with a code, title, symbol, price unit and badge color for each.
 */
package com.example.lyra.core.vega.math

/**
 * badgeColorHex is a Long because values such as 0xFFFFD700 exceed Int's range.
 */
enum class SpecieAssetType(
    val code: String,
    val title: String,
    val symbol: String,
    val unit: String,
    val badgeColorHex: Long
) {
    GOLDBACK("GB", "Goldbacks", "💵", "$/note", 0xFFFFD700),
    GOLD("Au", "Gold", "🟡", "$/oz", 0xFFFFC107),
    SILVER("Ag", "Silver", "⚪", "$/oz", 0xFF00E5FF),
    PLATINUM("Pt", "Platinum", "🔘", "$/oz", 0xFFE0E6ED),
    /**
     * Copper and nickel are priced per pound.
     */
    COPPER("Cu", "Copper", "🟤", "$/lb", 0xFFE28743),
    NICKEL("Ni", "Nickel", "⚙️", "$/lb", 0xFF00E676)
}
