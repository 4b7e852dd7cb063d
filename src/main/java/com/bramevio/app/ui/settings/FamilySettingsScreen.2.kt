/*
 * Builds the full-width, bordered editor card for a single family contact. It keeps drafts of the
 * name, phone number and voice phrase as remembered state and passes those state holders, together
 * with the photo, sample-enrollment and confirmation callbacks, to ContactEditorCardContent. This
 * function does no saving, recording or playback itself; it forwards each callback unchanged and
 * leaves the work to the caller.
 */
package com.bramevio.app.ui.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bramevio.app.data.model.FamilyContact
import com.bramevio.app.data.model.VoiceTargetIds
import com.bramevio.app.ui.theme.SaadaColors

// Editor card for one family contact. The editable fields are kept in state that is
// reset whenever the card is shown for a different slot.
@Composable
private fun ContactEditorCard(
    contact: FamilyContact,
    enrolledSampleIndices: Set<Int>,
    isRecordingNow: Boolean,
    isRecordingThisConfirm: Boolean,
    onPickPhoto: () -> Unit,
    onClearPhoto: () -> Unit,
    onSaveDetails: (name: String, phone: String, phrase: String) -> Unit,
    onEnrollSample: (sampleIndex: Int, phraseText: String) -> Unit,
    onPlaySample: (sampleIndex: Int) -> Unit,
    onClearSamples: () -> Unit,
    onRecordConfirm: () -> Unit,
    onPlayConfirm: () -> Unit,
    onDeleteConfirm: () -> Unit
) {
    // The state is keyed on slotIndex rather than on the contact object, so the initial value is
    // read from the contact only when the slot changes. If the same slot's contact is updated, for
    // example after onSaveDetails, the typed draft is kept and not overwritten by the new value.
    val displayName = remember(contact.slotIndex) { mutableStateOf(contact.displayName) }
    val phoneNumber = remember(contact.slotIndex) { mutableStateOf(contact.phoneNumber) }
    val voicePhrase = remember(contact.slotIndex) { mutableStateOf(contact.voicePhrase) }
    // The voice target is not remembered; it is computed from the slot on every recomposition, so
    // it always matches the slot currently shown.
    val voiceTargetId = VoiceTargetIds.forSlot(contact.slotIndex)
    // The navy accent is read here once and passed down as a plain color for the card body to use.
    val primary = SaadaColors.primaryNavy

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = SaadaColors.cardSurface),
        border = BorderStroke(1.5.dp, SaadaColors.borderSubtle)
    ) {
        // Card body; receives the editable field states so it can update them.
        ContactEditorCardContent(
            displayName = displayName,
            onSaveDetails = onSaveDetails,
            phoneNumber = phoneNumber,
            voicePhrase = voicePhrase,
            enrolledSampleIndices = enrolledSampleIndices,
            voiceTargetId = voiceTargetId,
            isRecordingNow = isRecordingNow,
            onEnrollSample = onEnrollSample,
            onPlaySample = onPlaySample,
            onClearSamples = onClearSamples,
            contact = contact,
            isRecordingThisConfirm = isRecordingThisConfirm,
            onRecordConfirm = onRecordConfirm,
            onPlayConfirm = onPlayConfirm,
            onDeleteConfirm = onDeleteConfirm,
            primary = primary,
            onPickPhoto = onPickPhoto,
            onClearPhoto = onClearPhoto
        )
    }
}
