/*
 * Saves one enrollment take as a mono 16-bit WAV to its target's sample-index file.
 */
package com.bramevio.app.ui

import com.bramevio.app.audio.RecordingResult
import com.bramevio.app.audio.WavFileHelper

internal fun MainViewModel.writeEnrollSampleWav(
    op: PendingMicOperation.SettingsEnrollSample,
    res: RecordingResult.Success
) {
    WavFileHelper.writePcm16MonoWav(
        mediaFileManager.getSampleAudioFile(op.targetId, op.sampleIndex),
        res.pcm16
    )
}
