/*
 * Holds the app's fixed palette as shared Color constants, which SaadaTheme maps onto Material
 * color roles.
 */
package com.bramevio.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Changing a value here changes every theme role and text style that reads it.
 */
object SaadaColors {
    val softBackground = Color(0xFFF0F4F8)
    val cardSurface = Color(0xFFFFFFFF)
    val mutedSurface = Color(0xFFE8EEF5)
    val textPrimary = Color(0xFF1A1C1E)
    val textSecondary = Color(0xFF42474E)
    val borderSubtle = Color(0xFFC2C7CE)
    val primaryNavy = Color(0xFF1565C0)
    val secondaryTeal = Color(0xFF00838F)
    val neutralSlate = Color(0xFF5A6065)
    val confirmGreen = Color(0xFF2E7D32)
    val cancelRed = Color(0xFFC62828)
}
