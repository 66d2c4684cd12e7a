/*
 * Holds one news entry; its timestamp and category are kept as plain strings.
 */
package com.example.lyra.core.vega.model

data class GoldbackNewsItem(
    val id: Long,
    val timestamp: String,
    val category: String,
    val headline: String,
    val body: String,
    val isGoldbackSpecific: Boolean
)
