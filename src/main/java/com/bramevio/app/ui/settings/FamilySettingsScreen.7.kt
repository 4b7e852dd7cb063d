/*
 * Two private settings composables hold no state: they draw from values the caller passes in and
 * report clicks through callbacks. The first lays out record, play and delete controls for one
 * confirmation audio item, using three flags to pick the button colour, icon, label and which
 * buttons appear. The second wraps voice and call preferences in a bordered card and hands every
 * argument on unchanged.
 */
package com.bramevio.app.ui.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DeleteForever
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.RecordVoiceOver
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.bramevio.app.data.model.VoiceSettings
import com.bramevio.app.ui.theme.SaadaColors
import com.bramevio.app.ui.theme.scaledSp
import com.bramevio.app.ui.theme.urduNastaliqFontFamily

/**
 * The caller decides which item is recording and whether any is. For example,
 * isRecordingThis=false with isAnyRecording=true disables the record button.
 */
@Composable
private fun ConfirmationAudioControls(
    hasAudio: Boolean,
    isRecordingThis: Boolean,
    isAnyRecording: Boolean,
    onRecordToggle: () -> Unit,
    onPlay: () -> Unit,
    onDelete: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Recording is blocked while a different item is being recorded
        val isBlocked = !isRecordingThis && isAnyRecording
        // Weight 1f lets this button take the width left over after the optional play and delete
        // buttons. It stays enabled while its own item records, so the same toggle can stop the
        // recording.
        Button(
            onClick = onRecordToggle,
            modifier = Modifier
                .weight(1f)
                .heightIn(min = 46.dp),
            enabled = !isBlocked,
            colors = ButtonDefaults.buttonColors(
                containerColor = if (isRecordingThis) SaadaColors.cancelRed else SaadaColors.secondaryTeal
            )
        ) {
            // The description is null because the Text next to the icon carries the meaning.
            Icon(
                imageVector = if (isRecordingThis) Icons.Rounded.Stop else Icons.Rounded.RecordVoiceOver,
                contentDescription = null
            )
            Spacer(modifier = Modifier.width(6.dp))
            // The first matching case wins. An item that already has audio and is being
            // re-recorded therefore shows the stop label, not the re-record one.
            Text(
                text = when {
                    isRecordingThis -> "ریکارڈنگ روکیں"
                    hasAudio -> "دوبارہ ریکارڈ کریں"
                    else -> "آواز ریکارڈ کریں"
                },
                fontFamily = urduNastaliqFontFamily,
                fontSize = scaledSp(14.5f),
                fontWeight = FontWeight.Bold,
                lineHeight = scaledSp(24f)
            )
        }

        // Play and delete only appear once audio exists, so an empty item shows just the record
        // button.
        if (hasAudio) {
            OutlinedButton(
                onClick = onPlay,
                modifier = Modifier.heightIn(min = 46.dp)
            ) {
                Icon(
                    imageVector = Icons.Rounded.PlayArrow,
                    contentDescription = null
                )
            }

            // The delete icon gets a content description because it has no visible text beside it.
            IconButton(onClick = onDelete) {
                Icon(
                    imageVector = Icons.Rounded.DeleteForever,
                    contentDescription = "حذف کریں",
                    tint = SaadaColors.cancelRed
                )
            }
        }
    }
}

/**
 * This card adds only the shape, surface colour and border around the content.
 */
@Composable
private fun VoiceAndCallPreferencesCard(
    voiceSettings: VoiceSettings,
    testResultSummary: String?,
    isTestingNow: Boolean,
    isAnyRecording: Boolean,
    onUpdateVoiceSettings: (VoiceSettings) -> Unit,
    onTestVoiceMatching: () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = SaadaColors.cardSurface),
        border = BorderStroke(1.5.dp, SaadaColors.borderSubtle)
    ) {
        // Every parameter is passed by name without change, so the order of the arguments does not
        // matter.
        VoiceAndCallPreferencesCardContent(
            voiceSettings = voiceSettings,
            onUpdateVoiceSettings = onUpdateVoiceSettings,
            isAnyRecording = isAnyRecording,
            onTestVoiceMatching = onTestVoiceMatching,
            testResultSummary = testResultSummary,
            isTestingNow = isTestingNow
        )
    }
}
