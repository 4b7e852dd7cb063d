package com.bramevio.app.ui

import com.bramevio.app.data.model.AppConfig
import com.bramevio.app.data.model.VoiceTemplate

/** Packs the combined UI inputs into a single value. */
internal fun combineUiInputs(
    config: AppConfig,
    templates: List<VoiceTemplate>,
    amplitude: Float,
    isPlaying: Boolean
) = Triple(config, templates, amplitude to isPlaying)
