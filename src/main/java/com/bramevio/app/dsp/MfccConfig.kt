/*
 * Parameters for MFCC extraction: the defaults take 400-sample frames every 160 samples at 16 kHz,
 * zero-padded to a power-of-two 512-point FFT.
 */
package com.bramevio.app.dsp

data class MfccConfig(
    val sampleRateHz: Int = 16000,
    val frameSizeSamples: Int = 400,  // 25ms at 16kHz
    val hopSizeSamples: Int = 160,    // 10ms at 16kHz
    val fftSize: Int = 512,
    val numMelFilters: Int = 26,
    val numCepstralCoeffs: Int = 13,
    val minFreqHz: Float = 80f,
    val maxFreqHz: Float = 7600f,
    val preEmphasisAlpha: Float = 0.97f,
    val includeDeltas: Boolean = true
)
