/*
 * Holds monthly vaulting fee rates per asset kind and maps an asset code, balance and lease status
 * to one monthly rate, which the annual method multiplies by twelve.
 */
package com.example.lyra.core.vega.policy

data class VaultingFeePolicy(
    val goldDollarTier1MonthlyPct: Double = 0.05, // 0.60% APR
    val goldDollarTier2MonthlyPct: Double = 0.02, // 0.24% APR
    val goldBullionMonthlyPct: Double = 0.02,     // 0.24% APR
    val silverDollarMonthlyPct: Double = 0.05,     // 0.60% APR
    val silverBullionMonthlyPct: Double = 0.05,    // 0.60% APR
    val goldbackMonthlyPct: Double = 0.00,         // 0% APR
    val isLeaseWaived: Boolean = true
) {
    /**
     * Calculates the applicable monthly vaulting fee rate for a given category.
     */
    fun getMonthlyRatePct(assetType: String, balance: Double = 100.0, isLeased: Boolean = false): Double {
        // The lease waiver is checked before the asset code, so a leased holding gets 0.0 for
        // every code, unknown ones included.
        if (isLeased && isLeaseWaived) {
            return 0.0
        }
        
        // Matching ignores case, and any unlisted code gets a fixed 0.05 rather than a policy
        // field.
        return when (assetType.uppercase()) {
            "GD", "GOLD_DOLLAR" -> {
                // The tier test is strict: a balance of exactly 500.0 stays on tier 1 (0.05),
                // while 600.0 moves to tier 2 (0.02).
                if (balance > 500.0) goldDollarTier2MonthlyPct else goldDollarTier1MonthlyPct
            }
            "GO", "GOLD_OUNCE", "GOLD_BULLION" -> goldBullionMonthlyPct
            "SD", "SILVER_DOLLAR", "SILVER" -> silverDollarMonthlyPct
            "SILVER_BULLION" -> silverBullionMonthlyPct
            "GB", "GOLDBACK" -> goldbackMonthlyPct
            else -> 0.05
        }
    }

    /**
     * Computes the annualized rate based on monthly deduction.
     */
    fun getAnnualRatePct(assetType: String, balance: Double = 100.0, isLeased: Boolean = false): Double {
        val monthly = getMonthlyRatePct(assetType, balance, isLeased)
        // Rounds to two decimals: 0.05 × 12 × 100 comes out slightly above 60 in floating point,
        // rounds to 60 and returns 0.6.
        return Math.round(monthly * 12.0 * 100.0) / 100.0
    }
}
