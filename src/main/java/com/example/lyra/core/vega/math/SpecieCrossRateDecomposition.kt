package com.example.lyra.core.vega.math

/**
 * Splits the executable GeSeR into spot COMEX movement and executable
 * dealer-route movement.
 *
 * [executableGeSeR] is the ratio built from the executable dealer silver and
 * gold prices. [spotGsr] is the spot COMEX gold/silver ratio.
 */
data class SpecieCrossRateDecomposition(
    val spotGoldPriceUsd: Double,
    val spotSilverPriceUsd: Double,
    val spotGsr: Double,
    val executableGoldPriceUsd: Double,
    val executableSilverPriceUsd: Double,
    val executableGeSeR: Double,

    /**
     * Distance between executable pricing and spot pricing.
     */
    val grossSpreadDelta: Double,

    /**
     * Percentage premiums of the coin purchase price over spot.
     */
    val goldCoinPremiumPercent: Double,
    val silverCoinPremiumPercent: Double,

    /**
     * Difference in premium between the gold leg and silver leg.
     */
    val premiumDisparityPercent: Double,

    /**
     * Portion of the gross spread explained by the premium disparity.
     */
    val premiumExplainedSpread: Double,

    /**
     * Spread remaining after subtracting the premium disparity
     * from the gross executable spread.
     */
    val residualUnexplainedSpread: Double,

    /**
     * Whether a true bid/ask arbitrage is considered possible.
     */
    val isTrueArbitrageFeasible: Boolean,

    val summaryExplanation: String
) {
    // Alternative names for the executable/spot fields above.
    val goldProductPremiumPercent: Double get() = goldCoinPremiumPercent
    /**
     * Each alias returns the stored field unchanged, so renaming or recomputing the underlying
     * field changes every alias with it.
     */
    val silverProductPremiumPercent: Double get() = silverCoinPremiumPercent
    val physicalPremiumDisparityPercent: Double get() = premiumDisparityPercent
    val comexGsr: Double get() = spotGsr
    val upmaGeser: Double get() = executableGeSeR
    val spreadDelta: Double get() = grossSpreadDelta
    /**
     * Both "current" names return the executable ratio itself, not a converted dollar or coin
     * count, so they always equal upmaGeser.
     */
    val currentSilverDollarsPerGoldOunce: Double get() = executableGeSeR
    /**
     * Both "implied" names return spotGsr unchanged, so they always equal comexGsr.
     */
    val impliedSilverDollarsAtComexGsr: Double get() = spotGsr
    val currentSilverEaglesPerGoldEagle: Double get() = executableGeSeR
    val impliedSilverEaglesAtComexGsr: Double get() = spotGsr

    // Placeholders that always report zero; no arbitrage amount is computed.
    val arbitrageOuncesPerGoldEagle: Double get() = 0.0
    /**
     * These stay 0.0 regardless of isTrueArbitrageFeasible, so callers cannot read a nonzero value
     * as a computed arbitrage amount.
     */
    val dollarAdvantagePerGoldEagle: Double get() = 0.0
    val arbitrageOuncesPerGoldOunce: Double get() = 0.0
    val dollarAdvantagePerGoldOunce: Double get() = 0.0
}
