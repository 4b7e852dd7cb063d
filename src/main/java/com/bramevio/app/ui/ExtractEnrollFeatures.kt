package com.bramevio.app.ui

import com.bramevio.app.audio.RecordingResult
import com.bramevio.app.dsp.VadConfig
import com.bramevio.app.dsp.VoiceActivityDetector
import com.bramevio.app.dsp.VoiceCommandRecognizer

/** Extracts enroll template feature frames from a completed recording. */
internal fun extractEnrollFeatures(vadMin: Float, res: RecordingResult.Success) =
    VoiceCommandRecognizer(
        vad = VoiceActivityDetector(
            config = VadConfig(minSpeechRms = vadMin)
        )
    ).extractTemplateFeatures(res.pcm16)
