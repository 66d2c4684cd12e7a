/*
 * Holds one immutable snapshot of precomputed figures as a data class, which gives value equality
 * and copy(); nothing here computes, bounds or validates them.
 */
package com.example.lyra.core.vega.math

data class LongitudinalMetrics(
    val recordCount: Int,
    val gsrCurrent: Double,
    val gsr30dSma: Double,
    val gsr90dSma: Double,
    val geserCurrent: Double,
    val geser30dSma: Double,
    val geser90dSma: Double,
    val gsr90dPercentile: Double,
    val gsr1yPercentile: Double,
    val gsrAllTimePercentile: Double,
    val gsr52wHigh: Double,
    val gsr52wLow: Double,
    val spreadDeltaCurrent: Double,
    val spreadDelta30dAvg: Double,
    val spreadVelocityTrend: String
)
