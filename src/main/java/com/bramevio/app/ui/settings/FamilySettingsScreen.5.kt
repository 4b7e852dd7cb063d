/*
 * Renders the editable body of the call-me settings card as one padded column of Urdu labels,
 * recipient chips, text fields, voice-sample enrollment and confirmation audio controls. Every
 * edit goes two ways: it writes the caller-owned MutableState holder so the field redraws at once,
 * and it sends a copied CallMeConfig through onUpdateCallMe so the caller can store the change.
 * Recording, playback and deletion are not handled here; their callbacks and flags pass straight
 * to SampleEnrollmentRow and ConfirmationAudioControls.
 */
package com.bramevio.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.bramevio.app.data.model.CallMeConfig
import com.bramevio.app.data.model.FamilyContact
import com.bramevio.app.ui.theme.SaadaColors
import com.bramevio.app.ui.theme.scaledSp
import com.bramevio.app.ui.theme.urduNastaliqFontFamily
import java.io.File

// Body of the call-me editor card: its contact chips, custom number and message fields, voice
// phrase, sample enrollment and confirmation audio controls.
@Composable
private fun CallMeEditorCardContent(
    onUpdateCallMe: (CallMeConfig) -> Unit,
    callMeConfig: CallMeConfig,
    contacts: List<FamilyContact>,
    customNumber: MutableState<String>,
    messageText: MutableState<String>,
    enrolledSampleIndices: Set<Int>,
    isRecordingNow: Boolean,
    onEnrollSample: (Int, String) -> Unit,
    onPlaySample: (Int) -> Unit,
    onClearSamples: () -> Unit,
    voicePhrase: MutableState<String>,
    isRecordingThisConfirm: Boolean,
    onRecordConfirm: () -> Unit,
    onPlayConfirm: () -> Unit,
    onDeleteConfirm: () -> Unit
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The heading and most labels force right-to-left direction so Urdu text aligns correctly
        // regardless of the device locale.
        Text(
            text = "۲۔ مجھے فون کریں (ایس ایم ایس)",
            color = SaadaColors.textPrimary,
            fontSize = scaledSp(19f),
            fontWeight = FontWeight.Bold,
            fontFamily = urduNastaliqFontFamily,
            lineHeight = scaledSp(34f),
            style = TextStyle(textDirection = TextDirection.Rtl)
        )
        Text(
            text = "پہلے سے لکھا ہوا پیغام SMS ایپ میں کھل جائے گا تاکہ صارف تصدیق کر کے بھیج سکے۔",
            color = SaadaColors.textSecondary,
            fontSize = scaledSp(13.5f),
            fontFamily = urduNastaliqFontFamily,
            lineHeight = scaledSp(24f),
            style = TextStyle(textDirection = TextDirection.Rtl)
        )

        Text(
            text = "پیغام وصول کرنے والا:", 
            color = SaadaColors.textPrimary, 
            fontSize = scaledSp(15.5f), 
            fontWeight = FontWeight.SemiBold, 
            fontFamily = urduNastaliqFontFamily, 
            lineHeight = scaledSp(28f), 
            style = TextStyle(textDirection = TextDirection.Rtl)
        )

        // Each chip takes weight(1f), so all contacts share the row width equally. With more
        // contacts each chip narrows, and its one-line label is cut with an ellipsis.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            contacts.forEach { contact ->
                FilterChip(
                    selected = callMeConfig.recipientSlotIndex == contact.slotIndex && customNumber.value.isBlank(),
                    onClick = { customNumber.value = ""; onUpdateCallMe(callMeConfig.copy(recipientSlotIndex = contact.slotIndex, customNumber = "")) },
                    label = {
                        Text(
                            contact.displayName,
                            fontSize = scaledSp(13.5f),
                            fontFamily = urduNastaliqFontFamily,
                            lineHeight = scaledSp(24f),
                            overflow = TextOverflow.Ellipsis, maxLines = 1
                        )
                    },
                    modifier = Modifier.weight(1f),
                    colors = FilterChipDefaults.filterChipColors(
                        selectedContainerColor = SaadaColors.primaryNavy,
                        selectedLabelColor = Color.White
                    )
                )
            }
        }

        // Each keystroke sends the raw text with no formatting or checking, and recipientSlotIndex
        // is left unchanged. The pattern in the label is only a hint, and the field is kept
        // left-to-right so digits read in order.
        OutlinedTextField(
            value = customNumber.value, onValueChange = { customNumber.value = it; onUpdateCallMe(callMeConfig.copy(customNumber = it)) },
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(fontSize = scaledSp(16f), textDirection = TextDirection.Ltr),
            label = { Text("سیدھا نمبر (07XX-XXX-XXXX)") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            singleLine = true
        )

        // ContentOrRtl lets the text direction follow the first strong character typed and falls
        // back to right-to-left. The field is multi-line, so the message may contain line breaks.
        OutlinedTextField(
            value = messageText.value, onValueChange = { messageText.value = it; onUpdateCallMe(callMeConfig.copy(messageText = it)) },
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(fontSize = scaledSp(16f), fontFamily = urduNastaliqFontFamily, lineHeight = scaledSp(28f), textDirection = TextDirection.ContentOrRtl),
            label = { Text("پیغام متن", fontFamily = urduNastaliqFontFamily, style = TextStyle(textDirection = TextDirection.ContentOrRtl)) },
            singleLine = false
        )

        HorizontalDivider(color = SaadaColors.borderSubtle)

        // The count is the size of the set of enrolled indices, so an index enrolled twice counts
        // once. The "/3" is fixed text and is not compared with that size.
        Text(
            text = "Call Me آواز کمانڈ (${enrolledSampleIndices.size}/3 نمونے)", 
            color = SaadaColors.textPrimary, 
            fontSize = scaledSp(16f), 
            fontWeight = FontWeight.Bold, 
            fontFamily = urduNastaliqFontFamily, 
            lineHeight = scaledSp(28f)
        )

        OutlinedTextField(
            value = voicePhrase.value, onValueChange = { voicePhrase.value = it; onUpdateCallMe(callMeConfig.copy(voicePhrase = it)) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("آواز کا جملہ") },
            singleLine = true
        )

        // The lambda reads voicePhrase.value when the row invokes it, not at composition, so each
        // sample is enrolled with the phrase as currently typed.
        SampleEnrollmentRow("call_me", enrolledSampleIndices, isRecordingNow, { idx -> onEnrollSample(idx, voicePhrase.value) }, onPlaySample, onClearSamples)

        HorizontalDivider(color = SaadaColors.borderSubtle)

        // Audio counts as present only when the path is non-blank and the file exists on disk. A
        // saved path whose file has been removed is treated as no audio. The null check
        // short-circuits before File is built, and the disk check runs again on each
        // recomposition.
        val hasConfirmationAudio = !callMeConfig.confirmationAudioPath.isNullOrBlank() && File(callMeConfig.confirmationAudioPath).exists()

        Text(
            text = "Call Me تصدیقی آواز (اختیاری)", 
            color = SaadaColors.textPrimary, 
            fontSize = scaledSp(16f), 
            fontWeight = FontWeight.Bold, 
            fontFamily = urduNastaliqFontFamily, 
            lineHeight = scaledSp(28f), 
            style = TextStyle(textDirection = TextDirection.Rtl)
        )

        // Both recording flags are passed on: one for this confirmation recording and one for any
        // recording in progress.
        ConfirmationAudioControls(hasConfirmationAudio, isRecordingThisConfirm, isRecordingNow, onRecordConfirm, onPlayConfirm, onDeleteConfirm)
    }
}
