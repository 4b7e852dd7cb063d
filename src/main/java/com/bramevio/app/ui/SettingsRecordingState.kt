package com.bramevio.app.ui

/**
 * Tracks a recording session on the Settings screen: which target and
 * sample index is active, plus the latest voice test result summary.
 */
data class SettingsRecordingState(
    val targetId: String? = null,
    val sampleIndex: Int? = null,
    val isRecordingConfirmation: Boolean = false,
    val isTestingVoice: Boolean = false,
    val message: String? = null,
    val isError: Boolean = false,
    val detail: String? = null,
)
