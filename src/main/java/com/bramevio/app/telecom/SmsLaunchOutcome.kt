/*
 * Result of trying to open an SMS composer: either it launched, or it failed with a title, message
 * and detail text.
 */
package com.bramevio.app.telecom

sealed interface SmsLaunchOutcome {
    data object LaunchedSmsComposer : SmsLaunchOutcome

    data class Failed(
        val titleSaraiki: String,
        val messageSaraiki: String,
        val detailEnglish: String,
    ) : SmsLaunchOutcome
}
