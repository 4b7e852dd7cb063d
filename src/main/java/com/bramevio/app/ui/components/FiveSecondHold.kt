/*
 * Mirrors a press gesture's lifetime into a caller-owned Boolean state.
 */
package com.bramevio.app.ui.components

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState

// Marks the trigger as held while pressed; cleared once the press is released or cancelled.
suspend fun PressGestureScope.trackHold(isHoldingState: MutableState<Boolean>) {
  isHoldingState.value = true
  // Suspends until the press is released or cancelled; the returned Boolean is ignored.
  tryAwaitRelease()
  isHoldingState.value = false
}
