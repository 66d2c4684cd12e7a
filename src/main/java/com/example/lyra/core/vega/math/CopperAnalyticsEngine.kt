/*
 * Values pre-1982 pennies by their copper and zinc content. Per-penny melt value comes from
 * per-pound metal prices multiplied by fixed pound weights. A multiple of face value, a 2500-coin
 * box total and a copper-to-gold ratio are derived from it. Every method is stateless and rounds
 * its own result.
 */
package com.example.lyra.core.vega.math

object CopperAnalyticsEngine {

    const val PRE_1982_CU_PURITY = 0.95
    const val PRE_1982_ZN_PURITY = 0.05
    const val PRE_1982_PENNY_WEIGHT_GRAMS = 3.11
    const val GRAMS_PER_POUND = 453.59237

    /**
     * Equals 3.11 g × 0.95 / 453.59237, and the zinc constant equals 3.11 × 0.05 / 453.59237. They
     * are stored as literals, so editing the purity or weight constants does not change them.
     */
    const val CU_LBS_PER_PENNY = 0.006513557536252207
    const val ZN_LBS_PER_PENNY = 0.00034281881769748464

    const val STATUTORY_FRAMEWORK_31_CFR_82 =
        "31 CFR Part 82 prohibits melting or exporting US 1-cent and 5-cent coins for commercial profit. " +
        "However, physical possession, sorting, secondary market transfer, and barter exchange are 100% legal under federal law. " +
        "Pre-1982 pennies act as a physical sovereign base-metal store of value with a \$0.01 legal tender downside floor."

    /**
     * Rounded to four decimals, that is hundredths of a cent; zinc defaults to 1.30 per pound.
     */
    fun calculatePennyMeltValue(copperPricePerLb: Double, zincPricePerLb: Double = 1.30): Double {
        val cuVal = copperPricePerLb * CU_LBS_PER_PENNY
        val znVal = zincPricePerLb * ZN_LBS_PER_PENNY
        return Math.round((cuVal + znVal) * 10000.0) / 10000.0
    }

    /**
     * Divides by the 0.01 face value; a melt of 0.0280 gives 2.8.
     */
    fun calculatePennyMeltMultiple(pennyMeltValue: Double): Double {
        return Math.round((pennyMeltValue / 0.01) * 100.0) / 100.0
    }

    /**
     * The single-penny value is rounded to four decimals before it is multiplied by 2500; for
     * example 0.0280 × 2500 = 70.00.
     */
    fun calculateBoxAssetValue(copperPricePerLb: Double, zincPricePerLb: Double = 1.30): Double {
        val singlePenny = calculatePennyMeltValue(copperPricePerLb, zincPricePerLb)
        val boxTotal = 2500.0 * singlePenny
        return Math.round(boxTotal * 100.0) / 100.0
    }

    /**
     * Scaled by 1000 and kept to two decimals; copper 4.50 over gold 2500 gives 1.8. Returns 0.0
     * for non-positive gold.
     */
    fun calculateDoctorCopperRatio(copperPricePerLb: Double, goldSpotPerOz: Double): Double {
        if (goldSpotPerOz <= 0.0) return 0.0
        return Math.round((copperPricePerLb / goldSpotPerOz) * 1000.0 * 100.0) / 100.0
    }
}
