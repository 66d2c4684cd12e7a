/*
 * Groups Goldback denominations into four tiers, each with a display label.
 */
package com.example.lyra.core.vega.model

enum class GoldbackCategory(val label: String) {
    CIRCULATING("Core Circulating"),
    FRACTIONAL("Micro-Fractional"),
    COLLECTIBLE("Limited Collectible"),
    HISTORICAL("Discontinued Historical")
}
