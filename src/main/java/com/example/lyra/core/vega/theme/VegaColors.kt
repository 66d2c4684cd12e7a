package com.example.lyra.core.vega.theme

import androidx.compose.ui.graphics.Color

object VegaColors {

    // Fundos
    val Background = Color(0xFF0B0E14)        // fundo principal
    val Surface = Color(0xFF161B22)           // cards/inputs
    val SurfaceVariant = Color(0xFF21262D)    // painéis

    // Acentos
    val PrimaryGold = Color(0xFFE5A93C)       // dourado Vega
    val SecondaryCyan = Color(0xFF58A6FF)     // ciano
    val TertiaryGreen = Color(0xFF3FB950)     // status OK/positivo
    val AlertRed = Color(0xFFF85149)          // alerta/erro

    // Textos
    val TextPrimary = Color(0xFFF0F6FC)
    val TextSecondary = Color(0xFF8B949E)

    // Bordas/Grid
    val Border = Color(0xFF30363D)
    val GoldbackAER = Color(0xFFFFD54F)       // acento AER
    val ChartGrid: Color = Color(0x3330363D) // tracejado suave (alpha 20%)
}
