/*
 * Builds and parses string ids for voice command targets, mapping slot numbers to and from a
 * shared prefix.
 */
package com.bramevio.app.data.model

object VoiceTargetIds {
    const val CALL_ME = "call_me"
    const val REQUIRED_SAMPLES_PER_COMMAND = 3

    fun forSlot(slotIndex: Int): String = "call_slot_$slotIndex"

    // Only slot indices 0 to 3 are valid; anything else yields null.
    fun parseSlotIndex(targetId: String): Int? {
        if (!targetId.startsWith("call_slot_")) return null
        // For example, "call_slot_2" gives 2, while "call_slot_7" or "call_slot_x" give null.
        return targetId.removePrefix("call_slot_").toIntOrNull()?.takeIf { it in 0..3 }
    }
}
