/*
 * Scores how closely two sequences of equal-width feature frames align under dynamic time warping,
 * giving a length-normalized cost or positive infinity when they cannot be compared.
 * computeDistance checks the inputs, then fills a banded cost table two rows at a time, calling
 * frameDistance for each cell inside the band. The only state is the constructor's length-ratio
 * limit, so calls do not affect each other.
 */
package com.bramevio.app.dsp

import kotlin.math.abs
import kotlin.math.sqrt

/**
 * The longer length divided by the shorter must not exceed maxLengthRatio: 26 against 10 frames
 * gives 2.6 and passes, while 27 against 10 is rejected.
 */
class DtwMatcher(
    private val maxLengthRatio: Float = 2.6f
) {
    /**
     * Computes Euclidean DTW distance with a constrained Sakoe-Chiba band.
     * Returns [Float.POSITIVE_INFINITY] if either sequence is empty, dimensions mismatch or length ratio exceeds threshold.
     */
    fun computeDistance(query: List<FloatArray>, template: List<FloatArray>): Float {
        val m = query.size
        val n = template.size
        if (m == 0 || n == 0) return Float.POSITIVE_INFINITY
        
        val dims = query[0].size
        if (dims == 0 || template[0].size != dims) return Float.POSITIVE_INFINITY
        
        // Check length ratio
        val maxLen = maxOf(m, n)
        val minLen = minOf(m, n)
        if (maxLen.toFloat() / minLen > maxLengthRatio) {
            return Float.POSITIVE_INFINITY
        }
        
        // Sakoe-Chiba band radius
        // w = max(abs(m - n) + 4, max(m, n) / 4)
        val w = maxOf(abs(m - n) + 4, maxLen / 4)
        
        // 1D memory optimization: two rows of size (n + 1)
        var prev = FloatArray(n + 1) { Float.POSITIVE_INFINITY }
        var curr = FloatArray(n + 1) { Float.POSITIVE_INFINITY }
        
        // Only cell (0,0) starts finite, so every path must begin at the first frame of both
        // sequences.
        prev[0] = 0f
        
        val dimSqrt = sqrt(dims.toDouble()).toFloat()
        
        for (i in 1..m) {
            // Cells outside the band stay infinite, so no path can pass through them or enter the
            // band from its left edge.
            curr.fill(Float.POSITIVE_INFINITY)
            
            // Linear scale matching to center Sakoe-Chiba band
            val expectedCol = (i.toFloat() * n / m).toInt()
            val startCol = maxOf(1, expectedCol - w)
            val endCol = minOf(n, expectedCol + w)
            
            val qFrame = query[i - 1]
            
            for (j in startCol..endCol) {
                val tFrame = template[j - 1]
                
                // Local Euclidean distance (normalized by sqrt(dims))
                val d = frameDistance(qFrame, tFrame, dimSqrt)
                
                // DTW recurrence with symmetric-like / step penalty
                val diag = prev[j - 1]
                val top = prev[j]
                val left = curr[j - 1]
                
                // A diagonal step weighs 2d and each single step weighs d, so every path from
                // (0,0) to (m,n) has total weight m+n, which is what the final division relies on.
                val candDiag = if (diag.isFinite()) diag + 2f * d else Float.POSITIVE_INFINITY
                val candTop = if (top.isFinite()) top + d else Float.POSITIVE_INFINITY
                val candLeft = if (left.isFinite()) left + d else Float.POSITIVE_INFINITY
                
                curr[j] = minOf(candDiag, candTop, candLeft)
            }
            
            // Swap rows for next iteration
            val temp = prev
            // After the swap prev holds row i, and the old row is refilled with infinity at the
            // top of the next pass.
            prev = curr
            // curr will be reset at the start of the next iteration loop, so we reuse it
            curr = temp
        }
        
        // The last swap leaves row m in prev, so prev[n] is the cost of the full alignment.
        val accumulatedDist = prev[n]
        return if (accumulatedDist.isFinite()) {
            // Normalize by sequence length
            accumulatedDist / (m + n)
        } else {
            Float.POSITIVE_INFINITY
        }
    }
    
    /**
     * Returns the Euclidean distance divided by sqrt(dims), the root mean square of the
     * per-dimension differences: four dimensions each differing by 1 give sqrt(4)/2 = 1. It loops
     * over the length of a.
     */
    private fun frameDistance(a: FloatArray, b: FloatArray, sqrtDims: Float): Float {
        var sumSq = 0f
        for (i in a.indices) {
            val diff = a[i] - b[i]
            sumSq += diff * diff
        }
        return sqrt(sumSq) / sqrtDims
    }
}
