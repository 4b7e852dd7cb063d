package com.bramevio.app.telecom

/**
 * Snapshot of device telephony flags: feature support, permission, airplane mode,
 * SIM presence and availability of dialer and SMS apps.
 */
data class TelephonyEnvironment(
    val hasTelephonyFeature: Boolean,
    val hasCallPhonePermission: Boolean,
    val isAirplaneModeOn: Boolean,
    val isSimAbsent: Boolean,
    val hasDialerApp: Boolean,
    val hasSmsApp: Boolean,
)
