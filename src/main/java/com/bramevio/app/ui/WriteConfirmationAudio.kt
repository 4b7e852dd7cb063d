/*
 * Writes a confirmation take as a mono 16-bit WAV to the target's confirmation file and returns
 * that file.
 */
package com.bramevio.app.ui

import com.bramevio.app.audio.RecordingResult
import com.bramevio.app.audio.WavFileHelper
import java.io.File

internal fun MainViewModel.writeConfirmationAudio(
    op: PendingMicOperation.SettingsRecordConfirmation,
    res: RecordingResult.Success
): File {
    val file = mediaFileManager.getConfirmationAudioFile(op.targetId)
    WavFileHelper.writePcm16MonoWav(file, res.pcm16)
    return file
}
