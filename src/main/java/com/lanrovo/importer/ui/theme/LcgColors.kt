/*
 * Holds the app's fixed palette as Compose colors in surface, accent, text and status groups,
 * which the theme maps onto Material 3 color roles.
 */
package com.lanrovo.importer.ui.theme

import androidx.compose.ui.graphics.Color

/** Centralized design tokens. */
object LcgColors {
    // Surfaces
    val Background = Color(0xFF121519)
    val Surface = Color(0xFF1B2027)
    val SurfaceHigh = Color(0xFF232A33)

    // Accents
    val Green = Color(0xFF22A447)
    val GreenPressed = Color(0xFF178035)
    val Gold = Color(0xFFFFC21A)

    // Text
    val Text = Color(0xFFF2F4F7)
    val TextSecondary = Color(0xFF9AA4B2)

    // Status / chrome
    val Error = Color(0xFFFF6B6B)
    val Outline = Color(0xFF3A4350)
    val Disabled = Color(0xFF2A3038)
}
