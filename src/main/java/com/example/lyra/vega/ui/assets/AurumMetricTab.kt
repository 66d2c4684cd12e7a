/*
 * Three metric choices, each carrying the fixed label shown for it.
 */
package com.example.lyra.vega.ui.assets

enum class AurumMetricTab(val label: String) {
    PRICE_PER_GRAM("PRICE PER GRAM ($/g)"),
    PREMIUM_OVER_MELT("PREMIUM OVER MELT %"),
    GOLDBACK_CONVERSION("GOLDBACK CONV (GB)")
}
