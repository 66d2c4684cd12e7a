/*
 * Holds lease terms and maps a USD balance to one of four APR tiers.
 */
package com.example.lyra.core.vega.policy

data class LeasePolicy(
    val tier1AprPct: Double = 2.0,
    val tier2AprPct: Double = 3.0,
    val tier3AprPct: Double = 4.0,
    val tier4AprPct: Double = 5.0,
    val cancellationNoticeDays: Int = 60,
    val earlyReleaseFeePct: Double = 3.0,
    val waivesVaultingFees: Boolean = true
) {
    /**
     * Thresholds are checked from the highest down, so 300,000 yields tier3AprPct and exactly
     * 100,000 yields tier2AprPct; zero or negative returns 0.
     */
    fun getAprForBalanceUsd(usdValue: Double): Double = when {
        usdValue >= 500_000.0 -> tier4AprPct
        usdValue >= 250_000.0 -> tier3AprPct
        usdValue >= 100_000.0 -> tier2AprPct
        usdValue > 0.0 -> tier1AprPct
        else -> 0.0
    }
}
