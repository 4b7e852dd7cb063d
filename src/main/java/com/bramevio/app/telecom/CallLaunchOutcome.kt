/*
 * Describes how a call attempt ended: a direct call was started, a dialer was opened instead, or
 * it failed with texts for display.
 */
package com.bramevio.app.telecom

/** Result of attempting to place a call or open the dialer. */
sealed interface CallLaunchOutcome {
    data class LaunchedDirectCall(val speakerphoneRequested: Boolean) : CallLaunchOutcome
    data class LaunchedDialerFallback(val note: String?) : CallLaunchOutcome
    data class Failed(
        val titleSaraiki: String,
        val messageSaraiki: String,
        val detailEnglish: String
    ) : CallLaunchOutcome
}
