/*
 * Manages app-private media under filesDir in two folders, photos and audio. The audio methods
 * only build or delete wav paths from a sanitized target id; writing those files is left to
 * callers. Importing a photo works in stages: it reads the image size, decodes a subsampled
 * bitmap, reads the EXIF orientation, rotates if needed, deletes the slot's earlier photos and
 * writes a JPEG. The import returns the new absolute path, or null if any step fails.
 */
package com.bramevio.app.data.storage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MediaFileManager(private val context: Context) {

    /**
     * Both folders are created when the manager is constructed, so later file paths point into
     * existing directories.
     */
    private val photosDir: File = File(context.filesDir, "photos").apply { mkdirs() }
    private val audioDir: File = File(context.filesDir, "audio").apply { mkdirs() }

    /**
     * Returns only a path and creates no file.
     */
    fun getConfirmationAudioFile(targetId: String): File =
        File(audioDir, "confirm_${sanitize(targetId)}.wav")

    /**
     * For example, targetId "mom 1" with sampleIndex 2 gives command_mom_1_2.wav.
     */
    fun getSampleAudioFile(targetId: String, sampleIndex: Int): File =
        File(audioDir, "command_${sanitize(targetId)}_$sampleIndex.wav")

    fun deleteConfirmationAudio(targetId: String) {
        getConfirmationAudioFile(targetId).delete()
    }

    fun deleteSampleAudios(targetId: String) {
        val prefix = "command_${sanitize(targetId)}_"
        // Removes every wav with this target's prefix, whatever its index. If listFiles returns
        // null, nothing happens.
        audioDir.listFiles()
            ?.filter { it.name.startsWith(prefix) && it.name.endsWith(".wav") }
            ?.forEach { it.delete() }
    }

    fun deleteContactPhoto(photoPath: String?) {
        // A null or blank path does nothing, and a failed delete is ignored.
        if (photoPath.isNullOrBlank()) return
        runCatching { File(photoPath).delete() }
    }

    /**
     * Runs on the IO dispatcher. Any exception, or a bitmap that cannot be decoded, ends in null
     * rather than a throw.
     */
    suspend fun saveContactPhotoFromUri(slotIndex: Int, uri: Uri): String? = withContext(Dispatchers.IO) {
        runCatching {
            val resolver = context.contentResolver
            // The first pass reads only the dimensions. The stream is reopened for each pass
            // because decoding consumes it.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            // For example, a 4000x3000 image has halves of 2000x1500. The loop doubles the sample
            // size to 2 and then to 4, and stops at 8 because 2000/8 is below 640. The bitmap is
            // decoded at about 1000x750.
            val sampleSize = calculateInSampleSize(bounds.outWidth, bounds.outHeight, 640, 640)
            val decodeOptions = BitmapFactory.Options().apply { inSampleSize = sampleSize }
            val bitmap = resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, decodeOptions) }
                ?: return@runCatching null

            // A third stream is opened for the EXIF data. A missing stream or tag counts as normal
            // orientation.
            val rotation = resolver.openInputStream(uri)?.use { input ->
                ExifInterface(input).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
            } ?: ExifInterface.ORIENTATION_NORMAL

            val oriented = rotateBitmapIfNeeded(bitmap, rotation)
            // The original is recycled only when rotation produced a separate bitmap.
            if (oriented !== bitmap) bitmap.recycle()

            // The timestamp gives each save a new name. The trailing underscore in the prefix
            // keeps slot 1 from matching slot 10's files.
            val outputFile = File(photosDir, "contact_slot_${slotIndex}_${System.currentTimeMillis()}.jpg")
            FileOutputStream(outputFile).use { stream ->
                oriented.compress(Bitmap.CompressFormat.JPEG, 88, stream)
            }
            // The slot's older photos are deleted only once the new one is written.
            photosDir.listFiles()
                ?.filter { it.name.startsWith("contact_slot_${slotIndex}_") && it != outputFile }
                ?.forEach { it.delete() }

            oriented.recycle()
            outputFile.absolutePath
        }.getOrNull()
    }

    /**
     * Returns the largest power of two for which both halved dimensions, divided by it, stay at or
     * above the request. Images within the request, or with unknown size, get 1.
     */
    private fun calculateInSampleSize(width: Int, height: Int, reqWidth: Int, reqHeight: Int): Int {
        var inSampleSize = 1
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return max(1, inSampleSize)
    }

    private fun rotateBitmapIfNeeded(bitmap: Bitmap, orientation: Int): Bitmap {
        // Only the three pure rotations are handled. Flipped, transposed and other orientations
        // are returned unchanged.
        val degrees = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> return bitmap
        }
        val matrix = Matrix().apply { postRotate(degrees) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * For example, "Mom's #1" becomes "Mom_s__1".
     */
    private fun sanitize(value: String): String = value.replace(Regex("[^a-zA-Z0-9_-]"), "_")
}
