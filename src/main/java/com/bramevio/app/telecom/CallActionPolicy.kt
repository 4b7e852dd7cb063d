/*
 * Turns a stored contact number and device flags into a plan the UI acts on, for both the
 * direct-call path and the SMS "call me" path. Both evaluators first run sanitizePhoneNumber and
 * block when no digit survives. Their checks run in a fixed order, so the first failing condition
 * decides the plan. Nothing here reads device state itself; callers pass it in through env or
 * hasSmsApp.
 */
package com.bramevio.app.telecom

/**
 * Pure calling-path policy (no Android Intent construction here).
 */
object CallActionPolicy {

    /**
     * Keeps digits, star and hash, plus a leading plus only at index 0 of the trimmed text, and
     * drops every other character; " +92 (300) 123-4567 " becomes "+923001234567", while "0300+1"
     * becomes "03001".
     */
    fun sanitizePhoneNumber(raw: String): String {
        val trimmed = raw.trim()
        if (trimmed.isEmpty()) return ""
        val sb = StringBuilder()
        trimmed.forEachIndexed { index, c ->
            when {
                c.isDigit() -> sb.append(c)
                c == '+' && index == 0 -> sb.append(c)
                c == '*' || c == '#' -> sb.append(c)
                else -> { /* drop spaces, dashes, parens and other characters */ }
            }
        }
        return sb.toString()
    }

    fun evaluateCallAction(
        rawPhoneNumber: String,
        preferSpeakerphone: Boolean,
        env: TelephonyEnvironment,
    ): CallActionPlan {
        val sanitized = sanitizePhoneNumber(rawPhoneNumber)
        // Input made only of "+", "*" or "#" survives sanitizing but has no digit, so it is
        // treated as an unconfigured number.
        val hasDialDigits = sanitized.any { it.isDigit() }
        if (!hasDialDigits) {
            return CallActionPlan.Blocked(
                titleSaraiki = "نمبر محفوظ نہیں ہے",
                messageSaraiki = "خاندانی ترتیبات میں اس کا فون نمبر درج کریں۔",
                detailEnglish = "No phone number configured for this contact.",
            )
        }

        // A missing dialer blocks outright, whereas the SIM and airplane checks below only warn
        // and still hand back the number.
        if (!env.hasDialerApp) {
            return CallActionPlan.Blocked(
                titleSaraiki = "فون ایپ موجود نہیں ہے",
                messageSaraiki = "اس ڈیوائس پر کال کرنے والی فون ایپ نہیں ملی۔",
                detailEnglish = "This device has no phone/dialer application available.",
            )
        }

        // Airplane mode is tested before SIM presence, so when both apply only the airplane
        // warning is returned.
        if (env.isAirplaneModeOn) {
            return CallActionPlan.WarningBeforeDial(
                sanitizedNumber = sanitized,
                titleSaraiki = "ایئرپلین موڈ آن ہے",
                messageSaraiki = "فون نیٹ ورک بند ہے۔ ایئرپلین موڈ بند کریں یا ڈائلر میں کوشش کریں۔",
                detailEnglish = "Airplane mode is enabled. Cellular calls may fail until turned off.",
            )
        }

        if (!env.hasTelephonyFeature || env.isSimAbsent) {
            return CallActionPlan.WarningBeforeDial(
                sanitizedNumber = sanitized,
                titleSaraiki = "سم کارڈ نہیں ملا",
                messageSaraiki = "فون میں سم کارڈ یا نیٹ ورک چیک کریں۔ آپ پھر بھی ڈائلر کھول سکتے ہیں۔",
                detailEnglish = "No active SIM card or cellular telephony hardware detected.",
            )
        }

        // The speakerphone preference is carried only on a direct call; the dialer fallback has no
        // field for it.
        return if (env.hasCallPhonePermission) {
            CallActionPlan.PlaceDirectCall(
                sanitizedNumber = sanitized,
                attemptSpeakerphone = preferSpeakerphone,
            )
        } else {
            CallActionPlan.OpenDialerFallback(
                sanitizedNumber = sanitized,
                reasonNote = "براہ راست کال کی اجازت نہیں ملی — ڈائلر کھول دیا گیا ہے۔",
            )
        }
    }

    fun evaluateCallMeAction(
        rawPhoneNumber: String,
        messageText: String,
        hasSmsApp: Boolean,
    ): CallMeActionPlan {
        val sanitized = sanitizePhoneNumber(rawPhoneNumber)
        // The number is validated before SMS availability, so a missing number is reported even on
        // devices without an SMS app.
        val hasDialDigits = sanitized.any { it.isDigit() }
        if (!hasDialDigits) {
            return CallMeActionPlan.Blocked(
                titleSaraiki = "کال می نمبر نہیں ہے",
                messageSaraiki = "خاندانی ترتیبات میں 'مجھے فون کریں' کا نمبر درج کریں۔",
                detailEnglish = "No Call Me recipient phone number configured.",
            )
        }
        if (!hasSmsApp) {
            return CallMeActionPlan.Blocked(
                titleSaraiki = "ایس ایم ایس ایپ نہیں ملی",
                messageSaraiki = "اس ڈیوائس پر پیغام بھیجنے والی ایپ موجود نہیں ہے۔",
                detailEnglish = "No SMS messaging application is available on this device.",
            )
        }

        // Blank or whitespace-only text falls back to the default body; any other text is sent
        // trimmed.
        val finalBody = messageText.trim().ifEmpty { "Main theek haan, menu phone kar lo." }
        return CallMeActionPlan.LaunchSmsComposer(sanitized, finalBody)
    }
}
