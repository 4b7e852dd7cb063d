/*
 * Holds one stored voice sample whose per-frame features are kept as nested lists so
 * kotlinx.serialization can encode them. The companion factory turns FloatArray frames into that
 * form, and framesAsFloatArrays turns them back, keeping frame order and lengths.
 */
package com.bramevio.app.data.model

import kotlinx.serialization.Serializable

/**
 * A stored voice sample for a target.
 *
 * [frames] holds the raw feature sequence, one list of values per frame. [targetId] points at
 * the target this sample belongs to, and [phrase] is a copy of that target's phrase.
 */
@Serializable
data class VoiceTemplate(
    val targetId: String,
    val sampleIndex: Int,
    val phrase: String,
    val frames: List<List<Float>>,
    val createdAtEpochMs: Long = 0L
) {
    /** Converts the serializable nested lists back to one [FloatArray] per frame. */
    fun framesAsFloatArrays(): List<FloatArray> = frames.map { it.toFloatArray() }

    companion object {
        /**
         * Copies each FloatArray into a List<Float>, so two frames of 13 values become a list of
         * two 13-element lists. The timestamp defaults to the current wall-clock time, unlike the
         * constructor's default of 0.
         */
        fun fromFloatArrays(
            targetId: String,
            sampleIndex: Int,
            phrase: String,
            features: List<FloatArray>,
            createdAtEpochMs: Long = System.currentTimeMillis(),
        ): VoiceTemplate = VoiceTemplate(
            targetId = targetId,
            sampleIndex = sampleIndex,
            phrase = phrase,
            frames = features.map { it.toList() },
            createdAtEpochMs = createdAtEpochMs,
        )
    }
}
