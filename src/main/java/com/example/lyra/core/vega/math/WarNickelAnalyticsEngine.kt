package com.example.lyra.core.vega.math

/**
 * Stateless pure functions; results are rounded Doubles and every price argument is taken in USD.
 */
object WarNickelAnalyticsEngine {

    // 1942-1945 Silver Nickel metal weights
    const val COIN_WEIGHT_GRAMS = 5.0
    /**
     * Grams to troy ounces, so 5.0 g of coin weight is about 0.1608 oz.
     */
    const val TROY_OZ_PER_GRAM = 0.03215074656862798
    const val LBS_PER_GRAM = 0.002204622621848776

    // 1942-1945 alloy composition components:
    // 35% silver (1.75g), 56% copper (2.80g), 9% manganese (0.45g)
    const val AG_PURITY = 0.35
    const val CU_PURITY = 0.56
    const val MN_PURITY = 0.09

    // COIN_WEIGHT_GRAMS * AG_PURITY * TROY_OZ_PER_GRAM
    const val AG_TROY_OZ_PER_COIN = 0.05626380649509896
    // COIN_WEIGHT_GRAMS * CU_PURITY * LBS_PER_GRAM
    const val CU_LBS_PER_COIN = 0.006172943341176573

    // Historical context string
    const val HISTORICAL_CONTEXT =
        "During WWII (1942–1945), industrial nickel was strictly rationed for military armor plate. " +
        "Congress authorized the US Mint to strike nickels with 35% silver, 56% copper, and 9% manganese, " +
        "creating America's only circulating silver 5-cent piece. Marked by a prominent mint mark over Monticello."

    /**
     * Calculate the melt value of one 1942–1945 silver nickel.
     */
    fun calculateWarNickelMeltValue(
        silverSpotPerOz: Double,
        copperSpotPerLb: Double = 4.85
    ): Double {
        // 1.75 g of silver is 0.05626 oz, so at $30/oz this is about $1.688.
        val agVal = AG_TROY_OZ_PER_COIN * silverSpotPerOz
        // At the default $4.85/lb, 2.80 g of copper adds about $0.030; manganese is not valued.
        val cuVal = CU_LBS_PER_COIN * copperSpotPerLb
        // Rounded to a tenth of a cent, so the multiple and roll value start from this figure.
        return round(agVal + cuVal, 3)
    }

    /**
     * Calculate melt value multiple relative to face value ($0.05).
     */
    fun calculateWarNickelMeltMultiple(meltValue: Double): Double {
        // Face value is five cents, so $1.718 gives a multiple of 34.36.
        return round(meltValue / 0.05, 2)
    }

    /**
     * Calculate value of a standard $2 roll of 40 silver nickels.
     */
    fun calculateWarNickelRollValue(
        silverSpotPerOz: Double,
        copperSpotPerLb: Double = 4.85
    ): Double {
        val single = calculateWarNickelMeltValue(silverSpotPerOz, copperSpotPerLb)
        // A roll is 40 coins, so the rounded single value is scaled, e.g. 1.718 becomes 68.72.
        return round(single * 40, 2)
    }

    /**
     * Half-up rounding; a negative decimals count leaves the multiplier at 1.0 and rounds to whole
     * units.
     */
    private fun round(value: Double, decimals: Int): Double {
        var multiplier = 1.0
        repeat(decimals) { multiplier *= 10.0 }
        // Math.round returns a Long, which caps the scaled value and sends NaN to 0.
        return Math.round(value * multiplier).toDouble() / multiplier
    }
}
