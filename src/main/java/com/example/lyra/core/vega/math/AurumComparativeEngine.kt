/*
 * Compares fractional gold notes against the metal they contain. It keeps a fixed benchmark table
 * of notes with default prices, and stateless helpers turn a note's weight and price into per-gram
 * cost, melt value, premium over melt and an equivalent count of Goldbacks. A caller usually takes
 * a note from the table, computes melt and premium with a spot price, then maps the note to a
 * Goldback count and prices that count at a supplied Goldback rate.
 */
package com.example.lyra.core.vega.math

object AurumComparativeEngine {

    /**
     * Used as the gram weight of one Goldback when converting by weight; for example 0.25 g /
     * 0.0311034768 = 8.04 Goldbacks after rounding.
     */
    const val GOLDBACK_GRAMS = 0.0311034768

    /**
     * Each entry holds brand, name, grams, troy ounces, default price and unit label. The
     * highlight notes are literal text quoting prices, so they do not follow edits to
     * defaultDtgPrice.
     */
    val NATURAL_TREASURES = listOf(
        AurumNoteSpec("Natural Treasures", "Prairie Dog", 0.025, 0.0008, 6.32, "mg"),
        AurumNoteSpec("Natural Treasures", "Bald Eagle", 0.05, 0.00161, 11.27, "mg"),
        AurumNoteSpec("Natural Treasures", "Gray Wolf", 0.1, 0.00322, 21.91, "mg"),
        AurumNoteSpec("Natural Treasures", "Mountain Lion", 0.25, 0.00804, 54.37, "mg", isHighlighted = true, highlightNote = "Same $54 cost as 20Cg Redback, but yields 25% MORE physical gold (0.25g vs 0.20g)"),
        AurumNoteSpec("Natural Treasures", "Brown Bear", 0.5, 0.01608, 102.95, "mg"),
        AurumNoteSpec("Natural Treasures", "American Bison", 1.0, 0.03215, 194.85, "mg")
    )

    val TEXAS_REDBACKS = listOf(
        AurumNoteSpec("Texas Redbacks", "1Cg Redback", 0.01, 0.00032, 3.19, "cg"),
        AurumNoteSpec("Texas Redbacks", "5Cg Redback", 0.05, 0.00161, 13.53, "cg", isHighlighted = true, highlightNote = "Identical 0.05g gold as Bald Eagle ($11.27), but charges $13.53 (+20.0% obscurity penalty)"),
        AurumNoteSpec("Texas Redbacks", "20Cg Redback", 0.2, 0.00643, 54.14, "cg"),
        AurumNoteSpec("Texas Redbacks", "100Cg Redback", 1.0, 0.03215, 270.70, "cg")
    )

    /**
     * Concatenation keeps Natural Treasures first, then Texas Redbacks, each in its own listed
     * order.
     */
    val ALL_BENCHMARK_NOTES = NATURAL_TREASURES + TEXAS_REDBACKS

    /**
     * Rounded to cents; zero or negative grams yields 0.0 instead of dividing. Example: 54.37 /
     * 0.25 = 217.48 per gram.
     */
    fun calculatePricePerGram(dtgPrice: Double, grams: Double): Double {
        if (grams <= 0.0) return 0.0
        return Math.round((dtgPrice / grams) * 100.0) / 100.0
    }

    /**
     * Converts grams to troy ounces through WarNickelAnalyticsEngine's constant rather than the
     * note's stored weightOzT, then multiplies by spot and rounds to cents.
     */
    fun calculateMeltValue(goldSpot: Double, grams: Double): Double {
        val ozT = WarNickelAnalyticsEngine.TROY_OZ_PER_GRAM * grams
        val value = ozT * goldSpot
        return Math.round(value * 100.0) / 100.0
    }

    /**
     * Premium is measured against the rounded melt value and kept to one decimal; if melt is 50.00
     * and price is 54.37, the result is 4.37 / 50 = 8.74, which becomes 8.7.
     */
    fun calculatePremiumPercent(dtgPrice: Double, goldSpot: Double, grams: Double): Double {
        val melt = calculateMeltValue(goldSpot, grams)
        if (melt <= 0.0) return 0.0
        val premium = dtgPrice - melt
        return Math.round((premium / melt) * 100.0 * 10.0) / 10.0
    }

    fun calculateClosestGbConversion(grams: Double): Double {
        val gb = grams / GOLDBACK_GRAMS
        return Math.round(gb * 100.0) / 100.0
    }

    /**
     * Matches on the exact note name, not on weight, so a renamed or new note falls back to the
     * weight-based conversion. The two can differ: 20Cg Redback maps to 5.0 here, while 0.2 /
     * 0.0311034768 gives 6.43.
     */
    fun calculateLikelyGbConversion(note: AurumNoteSpec): Double {
        return when (note.name) {
            "Prairie Dog" -> 0.50
            "Bald Eagle" -> 1.0
            "Gray Wolf" -> 2.0
            "Mountain Lion" -> 5.0
            "Brown Bear" -> 10.0
            "American Bison" -> 20.0
            "1Cg Redback" -> 0.25
            "5Cg Redback" -> 1.25
            "20Cg Redback" -> 5.0
            "100Cg Redback" -> 25.0
            else -> calculateClosestGbConversion(note.weightGrams)
        }
    }

    /**
     * Example: 5.0 Goldbacks at a rate of 4.80 costs 24.00, rounded to cents.
     */
    fun calculateMapCostForGb(likelyGb: Double, goldbackRate: Double): Double {
        val cost = likelyGb * goldbackRate
        return Math.round(cost * 100.0) / 100.0
    }
}
