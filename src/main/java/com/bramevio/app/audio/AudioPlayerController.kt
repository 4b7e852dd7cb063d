/*
 * Plays a local speech recording with MediaPlayer. If the path is blank, the file is missing or
 * too small, or setup throws, it can fall back to a short synthesized two-part beep played through
 * AudioTrack. Each playLocalAudio call first calls stop, which cancels any tone job and releases
 * the player. isPlaying becomes true only after MediaPlayer starts, and false on completion, error
 * or stop; tones never set it.
 */
package com.bramevio.app.audio

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import android.media.MediaPlayer
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlin.math.min
import kotlin.math.sin

/**
 * سماع صوت محلي من ملف داخل التطبيق.
 *
 * وعند اختلال/غياب الملف يتم تشغيل نغمة مساعدة واضحة بدل الصمت التام.
 */
class AudioPlayerController(private val scope: CoroutineScope) {
    /**
     * Assigned as soon as the player is created, so stop can release it even when setup throws;
     * stop releases it and sets it back to null.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Coroutine that builds and plays the current tone; it is cancelled before a new tone starts
     * and in stop.
     */
    private var toneJob: Job? = null

    private val _isPlaying = MutableStateFlow(false)
    val isPlaying: StateFlow<Boolean> = _isPlaying.asStateFlow()

    fun playLocalAudio(filePath: String?, fallbackToneOnMissing: Boolean = true) {
        stop()
        if (filePath.isNullOrBlank()) {
            if (fallbackToneOnMissing) playGentlePromptTone()
            return
        }
        val file = File(filePath)
        // A file of 44 bytes or fewer is handled the same way as a missing file.
        if (!file.exists() || file.length() <= 44) {
            if (fallbackToneOnMissing) playGentlePromptTone()
            return
        }
        runCatching {
            MediaPlayer().also { mediaPlayer = it }.apply {
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build()
                )
                // setDataSource receives the descriptor while the stream is still open, and use
                // closes the stream right after.
                FileInputStream(file).use { input -> setDataSource(input.fd) }
                // When playback ends normally, stop releases the player and also cancels any tone
                // job.
                setOnCompletionListener {
                    _isPlaying.value = false
                    this@AudioPlayerController.stop()
                }
                setOnErrorListener { _, _, _ ->
                    _isPlaying.value = false
                    this@AudioPlayerController.stop()
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    true
                }
                prepare()
                start()
            }
            _isPlaying.value = true
        }.onFailure {
            _isPlaying.value = false
            stop()
            // Any setup failure, such as an unreadable or unsupported file, falls back to the
            // prompt tone.
            if (fallbackToneOnMissing) playGentlePromptTone()
        }
    }

    /** نغمة قصيرة لطيفة للتنبيه. */
    fun playGentlePromptTone() {
        playDualTone(523.25, 659.25, durationMs = 260)
    }

    /** نغمة قصيرة تدل على إعادة المحاولة. */
    fun playRetryTone() {
        playDualTone(440.0, 349.23, durationMs = 280)
    }

    private fun playDualTone(freq1Hz: Double, freq2Hz: Double, durationMs: Int) {
        // Cancels any earlier tone job before launching the new one.
        toneJob?.cancel()
        toneJob = scope.launch(Dispatchers.IO) {
            val sampleRate = 16_000
            // Samples per half: for 260 ms, 260/2 = 130, times 16000, divided by 1000, gives 2080,
            // so pcm holds 4160 samples.
            val samples = durationMs / 2 * sampleRate / 1000
            val pcm = ShortArray(samples * 2)
            var index = 0
            while (index < pcm.size) {
                val freq = if (index < samples) freq1Hz else freq2Hz
                // t restarts at zero for the second half, so each frequency starts at phase zero
                // and gets its own envelope.
                val t = index % samples
                // Linear ramps over the first and last 200 samples (12.5 ms at 16 kHz) of each
                // half; for example, t=100 gives 0.5.
                val envelope = min(1.0, t / 200.0) * min(1.0, (samples - t) / 200.0)
                val sample = sin(2.0 * Math.PI * freq * t / sampleRate) * 0.25 * envelope
                pcm[index] = (sample * Short.MAX_VALUE).toInt().toShort()
                index++
            }
            runCatching {
                val minBuffer = AudioTrack.getMinBufferSize(
                    sampleRate,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT
                )
                val track = AudioTrack.Builder()
                    .setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build()
                    )
                    .setAudioFormat(
                        AudioFormat.Builder()
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setSampleRate(sampleRate)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                            .build()
                    )
                    .setBufferSizeInBytes(maxOf(minBuffer, pcm.size * 2))
                    .setTransferMode(AudioTrack.MODE_STATIC)
                    .build()
                track.write(pcm, 0, pcm.size)
                track.play()
                // Keeps the track alive until the clip has played, plus a 60 ms margin. The track is
                // stopped and released even when the job is cancelled during the wait.
                try {
                    delay(durationMs + 60L)
                } finally {
                    track.stop()
                    track.release()
                }
            }
        }
    }

    fun stop() {
        toneJob?.cancel()
        toneJob = null
        // Exceptions from the player are swallowed, so the fields below are still cleared.
        runCatching {
            mediaPlayer?.apply {
                if (isPlaying) stop()
                reset()
                release()
            }
        }
        mediaPlayer = null
        // Cleared even when no player existed, so observers always see false after stop.
        _isPlaying.value = false
    }
}
