/*
 * The Home-screen jobs as MainActivity runs them: the start screen, calling a family member,
 * Call Me by SMS, voice commands and the return from the dialer or SMS app.
 */
package com.bramevio.app

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.telecom.TelecomManager
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import com.bramevio.app.data.model.CallMeConfig
import com.bramevio.app.data.model.VoiceTargetIds
import com.bramevio.app.dsp.RejectionReason
import com.bramevio.app.ui.MainUiScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * Drives the Home screen through MainActivity using the microphone, telephony and permission
 * set-up from AppTest. Each test taps tagged nodes and then checks the view model's screen state,
 * the call recorded by the TelecomManager shadow, or the intents the activity started. Contacts
 * must be saved with saveContact, and permissions granted, before the tap that needs them. Every
 * test starts from the default config, so any slot not saved in that test has no number.
 */
class HomeJobsTest : AppTest() {

    @Test
    fun startShowsFourFamilyTilesCallMeAndMic() {
        // The list index is the slot, so each default name must appear on the tile with the
        // matching tag.
        listOf("دھی", "پتر", "بھین", "بھرا").forEachIndexed { slot, name ->
            rule.onNodeWithTag("family_tile_$slot").assertIsDisplayed()
            rule.onNodeWithText(name, useUnmergedTree = true).assertIsDisplayed()
        }
        rule.onNodeWithTag("home_call_me_button").assertIsDisplayed()
        rule.onNodeWithTag("home_mic_button").assertIsDisplayed()
    }

    @Test
    fun callingAFamilyMemberPlacesTheCallOrWarnsWithoutANumber() {
        grant(Manifest.permission.CALL_PHONE)
        saveContact(0, "دھی", "+92 300 1234567")
        rule.onNodeWithTag("family_tile_0").performClick()
        // Cancelling the confirmation must return to Home without placing a call.
        rule.onNodeWithTag("confirm_call_red_cancel").performClick()
        assertEquals(MainUiScreen.Home, state.screen)

        rule.onNodeWithTag("family_tile_0").performClick()
        rule.onNodeWithTag("confirm_call_green_button").performClick()
        val telecom = app.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
        val call = shadowOf(telecom).lastOutgoingCall
        // The saved number had spaces, so "+92 300 1234567" has to reach the call as
        // "tel:+923001234567".
        assertEquals(Uri.parse("tel:+923001234567"), call.address)
        // The call must be asked to start on the speakerphone.
        assertTrue(call.extras.getBoolean(TelecomManager.EXTRA_START_CALL_WITH_SPEAKERPHONE))
        assertEquals(MainUiScreen.Home, state.screen)

        // Slot 1 has no number: a warning, not a confirmation.
        rule.onNodeWithTag("family_tile_1").performClick()
        // Slot 1 was never saved in this test, so tapping it shows the missing-number warning
        // instead of a confirmation.
        rule.onNodeWithText("پتر کا نمبر محفوظ نہیں ہے").assertIsDisplayed()
        rule.onNodeWithTag("error_dismiss_button").performClick()
        assertEquals(MainUiScreen.Home, state.screen)
    }

    @Test
    fun deniedCallPermissionOpensTheDialerOnceAskedAndThenWithoutAsking() {
        // CALL_PHONE is not granted here, so confirming the call opens the permission dialog
        // first.
        saveContact(2, "بھین", "0300-7654321")
        rule.onNodeWithTag("family_tile_2").performClick()
        rule.onNodeWithTag("confirm_call_green_button").performClick()
        answerPermissionDialog(granted = false)
        // startedIntents also returns the permission dialog's activity, so it is filtered out. The
        // dash is stripped, giving "tel:03007654321".
        val dial = startedIntents().single { it.action != PERMISSION_REQUEST }
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(Uri.parse("tel:03007654321"), dial.data)
        assertEquals(MainUiScreen.Home, state.screen)
        assertTrue(state.banner!!.contains("dialer"))

        rule.onNodeWithTag("family_tile_2").performClick()
        rule.onNodeWithTag("confirm_call_green_button").performClick()
        // After one denial, a second call goes straight to the dialer, and no new permission
        // request is started.
        assertEquals(listOf(Intent.ACTION_DIAL), startedIntents().map { it.action })
    }

