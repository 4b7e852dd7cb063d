/*
 * Holds immutable voice-detection tuning values with defaults. Frame and hop sizes are counts of
 * samples, so their durations scale with sampleRateHz: 400 samples is 25 ms at 16 kHz but 50 ms at
 * 8 kHz.
 */
package com.bramevio.app.dsp

data class VadConfig(
    val sampleRateHz: Int = 16_000,

    /** Analysis frame length (25 ms at 16 kHz). */
    val frameSizeSamples: Int = 400,

    /** Hop between successive analysis frames (10 ms at 16 kHz). */
    val hopSizeSamples: Int = 160,

    /** Absolute RMS floor for speech. */
    val minSpeechRms: Float = 0.015f,

    /** Multiplier applied to the noise floor for the speech threshold. */
    val noiseMultiplier: Float = 2.5f,

    /** Number of frames kept after energy drops below threshold. */
    val hangoverFrames: Int = 15,

    /** Padding frames kept around the detected speech region. */
    val padFrames: Int = 8,

    /** Minimum duration of a speech segment. */
    val minSpeechDurationMs: Int = 250,

    /** Minimum SNR (dB) of captured speech over the noise floor. */
    val minSnrDb: Float = 4.5f
)
