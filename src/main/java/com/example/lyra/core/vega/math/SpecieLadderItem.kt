/*
 * One ladder row: a denomination, its quantity, total fine ounces and USD value.
 */
package com.example.lyra.core.vega.math

data class SpecieLadderItem(
    val denomination: String,
    val quantity: Double,
    val totalFineOunces: Double,
    val totalValueUsd: Double
)
