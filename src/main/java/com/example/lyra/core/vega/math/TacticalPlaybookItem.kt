package com.example.lyra.core.vega.math

/**
 * Domain model representing a tactical playbook item.
 */
data class TacticalPlaybookItem(
    val title: String,
    val category: String,
    val conviction: ConvictionLevel,
    val headline: String,
    val explanation: String,
    val actionSteps: List<String>
)
