/*
 * Describes internal exchange terms; the defaults give a zero fee marked as verified, one-day
 * latency and a 100,000 USD daily cap.
 */
package com.example.lyra.core.vega.policy

data class InternalExchangePolicy(
    val feeFraction: Double = 0.0,
    val isFeeKnownAndVerified: Boolean = true,
    val executionLatencyDays: Int = 1,
    val maxDailyExchangeUsd: Double = 100000.0,
    val notes: String = "Internal specie exchanges execute at the daily GeSeR fix with 0% transaction fee under standard member rules."
)
