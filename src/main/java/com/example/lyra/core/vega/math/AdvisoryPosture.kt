/*
 * Lists the fixed advisory postures, each bundling a headline title, a short badge phrase and an
 * icon string. The enum holds no logic, so choosing a posture is left to code that consumes it.
 */
package com.example.lyra.core.vega.math

enum class AdvisoryPosture(
    val title: String,
    val badge: String,
    val icon: String
) {
    /**
     * This and CONVERT_GOLD_TO_SILVER_ARBITRAGE share the same icon and nearly the same title, so
     * only the badge and the constant name tell the two gold-to-silver rotations apart.
     */
    ROTATE_GOLD_TO_SILVER_SPECULATIVE(
        title = "ROTATE GOLD -> SILVER",
        badge = "PRODUCT PREMIUM EXPANSION",
        icon = "\uD83D\uDD04"
    ),
    CONVERT_GOLD_TO_SILVER_ARBITRAGE(
        title = "ROTATE GOLD -> SILVER (RELATIVE-VALUE)",
        badge = "SPECIE SPREAD DISLOCATION",
        icon = "\uD83D\uDD04"
    ),
    ACCUMULATE_SILVER(
        title = "ACCUMULATE PHYSICAL SILVER",
        badge = "EXTREME RATIO UNDERVALUATION",
        icon = "\uD83E\uDD48"
    ),
    ACCUMULATE_GOLD(
        title = "ACCUMULATE PHYSICAL GOLD",
        badge = "RATIO CONTRACTION / CAPITAL DEFENSE",
        icon = "\uD83E\uDD47"
    ),
    ROTATE_SILVER_TO_GOLD(
        title = "ROTATE SILVER -> GOLD",
        badge = "RATIO COMPRESSION PROFIT HARVEST",
        icon = "\uD83D\uDD01"
    ),
    /**
     * This is the only posture whose title and badge refer to Goldbacks rather than bullion
     * ratios.
     */
    TACTICAL_GOLDBACK_PLAY(
        title = "ALLOCATE FRACTIONAL GOLDBACKS",
        badge = "MEMBER DISCOUNT / MICRO-LIQUIDITY",
        icon = "\uD83D\uDCB5"
    ),
    EQUILIBRIUM_HOLD(
        title = "BALANCED ACCUMULATION / HOLD",
        badge = "MACRO EQUILIBRIUM",
        icon = "\u2696\uFE0F"
    )
}
