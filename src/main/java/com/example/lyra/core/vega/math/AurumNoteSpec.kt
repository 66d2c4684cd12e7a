/*
 * Holds one benchmark note's brand, name, gold weight in grams and troy ounces, default price,
 * unit label and optional highlight text.
 */
package com.example.lyra.core.vega.math

data class AurumNoteSpec(
    val brand: String,
    val name: String,
    val weightGrams: Double,
    val weightOzT: Double,
    val defaultDtgPrice: Double,
    val denominationUnit: String,
    val isHighlighted: Boolean = false,
    val highlightNote: String = ""
)
