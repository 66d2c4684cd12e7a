package com.example.lyra.core.vega.math

object PlatinumAnalyticsEngine {

    /**
     * Calculates the Platinum / Gold Ratio (PT/AU).
     */
    fun calculatePtAuRatio(platinumSpot: Double, goldSpot: Double): Double {
        // A gold price of zero or below returns 0.0 instead of dividing, so callers cannot tell it
        // from a true zero ratio.
        return if (goldSpot > 0) Math.round((platinumSpot / goldSpot) * 1000.0) / 1000.0 else 0.0
    }

    /**
     * Calculates the Platinum / Silver Ratio (PT/AG).
     */
    fun calculatePtAgRatio(platinumSpot: Double, silverSpot: Double): Double {
        // Two decimals here against three for PT/AU, since this ratio is much larger; a
        // non-positive silver price returns 0.0.
        return if (silverSpot > 0) Math.round((platinumSpot / silverSpot) * 100.0) / 100.0 else 0.0
    }

    /**
     * Projects the physical Gold ounces required if Platinum reverts
     * to a target PT/AU ratio (e.g. 1.0 or 1.2).
     */
    fun calculateReversionGoldOz(
        platinumOunces: Double,
        ptAuRatio: Double,
        targetPtAuRatio: Double = 1.0
    ): Double {
        // At a ratio of 0.431, 1 Platinum = 0.431 Gold Ounces.
        // To convert to 1.0 ratio (1 Pt = 1 Au), the multiplier is just 1.0.
        // The result is platinum ounces times the target ratio; ptAuRatio is not used, so the
        // current ratio never changes the answer.
        return Math.round((platinumOunces * targetPtAuRatio) * 100.0) / 100.0
    }

    /**
     * Historical dislocation synthesis text.
     */
    const val HISTORICAL_DISLOCATION_SYNTHESIS = "Historically from 1970 to 2014, Platinum traded at an average 1.25x to 1.80x premium over Gold due to its 30x rarity in earth crustal abundance " +
            "and severe South African mining depth requirements. Trading below 0.45x Gold represents a structural multi-decade valuation anomaly " +
            "driven by catalytic thrifting and sentiment rather than fundamental geologic scarcity."
}
