/*
 * The hidden settings jobs as MainActivity runs them: opening them by the hold, editing contacts,
 * photos, voice samples, confirmation audio, Call Me, preferences, font size and the voice test.
 */
package com.bramevio.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.net.Uri
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.bramevio.app.data.model.AppFontSize
import com.bramevio.app.data.model.VoiceTargetIds
import com.bramevio.app.data.storage.MediaFileManager
import com.bramevio.app.ui.MainUiScreen
import com.bramevio.app.ui.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File

/**
 * Each test drives the real MainActivity through the compose rule, the view model and the shared
 * state that AppTest provides, and checks both the on-screen result and the saved state.
 */
class SettingsJobsTest : AppTest() {

    /**
     * Opens settings through the view model on the UI thread, skipping the hold gesture, then
     * waits until the settings screen is drawn.
     */
    private fun openSettings() {
        rule.runOnUiThread { vm.openFamilySettings() }
        waitForTag("family_settings_screen")
    }

    /**
     * Searching the unmerged tree finds text inside merged buttons; index picks among nodes with
     * the same text, and the scroll brings off-screen rows into view before the click.
     */
    private fun click(text: String, index: Int = 0) =
        rule.onAllNodesWithText(text, useUnmergedTree = true)[index].performScrollTo().performClick()

    /** Name, phone, phrase of the contact, then custom number, message and phrase of Call Me. */
    private fun field(index: Int) = rule.onAllNodes(hasSetTextAction())[index].performScrollTo()

    /** Holds the Home trigger for [ms] on the test clock, then lifts the finger. */
    private fun holdSettingsTrigger(ms: Long) {
        val trigger = rule.onNodeWithTag("settings_hold_trigger").assertExists()
        // With auto-advance off the clock moves only by advanceTimeBy, so the hold lasts exactly
        // ms.
        rule.mainClock.autoAdvance = false
        trigger.performTouchInput { down(center) }
        rule.mainClock.advanceTimeBy(ms)
        // Lifting through the root still works once the hold has opened settings and the trigger
        // node is gone.
        rule.onRoot().performTouchInput { up() }
        // Auto-advance is restored before waitForIdle so pending work can settle.
        rule.mainClock.autoAdvance = true
        rule.waitForIdle()
    }

    @Test
    fun holdingTheTriggerForTheConfiguredTimeOpensSettingsAndDoneGoesHome() {
        holdSettingsTrigger(3_000)
        // Advancing again after release shows that lifting the finger early cancels the hold
        // instead of letting it fire late.
        rule.mainClock.advanceTimeBy(3_000)
        assertEquals(MainUiScreen.Home, state.screen)
        // The 3 s hold fails and the 5.2 s hold succeeds, so the default hold time lies between
        // them.
        holdSettingsTrigger(5_200)
        assertEquals(MainUiScreen.FamilySettings, state.screen)
        rule.onNodeWithTag("settings_done_button").performClick()
        assertEquals(MainUiScreen.Home, state.screen)
    }

    @Test
    fun editedContactIsSavedAndShownByANewActivity() {
        openSettings()
        field(0).performTextReplacement("امی")
        field(1).performTextReplacement("0300 5556667")
        field(2).performTextReplacement("Ammi nu phone laa")
        // Waiting for the last field typed, then checking the earlier ones, assumes the edits land
        // in order.
        waitUntil { state.config.contacts[0].voicePhrase == "Ammi nu phone laa" }
        assertEquals("امی", state.config.contacts[0].displayName)
        assertEquals("0300 5556667", state.config.contacts[0].phoneNumber)

        ActivityScenario.launch(MainActivity::class.java).use { second ->
            lateinit var fresh: MainViewModel
            second.onActivity { fresh = ViewModelProvider(it)[MainViewModel::class.java] }
            // A second view model proves the new activity reads the contact back from storage
            // rather than sharing memory.
            assertTrue(fresh !== vm)
            waitUntil { fresh.uiState.value.config.contacts[0].displayName == "امی" }
            assertEquals("0300 5556667", fresh.uiState.value.config.contacts[0].phoneNumber)
        }
    }

