/*
 * Finds the speech span in a recording and cuts away the quiet audio around it. The 16-bit PCM
 * input is scaled to floats and centred on zero. It is then split into frames stepped by the hop
 * size, and the RMS level of each frame gives a peak, a noise floor and an SNR. Recordings that
 * are too quiet, too noisy or too short are rejected with a reason. Otherwise active frames are
 * bridged across short gaps, padded, and mapped back to a sample range that is copied out, with
 * every size and threshold taken from the injected VadConfig.
 */
package com.bramevio.app.dsp

import kotlin.math.log10
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

class VoiceActivityDetector(
    private val config: VadConfig = VadConfig()
) {

    /**
     * Entry point for raw 16-bit audio; input shorter than one frame yields NO_SPEECH before any
     * conversion work is done.
     */
    fun detectAndTrim(pcm16: ShortArray): VadResult {
        if (pcm16.size < config.frameSizeSamples) {
            return VadResult(
                trimmedSamples = FloatArray(0),
                speechDurationMs = 0,
                peakRms = 0f,
                noiseFloorRms = 0f,
                snrDb = 0f,
                isSpeechDetected = false,
                failureReason = VadFailureReason.NO_SPEECH
            )
        }

        // Dividing by 32768 maps the short range into [-1, 1): -32768 becomes -1.0 and 32767
        // becomes about 0.99997. The running sum feeds the mean that is removed below.
        val samples = FloatArray(pcm16.size)
        var sum = 0.0
        for (i in pcm16.indices) {
            val s = pcm16[i] / 32768f
            samples[i] = s
            sum += s
        }
        // Subtracting the mean removes a constant offset, which would otherwise inflate every
        // frame's RMS and hide silence.
        val dcMean = (sum / pcm16.size).toFloat()
        for (i in samples.indices) {
            samples[i] -= dcMean
        }

        return detectAndTrimNormalized(samples)
    }

    /**
     * Expects floats that are already scaled and centred. The size check guarantees at least one
     * frame, so the sorted RMS list below is never empty.
     */
    fun detectAndTrimNormalized(samples: FloatArray): VadResult {
        if (samples.size < config.frameSizeSamples) {
            return VadResult(
                trimmedSamples = FloatArray(0),
                speechDurationMs = 0,
                peakRms = 0f,
                noiseFloorRms = 0f,
                snrDb = 0f,
                isSpeechDetected = false,
                failureReason = VadFailureReason.NO_SPEECH
            )
        }

        val frameRms = ArrayList<Float>()
        var peakRms = 0f
        var frameStart = 0
        // Only whole frames are measured, and samples past the last full frame are ignored: with
        // 1000 samples, frame 400 and hop 160, frames start at 0, 160, 320, 480 and 600.
        while (frameStart + config.frameSizeSamples <= samples.size) {
            var energy = 0.0
            for (i in frameStart until frameStart + config.frameSizeSamples) {
                val s = samples[i]
                energy += s * s
            }
            val rms = sqrt(energy / config.frameSizeSamples).toFloat()
            frameRms += rms
            if (rms > peakRms) {
                peakRms = rms
            }
            frameStart += config.hopSizeSamples
        }

        // Noise floor is estimated from the 15th percentile of frame RMS values.
        val sortedRms = frameRms.sorted()
        // With 101 frames lastIndex is 100, so index 15 is used; a single frame gives index 0.
        val noiseFloorIndex =
            (sortedRms.lastIndex * 0.15f).toInt().coerceIn(0, sortedRms.lastIndex)
        // The lower bound keeps the SNR division finite when the quietest frames are pure digital
        // silence.
        val noiseFloor = max(sortedRms[noiseFloorIndex], 0.00001f)
        val snr = (max(peakRms, 0.00001f) / noiseFloor)
        // Converts the amplitude ratio to decibels: a peak of 0.1 over a floor of 0.01 gives 20
        // dB.
        val snrDb = 20f * log10(snr.toDouble()).toFloat()

        // Peak level is checked first, so a silent recording reports NO_SPEECH rather than
        // TOO_NOISY.
        if (peakRms < config.minSpeechRms) {
            return VadResult(
                trimmedSamples = FloatArray(0),
                speechDurationMs = 0,
                peakRms = peakRms,
                noiseFloorRms = noiseFloor,
                snrDb = snrDb,
                isSpeechDetected = false,
                failureReason = VadFailureReason.NO_SPEECH
            )
        }
        // Low SNR only rejects when the floor itself is above the speech minimum. A quiet
        // background with a weak voice falls through to thresholding instead.
        if (snrDb < config.minSnrDb && noiseFloor > config.minSpeechRms) {
            return VadResult(
                trimmedSamples = FloatArray(0),
                speechDurationMs = 0,
                peakRms = peakRms,
                noiseFloorRms = noiseFloor,
                snrDb = snrDb,
                isSpeechDetected = false,
                failureReason = VadFailureReason.TOO_NOISY
            )
        }

        // The threshold follows the background level but never drops below the absolute minimum
        // speech level.
        val speechThreshold = max(config.minSpeechRms, noiseFloor * config.noiseMultiplier)
        val activeByFrame = BooleanArray(frameRms.size) { idx -> frameRms[idx] >= speechThreshold }
        val smoothedActive = activeByFrame.copyOf()
        var lastActiveFrame = -1
        // Gaps between two active frames at most hangoverFrames apart are filled, so brief pauses
        // do not split the speech. With hangoverFrames 3, active frames 2 and 5 also mark 3 and 4,
        // while active frames 2 and 7 leave their gap. Bridges are judged on activeByFrame, so
        // filled frames never extend later bridges.
        for (i in activeByFrame.indices) {
            if (activeByFrame[i]) {
                if (lastActiveFrame >= 0 && i - lastActiveFrame <= config.hangoverFrames) {
                    for (j in (lastActiveFrame + 1 until i)) {
                        smoothedActive[j] = true
                    }
                }
                lastActiveFrame = i
            }
        }

        // The span runs from the first to the last active frame, so unbridged quiet stretches
        // between them stay in the trimmed audio.
        val firstActiveFrame = smoothedActive.indexOfFirst { it }
        val lastActiveFrameIndex = smoothedActive.indexOfLast { it }

        if (firstActiveFrame < 0 || lastActiveFrameIndex < firstActiveFrame) {
            return VadResult(
                trimmedSamples = FloatArray(0),
                speechDurationMs = 0,
                peakRms = peakRms,
                noiseFloorRms = noiseFloor,
                snrDb = snrDb,
                isSpeechDetected = false,
                failureReason = VadFailureReason.NO_SPEECH
            )
        }

        // Padding widens the span by padFrames on each side, clamped to the valid frame range.
        val startFrame = max(0, firstActiveFrame - config.padFrames)
        val endFrame = min(frameRms.lastIndex, lastActiveFrameIndex + config.padFrames)
        val startSample = startFrame * config.hopSizeSamples
        // Frame indices map to samples through the hop, and the end includes the whole last frame.
        // End frame 10 with hop 160 and frame 400 gives sample 2000, capped at the input length.
        val endSample = min(samples.size, endFrame * config.hopSizeSamples + config.frameSizeSamples)

        // Counts active frames times the hop rather than the padded span: 50 active frames at hop
        // 160 and 16000 Hz give 500 ms, and integer division truncates.
        val speechDurationMs =
            (smoothedActive.count { it } * config.hopSizeSamples * 1000) / config.sampleRateHz

        // The length check uses active time, so padding cannot lift a short utterance over the
        // minimum.
        if (speechDurationMs < config.minSpeechDurationMs) {
            return VadResult(
                trimmedSamples = FloatArray(0),
                speechDurationMs = speechDurationMs,
                peakRms = peakRms,
                noiseFloorRms = noiseFloor,
                snrDb = snrDb,
                isSpeechDetected = false,
                failureReason = VadFailureReason.TOO_SHORT
            )
        }

        val trimmed = samples.copyOfRange(startSample, endSample)
        // On success the reported duration is the trimmed, padded length, which differs from the
        // active time tested above.
        val trimmedDurationMs = (trimmed.size * 1000) / config.sampleRateHz

        return VadResult(
            trimmedSamples = trimmed,
            speechDurationMs = trimmedDurationMs,
            peakRms = peakRms,
            noiseFloorRms = noiseFloor,
            snrDb = snrDb,
            isSpeechDetected = true
        )
    }
}
