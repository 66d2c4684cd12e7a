package com.example.lyra.core.vega.policy

/**
 * A structured log event representing an update/diff between two policy versions.
 */
data class PolicyChangeEvent(
    val eventId: Long = System.currentTimeMillis(),
    val timestamp: Long = System.currentTimeMillis(),
    val parameterName: String,
    val oldValue: String,
    val newValue: String,
    val classification: ChangeClassification,
    val anomalyFlags: List<AnomalyFlag> = emptyList(),
    val requiresRecalculation: Boolean
)
