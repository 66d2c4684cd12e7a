package com.example.lyra.core.vega.math

/**
 * Declared from strongest to weakest entry signal.
 */
enum class TradeConviction(val label: String) {
    /**
     * Keep this declaration order, since it is the strongest-to-weakest ranking the class comment
     * states.
     */
    STRONG_ENTRY("Strong Entry"),
    FAVORABLE("Favorable"),
    CONDITIONAL_ENTRY("Conditional Entry"),
    DEFENSIVE("Defensive"),
    WATCH("Watch")
}
