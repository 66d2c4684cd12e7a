/*
 * Catalogs bullion coins and Goldback notes as constants, each with a display title, a SpecieMetal
 * tag, fine metal weight in troy ounces, a face value in dollars and a legal-tender citation
 * string; the enum holds data only and has no methods.
 */
package com.example.lyra.core.vega.model

enum class CoinSpecie(
    val title: String,
    val metal: SpecieMetal,
    val fineWeightTroyOz: Double,
    val faceValueUsd: Double,
    val legalTenderAct: String
) {
    // U.S. Mint American Gold Eagles
    GOLD_EAGLE_1OZ("American Gold Eagle (1 oz)", SpecieMetal.GOLD, 1.0, 50.0, "31 U.S.C. § 5112(a)"),
    GOLD_EAGLE_HALF_OZ("American Gold Eagle (1/2 oz)", SpecieMetal.GOLD, 0.5, 25.0, "31 U.S.C. § 5112(a)"),
    GOLD_EAGLE_QUARTER_OZ("American Gold Eagle (1/4 oz)", SpecieMetal.GOLD, 0.25, 10.0, "31 U.S.C. § 5112(a)"),
    GOLD_EAGLE_TENTH_OZ("American Gold Eagle (1/10 oz)", SpecieMetal.GOLD, 0.1, 5.0, "31 U.S.C. § 5112(a)"),

    // U.S. Mint American Silver Eagle
    SILVER_EAGLE_1OZ("American Silver Eagle (1 oz)", SpecieMetal.SILVER, 1.0, 1.0, "31 U.S.C. § 5112(e)"),

    // Goldbacks
    GOLDBACK_1("Goldback (1 GB)", SpecieMetal.GOLD, 0.001, 0.0, "Voluntary Specie Legal Tender"),
    /**
     * These Goldback entries carry a face value of 0.0 and 0.001 troy oz of gold per unit, so
     * GOLDBACK_25 holds 0.025 oz.
     */
    GOLDBACK_5("Goldback (5 GB)", SpecieMetal.GOLD, 0.005, 0.0, "Voluntary Specie Legal Tender"),
    GOLDBACK_10("Goldback (10 GB)", SpecieMetal.GOLD, 0.01, 0.0, "Voluntary Specie Legal Tender"),
    GOLDBACK_25("Goldback (25 GB)", SpecieMetal.GOLD, 0.025, 0.0, "Voluntary Specie Legal Tender"),
    GOLDBACK_50("Goldback (50 GB)", SpecieMetal.GOLD, 0.05, 0.0, "Voluntary Specie Legal Tender")
}
