/*
 * A horizontal bar whose filled share follows a live 0–1 audio level.
 */
package com.bramevio.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bramevio.app.ui.theme.SaadaColors

/** Levels outside 0–1 are clamped, so the bar never overflows its track. */
@Composable
fun AudioLevelMeter(amplitude: Float, color: Color, modifier: Modifier = Modifier) {
    // The outer box is the track: the corner radius of 7.dp is half the 14.dp height, so both ends
    // are fully round, and clipping before the background rounds the muted fill too.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(14.dp)
            .clip(RoundedCornerShape(7.dp))
            .background(SaadaColors.mutedSurface)
            .testTag("audio_level_meter"),
    ) {
        // The fill width is the clamped level as a fraction of the track; for example 0.3 fills
        // 30%, 1.4 fills the whole track and -0.2 draws nothing. The parent's clip also rounds
        // this bar's ends.
        Box(
            Modifier
                .fillMaxWidth(amplitude.coerceIn(0f, 1f))
                .fillMaxHeight()
                .background(color),
        )
    }
}
