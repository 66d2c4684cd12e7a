package com.example.lyra.core.vega.policy

/**
 * Classifies the severity of a policy change.
 */
enum class ChangeClassification {
    /**
     * Entries run from least to most severe, so the ordinal grows with severity.
     */
    COSMETIC,
    NON_MATERIAL,
    MATERIAL,
    CRITICAL
}
