/*
 * Holds serializable voice tuning values, each defaulted so a missing field decodes to its
 * default.
 */
package com.bramevio.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class VoiceSettings(
    val dtwThreshold: Float = 0.62f,
    val vadMinRms: Float = 0.015f,
    val preferSpeakerphoneAttempt: Boolean = true,
    val audioGuidanceEnabled: Boolean = true,
    val settingsHoldSeconds: Int = 5,
)
