package com.example.lyra.core.vega.policy

/**
 * Kinds of anomaly that can be flagged.
 */
enum class AnomalyFlag {
    /**
     * Entries are plain flags, and no shown code relies on their order.
     */
    PARSER_ANOMALY,
    MAJOR_NUMERIC_CHANGE,
    SOURCE_CONFLICT,
    LEGAL_POLICY_CHANGE,
    OPERATOR_CHANGE,
    MANUAL_REVIEW_REQUIRED
}
