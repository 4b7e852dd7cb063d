/*
 * Builds a new recognizer whose voice detector uses the configured minimum RMS. It then matches
 * the PCM16 recording against the given templates with the configured DTW threshold.
 */
package com.bramevio.app.ui

import com.bramevio.app.data.model.AppConfig
import com.bramevio.app.data.model.VoiceTemplate
import com.bramevio.app.dsp.MatchResult
import com.bramevio.app.dsp.RecognitionConfig
import com.bramevio.app.dsp.VadConfig
import com.bramevio.app.dsp.VoiceActivityDetector
import com.bramevio.app.dsp.VoiceCommandRecognizer

/** Matches a home-screen voice recording against the enrolled templates. */
internal fun matchHomeVoiceRecording(
    config: AppConfig,
    pcm16: ShortArray,
    templates: List<VoiceTemplate>
): MatchResult {
    // A new recognizer is built on every call, so no recognizer state carries over between
    // recordings.
    val recognizer = VoiceCommandRecognizer(
        vad = VoiceActivityDetector(
            config = VadConfig(minSpeechRms = config.voiceSettings.vadMinRms)
        )
    )
    // Only the DTW threshold is set here, and any other RecognitionConfig fields keep their
    // defaults.
    return recognizer.recognize(
        pcm16 = pcm16,
        enrolledTemplates = templates,
        config = RecognitionConfig(maxAllowedDistance = config.voiceSettings.dtwThreshold)
    )
}
