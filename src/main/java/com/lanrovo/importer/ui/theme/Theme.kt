/*
 * Builds one dark Material 3 color scheme and one shape set from LcgColors, and LcgTheme hands
 * both to MaterialTheme, so composables inside it read these values.
 */
package com.lanrovo.importer.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Shares its 16dp radius with the medium and large theme shapes but is a separate value, so
 * changing one leaves the others as they are.
 */
val cardShape = RoundedCornerShape(16.dp)

/**
 * Gold serves both secondary and tertiary, and the container roles reuse Surface, SurfaceHigh or
 * Background, so editing one LcgColors value shifts several roles at once.
 */
private val AppColorScheme = darkColorScheme(
    primary = LcgColors.Green,
    onPrimary = Color.White,
    primaryContainer = LcgColors.GreenPressed,
    onPrimaryContainer = LcgColors.Text,
    secondary = LcgColors.Gold,
    onSecondary = LcgColors.Background,
    tertiary = LcgColors.Gold,
    onTertiary = LcgColors.Background,
    background = LcgColors.Background,
    onBackground = LcgColors.Text,
    surface = LcgColors.Surface,
    onSurface = LcgColors.Text,
    surfaceVariant = LcgColors.Surface,
    onSurfaceVariant = LcgColors.TextSecondary,
    error = LcgColors.Error,
    onError = LcgColors.Background,
    outline = LcgColors.Outline,
    outlineVariant = LcgColors.Outline,
    surfaceContainerLow = LcgColors.Surface,
    surfaceContainerHigh = LcgColors.SurfaceHigh,
    surfaceContainerHighest = LcgColors.SurfaceHigh,
    surfaceContainer = LcgColors.Surface,
    surfaceContainerLowest = LcgColors.Background,
)

private val AppShapes = Shapes(
    extraSmall = RoundedCornerShape(8.dp),
    small = RoundedCornerShape(12.dp),
    medium = RoundedCornerShape(16.dp),
    large = RoundedCornerShape(16.dp),
    extraLarge = RoundedCornerShape(24.dp),
)

@Composable
fun LcgTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = AppColorScheme,
        shapes = AppShapes,
        content = content,
    )
}
