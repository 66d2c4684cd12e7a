package com.example.lyra.core.vega.math

/**
 * One round trip of a specie rotation. recoveredAssetAmount is the position held in between (the
 * other metal), netAssetAmount what the trip ends with in the starting metal. Without a holding
 * period the holding-adjusted break-even is the nominal one.
 */
data class RotationSimulationResult(
    val direction: RotationDirection,
    val initialAssetAmount: Double,
    val entryExecutableRatio: Double,
    val entryFeeFraction: Double,
    val recoveredAssetAmount: Double,
    val candidateExitRatio: Double,
    val exitFeeFraction: Double,
    val netAssetAmount: Double,
    val netAssetChange: Double,
    val netPercentReturn: Double,
    val breakEvenExitRatio: Double,
    val metalExposureChange: String,
    val backwardationGainCaptured: Boolean,
    val usdPriceAtEntry: Double,
    val usdPriceAtExit: Double,
    val usdPnl: Double,
    val holdingMonths: Int = 0,
    val holdingCostFrictionOz: Double = 0.0,
    val holdingAdjustedBreakEvenRatio: Double = breakEvenExitRatio
)
