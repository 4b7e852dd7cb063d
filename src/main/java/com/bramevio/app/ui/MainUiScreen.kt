/*
 * Sealed set of states the main UI can show, one at a time; object variants carry no data, while
 * class variants hold what their screen needs, such as a contact, a rejection reason with Saraiki
 * text, or call-me message details.
 */
package com.bramevio.app.ui

import com.bramevio.app.data.model.FamilyContact
import com.bramevio.app.dsp.RejectionReason

/** Which screen the main UI shows. */
sealed interface MainUiScreen {
    data object Home : MainUiScreen
    data object FamilySettings : MainUiScreen
    data object ListeningVoice : MainUiScreen
    data class VoiceRetryPrompt(
        val reason: RejectionReason,
        val headlineSaraiki: String,
        val instructionSaraiki: String
    ) : MainUiScreen
    /**
     * matchConfidence has a null default, so callers may leave it out.
     */
    data class ConfirmingCall(
        val contact: FamilyContact,
        val fromVoiceMatch: Boolean,
        val matchConfidence: Float? = null
    ) : MainUiScreen

    /** Call Me confirmation screen. */
    data class ConfirmingCallMe(
        val recipientName: String,
        val recipientNumber: String,
        val recipientPhotoPath: String?,
        val messageText: String,
        val confirmationAudioPath: String?,
        val fromVoiceMatch: Boolean
    ) : MainUiScreen
    /**
     * retryCallNumberSanitized defaults to null, so an error can be shown without a number.
     */
    data class WarningOrError(
        val title: String,
        val message: String,
        val detailEnglish: String,
        val retryCallNumberSanitized: String? = null
    ) : MainUiScreen
}
