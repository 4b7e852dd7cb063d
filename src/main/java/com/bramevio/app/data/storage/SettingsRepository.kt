/*
 * Contract for reading, observing and changing the app's single AppConfig. Besides replacing it
 * whole, implementations update one part of it: a contact, call-me settings, voice settings or
 * font size.
 */
package com.bramevio.app.data.storage

import com.bramevio.app.data.model.AppConfig
import com.bramevio.app.data.model.AppFontSize
import com.bramevio.app.data.model.CallMeConfig
import com.bramevio.app.data.model.FamilyContact
import com.bramevio.app.data.model.VoiceSettings
import kotlinx.coroutines.flow.Flow

interface SettingsRepository {
    val configFlow: Flow<AppConfig>

    suspend fun getConfig(): AppConfig

    suspend fun saveConfig(config: AppConfig)

    suspend fun updateContact(contact: FamilyContact)

    /**
     * Edits the text fields of the contact whose slot is slotIndex.
     */
    suspend fun updateContactTextFields(
        slotIndex: Int,
        name: String,
        phone: String,
        voicePhrase: String
    )

    suspend fun updateCallMeConfig(callMeConfig: CallMeConfig)

    suspend fun updateVoiceSettings(voiceSettings: VoiceSettings)

    suspend fun updateFontSize(fontSize: AppFontSize)
}
