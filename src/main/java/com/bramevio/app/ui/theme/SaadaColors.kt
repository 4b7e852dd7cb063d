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
    val SoftBackground = Color(0xFFF0F4F8)
    val CardSurface = Color(0xFFFFFFFF)
    val MutedSurface = Color(0xFFE8EEF5)
    val TextPrimary = Color(0xFF1A1C1E)
    val TextSecondary = Color(0xFF42474E)
    val BorderSubtle = Color(0xFFC2C7CE)
    val PrimaryNavy = Color(0xFF1565C0)
    val SecondaryTeal = Color(0xFF00838F)
    val NeutralSlate = Color(0xFF5A6065)
    val ConfirmGreen = Color(0xFF2E7D32)
    val CancelRed = Color(0xFFC62828)
}
