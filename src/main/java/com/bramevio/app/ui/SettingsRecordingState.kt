package com.bramevio.app.ui

/**
 * Tracks a recording session on the Settings screen: which target and
 * sample index is active, plus the latest voice test result summary.
 */
data class SettingsRecordingState(
    val activeTargetId: String? = null,
    val activeSampleIndex: Int? = null,
    val isRecordingConfirmation: Boolean = false,
    val isTestingVoice: Boolean = false,
    val statusMessage: String? = null,
    val isError: Boolean = false,
    val testResultSummary: String? = null,
)
