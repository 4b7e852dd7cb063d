/*
 * Keeps the whole AppConfig in one MutableStateFlow, so nothing persists beyond this object. Every
 * write assigns a new snapshot, and collectors of configFlow then receive it. The partial updates
 * read the current value, copy it with one part changed and assign the copy back. getConfig
 * returns the latest snapshot without suspending.
 */
package com.bramevio.app.data.storage

import com.bramevio.app.data.model.AppConfig
import com.bramevio.app.data.model.AppFontSize
import com.bramevio.app.data.model.CallMeConfig
import com.bramevio.app.data.model.FamilyContact
import com.bramevio.app.data.model.VoiceSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * تنفيذ لـ SettingsRepository يحفظ الإعدادات في الذاكرة فقط.
 */
class InMemorySettingsRepository(
    initialConfig: AppConfig = AppConfig()
) : SettingsRepository {

    private val state = MutableStateFlow(initialConfig)

    /**
     * Exposed only as a Flow, so callers cannot assign to it. As a StateFlow it gives each new
     * collector the current config, and it skips a value equal to the previous one.
     */
    override val configFlow: Flow<AppConfig> = state

    override suspend fun getConfig(): AppConfig = state.value

    override suspend fun saveConfig(config: AppConfig) {
        state.value = config
    }

    override suspend fun updateContact(contact: FamilyContact) {
        // Matches by slotIndex. If no contact has that slot, the list stays the same and the
        // contact is not added. If several share the slot, each is replaced.
        val updated = state.value.contacts.map { current ->
            if (current.slotIndex == contact.slotIndex) contact else current
        }
        state.value = state.value.copy(contacts = updated)
    }

    override suspend fun updateContactTextFields(
        slotIndex: Int,
        name: String,
        phone: String,
        voicePhrase: String
    ) {
        // Changes only name, phone and voicePhrase on the contact in the given slot and keeps its
        // other fields. An unknown slotIndex leaves the list unchanged.
        val updated = state.value.contacts.map { current ->
            if (current.slotIndex != slotIndex) current
            else current.copy(displayName = name, phoneNumber = phone, voicePhrase = voicePhrase)
        }
        state.value = state.value.copy(contacts = updated)
    }

    override suspend fun updateCallMeConfig(callMeConfig: CallMeConfig) {
        state.value = state.value.copy(callMeConfig = callMeConfig)
    }

    override suspend fun updateVoiceSettings(voiceSettings: VoiceSettings) {
        state.value = state.value.copy(voiceSettings = voiceSettings)
    }

    override suspend fun updateFontSize(fontSize: AppFontSize) {
        state.value = state.value.copy(fontSize = fontSize)
    }
}
