/*
 * Turns a mono float sample array into one cepstral feature vector per frame. The constructor
 * precomputes the Hamming window, mel filter bank and DCT basis from the config once, and every
 * extract call reuses them. extract pre-emphasises the whole signal, then for each hop-spaced
 * frame it windows, zero-pads to fftSize, takes the power spectrum, pools it through the filters,
 * logs the result and projects it onto the DCT rows. It then normalises each coefficient over the
 * whole input, so a frame's output depends on every other frame in the call. With deltas enabled,
 * each vector doubles in length.
 */
package com.bramevio.app.dsp

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Extracts Mel-Frequency Cepstral Coefficients from mono float PCM audio.
 *
 * This is a signal-processing pipeline, NOT machine learning:
 *   1. Pre-emphasis filter       (high-pass, compensates speech spectral tilt)
 *   2. Frame blocking            (split into overlapping frames)
 *   3. Windowing                 (Hamming window reduces spectral leakage)
 *   4. FFT                       (time -> frequency domain)
 *   5. Mel filter bank           (linear freq -> perceptual mel scale)
 *   6. Log compression           (perceptual loudness scale)
 *   7. DCT                       (decorrelates mel energies into cepstra)
 *   8. Cepstral Mean and Variance Normalization (CMVN)
 *   9. Delta features            (regression over ±2 frames, optional)
 */
class MfccExtractor(private val config: MfccConfig = MfccConfig()) {

    /**
     * Computed once per instance; weights run from 0.08 at both ends to 1.0 in the middle, e.g. n
     * = 0 gives 0.54 − 0.46·cos 0 = 0.08.
     */
    private val hammingWindow: FloatArray = FloatArray(config.frameSizeSamples) { n ->
        (0.54 - 0.46 * cos((2.0 * PI * n) / (config.frameSizeSamples - 1))).toFloat()
    }

    /**
     * Each filter row has fftSize/2 + 1 weights, one per non-negative spectrum bin.
     */
    private val melFilterbank: Array<FloatArray> = buildMelFilterbank()
    private val dctMatrix: Array<FloatArray> = buildDctMatrix()

