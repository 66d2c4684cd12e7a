package com.example.lyra.core.vega.model

/**
 * mapX and mapY have no defaults, so every jurisdiction must be given a map position. Code, name
 * and status are also required. Text fields left out default to empty, and taxExemptionStatus has
 * a non-empty default instead.
 */
data class StateSpecieJurisdiction(
    val stateCode: String,
    val stateName: String,
    val status: SpecieJurisdictionStatus,
    val seriesYear: String = "",
    val virtues: List<String> = emptyList(),
    val statutoryAct: String = "",
    val taxExemptionStatus: String = "Sales-tax exempt on precious metals",
    val circulationOverview: String = "",
    val mapX: Float, // Relative horizontal map position (0.0 to 1.0)
    val mapY: Float  // Relative vertical map position (0.0 to 1.0)
)
