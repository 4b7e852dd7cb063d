/*
 * Sets up the app's Material 3 theme for Urdu text: a Nastaliq font family, a light color scheme
 * built from SaadaColors, and a typography where every size scales by one factor. BrameVioTheme
 * takes that factor from an AppFontSize. It publishes the factor through LocalAppFontScale and
 * also passes it to buildSaadaTypography, so Material text styles and direct scaledSp sizes grow
 * together. Screens must sit inside BrameVioTheme to get the scaled styles.
 */
package com.bramevio.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

import com.bramevio.app.R
import com.bramevio.app.data.model.AppFontSize

/**
 * Compose matches a style's fontWeight to these entries, so the Normal, SemiBold and Bold styles
 * below each resolve to their own pinned weight.
 */
val urduNastaliqFontFamily = FontFamily(
    // One variable font file; each entry pins the wght axis to its weight
    Font(R.font.noto_nastaliq_urdu, weight = FontWeight.Normal, variationSettings = FontVariation.Settings(FontVariation.weight(400))),
    Font(R.font.noto_nastaliq_urdu, weight = FontWeight.Medium, variationSettings = FontVariation.Settings(FontVariation.weight(500))),
    Font(R.font.noto_nastaliq_urdu, weight = FontWeight.SemiBold, variationSettings = FontVariation.Settings(FontVariation.weight(600))),
    Font(R.font.noto_nastaliq_urdu, weight = FontWeight.Bold, variationSettings = FontVariation.Settings(FontVariation.weight(700))),
)

/**
 * The default of 1.0f applies when no BrameVioTheme provider sits above the caller, leaving
 * sizes unscaled.
 */
val LocalAppFontScale = compositionLocalOf { 1.0f }

@Composable
fun scaledSp(baseSp: Float): TextUnit {
    // Reading the local makes the caller recompose when the scale changes; for example a scale of
    // 1.2 turns 14f into 16.8.sp.
    val scale = LocalAppFontScale.current
    return (scale * baseSp).sp
}

/**
 * Roles not named here keep lightColorScheme's defaults; white is the content color on the
 * primary, secondary, tertiary and error fills.
 */
private val SaadaColorScheme = lightColorScheme(
    primary = SaadaColors.primaryNavy,
    onPrimary = Color.White,
    secondary = SaadaColors.secondaryTeal,
    onSecondary = Color.White,
    tertiary = SaadaColors.confirmGreen,
    onTertiary = Color.White,
    background = SaadaColors.softBackground,
    onBackground = SaadaColors.textPrimary,
    surface = SaadaColors.cardSurface,
    onSurface = SaadaColors.textPrimary,
    surfaceVariant = SaadaColors.mutedSurface,
    onSurfaceVariant = SaadaColors.textSecondary,
    error = SaadaColors.cancelRed,
    onError = Color.White,
    outline = SaadaColors.borderSubtle,
)

/**
 * Same arithmetic as scaledSp, but the scale is passed in because buildSaadaTypography is not
 * composable and cannot read LocalAppFontScale.
 */
private fun spScaled(scale: Float, base: Float): TextUnit = (base * scale).sp

/**
 * Font size and line height scale by the same factor, so their ratio holds; at scale 1.2,
 * headlineLarge becomes 31.2sp text on a 52.8sp line.
 */
private fun buildSaadaTypography(scale: Float): Typography {
    // ContentOrRtl takes direction from the first strong character and falls back to right-to-left
    // when there is none. labelLarge sets no color, so its text takes the surrounding content
    // color. Styles not set here keep Material's defaults.
    return Typography(
        headlineLarge = TextStyle(
            fontFamily = urduNastaliqFontFamily,
            fontSize = spScaled(scale, 26f),
            fontWeight = FontWeight.Bold,
            textDirection = TextDirection.ContentOrRtl,
            lineHeight = spScaled(scale, 44f),
            color = SaadaColors.textPrimary
        ),
        headlineMedium = TextStyle(
            fontFamily = urduNastaliqFontFamily,
            fontSize = spScaled(scale, 22f),
            fontWeight = FontWeight.Bold,
            textDirection = TextDirection.ContentOrRtl,
            lineHeight = spScaled(scale, 38f),
            color = SaadaColors.textPrimary
        ),
        titleLarge = TextStyle(
            fontFamily = urduNastaliqFontFamily,
            fontSize = spScaled(scale, 19f),
            fontWeight = FontWeight.Bold,
            textDirection = TextDirection.ContentOrRtl,
            lineHeight = spScaled(scale, 33f),
            color = SaadaColors.textPrimary
        ),
        titleMedium = TextStyle(
            fontFamily = urduNastaliqFontFamily,
            fontSize = spScaled(scale, 16.5f),
            fontWeight = FontWeight.SemiBold,
            textDirection = TextDirection.ContentOrRtl,
            lineHeight = spScaled(scale, 29f),
            color = SaadaColors.textPrimary
        ),
        bodyLarge = TextStyle(
            fontFamily = urduNastaliqFontFamily,
            fontSize = spScaled(scale, 15.5f),
            fontWeight = FontWeight.Normal,
            textDirection = TextDirection.ContentOrRtl,
            lineHeight = spScaled(scale, 28f),
            color = SaadaColors.textPrimary
        ),
        bodyMedium = TextStyle(
            fontFamily = urduNastaliqFontFamily,
            fontSize = spScaled(scale, 13.5f),
            fontWeight = FontWeight.Normal,
            textDirection = TextDirection.ContentOrRtl,
            lineHeight = spScaled(scale, 24f),
            color = SaadaColors.textSecondary
        ),
        labelLarge = TextStyle(
            fontFamily = urduNastaliqFontFamily,
            fontSize = spScaled(scale, 16f),
            fontWeight = FontWeight.Bold,
            textDirection = TextDirection.ContentOrRtl,
            lineHeight = spScaled(scale, 28f)
        )
    )
}

/**
 * The typography is rebuilt each time this function recomposes, so a changed AppFontSize resizes
 * every style at once.
 */
@Composable
fun BrameVioTheme(
    fontSize: AppFontSize = AppFontSize.MEDIUM,
    content: @Composable () -> Unit
) {
    val scale = fontSize.scale
    // The provider wraps MaterialTheme so that content, not only the theme, can read
    // LocalAppFontScale.
    CompositionLocalProvider(LocalAppFontScale provides scale) {
        MaterialTheme(
            colorScheme = SaadaColorScheme,
            typography = buildSaadaTypography(scale),
            content = content
        )
    }
}