    /**
     * Extracts a feature vector from each frame of [samples].
     * Returns a list of feature vectors (one per frame).
     */
    fun extract(samples: FloatArray): List<FloatArray> {
        // Fewer samples than one frame yields no vectors; exactly frameSizeSamples samples yields
        // one frame.
        if (samples.size < config.frameSizeSamples) return emptyList()

        // -----------------------------------------------------------------
        // Stage 1: Pre-emphasis — y[n] = x[n] - α·x[n-1]
        // -----------------------------------------------------------------
        val pre = FloatArray(samples.size)
        // The first sample has no predecessor, so it passes through unfiltered.
        pre[0] = samples[0]
        for (i in 1 until samples.size) {
            pre[i] = samples[i] - config.preEmphasisAlpha * samples[i - 1]
        }

        // Counts only whole frames, and trailing samples that can't fill one are dropped: 16000
        // samples with 400-sample frames and hop 160 give 15600/160 = 97 (integer) + 1 = 98
        // frames.
        val frameCount = (pre.size - config.frameSizeSamples) / config.hopSizeSamples + 1
        val nCeps = config.numCepstralCoeffs - 1  // drop c0 (energy)

        val staticFeatures = Array(frameCount) { FloatArray(nCeps) }
        // One scratch buffer serves every frame; fftSize must be at least frameSizeSamples or the
        // copy below runs past its end.
        val frameBuffer = FloatArray(config.fftSize)

        for (f in 0 until frameCount) {
            val start = f * config.hopSizeSamples

            // Stage 2+3: Frame blocking + Hamming windowing
            frameBuffer.fill(0f)
            // The buffer was zeroed just before, so bins beyond frameSizeSamples stay zero and
            // each frame is zero-padded up to fftSize.
            for (i in 0 until config.frameSizeSamples) {
                frameBuffer[i] = pre[start + i] * hammingWindow[i]
            }

            // Stage 4: FFT → power spectrum
            val power = Fft.powerSpectrum(frameBuffer, config.fftSize)

            // Stage 5: Apply mel filter bank (dot product per filter)
            val melEnergies = FloatArray(config.numMelFilters)
            for (m in 0 until config.numMelFilters) {
                val filter = melFilterbank[m]
                // The filter length, fftSize/2 + 1, bounds k, so only that many power bins are
                // read.
                var sum = 0f
                // The sum is floored at 1e-10 before ln, so an all-zero band gives about −23
                // instead of negative infinity.
                for (k in filter.indices) sum += power[k] * filter[k]
                // Stage 6: Log compression
                melEnergies[m] = ln(max(sum, 1e-10f))
            }

            // Stage 7: DCT (Type-II) — keep coefficients 1..numCepstralCoeffs-1
            for (c in 1 until config.numCepstralCoeffs) {
                // Coefficient c is stored at index c − 1 because c0 is skipped.
                val row = dctMatrix[c]
                var acc = 0f
                for (m in 0 until config.numMelFilters) acc += melEnergies[m] * row[m]
                staticFeatures[f][c - 1] = acc
            }
        }

        // Stage 8: CMVN — normalize each coefficient across all frames
        applyCmvn(staticFeatures, nCeps)

        // Without deltas, the normalised static arrays themselves are returned, each
        // numCepstralCoeffs − 1 long.
        if (!config.includeDeltas) {
            return staticFeatures.toList()
        }

        // Stage 9: Delta features (regression over ±2 frames), appended at half weight
        val deltas = computeDeltas(staticFeatures, nCeps)
        val out = ArrayList<FloatArray>(frameCount)
        for (f in 0 until frameCount) {
            // Static coefficients fill the first half and half-weighted deltas the second, e.g. 12
            // static values give a 24-value vector.
            val joined = FloatArray(nCeps * 2)
            for (i in 0 until nCeps * 2) {
                joined[i] = if (i < nCeps) staticFeatures[f][i] else deltas[f][i - nCeps] * 0.5f
            }
            out.add(joined)
        }
        return out
    }

    // ---------------------------------------------------------------------
    // CMVN: subtract per-coefficient mean, divide by per-coefficient stddev.
    // Makes features robust to constant channel/device transfer functions.
    // ---------------------------------------------------------------------
    private fun applyCmvn(features: Array<FloatArray>, dim: Int) {
        val n = features.size
        // With zero or one frame there is no spread to measure, so the features stay unnormalised.
        if (n <= 1) return
        for (d in 0 until dim) {
            var sum = 0.0
            for (f in 0 until n) sum += features[f][d]
            // Mean and variance accumulate in Double, and the variance divides by n rather than n
            // − 1.
            val mean = (sum / n).toFloat()
            var variance = 0.0
            for (f in 0 until n) {
                val diff = features[f][d] - mean
                variance += diff * diff
            }
            // The 1e-4 floor stops a constant coefficient from dividing by zero, and that
            // coefficient then becomes 0 in every frame. Example: values 1 and 3 give mean 2 and
            // std 1, so they become −1 and 1.
            val std = max(sqrt(variance / n).toFloat(), 1e-4f)
            for (f in 0 until n) {
                features[f][d] = (features[f][d] - mean) / std
            }
        }
    }

