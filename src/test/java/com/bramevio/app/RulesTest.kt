/*
 * The rules the jobs rest on: how a recording is matched or rejected, and which plan a call or a
 * Call Me request gets from the device's state.
 */
package com.bramevio.app

import com.bramevio.app.AppTest.Companion.COMMAND_A
import com.bramevio.app.AppTest.Companion.COMMAND_B
import com.bramevio.app.AppTest.Companion.commandPcm
import com.bramevio.app.data.model.CallMeConfig
import com.bramevio.app.data.model.VoiceTemplate
import com.bramevio.app.data.model.defaultFamilyContacts
import com.bramevio.app.dsp.MatchResult
import com.bramevio.app.dsp.RejectionReason
import com.bramevio.app.dsp.VoiceCommandRecognizer
import com.bramevio.app.telecom.CallActionPlan
import com.bramevio.app.telecom.CallActionPolicy
import com.bramevio.app.telecom.CallMeActionPlan
import com.bramevio.app.telecom.TelephonyEnvironment
import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Checks the recognizer and CallActionPolicy as plain functions, with no activity running; the
 * command clips and commandPcm come from AppTest's companion.
 */
class RulesTest {
    /**
     * One recognizer both builds the templates and matches against them, so enrolled features and
     * query features always come from the same extraction.
     */
    private val recognizer = VoiceCommandRecognizer()

    /**
     * Builds three templates for one target, indexed 0 to 2, all from the same clip, keeping only
     * the second part of the pair that extractTemplateFeatures returns.
     */
    private fun templates(target: String, pcm: ShortArray) = (0..2).map { i ->
        VoiceTemplate.fromFloatArrays(target, i, "phrase", recognizer.extractTemplateFeatures(pcm).second)
    }

    /**
     * The cast throws when the result is a match, so a wrongly accepted clip fails the test here
     * instead of yielding a reason.
     */
    private fun reason(result: MatchResult) = (result as MatchResult.Rejected).reason

    @Test
    fun recognitionMatchesTheEnrolledTargetAndRejectsWithTheRightReason() {
        val enrolled = templates("call_slot_0", COMMAND_A)
        val matched = recognizer.recognize(COMMAND_A, enrolled) as MatchResult.Matched
        assertEquals("call_slot_0", matched.targetId)
        assertTrue(matched.confidenceScore > 0.5f)

        // A different command against the same enrolment still names the only enrolled target as
        // its best candidate, but its score is too low to accept.
        val other = recognizer.recognize(COMMAND_B, enrolled) as MatchResult.Rejected
        assertEquals(RejectionReason.LOW_CONFIDENCE, other.reason)
        assertEquals("call_slot_0", other.bestTargetCandidate)

        assertEquals(RejectionReason.NO_TEMPLATES_ENROLLED, reason(recognizer.recognize(COMMAND_A, emptyList())))
        // A clip of nothing but zeros holds no speech at all.
        assertEquals(RejectionReason.NO_SPEECH, reason(recognizer.recognize(ShortArray(32_000), enrolled)))
        assertEquals(RejectionReason.TOO_SHORT, reason(recognizer.recognize(commandPcm(200.0 to 300.0, segmentMs = 100), enrolled)))
        // The fixed seed makes the noise the same on every run, so the TOO_NOISY result is
        // repeatable.
        val noise = Random(7).let { r -> ShortArray(32_000) { (r.nextInt(-9000, 9000)).toShort() } }
        assertEquals(RejectionReason.TOO_NOISY, reason(recognizer.recognize(noise, enrolled)))
        // Two targets enrolled with the same command cannot be told apart.
        val twins = enrolled + templates("call_me", COMMAND_A)
        assertEquals(RejectionReason.AMBIGUOUS_MATCH, reason(recognizer.recognize(COMMAND_A, twins)))
    }

    private fun env(
        telephony: Boolean = true, permission: Boolean = true, airplane: Boolean = false,
        simAbsent: Boolean = false, dialer: Boolean = true,
    ) = TelephonyEnvironment(telephony, permission, airplane, simAbsent, dialer, true)

    @Test
    fun callPlansFollowTheNumberAndTheDevice() {
        // The default number carries spaces, brackets and dashes around it; each plan expects it
        // cleaned to "+923001234567", keeping the leading plus.
        fun plan(env: TelephonyEnvironment, number: String = " +92 (300) 123-4567 ") =
            CallActionPolicy.evaluateCallAction(number, preferSpeakerphone = true, env = env)
        assertEquals(CallActionPlan.PlaceDirectCall("+923001234567", true), plan(env()))
        // A missing call permission doesn't block the call; the cleaned number goes to the dialer
        // instead.
        assertEquals("+923001234567", (plan(env(permission = false)) as CallActionPlan.OpenDialerFallback).sanitizedNumber)
        // Airplane mode and a missing SIM each give a warning, and with both present the plan is
        // still a single warning.
        assertEquals("+923001234567", (plan(env(airplane = true, simAbsent = true)) as CallActionPlan.WarningBeforeDial).sanitizedNumber)
        assertTrue((plan(env(airplane = true)) as CallActionPlan.WarningBeforeDial).detailEnglish.contains("Airplane"))
        assertTrue((plan(env(simAbsent = true)) as CallActionPlan.WarningBeforeDial).detailEnglish.contains("SIM"))
        // Without a dialer the call is blocked even when all else is ready, and a number with no
        // digits is blocked on a fully ready device.
        assertTrue(plan(env(dialer = false)) is CallActionPlan.Blocked)
        assertTrue(plan(env(), number = "+-#") is CallActionPlan.Blocked)
    }

    @Test
    fun callMePlansNeedARecipientAndAnSmsAppAndFallBackToADefaultMessage() {
        // An empty recipient and a missing SMS app each block Call Me before any message is built.
        assertTrue(CallActionPolicy.evaluateCallMeAction("", "hi", hasSmsApp = true) is CallMeActionPlan.Blocked)
        assertTrue(CallActionPolicy.evaluateCallMeAction("0300 1", "hi", hasSmsApp = false) is CallMeActionPlan.Blocked)
        // A message of blanks falls back to the default body, and "0300-1" loses its dash to
        // become "03001".
        val sms = CallActionPolicy.evaluateCallMeAction("0300-1", "   ", hasSmsApp = true) as CallMeActionPlan.LaunchSmsComposer
        assertEquals("03001", sms.sanitizedNumber)
        assertEquals("Main theek haan, menu phone kar lo.", sms.messageBody)

        // Gives each default contact the number "0300" followed by its slot index, so slot 2
        // resolves to "03002".
        val contacts = defaultFamilyContacts().map { it.copy(phoneNumber = "0300${it.slotIndex}") }
        assertEquals("03002", CallMeConfig(recipientSlotIndex = 2).resolveRecipientNumber(contacts))
        // A custom number wins over the slot and is trimmed at its ends but keeps inner spaces;
        // one made only of dashes is ignored and the slot's number is used.
        assertEquals("0333 1", CallMeConfig(recipientSlotIndex = 2, customPhoneNumber = " 0333 1 ").resolveRecipientNumber(contacts))
        assertEquals("03002", CallMeConfig(recipientSlotIndex = 2, customPhoneNumber = "---").resolveRecipientNumber(contacts))
    }
}
