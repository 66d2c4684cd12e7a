/*
 * Holds one finished advisory as an immutable value. Posture, conviction, summary, metrics,
 * playbooks and narrative are required, while thesis, cross-rate breakdown, policy and source data
 * may be left out.
 */
package com.example.lyra.core.vega.math

import com.example.lyra.core.vega.policy.AuthoritativeSourceRegistry
import com.example.lyra.core.vega.policy.EffectiveLiquidationQuote
import com.example.lyra.core.vega.policy.PolicyVersion

/**
 * Callers can omit the trailing parameters. Nullable ones start null, quotes start empty, and
 * confidence and conviction start at HIGH and FAVORABLE.
 */
data class SpecieAdvisoryReport(
    val timestampFormatted: String,
    val primaryPosture: AdvisoryPosture,
    val conviction: ConvictionLevel,
    val bluf: String,
    val lateral: LateralMetrics,
    val longitudinal: LongitudinalMetrics,
    val playbooks: List<TacticalPlaybookItem>,
    val analyticalNarrative: String,
    val thesis: TradeThesis? = null,
    val crossRateDecomposition: SpecieCrossRateDecomposition? = null,
    val modelConfidence: ModelConfidence = ModelConfidence.HIGH,
    val tradeConviction: TradeConviction = TradeConviction.FAVORABLE,
    val policyVersion: PolicyVersion? = null,
    val sourceRegistry: AuthoritativeSourceRegistry? = null,
    val effectiveLiquidationQuotes: List<EffectiveLiquidationQuote> = emptyList()
)
