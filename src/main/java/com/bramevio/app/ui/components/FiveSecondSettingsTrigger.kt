/*
 * A small settings icon that opens the hidden settings only after it has been held down for
 * requiredHoldMs; a tap or a shorter hold does nothing.
 */
package com.bramevio.app.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bramevio.app.ui.theme.SaadaColors
import kotlinx.coroutines.delay

@Composable
fun FiveSecondSettingsTrigger(onOpenSettings: () -> Unit, requiredHoldMs: Long) {
    val isHolding = remember { mutableStateOf(false) }
    // Restarted on every press and release; releasing early cancels the wait.
    LaunchedEffect(isHolding.value) {
        if (isHolding.value) {
            delay(requiredHoldMs)
            onOpenSettings()
        }
    }
    Box(
        Modifier
            .testTag("settings_hold_trigger")
            .pointerInput(Unit) { detectTapGestures(onPress = { trackHold(isHolding) }) }
            .padding(6.dp),
    ) {
        Icon(
            Icons.Rounded.Settings,
            contentDescription = "ترتیبات",
            modifier = Modifier.size(30.dp),
            tint = if (isHolding.value) SaadaColors.primaryNavy else SaadaColors.neutralSlate,
        )
    }
}
