/*
 * Supports the family settings screen with small helpers and composables that callers wire
 * together. Two helpers read and write the chosen contact slot in a shared MutableIntState. A
 * status row shows recording progress. A set of FamilyContact and SaadaUiState extensions turns
 * the active contact into the exact arguments each callback expects. A card offers three font-size
 * choices.
 */
package com.bramevio.app.ui.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.bramevio.app.data.model.AppFontSize
import com.bramevio.app.data.model.FamilyContact
import com.bramevio.app.data.model.VoiceTargetIds
import com.bramevio.app.ui.SaadaUiState
import com.bramevio.app.ui.SettingsRecordingState
import com.bramevio.app.ui.components.AudioLevelMeter

/**
 * Reading intValue from Compose snapshot state makes any composable that calls this recompose when
 * writeSelectedSlot later changes the value.
 */
internal fun readSelectedSlot(selectedSlot: MutableIntState): Int = selectedSlot.intValue

/**
 * The index is stored as given, with no range check, so callers must pass a valid slot.
 */
internal fun writeSelectedSlot(selectedSlot: MutableIntState, slotIndex: Int) {
    selectedSlot.intValue = slotIndex
}

/**
 * Shows a status line during or after settings recordings; the stop button and level meter appear
 * only while isAnyRecording is true.
 */
@Composable
private fun RecordingStatusRow(
    isAnyRecording: Boolean,
    uiState: SaadaUiState,
    recordingState: SettingsRecordingState,
    onStopRecording: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null statusMessage falls back to fixed text. isError picks the red or the primary
            // text colour. weight(1f) gives the text the width left after the optional button.
            Text(
                text = recordingState.statusMessage ?: "\u0622\u0648\u0627\u0632 \u0631\u06cc\u06a9\u0627\u0631\u0688 \u06c1\u0648 \u0631\u06c1\u06cc \u06c1\u06d2...",
                modifier = Modifier.weight(1f),
                color = if (recordingState.isError) com.bramevio.app.ui.theme.SaadaColors.cancelRed
                        else com.bramevio.app.ui.theme.SaadaColors.textPrimary,
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.SemiBold,
            )
            // Uses the same flag as the meter below, so the stop button and the meter always
            // appear and disappear together.
            if (isAnyRecording) {
                Spacer(Modifier.width(8.dp))
                OutlinedButton(
                    onClick = onStopRecording,
                    content = { Text("⏹ ریکارڈنگ بند کریں") },
                )
            }
        }
        if (isAnyRecording) {
            Spacer(Modifier.height(6.dp))
            // Draws the live amplitude from uiState in the teal accent colour.
            AudioLevelMeter(uiState.audioAmplitude, com.bramevio.app.ui.theme.SaadaColors.secondaryTeal)
        }
    }
}

/**
 * This helper and the ones after it take the slot from activeContact, not from the receiver. Photo
 * and update callbacks get the raw slot index, while voice callbacks get an id built from it.
 */
private fun FamilyContact.pickPhotoForContact(
    onPickPhoto: (Int) -> Unit,
    activeContact: FamilyContact,
) {
    onPickPhoto(activeContact.slotIndex)
}

private fun FamilyContact.clearPhotoForContact(
    onClearPhoto: (Int) -> Unit,
    activeContact: FamilyContact,
) {
    onClearPhoto(activeContact.slotIndex)
}

private fun FamilyContact.updateContact(
    onUpdateContact: (Int, String, String, String) -> Unit,
    activeContact: FamilyContact,
    name: String,
    phone: String,
    phrase: String,
) {
    // Forwards the edited fields unchanged, for example slot 3 with the new name, phone and
    // phrase.
    onUpdateContact(activeContact.slotIndex, name, phone, phrase)
}

