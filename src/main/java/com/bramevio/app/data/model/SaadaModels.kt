package com.bramevio.app.data.model

/** Default 4 family contact slots */
fun defaultFamilyContacts(): List<FamilyContact> = listOf(
    FamilyContact(0, displayName = "دھی",   phoneNumber = "", voicePhrase = "Dhee nu phone laa", accentColorHex = 0xFF6A1B9A),
    FamilyContact(1, displayName = "پتر",   phoneNumber = "", voicePhrase = "Puttar nu phone laa", accentColorHex = 0xFF00695C),
    FamilyContact(2, displayName = "بھین",  phoneNumber = "", voicePhrase = "Bhen nu phone laa",   accentColorHex = 0xFFD84315),
    FamilyContact(3, displayName = "بھرا",  phoneNumber = "", voicePhrase = "Bhira nu phone laa",  accentColorHex = 0xFF2E7D32)
)
