/*
 * Two rotation directions, each giving a display label plus text naming the starting asset and the
 * asset it rotates into.
 */
package com.example.lyra.core.vega.math

enum class RotationDirection(val label: String, val initialAsset: String, val targetAsset: String) {
    GOLD_TO_SILVER_TO_GOLD("Gold -> Silver -> Gold", "Gold Ounces (oz Au)", "Silver Ounces (oz Ag)"),
    SILVER_TO_GOLD_TO_SILVER("Silver -> Gold -> Silver", "Silver Ounces (oz Ag)", "Gold Ounces (oz Au)")
}
