/*
 * Holds a flat, immutable set of Double values for ratios, spot and coin rates, premium and spread
 * percentages, and Goldback figures. As a data class, it gets value-based equals, hashCode and
 * copy.
 */
package com.example.lyra.core.vega.math

data class LateralMetrics(
    val comexGsr: Double,
    val upmaGeser: Double,
    val spreadDelta: Double,
    val goldSpot: Double,
    val silverSpot: Double,
    val goldOunceRate: Double,
    val silverDollarRate: Double,
    val goldOuncePremiumPercent: Double,
    val silverDollarPremiumPercent: Double,
    val premiumDisparityPercent: Double,
    val goldbackMemberRate: Double,
    val goldbackAer: Double,
    val goldbackDiscountPercent: Double,
    val goldbackMeltValue: Double,
    val goldbackMeltPremiumPercent: Double,
    val goldBuybackSpreadPercent: Double,
    val silverBuybackSpreadPercent: Double,
    val goldbackBuybackSpreadPercent: Double
)
