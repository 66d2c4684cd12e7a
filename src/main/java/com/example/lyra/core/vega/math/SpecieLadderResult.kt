/*
 * Ladder result holding per-product amounts, raw gold and silver ounces, and the item rows.
 */
package com.example.lyra.core.vega.math

/**
 * goldDollars defaults to goldEagle1Oz times 50, so 2.0 gives 100.0.
 */
data class SpecieLadderResult(
    val baseAmountUsd: Double,
    val goldEagle1Oz: Double,
    val silverEagle1Oz: Double,
    val goldbackAER: Double,
    val goldbackMember: Double = 0.0,
    val goldDollars: Double = goldEagle1Oz * 50.0,
    val goldOuncesRaw: Double,
    val silverOuncesRaw: Double,
    val items: List<SpecieLadderItem>
)
