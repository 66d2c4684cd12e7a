package com.example.lyra.core.vega.math

object NickelAnalyticsEngine {
    
    const val NICKEL_WEIGHT_GRAMS = 5.0
    const val GRAMS_PER_POUND = 453.59237
    const val CU_PURITY = 0.75
    const val NI_PURITY = 0.25
    
    // Pounds of Copper and Nickel in a single Nickel (multiplied by price)
    // Copper: 5 * 0.75 / 453.59237 = 0.008267334831
    const val CU_LBS_PER_NICKEL = (NICKEL_WEIGHT_GRAMS * CU_PURITY) / GRAMS_PER_POUND
    // Nickel: 5 * 0.25 / 453.59237 = 0.002755778277
    const val NI_LBS_PER_NICKEL = (NICKEL_WEIGHT_GRAMS * NI_PURITY) / GRAMS_PER_POUND

    /**
     * Calculates the base metal melt value of a single standard 5-cent nickel in USD ($).
     */
    fun calculateNickelMeltValue(nickelPricePerLb: Double, copperPricePerLb: Double): Double {
        // Pounds of nickel per coin times the nickel price per pound gives that metal's dollar
        // share.
        val niVal = NI_LBS_PER_NICKEL * nickelPricePerLb
        val cuVal = CU_LBS_PER_NICKEL * copperPricePerLb
        // The sum is unrounded; rounding happens once so the two shares do not each lose
        // precision.
        val rawTotal = niVal + cuVal
        
        // Round to 4 decimal places
        return Math.round(rawTotal * 10000.0) / 10000.0
    }

    /**
     * Calculates the multiple of the nickel melt value over its $0.05 legal face value.
     */
    fun calculateNickelMeltMultiple(meltValue: Double): Double {
        val face = 0.05
        // Rounded to two places; a melt value of 0.0712 gives 1.424, stored as 1.42.
        return Math.round((meltValue / face) * 100.0) / 100.0
    }

    /**
     * Calculates the total melt asset value of a standard nickel box (2,000 coins).
     */
    fun calculateBoxAssetValue(nickelPricePerLb: Double, copperPricePerLb: Double): Double {
        // The box total is built from the already rounded single-coin value, so it can differ
        // slightly from an unrounded product.
        val singleNickel = calculateNickelMeltValue(nickelPricePerLb, copperPricePerLb)
        // 2,000 coins times 0.0712 gives 142.40 dollars, rounded to cents.
        return Math.round((singleNickel * 2000.0) * 100.0) / 100.0
    }

    const val ASYMMETRIC_CALL_OPTION_EXPLANATION = "A standard circulating 5-cent nickel represents a zero-premium, perpetual call option on physical copper and nickel. " +
            "Its downside is legally guaranteed at \$0.05 face value by the United States government. " +
            "If industrial base-metal prices surge, the coin's intrinsic metal content exceeds face value, providing uncapped inflation defense."
}
