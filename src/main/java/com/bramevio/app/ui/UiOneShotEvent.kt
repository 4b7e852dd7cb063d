package com.bramevio.app.ui

/**
 * One-shot UI events (e.g. missing runtime permission).
 */
sealed interface UiOneShotEvent {
    /** Request the CALL_PHONE permission. */
    data object RequestCallPhonePermission : UiOneShotEvent

    /** Request the RECORD_AUDIO permission. */
    data object RequestRecordAudioPermission : UiOneShotEvent
}
