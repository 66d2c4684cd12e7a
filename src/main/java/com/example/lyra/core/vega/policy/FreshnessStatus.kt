/*
 * Enumerates how current policy data is, each with a display label and an advice flag; only LIVE
 * and RECENTLY_VERIFIED allow execution-grade advice.
 */
package com.example.lyra.core.vega.policy

enum class FreshnessStatus(val label: String, val allowsExecutionGradeAdvice: Boolean) {
    LIVE("Live / Active Fix", true),
    RECENTLY_VERIFIED("Recently Verified Policy (<24h)", true),
    STALE("Stale Data (>24h since verification)", false),
    CONFLICTED("Conflicting Official Sources", false),
    HISTORICAL("Historical Archive Record", false),
    UNKNOWN("Unknown / Unverified Source", false),
    SOURCE_UNAVAILABLE("Source Endpoint Unavailable", false)
}
