/*
 * Holds reward-point limits and per-asset buyback spreads, and turns a gross USD value into a
 * liquidation quote. Reward points cover part of the value with no spread, and the uncovered
 * remainder pays the asset's standard spread. Each call depends only on its arguments and these
 * immutable properties.
 */
package com.example.lyra.core.vega.policy

/**
 * Models deposit rewards and buyback spreads used to quote liquidations.
 */
data class DepositRewardsPolicy(
    val rewardPointsAvailable: Double = 0.0,
    val weeklyRewardLimitPoints: Double = 2500.0,
    val standardGoldBuybackSpreadPct: Double = 5.0,
    val standardSilverBuybackSpreadPct: Double = 20.6,
    val standardGoldbackSpreadPct: Double = 10.0,
    val isApplicable: Boolean = true
) {
    /**
     * Calculate the effective liquidation quote when part of the value is covered by reward points.
     */
    fun calculateEffectiveLiquidation(
        assetType: String,
        grossUsdValue: Double,
        pointsToApply: Double = minOf(rewardPointsAvailable, weeklyRewardLimitPoints)
    ): EffectiveLiquidationQuote {
        // Uppercasing makes the asset code match case-insensitively. Any unrecognised code falls
        // back to a fixed 10% spread.
        val type = assetType.uppercase()
        val standardSpreadPct = when (type) {
            "SILVER", "SD", "SILVER_DOLLAR" -> standardSilverBuybackSpreadPct
            "GOLDBACK", "GB" -> standardGoldbackSpreadPct
            "GD", "GOLD", "GOLD_OUNCE", "GOLD_DOLLAR" -> standardGoldBuybackSpreadPct
            else -> 10.0
        }

        // The weekly limit is applied again, so a caller-supplied pointsToApply cannot exceed it.
        // Points are treated one-to-one as USD.
        val availableRewards = minOf(pointsToApply, weeklyRewardLimitPoints)
        
        // Match reward coverage against transaction value
        val coveredValue = minOf(grossUsdValue, availableRewards)
        // Example: GOLD with a gross of 1000 and 300 points gives covered 300 and cash 700. Spread
        // cost is 35, saved 15, net 965 and effective spread 3.5%.
        val cashRequired = maxOf(0.0, grossUsdValue - coveredValue)
        
        // Calculate spread costs
        val standardSpreadCost = cashRequired * (standardSpreadPct / 100.0)
        val savedSpreadCost = coveredValue * (standardSpreadPct / 100.0)
        
        // Only the spread on the uncovered part is deducted; the covered portion passes through in
        // full.
        val netCashReceived = grossUsdValue - standardSpreadCost
        // Guards the division, so a zero or negative gross reports a 0% spread.
        val spreadPct = if (grossUsdValue > 0) (standardSpreadCost / grossUsdValue) * 100.0 else 0.0
        
        // Amounts are rounded to cents, but coveredAmountUsd is left unrounded. The full-coverage
        // flag uses the unrounded cash value.
        return EffectiveLiquidationQuote(
            assetType = assetType,
            grossUsdValue = Math.round(grossUsdValue * 100.0) / 100.0,
            coveredAmountUsd = coveredValue,
            appliedPoints = Math.round(coveredValue * 100.0) / 100.0,
            uncoveredAmountUsd = Math.round(cashRequired * 100.0) / 100.0,
            zeroSpreadSavedUsd = Math.round(savedSpreadCost * 100.0) / 100.0,
            standardSpreadLostUsd = Math.round(standardSpreadCost * 100.0) / 100.0,
            netCashReceivedUsd = Math.round(netCashReceived * 100.0) / 100.0,
            effectiveSpreadPct = Math.round(spreadPct * 100.0) / 100.0,
            isFullyCoveredAtZeroSpread = cashRequired <= 0.0
        )
    }
}
