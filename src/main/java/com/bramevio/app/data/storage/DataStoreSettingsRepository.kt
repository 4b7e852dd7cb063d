/*
 * Persists the whole AppConfig as one JSON string under a single key in the saadaDataStore
 * preferences store. Each read decodes that string, and each write encodes a full config again.
 * Reads and writes both pass through normalizeContacts, so callers always see exactly four
 * contacts for slots 0 to 3. Partial updates share one read-modify-write helper that applies a
 * transform to the stored config.
 */
package com.bramevio.app.data.storage

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.bramevio.app.data.model.AppConfig
import com.bramevio.app.data.model.AppFontSize
import com.bramevio.app.data.model.CallMeConfig
import com.bramevio.app.data.model.FamilyContact
import com.bramevio.app.data.model.VoiceSettings
import com.bramevio.app.data.model.defaultFamilyContacts
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

class DataStoreSettingsRepository(
    private val context: Context
) : SettingsRepository {

    /**
     * Unknown keys are skipped so stored JSON with extra fields still decodes, and encodeDefaults
     * writes every field, even those equal to their defaults.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    private val configKey = stringPreferencesKey("app_config_json")

    override val configFlow: Flow<AppConfig> = context.saadaDataStore.data
        .map { prefs -> decodeConfig(prefs[configKey]) }

    override suspend fun getConfig(): AppConfig = configFlow.first()

    override suspend fun saveConfig(config: AppConfig) {
        // Replaces the stored config outright, unlike the update methods, which start from the
        // value read inside the transaction.
        val normalized = normalizeContacts(config)
        context.saadaDataStore.edit { prefs ->
            prefs[configKey] = json.encodeToString(AppConfig.serializer(), normalized)
        }
    }

    override suspend fun updateContact(contact: FamilyContact) {
        // If no contact has this slotIndex, the list is left unchanged, so a slot outside 0 to 3
        // is ignored.
        editConfigAtomically { current ->
            current.copy(
                contacts = current.contacts.map { existing ->
                    if (existing.slotIndex == contact.slotIndex) contact else existing
                }
            )
        }
    }

    override suspend fun updateContactTextFields(
        slotIndex: Int,
        name: String,
        phone: String,
        voicePhrase: String
    ) {
        editConfigAtomically { current ->
            current.copy(
                contacts = current.contacts.map { existing ->
                    if (existing.slotIndex == slotIndex) {
                        // Only these three text fields change, and other fields of the stored
                        // contact are kept.
                        existing.copy(displayName = name, phoneNumber = phone, voicePhrase = voicePhrase)
                    } else existing
                }
            )
        }
    }

    override suspend fun updateCallMeConfig(callMeConfig: CallMeConfig) {
        editConfigAtomically { current -> current.copy(callMeConfig = callMeConfig) }
    }

    override suspend fun updateVoiceSettings(voiceSettings: VoiceSettings) {
        editConfigAtomically { current -> current.copy(voiceSettings = voiceSettings) }
    }

    override suspend fun updateFontSize(fontSize: AppFontSize) {
        editConfigAtomically { current -> current.copy(fontSize = fontSize) }
    }

    /**
     * Reads the current config, applies [transform] and writes the result back
     * within a single edit transaction.
     */
    private suspend fun editConfigAtomically(transform: (AppConfig) -> AppConfig) {
        context.saadaDataStore.edit { prefs ->
            val current = decodeConfig(prefs[configKey])
            val next = normalizeContacts(transform(current))
            prefs[configKey] = json.encodeToString(AppConfig.serializer(), next)
        }
    }

    private fun decodeConfig(raw: String?): AppConfig {
        if (raw.isNullOrBlank()) return AppConfig()
        // Corrupt or incompatible JSON yields a default AppConfig instead of throwing.
        return runCatching { json.decodeFromString(AppConfig.serializer(), raw) }
            .getOrDefault(AppConfig())
            .let { normalizeContacts(it) }
    }

    private fun normalizeContacts(config: AppConfig): AppConfig {
        val defaults = defaultFamilyContacts()
        // associateBy keeps the last contact for a duplicated slot, and slots outside 0 to 3 are
        // dropped; for example, contacts for slots 1, 1 and 5 become defaults at 0, 2 and 3, with
        // the second slot-1 contact at 1.
        val bySlot = config.contacts.associateBy { it.slotIndex }
        val slots = (0..3).map { slot ->
            bySlot[slot] ?: defaults[slot]
        }
        return config.copy(contacts = slots)
    }
}
