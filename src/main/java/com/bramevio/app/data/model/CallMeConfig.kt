/*
 * Holds serializable call-back settings and works out who to call from them. The three resolve
 * methods apply the same test. If the trimmed custom number has at least one digit, it wins.
 * Otherwise the contact at recipientSlotIndex is used. For example, " +92 300 " resolves to "+92
 * 300", but "---" has no digit and falls through to the slot. An index outside the list gives an
 * empty number, the fallback name "خاندان", or a null photo. The contact list is passed on every
 * call, so results follow the caller's current list.
 */
package com.bramevio.app.data.model

import kotlinx.serialization.Serializable

/**
 * Settings for the "CALL ME" (مجھے فون کر لیں) feature: who should be asked
 * to call back, the message text, the trigger voice phrase and an optional
 * confirmation audio clip.
 *
 * The recipient is either a slot in the supplied family-contact list or a
 * custom phone number that overrides it.
 */
@Serializable
data class CallMeConfig(
    /** Index into the family-contact list for the person to call. */
    val recipientSlotIndex: Int = 0,
    /**
     * Custom number override -- if it contains any digit, it takes precedence
     * over [recipientSlotIndex] and the contact list entirely.
     */
    val customPhoneNumber: String = "",
    /** Text of the call-me message. */
    val messageText: String = DEFAULT_CALL_ME_MESSAGE,
    /** Spoken phrase that triggers the feature. */
    val voicePhrase: String = "Mainu phone karwa",
    /** Path to a confirmation audio clip, or null if none is set. */
    val confirmationAudioPath: String? = null
) {
    /**
     * When decoded data lacks messageText, kotlinx.serialization fills it with this constant.
     */
    companion object {
        /** Default call-me message text. */
        const val DEFAULT_CALL_ME_MESSAGE = "میں ٹھیک ہوں، مجھے فون کر لیں۔"
    }

    /** Resolve the number to dial against a supplied FamilyContact list. */
    fun resolveRecipientNumber(contacts: List<FamilyContact>): String =
        if (customPhoneNumber.trim().any { it.isDigit() }) customPhoneNumber.trim()
        else contacts.getOrNull(recipientSlotIndex)?.phoneNumber?.trim().orEmpty()

    /** Display name of the recipient; the custom number itself when one is set. */
    fun resolveRecipientName(contacts: List<FamilyContact>): String =
        if (customPhoneNumber.trim().any { it.isDigit() }) customPhoneNumber.trim()
        else contacts.getOrNull(recipientSlotIndex)?.displayName ?: "خاندان"

    /** Resolve the saved photo bound to the selected family slot, if any. */
    fun resolveRecipientPhoto(contacts: List<FamilyContact>): String? =
        if (customPhoneNumber.trim().any { it.isDigit() }) null
        else contacts.getOrNull(recipientSlotIndex)?.photoPath
}
