package com.bramevio.app.data.model

import kotlinx.serialization.Serializable

/** The whole persisted configuration: the four family contacts, Call Me, voice tuning and text size. */
@Serializable
data class AppConfig(
    val contacts: List<FamilyContact> = defaultFamilyContacts(),
    val callMeConfig: CallMeConfig = CallMeConfig(),
    val voiceSettings: VoiceSettings = VoiceSettings(),
    val fontSize: AppFontSize = AppFontSize.MEDIUM
)

/** Text size choices; [scale] multiplies every themed text size. */
@Serializable
enum class AppFontSize(val scale: Float, val labelUrdu: String, val labelEnglish: String) {
    MEDIUM(1.0f, "نارمل", "Normal"),
    LARGE(1.15f, "بڑا", "Large"),
    EXTRA_LARGE(1.3f, "بہت بڑا", "Extra Large")
}

/** Default 4 family contact slots */
fun defaultFamilyContacts(): List<FamilyContact> = listOf(
    FamilyContact(0, displayName = "دھی",   phoneNumber = "", voicePhrase = "Dhee nu phone laa", accentColorHex = 0xFF6A1B9A),
    FamilyContact(1, displayName = "پتر",   phoneNumber = "", voicePhrase = "Puttar nu phone laa", accentColorHex = 0xFF00695C),
    FamilyContact(2, displayName = "بھین",  phoneNumber = "", voicePhrase = "Bhen nu phone laa",   accentColorHex = 0xFFD84315),
    FamilyContact(3, displayName = "بھرا",  phoneNumber = "", voicePhrase = "Bhira nu phone laa",  accentColorHex = 0xFF2E7D32)
)
