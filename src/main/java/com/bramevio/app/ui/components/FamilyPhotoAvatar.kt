/*
 * Shows a family member's saved photo, cropped to fill its box, or a person icon of the given
 * size on a light wash of the accent colour when no photo is saved or it cannot be read.
 */
package com.bramevio.app.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun FamilyPhotoAvatar(
    photoPath: String?,
    displayName: String,
    accentColor: Color,
    modifier: Modifier = Modifier,
    size: Dp,
) {
    // Decoded off the main thread and again whenever the path changes.
    val bitmap by produceState<ImageBitmap?>(null, photoPath) {
        value = photoPath?.let { withContext(Dispatchers.IO) { loadFamilyPhotoBitmap(it) } }
    }
    Box(modifier.background(accentColor.copy(alpha = 0.14f)), contentAlignment = Alignment.Center) {
        val photo = bitmap
        if (photo != null) {
            Image(photo, contentDescription = displayName, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        } else {
            Icon(Icons.Rounded.Person, contentDescription = null, modifier = Modifier.size(size), tint = accentColor)
        }
    }
}
