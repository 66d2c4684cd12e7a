/*
 * Carries one liquidation quote's figures for an asset type: gross value, applied points, covered
 * and uncovered USD, spread savings and losses, and net cash.
 */
package com.example.lyra.core.vega.policy

data class EffectiveLiquidationQuote(
    val assetType: String,
    val grossUsdValue: Double,
    val appliedPoints: Double,
    val coveredAmountUsd: Double,
    val uncoveredAmountUsd: Double,
    val zeroSpreadSavedUsd: Double,
    val standardSpreadLostUsd: Double,
    val netCashReceivedUsd: Double,
    val effectiveSpreadPct: Double,
    val isFullyCoveredAtZeroSpread: Boolean
)
