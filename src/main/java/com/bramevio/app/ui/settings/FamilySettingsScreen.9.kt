/*
 * Builds updated VoiceSettings values and renders a design-time preview of FamilySettingsScreen.
 * Each private helper copies the settings it is given with one field replaced and passes the copy
 * straight to the callback, so it keeps no state. The preview wraps the screen in BrameVioTheme
 * with a default SaadaUiState and callbacks that do nothing.
 */
package com.bramevio.app.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.bramevio.app.data.model.AppFontSize
import com.bramevio.app.data.model.VoiceSettings
import com.bramevio.app.ui.SaadaUiState
import com.bramevio.app.ui.theme.BrameVioTheme

// Update helpers used by VoiceAndCallPreferencesCard: each one copies the current
// settings with a single field changed and hands the result to the callback.
private fun updateSilenceSeconds(
    silenceSeconds: Int,
    voiceSettings: VoiceSettings,
    onUpdateVoiceSettings: (VoiceSettings) -> Unit
) {
    // The copy keeps every other field from the settings passed in, so a stale object here would
    // quietly undo earlier changes to those fields.
    onUpdateVoiceSettings(voiceSettings.copy(silenceSeconds = silenceSeconds))
}

private fun updateSpeechRate(
    speechRate: Float,
    voiceSettings: VoiceSettings,
    onUpdateVoiceSettings: (VoiceSettings) -> Unit
) {
    // The rate is forwarded unchecked; any range limit must come from the caller or the receiver.
    onUpdateVoiceSettings(voiceSettings.copy(speechRate = speechRate))
}

private fun updateConfirmationBeep(
    confirmationBeep: Boolean,
    voiceSettings: VoiceSettings,
    onUpdateVoiceSettings: (VoiceSettings) -> Unit
) {
    onUpdateVoiceSettings(voiceSettings.copy(confirmationBeep = confirmationBeep))
}

private fun updateCallMeEnabled(
    callMeEnabled: Boolean,
    voiceSettings: VoiceSettings,
    onUpdateVoiceSettings: (VoiceSettings) -> Unit
) {
    onUpdateVoiceSettings(voiceSettings.copy(callMeEnabled = callMeEnabled))
}

@Preview
@Composable
private fun FamilySettingsPreview() {
    // MEDIUM fixes the font size used for this preview.
    BrameVioTheme(AppFontSize.MEDIUM) {
        // Callbacks are matched by position, so this order must follow the screen's parameter
        // list; the four-, three- and two-argument lambdas fill slots expecting those arities.
        FamilySettingsScreen(
            SaadaUiState(),
            {},
            {},
            {},
            { _, _, _, _ -> },
            { _, _, _ -> },
            { _, _ -> },
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
        )
    }
}