    // ---------------------------------------------------------------------
    // Delta features: Δc(t) = (c(t+1) - c(t-1) + 2·(c(t+2) - c(t-2))) / 10
    // ---------------------------------------------------------------------
    private fun computeDeltas(features: Array<FloatArray>, dim: Int): Array<FloatArray> {
        val n = features.size
        val out = Array(n) { FloatArray(dim) }
        // 10 = 2·(1² + 2²), the normaliser for a ±2-frame regression.
        val denom = 10f
        for (t in 0 until n) {
            // Indices are clamped to the ends, so edge frames reuse their nearest frame. At t = 0
            // on a ramp 0,1,2,… the delta is (1 − 0 + 2·(2 − 0))/10 = 0.5, while interior frames
            // give 1.
            val tm1 = (t - 1).coerceAtLeast(0)
            val tm2 = (t - 2).coerceAtLeast(0)
            val tp1 = (t + 1).coerceAtMost(n - 1)
            val tp2 = (t + 2).coerceAtMost(n - 1)
            for (d in 0 until dim) {
                out[t][d] =
                    ((features[tp1][d] - features[tm1][d]) +
                            2f * (features[tp2][d] - features[tm2][d])) / denom
            }
        }
        return out
    }

    // ---------------------------------------------------------------------
    // Mel filter bank: numMelFilters triangular filters spaced on mel scale.
    // ---------------------------------------------------------------------
    private fun buildMelFilterbank(): Array<FloatArray> {
        // Count of non-negative-frequency bins of a real FFT of length fftSize.
        val fftBins = config.fftSize / 2 + 1
        val lowMel = hzToMel(config.minFreqHz)
        val highMel = hzToMel(config.maxFreqHz)

        // numMelFilters + 2 equally spaced points on the mel scale → triangle corners.
        val melPoints = FloatArray(config.numMelFilters + 2) { i ->
            lowMel + (highMel - lowMel) * i / (config.numMelFilters + 1)
        }
        // Each mel point becomes a bin via floor((fftSize + 1)·hz / sampleRate), clamped to the
        // valid range; 1000 Hz with fftSize 512 at 16 kHz gives floor(513000/16000) = 32. Nearby
        // points can fall on the same bin.
        val binPoints = melPoints.map { mel ->
            floor(((config.fftSize + 1) * melToHz(mel)) / config.sampleRateHz)
                .toInt().coerceIn(0, fftBins - 1)
        }

        // Filter m uses points m, m+1 and m+2, so neighbouring triangles overlap.
        return Array(config.numMelFilters) { m ->
            val filter = FloatArray(fftBins)
            val left = binPoints[m]
            val center = binPoints[m + 1]
            val right = binPoints[m + 2]

            // Rising slope: ramp from 0 at `left` to 1 at `center`.
            if (center > left) {
                for (k in left until center) {
                    filter[k] = (k - left).toFloat() / (center - left)
                }
            }
            // Falling slope: ramp from 1 at `center` down to 0 at `right`.
            if (right > center) {
                // The range includes center, which gets weight 1, and right, which gets 0.
                for (k in center..right) {
                    filter[k] = (right - k).toFloat() / (right - center)
                }
            } else if (center in 0 until fftBins) {
                // When right equals center the falling loop is skipped, so the peak is set here;
                // if all three points coincide, the filter is a single-bin spike.
                filter[center] = 1f
            }
            filter
        }
    }

    // ---------------------------------------------------------------------
    // DCT-II basis: dctMatrix[k][n] = cos(π·k·(n+0.5)/N) · sqrt(2/N)
    // ---------------------------------------------------------------------
    private fun buildDctMatrix(): Array<FloatArray> {
        val n = config.numMelFilters
        // The sqrt(2/N) factor is applied to every row, including k = 0.
        val scale = sqrt(2.0 / n).toFloat()
        return Array(config.numCepstralCoeffs) { k ->
            FloatArray(n) { i ->
                (cos(PI * k * (i + 0.5) / n)).toFloat() * scale
            }
        }
    }

    /**
     * 700 Hz maps to 2595·log10 2 ≈ 781 mel, and melToHz inverts this formula.
     */
    private fun hzToMel(hz: Float): Float = (2595.0 * log10(1.0 + hz / 700.0)).toFloat()
    private fun melToHz(mel: Float): Float = (700.0 * (10.0.pow(mel / 2595.0) - 1.0)).toFloat()
}
