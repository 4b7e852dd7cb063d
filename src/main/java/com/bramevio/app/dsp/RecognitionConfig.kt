/*
 * Bundles three immutable Float thresholds, with defaults, that bound a match distance and the
 * best-versus-second-best gap.
 */
package com.bramevio.app.dsp

data class RecognitionConfig(
    /** Upper bound on the match distance. */
    val maxAllowedDistance: Float = 0.62f,

    /** Minimum distance gap between the best and second-best match. */
    val minAmbiguityMargin: Float = 0.035f,

    /** Maximum best-vs-second distance ratio. */
    val maxAmbiguityRatio: Float = 0.94f
)
