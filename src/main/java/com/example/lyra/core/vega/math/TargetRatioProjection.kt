package com.example.lyra.core.vega.math

/**
 * Silver spot and Silver Dollar rate implied by moving the spot GSR from baseGsr to targetGsr at
 * today's gold spot, with the percent change of each.
 */
data class TargetRatioProjection(
    val goldSpotPrice: Double,
    val silverSpotPrice: Double,
    val silverDollarRate: Double,
    val baseGsr: Double,
    val targetGsr: Double,
    val projectedSilverSpotPrice: Double,
    val projectedSilverDollarRate: Double,
    val silverEquityGainPercent: Double,
    val silverDollarEquityGainPercent: Double,
    val isSilverAccumulating: Boolean
)
