package com.bramevio.app.ui

/**
 * Deferred microphone work.
 */
sealed interface PendingMicOperation {
    /** Capture a settings voice enrollment sample. */
    data class SettingsEnrollSample(
        val targetId: String,
        val sampleIndex: Int,
        val phrase: String,
    ) : PendingMicOperation

    /** Capture a settings command confirmation. */
    data class SettingsRecordConfirmation(val targetId: String) : PendingMicOperation

    /** Capture a voice test match. */
    data object SettingsTestVoice : PendingMicOperation

    /** Home screen voice-based call match. */
    data object HomeVoiceMatch : PendingMicOperation
}
