package com.example.lyra.vega.ui

/**
 * Top-level navigation tabs, each with a title and an emoji icon.
 */
enum class VegaNavTab(val title: String, val icon: String) {
    /**
     * Tabs appear in declaration order, so reordering these entries reorders the navigation bar.
     */
    RADAR("RADAR", "⭐"),
    ASSETS("ASSETS", "🪙"),
    CHARTS("CHARTS", "📈"),
    LATERAL("LATERAL", "🔬"),
    ADVISORY("ADVISORY", "🧠"),
    ARCHIVE("ARCHIVE", "📜")
}
