/*
 * Lists the chart's metric modes, each with a display label and a one-line description.
 */
package com.example.lyra.core.vega.charts

enum class SpecieMetricMode(val label: String, val shortDesc: String) {
    RELATIVE_PERCENT("RELATIVE % CHANGE", "Normalized to baseline start (100.0%)"),
    PREMIUM_OVER_MELT("PREMIUM OVER MELT %", "Craftsmanship / sovereign premium above bullion"),
    NOMINAL_DOLLARS("NOMINAL VALUE ($)", "Direct market dollar prices")
}
