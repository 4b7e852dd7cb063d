/*
 * Defines reusable composable lambdas for slot parameters. Three of them center a single tinted
 * icon in a Box, and one lays out an icon, a 10 dp gap and an Urdu label for a RowScope slot. As
 * internal vals, each lambda is one shared instance that callers in the module pass instead of
 * rebuilding the layout.
 */
package com.bramevio.app.ui.confirmation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Call
import androidx.compose.material.icons.rounded.Hearing
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.WarningAmber
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import com.bramevio.app.ui.theme.SaadaColors
import com.bramevio.app.ui.theme.scaledSp
import com.bramevio.app.ui.theme.urduNastaliqFontFamily

// ── Shared composable slot content ────────────────────────────────────────────

internal val micIconContent: @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
        // This is the only icon here with a content description, so accessibility services
        // announce it; the other two pass null and are treated as decorative.
        Icon(
            Icons.Rounded.Mic,
            "سن رہے ہیں",
            modifier = Modifier.size(64.dp),
            tint = Color.White
        )
    }
}

internal val hearingIconContent: @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
        Icon(
            Icons.Rounded.Hearing,
            null,
            modifier = Modifier.size(64.dp),
            tint = SaadaColors.secondaryTeal
        )
    }
}

internal val warningIconContent: @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
        // At 60 dp this icon is slightly smaller than the 64 dp of the other two.
        Icon(
            Icons.Rounded.WarningAmber, null,
            modifier = Modifier.size(60.dp),
            tint = SaadaColors.primaryNavy
        )
    }
}

/**
 * The RowScope receiver limits this to Row-style slots. Neither Icon nor Text sets a color, so
 * both use the surrounding LocalContentColor. The label is forced right-to-left, and a 32 sp line
 * height against 19 sp text gives about 1.7 times the font size per line.
 */
internal val callButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        Icons.Rounded.Call,
        null,
        modifier = Modifier.size(28.dp)
    )
    Spacer(Modifier.width(10.dp))
    Text(
        "ڈائلر کھولیں",
        fontSize = scaledSp(19f),
        fontWeight = FontWeight.Bold,
        fontFamily = urduNastaliqFontFamily,
        lineHeight = scaledSp(32f),
        style = TextStyle(textDirection = TextDirection.Rtl)
    )
}
