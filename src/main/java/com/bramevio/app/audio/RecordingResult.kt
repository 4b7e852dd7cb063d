/*
 * Outcomes of recordCommand: captured PCM16 samples with their duration, missing permission, or
 * failure with a message.
 */
package com.bramevio.app.audio

sealed interface RecordingResult {
    data class Success(
        val pcm16: ShortArray,
        val durationMs: Int
    ) : RecordingResult

    data object PermissionDenied : RecordingResult

    data class Failed(val message: String) : RecordingResult
}
