package com.example.lyra.core.vega.math

/**
 * The written trade case behind an advisory posture: what to do, why, when to exit and what
 * invalidates it. rotationDirection is null for postures that hold rather than rotate.
 */
data class TradeThesis(
    val strategy: String,
    val classification: TradeClassification,
    val rotationDirection: RotationDirection?,
    val rationale: String,
    val macroManagementLogic: String,
    val exitCondition: String,
    val profitLossProjection: String,
    val invalidationTrigger: String,
    val vaultingFrictionNotes: String,
    val confidenceScore: Double,
    val dataFreshness: String,
    val blockingRuleChecks: Boolean,
    val invalidationRiskNote: String,
    val modelQuality: String,
    val advisoryConfidence: String
)
