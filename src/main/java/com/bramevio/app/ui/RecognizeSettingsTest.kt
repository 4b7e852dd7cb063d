package com.bramevio.app.ui

import com.bramevio.app.audio.RecordingResult
import com.bramevio.app.data.model.AppConfig
import com.bramevio.app.data.model.VoiceTemplate
import com.bramevio.app.dsp.MatchResult
import com.bramevio.app.dsp.RecognitionConfig
import com.bramevio.app.dsp.VadConfig
import com.bramevio.app.dsp.VoiceActivityDetector
import com.bramevio.app.dsp.VoiceCommandRecognizer

/** Runs settings voice test recognition on completed recording PCM. */
internal fun recognizeSettingsTest(
    config: AppConfig,
    res: RecordingResult.Success,
    templates: List<VoiceTemplate>,
    recConfig: RecognitionConfig
): MatchResult = VoiceCommandRecognizer(
    vad = VoiceActivityDetector(
        config = VadConfig(minSpeechRms = config.voiceSettings.vadMinRms)
    )
).recognize(res.pcm16, templates, recConfig)