    @Test
    fun pickedPhotoIsSavedShownOnTheHomeTileAndCleared() {
        val picked = File(app.cacheDir, "picked.png")
        // Writes a 64 by 48 PNG into the cache to stand as the file the picker returns.
        picked.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        openSettings()
        click("تصویر منتخب کریں")
        // Robolectric records the picker intent instead of starting it; the result is then fed
        // back on the UI thread as if the user had chosen the file.
        val request = shadowOf(rule.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        rule.runOnUiThread {
            shadowOf(rule.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        }
        waitUntil { state.config.contacts[0].photoPath != null }
        // The saved path points to the app's own copy, which must exist on disk.
        val saved = File(state.config.contacts[0].photoPath!!)
        assertTrue(saved.exists())

        rule.onNodeWithTag("settings_done_button").performClick()
        // The home tile is found by the contact's name as content description together with the
        // Image role, so only the photo counts, not the tile's text.
        val photoOnTile = hasContentDescription("دھی") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Image)
        waitUntil { rule.onAllNodes(photoOnTile, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

        openSettings()
        click("تصویر ہٹائیں")
        waitUntil { state.config.contacts[0].photoPath == null }
        // Clearing the photo deletes the saved copy as well as the path.
        assertFalse(saved.exists())
    }

    @Test
    fun voiceSamplesAreEnrolledPlayedAndClearedPerTarget() {
        grant(Manifest.permission.RECORD_AUDIO)
        val target = VoiceTargetIds.forSlot(0)
        openSettings()
        // Each sample waits for the count to reach i before the next clip is fed, so one recording
        // never takes the clip meant for the next.
        for (i in 1..3) {
            feedMic(COMMAND_A)
            click("$i")
            waitUntil { state.enrolledCountForTarget(target) == i }
        }
        waitForText("آف لائن آواز کمانڈ (3/3 نمونے)")
        val wav = MediaFileManager(app).getSampleAudioFile(target, 0)
        // The sample file must start with the RIFF header of a WAV file.
        assertEquals("RIFF", wav.readBytes().copyOfRange(0, 4).decodeToString())

        val players = mutableListOf<ShadowMediaPlayer>()
        // The create listener collects every player the app makes, so the test can reach the one
        // started for playback.
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
        rule.onAllNodesWithContentDescription("نمونہ 1 سنیں", useUnmergedTree = true)[0].performScrollTo().performClick()
        waitUntil { state.isPlayingAudio }
        // A playback error releases the player through the controller.
        rule.runOnUiThread { players.last().invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0) }
        waitUntil { !state.isPlayingAudio }
        // END is the state Robolectric gives a released player.
        assertEquals(ShadowMediaPlayer.State.END, players.last().state)

        feedMic(COMMAND_B)
        // Index 1 is the second "1" button, the first sample slot of Call Me, enrolled with a
        // different command.
        click("1", index = 1)
        waitUntil { state.enrolledCountForTarget("call_me") == 1 }

        click("آواز کے نمونے صاف کریں ($target)")
        waitUntil { state.enrolledCountForTarget(target) == 0 }
        assertFalse(wav.exists())
        // Clearing one target leaves the other target's samples in place.
        assertEquals(1, state.enrolledCountForTarget("call_me"))
    }

    @Test
    fun confirmationAudioIsRecordedPlayedOnTheConfirmScreenAndDeleted() {
        grant(Manifest.permission.RECORD_AUDIO)
        saveContact(0, "دھی", "03001234567")
        openSettings()
        feedMic(COMMAND_A)
        click("آواز ریکارڈ کریں")
        waitUntil { state.config.contacts[0].confirmationAudioPath != null }
        val clip = File(state.config.contacts[0].confirmationAudioPath!!)
        // The clip must hold more than its header bytes alone.
        assertTrue(clip.length() > 44)
        waitForText("دوبارہ ریکارڈ کریں")

        rule.onNodeWithTag("settings_done_button").performClick()
        rule.onNodeWithTag("family_tile_0").performClick()
        // Tapping the tile opens the confirm screen, which plays the recorded clip; cancelling
        // stops the call.
        waitUntil { state.isPlayingAudio }
        rule.onNodeWithTag("confirm_call_red_cancel").performClick()

        openSettings()
        // The first delete button belongs to slot 0, whose clip was just recorded.
        rule.onAllNodesWithContentDescription("حذف کریں")[0].performScrollTo().performClick()
        waitUntil { state.config.contacts[0].confirmationAudioPath == null }
        assertFalse(clip.exists())
    }

    @Test
    fun callMeEditorChoosesTheRecipientNumberAndMessage() {
        saveContact(2, "بھین", "03004445556")
        openSettings()
        // Index 1 picks the second node with the contact's name, the one in the Call Me recipient
        // choice.
        click("بھین", index = 1)
        // The message field copies the settings it was drawn with, so the recipient lands first.
        waitUntil { state.config.callMeConfig.recipientSlotIndex == 2 }
        rule.waitForIdle()
        field(4).performTextReplacement("جلدی فون کرو")
        waitUntil { state.config.callMeConfig.messageText == "جلدی فون کرو" && state.config.callMeConfig.recipientSlotIndex == 2 }
        rule.onNodeWithTag("settings_done_button").performClick()
        rule.onNodeWithTag("home_call_me_button").performClick()
        rule.onNodeWithTag("confirm_sms_green_button").performClick()
        val sms = nextStartedIntent()!!
        // The SMS intent carries only the digits of the saved number, with the typed message as
        // its body.
        assertEquals(Uri.parse("smsto:03004445556"), sms.data)
        assertEquals("جلدی فون کرو", sms.getStringExtra("sms_body"))

        openSettings()
        // A custom number takes over from the chosen contact, and its space is gone in the intent.
        field(3).performTextReplacement("0333 7654321")
        waitUntil { state.config.callMeConfig.customPhoneNumber == "0333 7654321" }
        rule.onNodeWithTag("settings_done_button").performClick()
        rule.onNodeWithTag("home_call_me_button").performClick()
        rule.onNodeWithTag("confirm_sms_green_button").performClick()
        assertEquals(Uri.parse("smsto:03337654321"), nextStartedIntent()!!.data)
    }

    @Test
    fun voiceAndCallPreferencesAreSavedAndTheHoldTimeApplies() {
        openSettings()
        // Each control copies the settings it was drawn with, so every change lands before the next.
        click("3 سیکنڈ")
        waitUntil { state.config.voiceSettings.settingsHoldSeconds == 3 }
        // The first two toggles are audio guidance and the speakerphone attempt; each starts on
        // and is switched off.
        rule.onAllNodes(isToggleable())[0].performScrollTo().performClick()
        waitUntil { !state.config.voiceSettings.audioGuidanceEnabled }
        rule.onAllNodes(isToggleable())[1].performScrollTo().performClick()
        waitUntil { !state.config.voiceSettings.preferSpeakerphoneAttempt }
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[0]
            .performScrollTo().performSemanticsAction(SemanticsActions.SetProgress) { it(0.5f) }
        // The slider is set to half its range; the range allows for float rounding of the stored
        // threshold.
        waitUntil { state.config.voiceSettings.dtwThreshold in 0.49f..0.51f }
        assertEquals(3, state.config.voiceSettings.settingsHoldSeconds)

        rule.onNodeWithTag("settings_done_button").performClick()
        // A 3.2 s hold now opens settings, where the earlier test needed more than 3 s, so the new
        // hold time is in effect.
        holdSettingsTrigger(3_200)
        assertEquals(MainUiScreen.FamilySettings, state.screen)
    }

    @Test
    fun fontSizeChoiceScalesTheText() {
        openSettings()
        rule.onNodeWithTag("font_size_option_extra_large").performScrollTo().performClick()
        waitUntil { state.config.fontSize == AppFontSize.EXTRA_LARGE }
        rule.waitForIdle()
        val layouts = mutableListOf<TextLayoutResult>()
        rule.onNodeWithText("خاندانی ترتیبات").performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        // The settings title's 20 sp size must be scaled by 1.3 for the extra-large choice.
        assertEquals((20 * 1.3f).sp, layouts.single().layoutInput.style.fontSize)
    }

    @Test
    fun voiceTestInSettingsReportsTheMatchOrTheRejection() {
        enroll(VoiceTargetIds.forSlot(0), COMMAND_A)
        openSettings()
        feedMic(COMMAND_A)
        click("ابھی آواز چیک کریں")
        // A match shows the contact's name; the other command shows the rejection reason.
        waitForText("MATCHED: دھی", substring = true)
        feedMic(COMMAND_B)
        click("ابھی آواز چیک کریں")
        waitForText("REJECTED (LOW_CONFIDENCE)", substring = true)
    }

    @Test
    fun deniedMicrophoneInSettingsShowsTheInlineMessage() {
        openSettings()
        // Tapping a sample button without the microphone permission asks for it; the denial must
        // leave settings open with no recording started.
        click("1")
        answerPermissionDialog(granted = false)
        waitForText("Microphone permission is required", substring = true)
        assertEquals(MainUiScreen.FamilySettings, state.screen)
        assertNull(state.settingsRecording.targetId)
    }
}