    @Test
    fun callMeOpensTheSmsComposerOrWarnsWithoutARecipient() {
        // No contact is saved yet, so Call Me has no recipient and shows the warning.
        rule.onNodeWithTag("home_call_me_button").performClick()
        rule.onNodeWithText("کال می نمبر نہیں ہے").assertIsDisplayed()
        rule.onNodeWithTag("error_dismiss_button").performClick()

        saveContact(0, "دھی", "03001112223")
        rule.onNodeWithTag("home_call_me_button").performClick()
        rule.onNodeWithTag("confirm_sms_green_button").performClick()
        val sms = nextStartedIntent()!!
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        assertEquals(Uri.parse("smsto:03001112223"), sms.data)
        // The SMS body is compared with the default message after trimming.
        assertEquals(CallMeConfig.DEFAULT_CALL_ME_MESSAGE.trim(), sms.getStringExtra("sms_body"))
    }

    @Test
    fun voiceCommandOpensTheMatchedContactOrAsksAgainWithTheReason() {
        grant(Manifest.permission.RECORD_AUDIO)
        rule.onNodeWithTag("home_mic_button").performClick()
        // With nothing enrolled, the mic tap ends at once in the retry prompt. The cast fails if
        // any other screen is showing.
        assertEquals(RejectionReason.NO_TEMPLATES_ENROLLED, (state.screen as MainUiScreen.VoiceRetryPrompt).reason)
        rule.onNodeWithText("واپس جائیں").performClick()

        saveContact(0, "دھی", "03001234567")
        enroll(VoiceTargetIds.forSlot(0), COMMAND_A)
        // Real-time delivery slows the microphone, so the Listening screen and its level meter are
        // still showing when checked.
        micRealTime = true
        feedMic(COMMAND_A)
        rule.onNodeWithTag("home_mic_button").performClick()
        waitForTag("audio_level_meter")
        assertEquals(MainUiScreen.ListeningVoice, state.screen)
        waitForTag("confirm_call_green_button")
        val confirming = state.screen as MainUiScreen.ConfirmingCall
        assertEquals(0, confirming.contact.slotIndex)
        assertTrue(confirming.fromVoiceMatch)
        rule.onNodeWithTag("confirm_call_red_cancel").performClick()

        micRealTime = false
        // COMMAND_B has different pitches and longer segments than the enrolled COMMAND_A, so
        // matching ends in LOW_CONFIDENCE. Real-time delivery is turned off so the test runs
        // quickly.
        feedMic(COMMAND_B)
        rule.onNodeWithTag("home_mic_button").performClick()
        waitUntil { state.screen is MainUiScreen.VoiceRetryPrompt }
        assertEquals(RejectionReason.LOW_CONFIDENCE, (state.screen as MainUiScreen.VoiceRetryPrompt).reason)
        rule.onNodeWithText("آواز کی پہچان نہیں ہو سکی").assertIsDisplayed()
    }

    @Test
    fun deniedMicrophoneShowsTheWarningScreen() {
        // RECORD_AUDIO is not granted in this test, so the tap opens the permission dialog.
        rule.onNodeWithTag("home_mic_button").performClick()
        answerPermissionDialog(granted = false)
        rule.onNodeWithText("مائیکروفون کی اجازت نہیں ملی").assertIsDisplayed()
    }

    @Test
    fun returningFromTheSmsAppBringsHomeBackButAnOrdinaryResumeDoesNot() {
        saveContact(0, "دھی", "03001112223")
        rule.onNodeWithTag("home_call_me_button").performClick()
        rule.onNodeWithTag("confirm_sms_green_button").performClick()
        rule.onNodeWithTag("family_tile_0").performClick()
        // Going to STARTED and back to RESUMED acts as leaving for the SMS app and returning. The
        // confirmation opened by the tile tap is dropped, and Home comes back.
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        rule.waitForIdle()
        assertEquals(MainUiScreen.Home, state.screen)

        rule.onNodeWithTag("family_tile_0").performClick()
        // No external app was launched this time, so the same resume keeps the call confirmation
        // showing.
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        rule.waitForIdle()
        assertTrue(state.screen is MainUiScreen.ConfirmingCall)
    }
}
