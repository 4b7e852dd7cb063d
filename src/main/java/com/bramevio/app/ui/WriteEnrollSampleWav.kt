/*
 * Saves one enrollment take as a mono 16-bit WAV to its target's sample-index file.
 */
package com.bramevio.app.ui

import com.bramevio.app.audio.RecordingResult
import com.bramevio.app.audio.WavFileHelper

internal fun MainViewModel.writeEnrollSampleWav(
    op: PendingMicOperation.SettingsEnrollSample,
    res: RecordingResult
) {
    // A non-Success result makes the cast throw.
    WavFileHelper.writePcm16MonoWav(
        mediaFileManager.getSampleAudioFile(op.targetId, op.sampleIndex),
        (res as RecordingResult.Success).pcm16
    )
}
