package com.bramevio.app.telecom

/**
 * Outcome of evaluating a call tap: what the UI should do next.
 */
sealed interface CallActionPlan {
    /** Calling is not possible; the user is shown why. */
    data class Blocked(
        val titleSaraiki: String,
        val messageSaraiki: String,
        val detailEnglish: String,
    ) : CallActionPlan

    /** Informational state before dialing (does not block). */
    data class WarningBeforeDial(
        val sanitizedNumber: String,
        val titleSaraiki: String,
        val messageSaraiki: String,
        val detailEnglish: String,
    ) : CallActionPlan

    /**
     * No call permission — open the dialer with the number instead.
     */
    data class OpenDialerFallback(
        val sanitizedNumber: String,
        val reasonNote: String? = null,
    ) : CallActionPlan

    /** Direct call, permission granted. */
    data class PlaceDirectCall(
        val sanitizedNumber: String,
        val attemptSpeakerphone: Boolean,
    ) : CallActionPlan
}
