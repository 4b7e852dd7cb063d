/*
 * Copies each combined emission of config, templates, amplitude and playback flag into the view
 * model's UI state. Fields outside those four stay as they were.
 */
package com.bramevio.app.ui

import com.bramevio.app.data.model.AppConfig
import com.bramevio.app.data.model.VoiceTemplate
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/** Folds combined inputs into [MainViewModel._uiState]. */
internal class UiStateCollector(private val viewModel: MainViewModel) :
    FlowCollector<Triple<AppConfig, List<VoiceTemplate>, Pair<Float, Boolean>>> {
    override suspend fun emit(
        value: Triple<AppConfig, List<VoiceTemplate>, Pair<Float, Boolean>>
    ) {
        val (config, templates, amplitudeAndPlayback) = value
        // The pair holds amplitude first and the playback flag second.
        val (amplitude, isPlaying) = amplitudeAndPlayback
        // update recomputes against the latest value, so changes made at the same time to other
        // fields, such as recording status, are not lost.
        viewModel._uiState.update { current ->
            current.copy(
                config = config,
                templates = templates,
                audioAmplitude = amplitude,
                isPlayingAudio = isPlaying
            )
        }
    }
}
