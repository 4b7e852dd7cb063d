/*
 * Records one short mono 16 kHz PCM16 voice command from the microphone and returns it as a
 * RecordingResult. recordCommand runs on the IO dispatcher and opens an AudioRecord through
 * createAudioRecord. It reads 20 ms chunks into a fixed buffer and publishes a 0–1 level on
 * amplitudeLevel for each chunk. It stops at the duration cap, on requestStop, on cancellation, or
 * after trailing silence. stopRequested is shared between requestStop and the read loop and is
 * cleared at the start of each recording, so a stop requested before the call has no effect.
 */
package com.bramevio.app.audio

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import androidx.core.content.ContextCompat
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

class AudioRecorderController(private val context: Context) {

    companion object {
        const val SAMPLE_RATE_HZ = 16_000
        private const val CHANNEL = AudioFormat.CHANNEL_IN_MONO
        private const val PCM_ENCODING = AudioFormat.ENCODING_PCM_16BIT
    }

    /**
     * Set to 0 at the start and in finally, so observers see silence whenever no recording is
     * running.
     */
    private val _amplitudeLevel = MutableStateFlow(0f)
    val amplitudeLevel: StateFlow<Float> = _amplitudeLevel.asStateFlow()

    /**
     * Atomic because requestStop may be called from another thread while the read loop polls this
     * flag.
     */
    private val stopRequested = AtomicBoolean(false)

    fun hasRecordPermission(): Boolean =
        ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED

    fun requestStop() {
        stopRequested.set(true)
    }

    suspend fun recordCommand(
        maxDurationMs: Int = 3800,
        stopOnSilence: Boolean = true
    ): RecordingResult = withContext(Dispatchers.IO) {
        if (!hasRecordPermission()) {
            return@withContext RecordingResult.PermissionDenied
        }

        stopRequested.set(false)
        _amplitudeLevel.value = 0f

        val minBufferBytes = AudioRecord.getMinBufferSize(SAMPLE_RATE_HZ, CHANNEL, PCM_ENCODING)
        if (minBufferBytes <= 0) {
            return@withContext RecordingResult.Failed("Microphone hardware buffer unavailable.")
        }

        // Doubles the platform minimum but never goes below 8000 bytes, which is 4000 samples or
        // 250 ms.
        val recordBufferBytes = maxOf(minBufferBytes * 2, SAMPLE_RATE_HZ / 2)
        val audioRecord = createAudioRecord(recordBufferBytes)
            ?: return@withContext RecordingResult.Failed("Could not initialize microphone.")

        // Long arithmetic avoids Int overflow; the default 3800 ms gives 60800 samples.
        val maxSamples = (maxDurationMs * SAMPLE_RATE_HZ.toLong() / 1000L).toInt()
        val recorded = ShortArray(maxSamples)
        var sampleCount = 0
        // 320 samples is 20 ms at 16 kHz, the unit for level updates and silence counting.
        val readChunk = ShortArray(320)

        var speechStarted = false
        var trailingSilenceChunks = 0
        // 38 quiet chunks of 20 ms each means 760 ms of trailing silence.
        val silenceChunksToStop = 38
        // 13600 samples, so auto-stop never ends a recording shorter than 850 ms.
        val minSamplesBeforeAutoStop = SAMPLE_RATE_HZ * 850 / 1000

        try {
            audioRecord.startRecording()
            // Returning here still runs finally, which releases the recorder.
            if (audioRecord.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
                return@withContext RecordingResult.Failed("Microphone failed to start recording.")
            }

            while (isActive && !stopRequested.get()) {
                if (sampleCount >= maxSamples) break

                // Caps the last read so that copying into recorded never passes maxSamples.
                val toRead = minOf(readChunk.size, maxSamples - sampleCount)
                val read = audioRecord.read(readChunk, 0, toRead)
                if (read < 0) {
                    return@withContext RecordingResult.Failed("Microphone read error ($read).")
                }
                if (read == 0) continue

                readChunk.copyInto(recorded, destinationOffset = sampleCount, startIndex = 0, endIndex = read)
                sampleCount += read

                var sumSquares = 0.0
                for (i in 0 until read) {
                    val normalized = readChunk[i] / 32768.0
                    sumSquares += normalized * normalized
                }
                // RMS of samples scaled to -1..1; the displayed level multiplies it by 5.5 and
                // clamps, so rms 0.1 shows 0.55 and anything above about 0.18 shows full.
                val rms = sqrt(sumSquares / read).toFloat()
                _amplitudeLevel.value = (rms * 5.5f).coerceIn(0f, 1f)

                if (!stopOnSilence) continue

                val quietThreshold = 0.015f
                val speakingThreshold = 0.025f

                // A chunk between 0.015 and 0.025 neither marks speech, resets the count, nor
                // advances it; quiet before any speech never stops the loop.
                if (rms > speakingThreshold) {
                    speechStarted = true
                    trailingSilenceChunks = 0
                } else if (speechStarted && rms < quietThreshold) {
                    trailingSilenceChunks++
                    if (sampleCount >= minSamplesBeforeAutoStop &&
                        trailingSilenceChunks >= silenceChunksToStop
                    ) {
                        break
                    }
                }
            }
        } catch (e: SecurityException) {
            return@withContext RecordingResult.PermissionDenied
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of being turned into Failed.
            throw e
        } catch (t: Throwable) {
            return@withContext RecordingResult.Failed(t.message ?: "Recording failed.")
        } finally {
            _amplitudeLevel.value = 0f
            // Each cleanup call is wrapped separately, so a throwing stop still lets release run.
            runCatching {
                if (audioRecord.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop()
                }
            }
            runCatching { audioRecord.release() }
        }

        val pcm = recorded.copyOf(sampleCount)
        // For example, 13600 samples gives 850 ms; integer division truncates.
        val durationMs = (pcm.size * 1000) / SAMPLE_RATE_HZ
        RecordingResult.Success(pcm, durationMs)
    }

    private fun createAudioRecord(bufferSizeBytes: Int): AudioRecord? {
        // VOICE_RECOGNITION is tried first and MIC second; an instance that fails to initialize is
        // released before the next try.
        val sources = listOf(MediaRecorder.AudioSource.VOICE_RECOGNITION, MediaRecorder.AudioSource.MIC)
        for (source in sources) {
            try {
                val record = AudioRecord(
                    source,
                    SAMPLE_RATE_HZ,
                    CHANNEL,
                    PCM_ENCODING,
                    bufferSizeBytes
                )
                if (record.state == AudioRecord.STATE_INITIALIZED) {
                    return record
                }
                record.release()
            } catch (_: SecurityException) {
                // A permission error skips the remaining sources, and the caller then returns
                // Failed.
                return null
            } catch (_: Throwable) {
                // try next source
            }
        }
        return null
    }
}
