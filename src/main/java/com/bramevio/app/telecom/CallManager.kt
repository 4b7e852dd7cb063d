/*
 * Wraps Android calling, dialing and SMS intents so that each attempt returns an outcome value
 * instead of throwing. placeDirectCall first checks CALL_PHONE, then tries
 * TelecomManager.placeCall, then an ACTION_CALL activity, and moves to openDialer when permission
 * is missing or refused at launch. openDialer and launchSmsComposer each start one intent and turn
 * ActivityNotFoundException or any other throwable into a Failed outcome. inspectEnvironment only
 * reads device state and tests whether probe intents resolve, so it starts nothing. The only state
 * is the Context passed to the constructor.
 */
package com.bramevio.app.telecom

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.telecom.TelecomManager
import android.telephony.TelephonyManager

import androidx.core.content.ContextCompat

/**
 * Defensive call launcher. Prefers [TelecomManager.placeCall] when permission allows, falls back to
 * [Intent.ACTION_CALL], then [Intent.ACTION_DIAL].
 */
class CallManager(private val context: Context) {

    /**
     * placeDirectCall checks this first, and inspectEnvironment reports the same result.
     */
    fun hasCallPhonePermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) ==
            PackageManager.PERMISSION_GRANTED

    /**
     * Read-only device heuristic. The SIM is treated as absent when every modem slot reports
     * SIM_STATE_ABSENT via [TelephonyManager.getSimState], or when the device has no telephony feature.
     */
    fun inspectEnvironment(): TelephonyEnvironment {
        val pm = context.packageManager
        val hasTelephony = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
        // Any nonzero value of the global setting means airplane mode is on; when the setting is
        // missing, the default 0 reads as off.
        val airplane = Settings.Global.getInt(
            context.contentResolver,
            Settings.Global.AIRPLANE_MODE_ON,
            0
        ) != 0
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // With no telephony feature the SIM counts as absent. With the feature present but no
        // TelephonyManager, the result is !true = false, so an unreadable state is reported as
        // present.
        val simAbsent = if (!hasTelephony || tm == null) {
            !hasTelephony
        } else {
            // coerceAtLeast(1) makes sure slot 0 is always checked, because all() over an empty
            // range would return true and mark the SIM absent on a device that reports zero slots.
            val slots = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                tm.activeModemCount.coerceAtLeast(1)
            } else {
                @Suppress("DEPRECATION")
                tm.phoneCount.coerceAtLeast(1)
            }
            (0 until slots).all { slot ->
                tm.getSimState(slot) == TelephonyManager.SIM_STATE_ABSENT
            }
        }

        // These probes use a fixed number only to test whether some activity resolves them; they
        // are never started.
        val dialProbe = Intent(Intent.ACTION_DIAL, Uri.parse("tel:123"))
        val smsProbe = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:123"))
        val dialerResolvable = dialProbe.resolveActivity(pm) != null
        val smsResolvable = smsProbe.resolveActivity(pm) != null

        // The arguments are positional, so their order must match the TelephonyEnvironment
        // constructor.
        return TelephonyEnvironment(
            hasTelephony,
            hasCallPhonePermission(),
            airplane,
            simAbsent,
            dialerResolvable,
            smsResolvable
        )
    }

    /**
     * Caller must pass a strictly sanitized tel: number.
     * [attemptSpeakerphone] only adds the speakerphone extra to the call request; it is reported
     * back as requested, not as confirmed.
     */
    fun placeDirectCall(sanitizedNumber: String, attemptSpeakerphone: Boolean): CallLaunchOutcome {
        // The number is appended to the tel: scheme unchanged, so any validation has to happen
        // before this call.
        val uri = Uri.parse("tel:$sanitizedNumber")
        // Without CALL_PHONE no call is attempted, and the outcome of openDialer is returned,
        // which can itself be Failed.
        if (!hasCallPhonePermission()) {
            return openDialer(
                sanitizedNumber,
                note = "براہ راست کال کی اجازت نہیں ملی — ڈائلر کھول دیا گیا ہے۔"
            )
        }
        // A null from the safe cast skips straight to the ACTION_CALL intent route.
        val telecom = context.getSystemService(Context.TELECOM_SERVICE) as? TelecomManager
        if (telecom != null) {
            try {
                // When speakerphone is not requested, the bundle stays empty.
                val extras = Bundle().apply {
                    if (attemptSpeakerphone) {
                        putBoolean(TelecomManager.EXTRA_START_CALL_WITH_SPEAKERPHONE, true)
                    }
                }
                // Success here only means placeCall returned without throwing, and the intent
                // route is then skipped.
                telecom.placeCall(uri, extras)
                return CallLaunchOutcome.LaunchedDirectCall(
                    speakerphoneRequested = attemptSpeakerphone
                )
            } catch (_: SecurityException) {
                // Fall through to intent fallbacks.
            } catch (_: Throwable) {
                // Any other failure also falls through to the intent fallbacks.
            }
        }
        return try {
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity; the
            // speakerphone extra mirrors the one in the placeCall bundle.
            val callIntent = Intent(Intent.ACTION_CALL, uri).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                if (attemptSpeakerphone) {
                    putExtra(TelecomManager.EXTRA_START_CALL_WITH_SPEAKERPHONE, true)
                }
            }
            context.startActivity(callIntent)
            CallLaunchOutcome.LaunchedDirectCall(speakerphoneRequested = attemptSpeakerphone)
        } catch (_: SecurityException) {
            openDialer(
                sanitizedNumber,
                note = "براہ راست کال کی اجازت نہیں ملی — ڈائلر کھول دیا گیا ہے۔"
            )
        } catch (_: ActivityNotFoundException) {
            // When no activity handles ACTION_CALL, the result is Failed and the dialer is not
            // tried.
            CallLaunchOutcome.Failed(
                titleSaraiki = "فون ایپ نہیں ملی",
                messageSaraiki = "کال کرنے والی ایپ اس فون پر موجود نہیں ہے۔",
                detailEnglish = "No Activity found to handle ACTION_CALL."
            )
        } catch (t: Throwable) {
            // The exception message becomes the English detail, with a fixed fallback when the
            // message is null.
            CallLaunchOutcome.Failed(
                titleSaraiki = "کال شروع نہیں ہو سکی",
                messageSaraiki = "کال کرنے میں مسئلہ آیا ہے۔ ڈائلر میں دوبارہ کوشش کریں۔",
                detailEnglish = t.message ?: "Failed to start call."
            )
        }
    }

    /**
     * Makes one ACTION_DIAL attempt and passes note through unchanged into LaunchedDialerFallback;
     * the note is null when called without one. Opening the dialer needs no CALL_PHONE permission.
     */
    fun openDialer(sanitizedNumber: String, note: String? = null): CallLaunchOutcome {
        return try {
            val dial = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$sanitizedNumber")).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(dial)
            CallLaunchOutcome.LaunchedDialerFallback(note)
        } catch (_: ActivityNotFoundException) {
            CallLaunchOutcome.Failed(
                titleSaraiki = "ڈائلر نہیں کھلا",
                messageSaraiki = "اس ڈیوائس پر ڈائلر ایپ موجود نہیں ہے۔",
                detailEnglish = "No dialer application found for ACTION_DIAL."
            )
        } catch (t: Throwable) {
            CallLaunchOutcome.Failed(
                titleSaraiki = "ڈائلر کا مسئلہ",
                messageSaraiki = "ڈائلر کھولنے میں خرابی آئی ہے۔",
                detailEnglish = t.message ?: "Failed to open dialer."
            )
        }
    }

    /**
     * Opens the composer with the body prefilled through the sms_body extra. LaunchedSmsComposer
     * means the activity started, not that a message was sent.
     */
    fun launchSmsComposer(sanitizedNumber: String, messageBody: String): SmsLaunchOutcome {
        return try {
            val sms = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$sanitizedNumber")).apply {
                putExtra("sms_body", messageBody)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(sms)
            SmsLaunchOutcome.LaunchedSmsComposer
        } catch (_: ActivityNotFoundException) {
            SmsLaunchOutcome.Failed(
                titleSaraiki = "ایس ایم ایس ایپ نہیں ملی",
                messageSaraiki = "اس فون پر ایس ایم ایس بھیجنے والی ایپ موجود نہیں ہے۔",
                detailEnglish = "No SMS application available to handle smsto: intent."
            )
        } catch (t: Throwable) {
            SmsLaunchOutcome.Failed(
                titleSaraiki = "ایس ایم ایس کا مسئلہ",
                messageSaraiki = "ایس ایم ایس ایپ کھولنے میں مسئلہ آیا ہے۔",
                detailEnglish = t.message ?: "Failed to open SMS app."
            )
        }
    }
}
