/*
 * Builds a single Material3 dark color scheme from the VegaColors palette, adding fixed
 * text-on-accent colors for primary, secondary and tertiary, and supplies it through MaterialTheme
 * so wrapped composables read it from MaterialTheme.colorScheme.
 */
package com.example.lyra.vega.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.example.lyra.core.vega.theme.VegaColors

/**
 * Maps VegaColors to a Material3 dark ColorScheme.
 */
private val VegaDarkColorScheme = darkColorScheme(
    primary = VegaColors.primaryGold,
    onPrimary = Color(0xFF1E1500),
    
    secondary = VegaColors.secondaryCyan,
    onSecondary = Color(0xFF001D3D),

    tertiary = VegaColors.tertiaryGreen,
    onTertiary = Color(0xFF002204),

    background = VegaColors.background,
    onBackground = VegaColors.textPrimary,
    
    surface = VegaColors.surface,
    onSurface = VegaColors.textPrimary,
    surfaceVariant = VegaColors.surfaceVariant,
    onSurfaceVariant = VegaColors.textSecondary,
    
    error = VegaColors.alertRed,
    onError = Color.White,
    
    outline = VegaColors.border
)

/**
 * The scheme is a file-level value built once, and no light or dynamic scheme is offered, so the
 * system theme setting has no effect here.
 */
@Composable
fun VegaTheme(
    content: @Composable () -> Unit
) {
    // Always uses the dark color scheme.
    MaterialTheme(
        colorScheme = VegaDarkColorScheme,
        content = content
    )
}
