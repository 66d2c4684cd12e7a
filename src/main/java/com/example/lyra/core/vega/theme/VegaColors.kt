package com.example.lyra.core.vega.theme

import androidx.compose.ui.graphics.Color

/**
 * All colours here are fully opaque except chartGrid.
 */
object VegaColors {

    // Fundos
    val background = Color(0xFF0B0E14)        // fundo principal
    val surface = Color(0xFF161B22)           // cards/inputs
    val surfaceVariant = Color(0xFF21262D)    // painéis

    // Acentos
    val primaryGold = Color(0xFFE5A93C)       // dourado Vega
    val secondaryCyan = Color(0xFF58A6FF)     // ciano
    val tertiaryGreen = Color(0xFF3FB950)     // status OK/positivo
    val alertRed = Color(0xFFF85149)          // alerta/erro

    // Textos
    val textPrimary = Color(0xFFF0F6FC)
    val textSecondary = Color(0xFF8B949E)

    // Bordas/Grid
    val border = Color(0xFF30363D)
    val goldbackAER = Color(0xFFFFD54F)       // acento AER
    /**
     * Same RGB as border with a lower alpha byte, so grid lines read as a faint border.
     */
    val chartGrid: Color = Color(0x3330363D) // tracejado suave (alpha 20%)
}
