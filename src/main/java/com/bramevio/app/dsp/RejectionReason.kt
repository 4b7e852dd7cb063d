/*
 * Lists reasons for rejecting an utterance; the first three share names with VadFailureReason.
 */
package com.bramevio.app.dsp

enum class RejectionReason {
    NO_SPEECH,
    TOO_SHORT,
    TOO_NOISY,
    NO_TEMPLATES_ENROLLED,
    LOW_CONFIDENCE,
    AMBIGUOUS_MATCH
}
