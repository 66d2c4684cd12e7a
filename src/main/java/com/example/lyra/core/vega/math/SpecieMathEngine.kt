package com.example.lyra.core.vega.math

import kotlin.math.roundToInt

/**
 * Pure local numeric helpers for specie desk calculations.
 * All functions are deterministic and carry NO hardcoded market prices.
 */
object SpecieMathEngine {

    /**
     * Calculates gold-to-silver ratio (GeSeR).
     */
    fun calculateRatio(goldPrice: Double, silverPrice: Double): Double {
        // A zero or negative silver price returns 0.0 as a "no ratio" value instead of dividing by
        // zero. The result is rounded to 2 decimals, so 2000 / 25 gives 80.0.
        if (silverPrice <= 0.0) return 0.0
        return (goldPrice / silverPrice * 100.0).roundToInt() / 100.0
    }

    /**
     * Calculates GeSeR spread between market ratio and deal ratio.
     */
    fun calculateSpread(comexGsr: Double, upmaGeser: Double): Double {
        // A positive result means the market ratio is above the deal ratio. Comex 80.0 against
        // deal 67.2 gives 12.8.
        return ((comexGsr - upmaGeser) * 100.0).roundToInt() / 100.0
    }

    /**
     * Calculates gold-to-silver break-even exit ratio.
     * Formula: BE = entryGeSeR * (1 - entryFee) * (1 - exitFee)
     */
    fun calculateGoldToSilverBreakEven(
        entryGeSeR: Double,
        entryFeeFraction: Double = 0.0,
        exitFeeFraction: Double = 0.0
    ): Double {
        // Each fee removes a fraction of the position, so the exit ratio needed to get the
        // starting gold back falls. Entry 80 with 1% fees each way gives 80 * 0.99 * 0.99 = 78.41.
        return Math.round(entryGeSeR * (1.0 - entryFeeFraction) * (1.0 - exitFeeFraction) * 100.0) / 100.0
    }

    /**
     * Calculates holding-adjusted gold-to-silver break-even exit ratio.
     * Formula: BE = entryGeSeR * (1 - entryFee) * (1 - exitFee) * (1 - silverLoss)^months / (1 - goldLoss)^months
     */
    fun calculateHoldingAdjustedGoldToSilverBreakEven(
        entryGeSeR: Double,
        entryFeeFraction: Double = 0.0,
        exitFeeFraction: Double = 0.0,
        holdingMonths: Int = 0,
        monthlySilverVaultFraction: Double = 0.0005,
        monthlyGoldVaultFraction: Double = 0.0002
    ): Double {
        // With no holding period there is no vault loss, so the result equals the plain fee-only
        // break-even.
        if (holdingMonths <= 0) {
            return calculateGoldToSilverBreakEven(entryGeSeR, entryFeeFraction, exitFeeFraction)
        }
        // Silver vault cost compounds monthly. At 0.0005 over 12 months the factor is about
        // 0.9940.
        val silverLossFactor = Math.pow(1.0 - monthlySilverVaultFraction, holdingMonths.toDouble())
        val goldLossFactor = Math.pow(1.0 - monthlyGoldVaultFraction, holdingMonths.toDouble())
        val nominalBE = entryGeSeR * (1.0 - entryFeeFraction) * (1.0 - exitFeeFraction)
        // More silver is lost in storage than gold, so the break-even drops further below the
        // nominal value. With the defaults over 12 months, 78.41 becomes about 78.13.
        return Math.round(silverLossFactor / goldLossFactor * nominalBE * 100.0) / 100.0
    }

    /**
     * Calculates silver-to-gold break-even exit ratio.
     * Formula: BE = entryGeSeR / ((1 - entryFee) * (1 - exitFee))
     */
    fun calculateSilverToGoldBreakEven(
        entryGeSeR: Double,
        entryFeeFraction: Double = 0.0,
        exitFeeFraction: Double = 0.0
    ): Double {
        // Fees push the silver holder's break-even above the entry ratio. Entry 80 with 1% fees
        // each way gives 80 / 0.9801 = 81.62.
        val denominator = (1.0 - entryFeeFraction) * (1.0 - exitFeeFraction)
        // A fee of 100% or more would make the divisor zero or negative. In that case the entry
        // ratio is returned unchanged.
        return if (denominator > 0.0) {
            Math.round((entryGeSeR / denominator) * 100.0) / 100.0
        } else {
            entryGeSeR
        }
    }

    /**
     * Calculates normalized GeSeR from spot ratio and relative coin premiums.
     * Formula: SpotGeSeR * (1 + goldPremium) / (1 + normalizedSilverPremium)
     */
    fun calculateNormalizedGeSeR(
        spotGsr: Double,
        goldPremiumFraction: Double,
        normalizedSilverPremiumFraction: Double
    ): Double {
        val denominator = 1.0 + normalizedSilverPremiumFraction
        // A silver premium of -100% or lower would make the divisor zero or negative, so the spot
        // ratio is returned unchanged.
        if (denominator <= 0.0) return spotGsr
        // Spot 80, gold premium 0.05 and silver premium 0.25 give 1.05 / 1.25 * 80 = 67.2.
        val normalized = (1.0 + goldPremiumFraction) / denominator * spotGsr
        return Math.round(normalized * 100.0) / 100.0
    }

    /**
     * Calculates premium percentage above spot price.
     * Premium % = ((CoinPrice - SpotPrice) / SpotPrice) * 100
     */
    fun calculatePremiumPercent(coinPrice: Double, spotPrice: Double): Double {
        if (spotPrice <= 0.0) return 0.0
        // Scaling by 10000 and then dividing by 100 gives a percent with 2 decimals. A coin at 30
        // over a spot of 25 gives 20.0.
        return ((coinPrice - spotPrice) / spotPrice * 10000.0).roundToInt() / 100.0
    }

    /**
     * Calculates implied silver price from gold spot and a target gold-to-silver ratio.
     */
    fun calculateImpliedSilver(goldPrice: Double, targetGsr: Double): Double {
        // A target ratio of zero or less returns 0.0. Gold at 2000 with a target of 80 gives 25.0.
        if (targetGsr <= 0.0) return 0.0
        return (goldPrice / targetGsr * 100.0).roundToInt() / 100.0
    }

    /** Converts a gold dollar rate to a per-ounce rate (factor 50). */
    fun goldDollarToOunce(dollarRate: Double): Double {
        return dollarRate * 50.0
    }

    /** Converts a per-ounce rate to a gold dollar rate (factor 50). */
    fun ounceToGoldDollar(ounceRate: Double): Double {
        return ounceRate / 50.0
    }
}
