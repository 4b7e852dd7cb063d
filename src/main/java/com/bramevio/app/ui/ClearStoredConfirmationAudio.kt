/*
 * Clears the saved confirmation audio path. For the "call_me" target it clears it on the call-me config;
 * otherwise it clears it on the contact whose slot index the target id encodes. It then records a
 * non-error status message.
 */
package com.bramevio.app.ui

import com.bramevio.app.data.model.VoiceTargetIds
import kotlinx.coroutines.flow.update

/** Clears the stored confirmation recording of a target and reports it in the recording state. */
internal suspend fun MainViewModel.clearStoredConfirmationAudio(targetId: String) {
    // The Call Me id is checked first, so "call_me" never reaches slot parsing.
    if (targetId == VoiceTargetIds.CALL_ME) {
        settingsRepository.updateCallMeConfig(
            _uiState.value.config.callMeConfig.copy(
                confirmationAudioPath = null
            )
        )
    } else {
        val contactIndex = VoiceTargetIds.parseSlotIndex(targetId)
        // An unknown target or missing contact still falls through to the status update.
        val contact = contactIndex?.let { _uiState.value.config.contacts.getOrNull(it) }
        // This is null when parsing fails or the index falls outside the list. For example, index
        // 5 with three contacts makes getOrNull return null.
        if (contact != null) {
            settingsRepository.updateContact(
                contact.copy(
                    confirmationAudioPath = null
                )
            )
        }
    }
    _uiState.update {
        it.copy(
            settingsRecording = SettingsRecordingState(
                message = "Confirmation recording deleted.",
                isError = false
            )
        )
    }
}
