/*
 * Holds one serializable family contact slot whose id defaults from its slot index, plus a derived
 * check for whether a usable number is stored.
 */
package com.bramevio.app.data.model

import kotlinx.serialization.Serializable

/**
 * A family contact slot — each has a photo, display name, and accent color.
 */
@Serializable
data class FamilyContact(
    val slotIndex: Int,              // 0-based (0=1st family member)
    val id: String = "slot_$slotIndex",
    val displayName: String,         // e.g. "دھی"
    val phoneNumber: String = "",
    val photoPath: String? = null,   // local file path
    val voicePhrase: String,         // e.g. "Dhee nu phone laa"
    val confirmationAudioPath: String? = null,  // custom confirmation audio
    val accentColorHex: Long = 0xFF6A1B9A
) {
    /**
     * True once any character is a digit, so "+92" passes but "- -" does not; isDigit also accepts
     * non-ASCII digits.
     */
    val hasPhoneNumber: Boolean get() = phoneNumber.any { it.isDigit() }
}
