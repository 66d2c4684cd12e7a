/*
 * Pairs each archive ledger mode with a display label and badge glyph.
 */
package com.example.lyra.vega.ui.tabs

enum class ArchiveLedgerMode(val label: String, val badge: String) {
    SPECIE_GSR_SPREADS("UPMA SPECIE (AU/AG)", "⭐"),
    GOLDBACK_LEDGER("GOLDBACK LEDGER", "💵")
}
