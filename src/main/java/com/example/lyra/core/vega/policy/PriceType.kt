/*
 * Lists the price source kinds, each with a display label and whether a price of that kind can be
 * executed for a member; only the authenticated member quote and the official Alpine rate are
 * executable.
 */
package com.example.lyra.core.vega.policy

/**
 * Strict structural pricing source types required by Vega policies.
 */
enum class PriceType(val label: String, val isExecutableForMember: Boolean) {
    AUTHENTICATED_MEMBER_QUOTE("Authenticated Executable Member Quote", true),
    OFFICIAL_ALPINE_RATE("Official Alpine / UPMA Daily Fix Rate", true),
    PUBLIC_RETAIL_PRICE("Public Retail Dealer / Web Catalog Price", false),
    SPOT_BENCHMARK("Wide Market COMEX / LBMA Spot Benchmark", false),
    US_MINT_AP_SCHEDULE("US Mint Authorized Purchaser Schedule", false),
    DERIVED_ANALYTICAL_RATE("Engine-Derived Analytical Projection", false),
    UNKNOWN_UNVERIFIED("Unknown / Unverified Price Type", false)
}
