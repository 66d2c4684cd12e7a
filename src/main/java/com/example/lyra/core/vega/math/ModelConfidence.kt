/*
 * Four confidence levels, each pairing a display label with a badge string; ordinal runs from HIGH
 * down to UNKNOWN.
 */
package com.example.lyra.core.vega.math

enum class ModelConfidence(val label: String, val badge: String) {
    HIGH("HIGH (VERIFIED)", "✓ DATA & INVARIANTS VERIFIED"),
    MODERATE("MODERATE (RECENT)", "ℹ RECENTLY VERIFIED"),
    DEGRADED("DEGRADED (STALE / INCOMPLETE)", "⚠️ STALE POLICY / INCOMPLETE DATA"),
    UNKNOWN("UNKNOWN", "❓ UNVERIFIED DATA")
}
