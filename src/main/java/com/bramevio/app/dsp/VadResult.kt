/*
 * Holds the outcome of one voice activity pass: the trimmed audio, its level statistics, and why
 * detection failed, if it did.
 */
package com.bramevio.app.dsp

data class VadResult(
    val trimmedSamples: FloatArray,
    val speechDurationMs: Int,
    val peakRms: Float,
    val noiseFloorRms: Float,
    val snrDb: Float,
    val isSpeechDetected: Boolean,
    val failureReason: VadFailureReason? = null
)
