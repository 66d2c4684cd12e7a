/*
 * Kind of trade that a TradeThesis is classified as.
 */
package com.example.lyra.core.vega.math

enum class TradeClassification {
    RELATIVE_VALUE_SPECULATIVE,
    MEAN_REVERSION,
    ACCUMULATION,
    DEFENSIVE_PRESERVATION
}
