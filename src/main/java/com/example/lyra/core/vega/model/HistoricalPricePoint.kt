/*
 * Holds one closing price with its timestamp and ISO date text.
 */
package com.example.lyra.core.vega.model

data class HistoricalPricePoint(
    val timestamp: Long,
    val dateIso: String,
    val closePrice: Double
)
