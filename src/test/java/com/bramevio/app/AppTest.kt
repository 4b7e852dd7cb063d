/*
 * Shared set-up for the tests that drive the app as MainActivity joins it: a compose rule on the
 * activity, a microphone fed from PCM through Robolectric's AudioRecord shadow, a telephony
 * environment with a dialer and an SMS app, and answers to the permission dialogs.
 */
package com.bramevio.app

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.bramevio.app.data.model.AppConfig
import com.bramevio.app.ui.MainViewModel
import com.bramevio.app.ui.SaadaUiState
import kotlin.math.PI
import kotlin.math.sin
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File

@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * AndroidViewModelFactory keeps the first Application it saw in a static; each test has its
     * own Application, so the cached factory is dropped before the activity starts.
     */
    @get:Rule(order = 0) val freshViewModelFactory = TestRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
                    .apply { isAccessible = true }.set(null, null)
                base.evaluate()
            }
        }
    }

    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    val app: Application get() = ApplicationProvider.getApplicationContext()
    val vm: MainViewModel get() = ViewModelProvider(rule.activity)[MainViewModel::class.java]
    val state: SaadaUiState get() = vm.uiState.value

    /** Samples the microphone hands out next; after them it hears silence. */
    private var micPcm = ShortArray(0)
    private var micPos = 0

    /** When set, the microphone delivers samples no faster than a real one would. */
    var micRealTime = false

    @Before
    fun setUpDevice() {
        // The settings store outlives one test in this JVM, so each test starts from defaults.
        runBlocking { vm.settingsRepository.saveConfig(AppConfig()) }
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                if (micRealTime) Thread.sleep(sizeInShorts / 16L)
                val n = minOf(sizeInShorts, micPcm.size - micPos)
                if (n <= 0) {
                    audioData.fill(0, offsetInShorts, offsetInShorts + sizeInShorts)
                    return sizeInShorts
                }
                micPcm.copyInto(audioData, offsetInShorts, micPos, micPos + n)
                micPos += n
                return n
            }
        })
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(400, 0) }
        val pm = shadowOf(app.packageManager)
        pm.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_DIAL, Uri.parse("tel:123")), resolveInfo("dialer"))
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:123")), resolveInfo("sms"))
        waitUntil { state.config == AppConfig() }
    }

    @After
    fun tearDownDevice() = ShadowAudioRecord.clearSource()

    private fun resolveInfo(name: String) = ResolveInfo().apply {
        activityInfo = ActivityInfo().apply { packageName = "test.$name"; this.name = "test.$name.Main" }
    }

    fun feedMic(pcm: ShortArray) {
        micPcm = pcm
        micPos = 0
    }

    fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    /** Answers the permission dialog that the app opened last. */
    fun answerPermissionDialog(granted: Boolean) {
        val request = shadowOf(rule.activity).lastRequestedPermission
        if (granted) grant(*request.requestedPermissions)
        val results = IntArray(request.requestedPermissions.size) {
            if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        }
        rule.runOnUiThread {
            rule.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results)
        }
        rule.waitForIdle()
    }

    fun nextStartedIntent(): Intent? {
        rule.waitForIdle()
        return shadowOf(app).nextStartedActivity
    }

    /** Every activity started since the last call, permission dialogs included. */
    fun startedIntents(): List<Intent> = generateSequence { nextStartedIntent() }.toList()

    fun waitUntil(condition: () -> Boolean) = rule.waitUntil(10_000) { condition() }

    fun waitForText(text: String, substring: Boolean = false) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring = substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

    fun waitForTag(tag: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithTag(tag, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

    /** Sets a contact's text fields through the app's own store, as settings would. */
    fun saveContact(slot: Int, name: String, phone: String, phrase: String = "phrase $slot") {
        vm.updateContactInfo(slot, name, phone, phrase)
        waitUntil { state.config.contacts[slot].phoneNumber == phone }
    }

    /** Records three samples of [pcm] for [targetId] through the settings enrollment path. */
    fun enroll(targetId: String, pcm: ShortArray) {
        grant(Manifest.permission.RECORD_AUDIO)
        for (i in 0..2) {
            feedMic(pcm)
            rule.runOnUiThread { vm.startEnrollVoiceSample(targetId, i, "phrase") }
            waitUntil { state.enrolledCountForTarget(targetId) == i + 1 }
        }
    }

    fun settingsFile(): File = File(app.filesDir, "datastore/saada_phone_settings.preferences_pb")

    companion object {
        private const val RATE = 16_000
        const val PERMISSION_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS"

        /**
         * A spoken-command stand-in: quiet lead-in, then [segments] voiced parts of a harmonic
         * tone gliding between the given pitches, then trailing silence.
         */
        fun commandPcm(vararg segments: Pair<Double, Double>, segmentMs: Int = 300): ShortArray {
            val lead = RATE * 200 / 1000
            val segLen = RATE * segmentMs / 1000
            val out = ShortArray(lead + segLen * segments.size + RATE)
            var phase = 0.0
            segments.forEachIndexed { s, (from, to) ->
                for (i in 0 until segLen) {
                    val f0 = from + (to - from) * i / segLen
                    phase += 2 * PI * f0 / RATE
                    val v = (1..6).sumOf { h -> sin(h * phase) / h } * 6000
                    out[lead + s * segLen + i] = v.toInt().coerceIn(-32000, 32000).toShort()
                }
            }
            for (i in 0 until lead) out[i] = ((i % 7) - 3).toShort()
            return out
        }

        val COMMAND_A = commandPcm(180.0 to 320.0, 320.0 to 220.0, 220.0 to 400.0)
        val COMMAND_B = commandPcm(600.0 to 900.0, 1500.0 to 1400.0, segmentMs = 450)
    }
}