private fun FamilyContact.enrollSample(
    onEnrollSample: (String, Int, String) -> Unit,
    activeContact: FamilyContact,
    sampleIndex: Int,
    phrase: String,
) {
    // Voice enrolment is keyed by VoiceTargetIds.forSlot(slotIndex) plus the sample index, so slot
    // 2 and sample 0 become onEnrollSample(forSlot(2), 0, phrase).
    onEnrollSample(VoiceTargetIds.forSlot(activeContact.slotIndex), sampleIndex, phrase)
}

private fun FamilyContact.playSample(
    onPlaySample: (String, Int) -> Unit,
    activeContact: FamilyContact,
    sampleIndex: Int,
) {
    onPlaySample(VoiceTargetIds.forSlot(activeContact.slotIndex), sampleIndex)
}

private fun FamilyContact.clearSamples(
    onClearSamples: (String) -> Unit,
    activeContact: FamilyContact,
) {
    onClearSamples(VoiceTargetIds.forSlot(activeContact.slotIndex))
}

private fun FamilyContact.recordConfirmation(
    onRecordConfirmation: (String) -> Unit,
    activeContact: FamilyContact,
) {
    onRecordConfirmation(VoiceTargetIds.forSlot(activeContact.slotIndex))
}

private fun FamilyContact.playConfirmation(
    onPlayConfirmation: (String?) -> Unit,
    activeContact: FamilyContact,
) {
    // Passes the stored audio path, which may be null, rather than a target id, because playback
    // needs a file and the callback accepts String?.
    onPlayConfirmation(activeContact.confirmationAudioPath)
}

private fun FamilyContact.deleteConfirmation(
    onDeleteConfirmation: (String) -> Unit,
    activeContact: FamilyContact,
) {
    // Deletion is keyed by target id, while playback above uses the file path.
    onDeleteConfirmation(VoiceTargetIds.forSlot(activeContact.slotIndex))
}

private fun SaadaUiState.playCallMeConfirmation(
    onPlayConfirmation: (String?) -> Unit,
    uiState: SaadaUiState,
) {
    // Reads the call-me confirmation path from the uiState argument's config, not from the
    // receiver.
    onPlayConfirmation(uiState.config.callMeConfig.confirmationAudioPath)
}

/**
 * Renders the display-size choices in a bordered card; the test tag lets UI tests find the card.
 */
@Composable
private fun FontSizeSettingsCard(
    selectedFontSize: AppFontSize,
    onSelectFontSize: (AppFontSize) -> Unit,
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("font_size_settings_card"),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(
            containerColor = com.bramevio.app.ui.theme.SaadaColors.cardSurface,
        ),
        border = BorderStroke(
            1.5.dp,
            com.bramevio.app.ui.theme.SaadaColors.borderSubtle,
        ),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                text = "ڈسپلے سائز / Display Size",
                style = MaterialTheme.typography.titleMedium,
                color = com.bramevio.app.ui.theme.SaadaColors.primaryNavy,
                fontWeight = FontWeight.Bold,
            )

            // Each button gets weight(1f), so the three share the row width equally. Each receives
            // its own AppFontSize along with the current selection and the shared callback.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                FontSizeChoiceButton(
                    label = "نارمل / Normal",
                    fontSize = AppFontSize.NORMAL,
                    selectedFontSize = selectedFontSize,
                    modifier = Modifier.weight(1f),
                    onSelectFontSize = onSelectFontSize,
                )
                FontSizeChoiceButton(
                    label = "بڑا / Large",
                    fontSize = AppFontSize.LARGE,
                    selectedFontSize = selectedFontSize,
                    modifier = Modifier.weight(1f),
                    onSelectFontSize = onSelectFontSize,
                )
                FontSizeChoiceButton(
                    label = "بہت بڑا / Extra Large",
                    fontSize = AppFontSize.EXTRA_LARGE,
                    selectedFontSize = selectedFontSize,
                    modifier = Modifier.weight(1f),
                    onSelectFontSize = onSelectFontSize,
                )
            }
        }
    }
}
