/*
 * Decides which enrolled target a recording matches. Audio passes through the voice activity
 * detector, and the trimmed speech is turned into feature frames by the extractor. Those frames
 * are compared by the matcher against every stored template. Each target's template distances are
 * folded into one score, targets are ranked by lowest score, and the best one is accepted only if
 * it is close enough and clearly ahead of the runner-up.
 */
package com.bramevio.app.dsp

import com.bramevio.app.data.model.VoiceTemplate
import kotlin.math.max

class VoiceCommandRecognizer(
    private val vad: VoiceActivityDetector = VoiceActivityDetector(),
    private val mfccExtractor: MfccExtractor = MfccExtractor(),
    private val dtwMatcher: DtwMatcher = DtwMatcher()
) {

    /**
     * Returns the VAD result together with the features, so callers can see why extraction failed.
     * Features are empty whenever no speech was detected.
     */
    fun extractTemplateFeatures(pcm16: ShortArray): Pair<VadResult, List<FloatArray>> {
        val vadResult = vad.detectAndTrim(pcm16)
        if (!vadResult.isSpeechDetected) {
            return vadResult to emptyList()
        }
        val mfccFrames = mfccExtractor.extract(vadResult.trimmedSamples)
        return vadResult to mfccFrames
    }

    fun recognize(
        pcm16: ShortArray,
        enrolledTemplates: List<VoiceTemplate>,
        config: RecognitionConfig = RecognitionConfig()
    ): MatchResult {
        // Checked before any audio work, so an empty enrolment is reported without running VAD.
        if (enrolledTemplates.isEmpty()) {
            return MatchResult.Rejected(reason = RejectionReason.NO_TEMPLATES_ENROLLED)
        }

        val (vadResult, queryFrames) = extractTemplateFeatures(pcm16)
        if (!vadResult.isSpeechDetected || queryFrames.isEmpty()) {
            // Maps each VAD failure to a rejection reason. A null reason means VAD succeeded but
            // no feature frames came back, and it is reported as NO_SPEECH.
            val reason = when (vadResult.failureReason) {
                VadFailureReason.TOO_NOISY -> RejectionReason.TOO_NOISY
                VadFailureReason.TOO_SHORT -> RejectionReason.TOO_SHORT
                VadFailureReason.NO_SPEECH, null -> RejectionReason.NO_SPEECH
            }
            return MatchResult.Rejected(reason = reason)
        }

        return recognizeFeatures(queryFrames, enrolledTemplates, config)
    }

    /**
     * Can be called directly with precomputed features; throughout, a lower distance means a
     * closer match.
     */
    fun recognizeFeatures(
        queryFeatures: List<FloatArray>,
        enrolledTemplates: List<VoiceTemplate>,
        config: RecognitionConfig = RecognitionConfig()
    ): MatchResult {
        if (enrolledTemplates.isEmpty()) {
            return MatchResult.Rejected(reason = RejectionReason.NO_TEMPLATES_ENROLLED)
        }
        if (queryFeatures.isEmpty()) {
            return MatchResult.Rejected(reason = RejectionReason.NO_SPEECH)
        }

        val templatesByTarget = enrolledTemplates.groupBy { it.targetId }
        val targetScores = mutableListOf<Pair<String, Float>>()

        for ((targetId, templates) in templatesByTarget) {
            // Non-finite distances are dropped, and a target with none left is skipped entirely
            // rather than scored.
            val distances = templates.mapNotNull { template ->
                val d = dtwMatcher.computeDistance(queryFeatures, template.framesAsFloatArrays())
                if (d.isFinite()) d else null
            }.sorted()

            if (distances.isEmpty()) continue

            // Blend of the best distance and the average of the two best distances.
            val targetScore = if (distances.size >= 2) {
                // Equals 0.8 × best + 0.2 × second best, so the closest template dominates but a
                // consistent second match helps: distances 10 and 20 give 6 + 6 = 12.
                distances[0] * 0.6f + (distances[0] + distances[1]) / 2f * 0.4f
            } else {
                distances[0]
            }
            targetScores += targetId to targetScore
        }

        if (targetScores.isEmpty()) {
            return MatchResult.Rejected(reason = RejectionReason.LOW_CONFIDENCE)
        }

        // Ascending order puts the closest target first. With a single target there is no
        // runner-up, and the ambiguity test is skipped.
        val ranked = targetScores.sortedBy { it.second }
        val (bestTarget, bestDistance) = ranked[0]
        val secondBest = ranked.getOrNull(1)?.second

        // Absolute gate: even the best target must fall within the configured distance limit.
        if (bestDistance > config.maxAllowedDistance) {
            return MatchResult.Rejected(
                reason = RejectionReason.LOW_CONFIDENCE,
                bestTargetCandidate = bestTarget,
                bestDistance = bestDistance,
                secondBestDistance = secondBest
            )
        }

        if (secondBest != null) {
            val margin = secondBest - bestDistance
            // A non-positive runner-up distance sets the ratio to 1, so the margin alone decides
            // whenever maxAmbiguityRatio is below 1.
            val ratio = if (secondBest > 0f) bestDistance / secondBest else 1f
            // Rejection needs both a small absolute gap and a ratio close to one: best 10 and
            // second 11 give a margin of 1 and a ratio of about 0.91.
            if (margin < config.minAmbiguityMargin && ratio > config.maxAmbiguityRatio) {
                return MatchResult.Rejected(
                    reason = RejectionReason.AMBIGUOUS_MATCH,
                    bestTargetCandidate = bestTarget,
                    bestDistance = bestDistance,
                    secondBestDistance = secondBest
                )
            }
        }

        // The reference distance sits 25% beyond the acceptance limit: a limit of 100 gives a
        // reference of 125, and a distance of 50 then yields confidence 0.6.
        val refDistance = max(config.maxAllowedDistance * 1.25f, 0.01f)
        // Clamping keeps confidence between 0.05 and 0.99, so it never reads as certain or as
        // zero.
        val confidence = (1f - (bestDistance / refDistance)).coerceIn(0.05f, 0.99f)

        return MatchResult.Matched(
            targetId = bestTarget,
            distance = bestDistance,
            confidenceScore = confidence,
            secondBestDistance = secondBest
        )
    }
}
