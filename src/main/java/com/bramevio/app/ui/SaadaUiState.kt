/*
 * Holds one immutable snapshot of UI state, with defaults giving an empty Home screen with no
 * audio, no recording session and no banner.
 */
package com.bramevio.app.ui

import com.bramevio.app.data.model.AppConfig
import com.bramevio.app.data.model.VoiceTemplate

data class SaadaUiState(
    val config: AppConfig = AppConfig(),
    val templates: List<VoiceTemplate> = emptyList(),
    val screen: MainUiScreen = MainUiScreen.Home,
    /** Live microphone / playback amplitude. */
    val audioAmplitude: Float = 0f,
    val isPlayingAudio: Boolean = false,
    val settingsRecording: SettingsRecordingState = SettingsRecordingState(),
    /** Short transient message. */
    val banner: String? = null,
) {
    /**
     * Counts the templates whose targetId matches exactly, giving 0 for an unknown id or an empty
     * list.
     */
    fun enrolledCountForTarget(targetId: String): Int =
        templates.count { it.targetId == targetId }
}
