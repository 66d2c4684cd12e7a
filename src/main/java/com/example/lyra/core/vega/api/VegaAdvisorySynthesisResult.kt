package com.example.lyra.core.vega.api

/**
 * The hub's advisory narrative, as answered by /api/soundmoney/advisory.
 */
data class VegaAdvisorySynthesisResult(
    val status: String,
    val timestamp: String,
    val aiGenerated: Boolean,
    val aiNarrative: String,
)
