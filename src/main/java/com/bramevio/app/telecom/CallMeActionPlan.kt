/*
 * Describes the next step for a call-me request: open the SMS composer with a number and body, or
 * show texts explaining why it is blocked.
 */
package com.bramevio.app.telecom

/** Planned action: open the SMS composer, or explain why the action is blocked. */
sealed interface CallMeActionPlan {
    data class LaunchSmsComposer(
        val sanitizedNumber: String,
        val messageBody: String
    ) : CallMeActionPlan

    data class Blocked(
        val titleSaraiki: String,
        val messageSaraiki: String,
        val detailEnglish: String
    ) : CallMeActionPlan
}
