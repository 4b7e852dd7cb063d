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
    res: RecordingResult
): File {
    val file = mediaFileManager.getConfirmationAudioFile(op.targetId)
    // A non-Success result makes the cast throw before anything is written.
    WavFileHelper.writePcm16MonoWav(file, (res as RecordingResult.Success).pcm16)
    return file
}
