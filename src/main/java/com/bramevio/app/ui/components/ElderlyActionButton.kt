/*
 * A full-width, tall button with an icon and a large Urdu label, in one solid colour.
 */
package com.bramevio.app.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bramevio.app.ui.theme.scaledSp
import com.bramevio.app.ui.theme.urduNastaliqFontFamily

/**
 * Only the height is fixed, 76.dp by default; the width comes entirely from the modifier the
 * caller passes.
 */
@Composable
fun ElderlyActionButton(
    label: String,
    icon: ImageVector,
    backgroundColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    height: Dp = 76.dp,
) {
    // White content colour applies to both the icon and the label, while the caller's
    // backgroundColor fills the 20.dp rounded shape.
    Button(
        onClick = onClick,
        modifier = modifier.height(height),
        shape = RoundedCornerShape(20.dp),
        colors = ButtonDefaults.buttonColors(containerColor = backgroundColor, contentColor = Color.White),
    ) {
        // The icon has no content description because the label beside it carries the meaning for
        // screen readers.
        Icon(icon, contentDescription = null, modifier = Modifier.size(30.dp))
        Spacer(Modifier.width(12.dp))
        // Sized through scaledSp, so the label follows the app's font-size setting; the 34 line
        // height against the 20 font size gives the Nastaliq script room to render.
        Text(
            label,
            fontSize = scaledSp(20f),
            lineHeight = scaledSp(34f),
            fontWeight = FontWeight.Bold,
            fontFamily = urduNastaliqFontFamily,
        )
    }
}
