/*
 * Writes recorded PCM16 samples as a mono WAV file at the recorder's sample rate, so that
 * AudioPlayerController can play enrolled samples and confirmation clips back.
 */
package com.bramevio.app.audio

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

object WavFileHelper {

    /** Overwrites [file] with a 44-byte RIFF header followed by the little-endian samples. */
    fun writePcm16MonoWav(file: File, pcm16: ShortArray) {
        val sampleRate = AudioRecorderController.SAMPLE_RATE_HZ
        val dataBytes = pcm16.size * 2
        val buffer = ByteBuffer.allocate(44 + dataBytes).order(ByteOrder.LITTLE_ENDIAN)
        buffer.put("RIFF".toByteArray()).putInt(36 + dataBytes).put("WAVE".toByteArray())
        buffer.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(sampleRate).putInt(sampleRate * 2).putShort(2).putShort(16)
        buffer.put("data".toByteArray()).putInt(dataBytes)
        pcm16.forEach { buffer.putShort(it) }
        file.parentFile?.mkdirs()
        file.writeBytes(buffer.array())
    }
}
