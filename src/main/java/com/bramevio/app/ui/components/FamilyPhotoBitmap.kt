/*
 * Decodes an image file from a path into a Compose ImageBitmap, giving null instead of throwing on
 * any failure.
 */
package com.bramevio.app.ui.components

import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.io.File

suspend fun loadFamilyPhotoBitmap(photoPath: String): ImageBitmap? {
    return runCatching {
        val file = File(photoPath)
        // Missing or zero-length files return null before decoding is attempted.
        if (!file.exists() || file.length() <= 0L) return null
        val bitmap = BitmapFactory.decodeFile(file.absolutePath)
        bitmap?.asImageBitmap()
    }.getOrNull()
}
