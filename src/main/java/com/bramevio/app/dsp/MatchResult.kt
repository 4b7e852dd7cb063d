/*
 * Outcome of a match: either an accepted target with distance, confidence and runner-up distance,
 * or a rejection carrying a reason and optional best-candidate details.
 */
package com.bramevio.app.dsp

sealed interface MatchResult {
    data class Matched(
        val targetId: String,
        val distance: Float,
        val confidenceScore: Float,
        val secondBestDistance: Float?
    ) : MatchResult

    data class Rejected(
        val reason: RejectionReason,
        val bestDistance: Float? = null,
        val secondBestDistance: Float? = null,
        val bestTargetCandidate: String? = null
    ) : MatchResult
}
