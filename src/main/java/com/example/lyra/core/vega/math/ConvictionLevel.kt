/*
 * Declares four conviction levels in order, from VERY_HIGH down to DEFENSIVE.
 */
package com.example.lyra.core.vega.math

enum class ConvictionLevel {
    VERY_HIGH,
    HIGH,
    MODERATE,
    DEFENSIVE
}
