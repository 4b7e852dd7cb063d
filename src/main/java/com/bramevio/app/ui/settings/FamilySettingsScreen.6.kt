/*
 * Renders the voice-sample enrollment control for one target as three fixed slots indexed 0 to 2,
 * plus a clear button. Each slot's record button turns green with a check icon once its index is
 * in enrolledIndices, and a play button appears under it. The composable holds no state and passes
 * every action to the caller's callbacks, so the caller must update enrolledIndices and
 * isRecordingNow after recording or clearing. While isRecordingNow is true, the record and clear
 * buttons are disabled, but the play buttons stay enabled.
 */
package com.bramevio.app.ui.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.bramevio.app.ui.theme.SaadaColors
import com.bramevio.app.ui.theme.scaledSp
import com.bramevio.app.ui.theme.urduNastaliqFontFamily

// One row of three sample slots, each with record and play actions, and a clear button.
@Composable
private fun SampleEnrollmentRow(
    targetId: String,
    enrolledIndices: Set<Int>,
    isRecordingNow: Boolean,
    onRecordSample: (sampleIndex: Int) -> Unit,
    onPlaySample: (sampleIndex: Int) -> Unit,
    onClearSamples: () -> Unit
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Three sample slots
            for (i in 0..2) {
                // Only indices 0 to 2 are drawn as slots. Any other index in the set never turns a
                // slot green, but it still makes the set non-empty, so the clear button still
                // appears. For example, {5} shows a clear button with three unrecorded slots.
                val isEnrolled = enrolledIndices.contains(i)
                // weight(1f) gives each of the three slot columns an equal share of the row width.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // An already recorded slot stays clickable, so tapping it again calls
                    // onRecordSample with the same index.
                    Button(
                        onClick = { onRecordSample(i) },
                        modifier = Modifier.fillMaxWidth().heightIn(min = 44.dp),
                        enabled = !isRecordingNow,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = if (isEnrolled) SaadaColors.confirmGreen else SaadaColors.secondaryTeal
                        )
                    ) {
                        Icon(
                            imageVector = if (isEnrolled) Icons.Rounded.CheckCircle else Icons.Rounded.Mic,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp)
                        )
                        Spacer(modifier = Modifier.width(4.dp))
                        // The label is one-based: slot 0 shows "1" and slot 2 shows "3". The
                        // callbacks still receive the zero-based i.
                        Text(
                            text = "${i + 1}",
                            fontWeight = FontWeight.Bold
                        )
                    }
                    // Slots without a sample have no play button, so their columns are shorter.
                    // The row's Alignment.Top keeps all record buttons on one line.
                    if (isEnrolled) {
                        OutlinedButton(
                            onClick = { onPlaySample(i) },
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            // This is the only slot icon with a content description. The
                            // description includes the one-based slot number, so accessibility
                            // services can say which sample will play.
                            Icon(
                                imageVector = Icons.Rounded.PlayArrow,
                                contentDescription = "نمونہ ${i + 1} سنیں"
                            )
                        }
                    }
                }
            }
        }

        // Clear all samples button for this target (shown only if at least one sample exists)
        if (enrolledIndices.isNotEmpty()) {
            // This button is disabled while recording, so samples cannot be cleared in the middle
            // of a recording. It uses red text and a border at 60% alpha.
            OutlinedButton(
                onClick = onClearSamples,
                enabled = !isRecordingNow,
                colors = ButtonDefaults.outlinedButtonColors(contentColor = SaadaColors.cancelRed),
                border = BorderStroke(1.dp, SaadaColors.cancelRed.copy(alpha = 0.6f))
            ) {
                Icon(
                    Icons.Rounded.Delete,
                    contentDescription = null
                )
                Spacer(modifier = Modifier.width(6.dp))
                // The label appends the raw targetId in parentheses. The text size and line height
                // go through scaledSp, so they follow the theme's text scaling.
                Text(
                    text = "آواز کے نمونے صاف کریں ($targetId)",
                    fontSize = scaledSp(13.5f),
                    fontFamily = urduNastaliqFontFamily,
                    lineHeight = scaledSp(24f)
                )
            }
        }
    }
}
