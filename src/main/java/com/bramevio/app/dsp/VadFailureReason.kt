/*
 * Declares three failure constants whose names match RejectionReason's first three.
 */
package com.bramevio.app.dsp

/** Why a VAD pass failed to produce a valid speech segment. */
enum class VadFailureReason {
    NO_SPEECH,

    TOO_SHORT,

    TOO_NOISY
}
