/*
 * Prices Goldbacks against gold spot, the member rate and everyday goods. Melt and premium use
 * spot, discount and spend boost compare the member and AER rates, and coin equivalents divide
 * coin prices by the member rate. Barter figures divide the AER rate by fixed or default goods
 * prices and return them together in BarterEquivalents. Every method is stateless, and most guard
 * their divisor by returning 0.0.
 */
package com.example.lyra.core.vega.math

import com.example.lyra.core.vega.model.GoldbackDenomination

object GoldbackAnalyticsEngine {

    fun calculateMeltValue(goldSpot: Double, denomination: GoldbackDenomination): Double {
        val meltValue = denomination.fineWeightTroyOz * goldSpot
        return Math.round(meltValue * 100.0) / 100.0
    }

    /**
     * Takes one Goldback's melt as spot / 1000; at spot 2500 melt is 2.50, so a rate of 4.00 gives
     * a 60.0% premium.
     */
    fun calculateCraftsmanshipPremiumPercent(goldSpot: Double, aerRatePerGb: Double): Double {
        val melt1Gb = goldSpot / 1000.0
        if (melt1Gb <= 0.0) return 0.0
        val premium = aerRatePerGb - melt1Gb
        return Math.round((premium / melt1Gb) * 100.0 * 10.0) / 10.0
    }

    /**
     * Discount is taken relative to the AER rate. With AER 4.00 and member 3.60 the result is
     * 10.0.
     */
    fun calculateMemberDiscountPercent(memberRate: Double, aerRate: Double): Double {
        if (aerRate <= 0.0) return 0.0
        val disc = aerRate - memberRate
        return Math.round((disc / aerRate) * 100.0 * 100.0) / 100.0
    }

    /**
     * Boost is taken relative to the member rate, so the same inputs give 4.00 / 3.60 - 1 = 11.11,
     * more than the 10.0 discount.
     */
    fun calculateSpendArbitrageBoost(memberRate: Double, aerRate: Double): Double {
        if (memberRate <= 0.0) return 0.0
        val boost = aerRate / memberRate - 1.0
        return Math.round(boost * 100.0 * 100.0) / 100.0
    }

    /**
     * Kept to one decimal, while the Silver Eagle count below keeps two.
     */
    fun calculateGoldbacksPerGoldEagle(goldOunceRate: Double, memberRate: Double): Double {
        if (memberRate <= 0.0) return 0.0
        return Math.round((goldOunceRate / memberRate) * 10.0) / 10.0
    }

    fun calculateGoldbacksPerSilverEagle(silverDollarRate: Double, memberRate: Double): Double {
        if (memberRate <= 0.0) return 0.0
        return Math.round((silverDollarRate / memberRate) * 100.0) / 100.0
    }

    fun calculateBarterEquivalents(
        aerRate: Double,
        fuelPricePerGal: Double = 4.50
    ): BarterEquivalents {
        val gasPerGb = if (fuelPricePerGal > 0.0) aerRate / fuelPricePerGal else 0.0
        // Bread is priced at a fixed 5.50 per loaf, with no parameter to change it.
        val breadPerGb = if (5.50 > 0.0) aerRate / 5.50 else 0.0
        
        // Fixed Silver Eagle price used to value 50 Goldbacks
        val silverEaglePrice = 81.11
        // With aerRate 4.00 this gives 200 / 81.11 = 2.47 after rounding.
        val silverEaglesPer50Gb = if (silverEaglePrice > 0.0) (50.0 * aerRate) / silverEaglePrice else 0.0

        // The 10- and 50-Goldback figures scale the unrounded per-Goldback value, so they need not
        // equal multiples of the rounded one: 4.00 / 4.50 gives 0.89 per Goldback but 8.89, not
        // 8.90, per ten.
        return BarterEquivalents(
            gallonsGasolinePerGb = Math.round(gasPerGb * 100.0) / 100.0,
            gallonsGasolinePer10Gb = Math.round((gasPerGb * 10.0) * 100.0) / 100.0,
            gallonsGasolinePer50Gb = Math.round((gasPerGb * 50.0) * 100.0) / 100.0,
            loavesBreadPerGb = Math.round(breadPerGb * 100.0) / 100.0,
            silverEaglesPer50Gb = Math.round(silverEaglesPer50Gb * 100.0) / 100.0
        )
    }

    data class BarterEquivalents(
        val gallonsGasolinePerGb: Double,
        val gallonsGasolinePer10Gb: Double,
        val gallonsGasolinePer50Gb: Double,
        val loavesBreadPerGb: Double,
        val silverEaglesPer50Gb: Double
    )
}
