/*
 * Provides an in-place radix-2 FFT and a power spectrum for real frames built on it. powerSpectrum
 * copies the frame into fresh zeroed real and imaginary buffers, runs transform, then keeps only
 * the non-negative frequency bins. transform first reorders elements by bit-reversed index, then
 * merges butterflies in stages whose block size doubles up to n. The object holds no state.
 */
package com.bramevio.app.dsp

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

object Fft {

    /**
     * Computes Radix-2 Cooley-Tukey Fast Fourier Transform.
     * [real] and [imag] length must be the same and a power of 2.
     * It performs the FFT in-place.
     */
    fun transform(real: FloatArray, imag: FloatArray) {
        val n = real.size
        require(n == imag.size) { "Real and imaginary arrays must have the same length" }
        // n and (n-1) clears the lowest set bit, so it is zero only for powers of two: 8 and 7
        // give 0, 12 and 11 give 8.
        require(n > 0 && (n and (n - 1)) == 0) { "FFT size must be a power of 2, was $n" }

        // 1. Bit-reversal permutation
        var j = 0
        // j is kept as the bit-reversal of i by adding one from the top bit down; for n=8, i=1,2,3
        // give j=4,2,6.
        for (i in 1 until n) {
            var bit = n shr 1
            while (j and bit != 0) {
                j = j xor bit
                bit = bit shr 1
            }
            j = j xor bit
            // Swapping only when i<j exchanges each pair once, and indices that reverse to
            // themselves stay put.
            if (i < j) {
                var temp = real[i]
                real[i] = real[j]
                real[j] = temp

                temp = imag[i]
                imag[i] = imag[j]
                imag[j] = temp
            }
        }

        // 2. Butterfly layers
        var len = 2
        while (len <= n) {
            val halfLen = len shr 1
            // The negative angle makes this the forward transform.
            val angleStep = -2.0 * PI / len
            val wLenReal = cos(angleStep).toFloat()
            val wLenImag = sin(angleStep).toFloat()

            for (i in 0 until n step len) {
                // Each block restarts the twiddle at 1 and multiplies it by wLen for every k, so
                // step k uses wLen^k without calling cos or sin again.
                var wRealCurr = 1.0f
                var wImagCurr = 0.0f

                for (k in 0 until halfLen) {
                    val uReal = real[i + k]
                    val uImag = imag[i + k]

                    // Complex product of the upper-half element and the current twiddle.
                    val vReal = real[i + k + halfLen] * wRealCurr - imag[i + k + halfLen] * wImagCurr
                    val vImag = real[i + k + halfLen] * wImagCurr + imag[i + k + halfLen] * wRealCurr

                    real[i + k + halfLen] = uReal - vReal
                    imag[i + k + halfLen] = uImag - vImag

                    real[i + k] = uReal + vReal
                    imag[i + k] = uImag + vImag

                    // The old real part is held aside because the next line still needs it.
                    val wNextReal = wRealCurr * wLenReal - wImagCurr * wLenImag
                    wImagCurr = wRealCurr * wLenImag + wImagCurr * wLenReal
                    wRealCurr = wNextReal
                }
            }
            len = len shl 1
        }
    }

    /**
     * Computes Power Spectrum for a real signal frame.
     * Frame is expected to be already windowed.
     * Returns power spectrum: power[k] = (real[k]^2 + imag[k]^2) / fftSize
     */
    fun powerSpectrum(windowedFrame: FloatArray, fftSize: Int): FloatArray {
        // Shorter frames are accepted and zero-padded, and longer ones are rejected.
        require(windowedFrame.size <= fftSize) { "Frame size exceeds FFT size" }

        val real = FloatArray(fftSize) { 0f }
        val imag = FloatArray(fftSize) { 0f }

        // Pad frame with zeros if smaller than fftSize
        windowedFrame.copyInto(real, 0, 0, windowedFrame.size)

        transform(real, imag)

        // For real input the bins above fftSize/2 mirror the lower ones, so 512 gives 257 bins.
        val spectrumSize = fftSize / 2 + 1
        val power = FloatArray(spectrumSize)
        val scale = fftSize.toFloat()

        for (k in 0 until spectrumSize) {
            val r = real[k]
            val i = imag[k]
            // Example: a frame of four ones with fftSize 4 gives real[0]=4, so power[0]=16/4=4.
            power[k] = (r * r + i * i) / scale
        }

        return power
    }
}
