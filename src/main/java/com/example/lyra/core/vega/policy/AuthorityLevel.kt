/*
 * Holds integer authority ranks for sources. The registry compares them only for equality, and the
 * declaration order differs from numeric order.
 */
package com.example.lyra.core.vega.policy

/**
 * Authority levels used to rank sources.
 */
object AuthorityLevel {
    const val OFFICIAL_ALPINE_RATES_FEES = 3
    const val AUTHENTICATED_MEMBER_QUOTE = 1
    const val OFFICIAL_ALPINE_ACCOUNT_DOC = 2
    const val OFFICIAL_UPMA_DOC = 4
    const val REGULATORY_OR_BENCHMARK = 5
    const val HIGH_QUALITY_MARKET_DATA = 6
    const val RELIABLE_SECONDARY = 7
    const val HISTORICAL_DOCUMENTATION = 8
}
