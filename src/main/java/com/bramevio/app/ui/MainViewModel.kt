/*
 * Drives a single-screen state machine. Taps on family tiles, the Call Me tile and the microphone
 * move `screen` in `uiState` between Home, confirmation, listening, retry and warning screens.
 * Confirmed actions are handed to CallManager, which opens a call, the dialer or an SMS composer.
 * Persisted config, templates, recording amplitude and playback state are merged into the same
 * state flow, so handlers read config and templates from `_uiState.value` rather than from the
 * stores. Microphone work passes through startMicOperation, which parks an operation until the
 * record-permission result arrives. Each run then launches one job in activeRecordingJob that
 * records PCM, derives MFCC frames off the main thread, and either matches them against templates
 * or saves them.
 */
package com.bramevio.app.ui

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bramevio.app.audio.AudioPlayerController
import com.bramevio.app.audio.AudioRecorderController
import com.bramevio.app.audio.RecordingResult
import com.bramevio.app.data.model.AppConfig
import com.bramevio.app.data.model.AppFontSize
import com.bramevio.app.data.model.CallMeConfig
import com.bramevio.app.data.model.FamilyContact
import com.bramevio.app.data.model.VoiceSettings
import com.bramevio.app.data.model.VoiceTargetIds
import com.bramevio.app.data.model.VoiceTemplate
import com.bramevio.app.data.storage.DataStoreSettingsRepository
import com.bramevio.app.data.storage.MediaFileManager
import com.bramevio.app.data.storage.SettingsRepository
import com.bramevio.app.data.storage.VoiceTemplateStore
import com.bramevio.app.dsp.MatchResult
import com.bramevio.app.dsp.RecognitionConfig
import com.bramevio.app.dsp.RejectionReason
import com.bramevio.app.dsp.VadFailureReason
import com.bramevio.app.telecom.CallActionPlan
import com.bramevio.app.telecom.CallActionPolicy
import com.bramevio.app.telecom.CallLaunchOutcome
import com.bramevio.app.telecom.CallManager
import com.bramevio.app.telecom.CallMeActionPlan
import com.bramevio.app.telecom.SmsLaunchOutcome
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import java.io.File

/**
 * Builds every collaborator itself from the Application, so one instance owns its own settings
 * store, template store, media files, recorder, player and call manager for as long as the view
 * model lives.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Writes go through `update*` calls launched in viewModelScope. The new values reach `uiState`
     * only when configFlow emits again through the collector in init, not by being set directly
     * here.
     */
    internal val settingsRepository: SettingsRepository = DataStoreSettingsRepository(application)
    /**
     * Templates are kept under `filesDir/voice_templates`. Its templatesFlow is what fills
     * `uiState.templates`, which is the list every matching path reads.
     */
    private val templateStore = VoiceTemplateStore(
        templatesDir = File(application.filesDir, "voice_templates")
    )
    internal val mediaFileManager = MediaFileManager(application)
    private val recorderController = AudioRecorderController(application)
    /**
     * Receives viewModelScope, the same scope this class launches its own coroutines in.
     */
    private val playerController = AudioPlayerController(viewModelScope)
    private val callManager = CallManager(application)

    /**
     * Single mutable state for the UI. Handlers change it only through `update`, each copying the
     * fields they own and keeping the rest.
     */
    internal val _uiState = MutableStateFlow(SaadaUiState())
    val uiState: StateFlow<SaadaUiState> = _uiState.asStateFlow()

    /**
     * Created with default arguments: no replay and no extra buffer. An emit with no collector is
     * dropped, and with collectors it suspends until they take it, which is why every emit here
     * runs inside its own launch.
     */
    private val _events = MutableSharedFlow<UiOneShotEvent>()
    val events: SharedFlow<UiOneShotEvent> = _events.asSharedFlow()

    /**
     * Shared by home matching, enrollment, confirmation recording and the settings test. Every
     * start path cancels or stops the previous job first, so at most one recording coroutine is
     * tracked here.
     */
    private var activeRecordingJob: Job? = null
    /**
     * Holds the microphone operation waiting for the permission result. A second request before
     * the result arrives overwrites the first.
     */
    private var pendingMicOperation: PendingMicOperation? = null
    /**
     * Set only when CALL_PHONE is requested from the confirmation screen.
     * onCallPhonePermissionResult consumes it once.
     */
    private var pendingConfirmedContact: FamilyContact? = null
    /**
     * Set just before leaving for a dialer or SMS app and cleared when a launch fails.
     * onReturnedFromExternalApp reads it so that ordinary resumes do not reset the screen.
     */
    private var awaitingExternalReturn = false
    /**
     * Lives as long as the view model and is never reset here. After the first CALL_PHONE request,
     * every later dialer-fallback plan opens the dialer without asking again.
     */
    private var askedCallPermissionThisSession = false

    /**
     * Runs once at creation. The collection lasts until viewModelScope is cancelled.
     */
    init {
        // Mirror persisted config, templates and audio levels into the UI state.
        viewModelScope.launch {
            // combine emits only after each of the four flows has produced a value, then again on
            // any change, including every amplitude tick while recording. UiStateCollector copies
            // the four values and keeps the current screen, banner and settingsRecording.
            combine(
                settingsRepository.configFlow,
                templateStore.templatesFlow,
                recorderController.amplitudeLevel,
                playerController.isPlaying,
                ::combineUiInputs
            ).collect(UiStateCollector(this@MainViewModel))
        }
    }

    // ------------------------------------------------------------------
    // Main tile + confirmation flow
    // ------------------------------------------------------------------

    fun onFamilyTileTapped(contact: FamilyContact) {
        // Stops any confirmation or guidance audio before acting, so prompts from an earlier
        // screen do not overlap the new one.
        playerController.stop()
        // A contact without a number never reaches the confirmation screen. The user gets a
        // warning naming the contact instead.
        if (!contact.hasPhoneNumber) {
            // The retry tone is gated on the audio-guidance setting, as in every other error path
            // in this class.
            if (_uiState.value.config.voiceSettings.audioGuidanceEnabled) {
                playerController.playRetryTone()
            }
            _uiState.update {
                it.copy(
                    screen = MainUiScreen.WarningOrError(
                        title = "${contact.displayName} کا نمبر محفوظ نہیں ہے",
                        message = "برائے مہربانی خاندانی ترتیبات میں ${contact.displayName} کا فون نمبر درج کریں۔",
                        detailEnglish = "No phone number saved for ${contact.displayName}."
                    )
                )
            }
            return
        }
        // A tap carries no confidence value; only voice matches supply one.
        openCallConfirmation(contact, cameFromVoiceMatch = false, matchConfidence = null)
    }

    /**
     * Shared by tile taps and voice matches. It switches to ConfirmingCall and clears any leftover
     * banner before starting audio.
     */
    private fun openCallConfirmation(
        contact: FamilyContact,
        cameFromVoiceMatch: Boolean,
        matchConfidence: Float?
    ) {
        _uiState.update {
            it.copy(
                screen = MainUiScreen.ConfirmingCall(
                    contact = contact,
                    fromVoiceMatch = cameFromVoiceMatch,
                    matchConfidence = matchConfidence
                ),
                banner = null
            )
        }
        // Plays when guidance is on or when a recorded confirmation exists. The guidance flag is
        // passed as the second argument, fallbackToneOnMissing, so a missing recording plays the
        // tone only when guidance is on. With guidance
        // off and a recording saved, the recording plays with that flag false. With guidance off
        // and no recording, nothing plays.
        val audioEnabled = _uiState.value.config.voiceSettings.audioGuidanceEnabled
        val confirmAudioPath = contact.confirmationAudioPath
        if (audioEnabled || !confirmAudioPath.isNullOrBlank()) {
            playerController.playLocalAudio(confirmAudioPath, audioEnabled)
        }
    }

    /**
     * Replay always passes true for the second argument, whatever the guidance setting. On any
     * screen other than the two confirmations it does nothing.
     */
    fun onReplayConfirmationAudio() {
        when (val screen = _uiState.value.screen) {
            is MainUiScreen.ConfirmingCall -> playerController.playLocalAudio(
                screen.contact.confirmationAudioPath, true
            )
            is MainUiScreen.ConfirmingCallMe -> playerController.playLocalAudio(
                screen.confirmationAudioPath, true
            )
            else -> Unit
        }
    }

    /**
     * Acts only while a call confirmation is on screen, so a stale or double tap after navigation
     * is ignored.
     */
    fun onConfirmCallClicked() {
        val confirmingState = _uiState.value.screen as? MainUiScreen.ConfirmingCall ?: return
        playerController.stop()
        val contact = confirmingState.contact
        val voiceSettings = _uiState.value.config.voiceSettings
        // The device environment is checked at click time, not when the confirmation opened.
        // Permission or app changes made in between are therefore taken into account.
        val environment = callManager.inspectEnvironment()
        // The policy sanitizes the raw number and picks one of four plans. Each branch below ends
        // on a new screen, an external launch, or a permission request.
        val plan = CallActionPolicy.evaluateCallAction(
            rawPhoneNumber = contact.phoneNumber,
            preferSpeakerphone = voiceSettings.preferSpeakerphoneAttempt,
            env = environment
        )
        when (plan) {
            is CallActionPlan.PlaceDirectCall -> {
                // The plan's own speaker choice is used here, which may differ from the raw
                // setting if the policy turned it off.
                executeDirectCall(plan.sanitizedNumber, plan.attemptSpeakerphone)
            }
            is CallActionPlan.OpenDialerFallback -> {
                // Ask for CALL_PHONE once per session; later taps open the dialer directly.
                if (!askedCallPermissionThisSession) {
                    // The flag is set before the event is emitted, so a quick second tap takes the
                    // else branch. The screen stays on ConfirmingCall while the permission dialog
                    // is up.
                    askedCallPermissionThisSession = true
                    // Kept so the permission result can finish the call. The plan itself is not
                    // stored, so the number is sanitized again there.
                    pendingConfirmedContact = contact
                    viewModelScope.launch {
                        _events.emit(UiOneShotEvent.RequestCallPhonePermission)
                    }
                } else {
                    // The policy's reason note becomes the Home banner once the dialer opens.
                    executeDialerFallback(plan.sanitizedNumber, plan.reasonNote)
                }
            }
            is CallActionPlan.WarningBeforeDial -> {
                // The sanitized number is stored on the warning screen as
                // `retryCallNumberSanitized`. onProceedWithDialerFallback accepts such a number
                // and opens the dialer with no note.
                _uiState.update {
                    it.copy(
                        screen = MainUiScreen.WarningOrError(
                            title = plan.titleSaraiki,
                            message = plan.messageSaraiki,
                            detailEnglish = plan.detailEnglish,
                            retryCallNumberSanitized = plan.sanitizedNumber
                        )
                    )
                }
            }
            is CallActionPlan.Blocked -> {
                // Unlike the warning plan, no number is kept, so this screen offers nothing to
                // continue with.
                _uiState.update {
                    it.copy(
                        screen = MainUiScreen.WarningOrError(
                            title = plan.titleSaraiki,
                            message = plan.messageSaraiki,
                            detailEnglish = plan.detailEnglish
                        )
                    )
                }
            }
        }
    }

    /**
     * Returns quietly when nothing is pending, such as a second callback for the same request.
     */
    fun onCallPhonePermissionResult(granted: Boolean) {
        val contact = pendingConfirmedContact ?: return
        // Cleared before acting, so even a failed launch below cannot be retried by a repeated
        // result.
        pendingConfirmedContact = null
        // Re-derived from the stored contact, because the plan from onConfirmCallClicked was not
        // kept. The number may also have been edited in settings meanwhile.
        val sanitized = CallActionPolicy.sanitizePhoneNumber(contact.phoneNumber)
        // With no digit at all, for example an empty sanitized string, nothing can be dialed. The
        // flow just returns Home with no message.
        if (sanitized.none { it.isDigit() }) {
            dismissToHome()
            return
        }
        if (granted) {
            // Uses the current raw setting rather than the plan's `attemptSpeakerphone`, which was
            // not kept.
            val useSpeaker = _uiState.value.config.voiceSettings.preferSpeakerphoneAttempt
            executeDirectCall(sanitized, useSpeaker)
        } else {
            // On denial the dialer still opens with the number filled in. The note becomes the
            // Home banner.
            executeDialerFallback(
                sanitized = sanitized,
                note = "Direct call ijazat nahi mili — dialer khol ditta gaya hai."
            )
        }
    }

    /**
     * With a null note, the Home banner is cleared after the dialer opens.
     */
    fun onProceedWithDialerFallback(number: String) {
        executeDialerFallback(number, note = null)
    }

    /**
     * The return flag is set before launching, since the external app may come to the foreground
     * before this method's state updates are seen.
     */
    private fun executeDirectCall(sanitizedNumber: String, attemptSpeakerphone: Boolean) {
        awaitingExternalReturn = true
        // CallManager may itself fall back to the dialer. That outcome carries its own note, which
        // becomes the Home banner.
        when (val outcome = callManager.placeDirectCall(sanitizedNumber, attemptSpeakerphone)) {
            is CallLaunchOutcome.LaunchedDirectCall -> {
                _uiState.update {
                    it.copy(screen = MainUiScreen.Home, banner = null)
                }
            }
            is CallLaunchOutcome.LaunchedDialerFallback -> {
                _uiState.update {
                    it.copy(screen = MainUiScreen.Home, banner = outcome.note)
                }
            }
            is CallLaunchOutcome.Failed -> {
                // Nothing was launched, so no return is expected. Leaving the flag set would reset
                // a later screen on the next resume.
                awaitingExternalReturn = false
                _uiState.update {
                    it.copy(
                        screen = MainUiScreen.WarningOrError(
                            title = outcome.titleSaraiki,
                            message = outcome.messageSaraiki,
                            detailEnglish = outcome.detailEnglish
                        )
                    )
                }
            }
        }
    }

    /**
     * The banner shows the `note` given by the caller, not a note from the outcome. Both launch
     * outcomes are handled the same way.
     */
    private fun executeDialerFallback(sanitized: String, note: String?) {
        awaitingExternalReturn = true
        when (val outcome = callManager.openDialer(sanitized, note)) {
            is CallLaunchOutcome.LaunchedDialerFallback,
            is CallLaunchOutcome.LaunchedDirectCall -> {
                _uiState.update {
                    it.copy(screen = MainUiScreen.Home, banner = note)
                }
            }
            is CallLaunchOutcome.Failed -> {
                // Same reasoning as the failed direct call: clear the flag because the app never
                // left.
                awaitingExternalReturn = false
                _uiState.update {
                    it.copy(
                        screen = MainUiScreen.WarningOrError(
                            title = outcome.titleSaraiki,
                            message = outcome.messageSaraiki,
                            detailEnglish = outcome.detailEnglish
                        )
                    )
                }
            }
        }
    }

    // ------------------------------------------------------------------
    // Call Me + SMS confirmation
    // ------------------------------------------------------------------

    fun onCallMeTapped() {
        // Mirrors onFamilyTileTapped: stop audio, then build the confirmation.
        playerController.stop()
        openCallMeConfirmation(cameFromVoiceMatch = false)
    }

    /**
     * Shared by the Call Me tile and a voice match on `call_me`. Recipient number, name and photo
     * are each resolved from callMeConfig against the current contact list.
     */
    private fun openCallMeConfirmation(cameFromVoiceMatch: Boolean) {
        val config = _uiState.value.config
        val recipientNumber = config.callMeConfig.resolveRecipientNumber(config.contacts)
        val recipientName = config.callMeConfig.resolveRecipientName(config.contacts)
        val recipientPhoto = config.callMeConfig.resolveRecipientPhoto(config.contacts)
        // Only `hasSmsApp` from the environment is used here. The policy also gets the preset
        // message text so it can block or build the body.
        val environment = callManager.inspectEnvironment()

        val plan = CallActionPolicy.evaluateCallMeAction(
            rawPhoneNumber = recipientNumber,
            messageText = config.callMeConfig.messageText,
            hasSmsApp = environment.hasSmsApp
        )
        when (plan) {
            is CallMeActionPlan.Blocked -> {
                // Blocked plans get the retry tone when guidance is on, then a warning screen with
                // the policy's texts.
                if (config.voiceSettings.audioGuidanceEnabled) {
                    playerController.playRetryTone()
                }
                _uiState.update {
                    it.copy(
                        screen = MainUiScreen.WarningOrError(
                            title = plan.titleSaraiki,
                            message = plan.messageSaraiki,
                            detailEnglish = plan.detailEnglish
                        )
                    )
                }
            }
            is CallMeActionPlan.LaunchSmsComposer -> {
                // The screen keeps the sanitized number and the plan's message body.
                // onConfirmCallMeClicked sends exactly these values and does not read config
                // again.
                _uiState.update {
                    it.copy(
                        screen = MainUiScreen.ConfirmingCallMe(
                            recipientName = recipientName,
                            recipientNumber = plan.sanitizedNumber,
                            recipientPhotoPath = recipientPhoto,
                            messageText = plan.messageBody,
                            confirmationAudioPath = config.callMeConfig.confirmationAudioPath,
                            fromVoiceMatch = cameFromVoiceMatch
                        ),
                        banner = null
                    )
                }
                // Same rule as openCallConfirmation: play when guidance is on or a recording
                // exists, passing the guidance flag as the second argument.
                val audioEnabled = config.voiceSettings.audioGuidanceEnabled
                val confirmAudioPath = config.callMeConfig.confirmationAudioPath
                if (audioEnabled || !confirmAudioPath.isNullOrBlank()) {
                    playerController.playLocalAudio(confirmAudioPath, audioEnabled)
                }
            }
        }
    }

    /**
     * Acts only on ConfirmingCallMe. The recipient and text come from that screen, so settings
     * changed after it opened do not affect what is sent.
     */
    fun onConfirmCallMeClicked() {
        val confirmingState = _uiState.value.screen as? MainUiScreen.ConfirmingCallMe ?: return
        playerController.stop()

        // Set before launching the composer, for the same reason as in executeDirectCall.
        awaitingExternalReturn = true
        when (
            val outcome = callManager.launchSmsComposer(
                confirmingState.recipientNumber,
                confirmingState.messageText
            )
        ) {
            is SmsLaunchOutcome.LaunchedSmsComposer -> {
                _uiState.update {
                    it.copy(screen = MainUiScreen.Home, banner = null)
                }
            }
            is SmsLaunchOutcome.Failed -> {
                // No app opened, so the flag is cleared and the failure texts are shown instead of
                // returning Home.
                awaitingExternalReturn = false
                _uiState.update {
                    it.copy(
                        screen = MainUiScreen.WarningOrError(
                            title = outcome.titleSaraiki,
                            message = outcome.messageSaraiki,
                            detailEnglish = outcome.detailEnglish
                        )
                    )
                }
            }
        }
    }

    // ------------------------------------------------------------------
    // Microphone flows (voice matching + settings enrollment/testing + record confirmation)
    // ------------------------------------------------------------------

    fun onMicrophoneTapped() {
        // Home-screen entry point for voice commands. Stopping playback first keeps guidance audio
        // out of the recording.
        playerController.stop()
        startMicOperation(PendingMicOperation.HomeVoiceMatch)
    }

    /**
     * Every microphone feature starts here, so the permission check and the deferral are done once
     * for all four operations.
     */
    private fun startMicOperation(operation: PendingMicOperation) {
        if (!recorderController.hasRecordPermission()) {
            // Parked until onRecordAudioPermissionResult. Any earlier parked operation is
            // replaced.
            pendingMicOperation = operation
            // The request goes out as a one-shot event; the UI layer must collect `events` and
            // report back.
            viewModelScope.launch { _events.emit(UiOneShotEvent.RequestRecordAudioPermission) }
            return
        }
        // The when covers all four operation types. A new type will not compile until it is
        // handled here.
        when (operation) {
            PendingMicOperation.HomeVoiceMatch -> runHomeVoiceMatching()
            is PendingMicOperation.SettingsEnrollSample ->
                runEnrollSample(operation)
            is PendingMicOperation.SettingsRecordConfirmation ->
                runRecordConfirmation(operation)
            PendingMicOperation.SettingsTestVoice ->
                runTestVoiceInSettings()
        }
    }

    /**
     * Resumes or cancels whatever startMicOperation parked.
     */
    fun onRecordAudioPermissionResult(granted: Boolean) {
        // Read and cleared first, so a repeated callback cannot start the same operation twice.
        val deferred = pendingMicOperation
        pendingMicOperation = null
        // Resuming goes back through startMicOperation, which checks the permission again. If it
        // is still missing, the operation is parked and requested once more.
        if (granted) {
            deferred?.let { startMicOperation(it) }
        } else {
            // Otherwise the message depends on where the user is. In settings it appears inline in
            // settingsRecording without leaving the screen; elsewhere a full warning screen
            // replaces the current one.
            val screen = _uiState.value.screen
            if (screen is MainUiScreen.FamilySettings) {
                _uiState.update {
                    it.copy(
                        settingsRecording = it.settingsRecording.copy(
                            message = "Microphone permission is required to record voice commands and confirmations.",
                            isError = true
                        )
                    )
                }
            } else {
                _uiState.update {
                    it.copy(
                        screen = MainUiScreen.WarningOrError(
                            title = "مائیکروفون کی اجازت نہیں ملی",
                            message = "آواز سننے کے لیے مائیکروفون کی اجازت ضروری ہے۔ آپ تصویر پر ٹیپ کر کے کال کر سکتے ہیں۔",
                            detailEnglish = "Microphone permission denied. Photo calling still works without microphone."
                        )
                    )
                }
            }
        }
    }

    // --- Home: voice matching ---

    private fun runHomeVoiceMatching() {
        // Config and templates are read from the merged UI state, so matching uses the latest
        // emitted values.
        val config = _uiState.value.config
        val templates = _uiState.value.templates
        // With no templates there is nothing to match against. The retry prompt explains this
        // before the microphone is ever opened.
        if (templates.isEmpty()) {
            if (config.voiceSettings.audioGuidanceEnabled) {
                playerController.playRetryTone()
            }
            _uiState.update {
                it.copy(
                    screen = MainUiScreen.VoiceRetryPrompt(
                        reason = RejectionReason.NO_TEMPLATES_ENROLLED,
                        headlineSaraiki = "آواز ریکارڈ نہیں ہوئی",
                        instructionSaraiki = "پہلے خاندانی ترتیبات میں آواز کے نمونے ریکارڈ کریں۔"
                    )
                )
            }
            return
        }

        // Cancels any earlier recording coroutine so that two cannot write the same state.
        activeRecordingJob?.cancel()
        // The listening screen is set before the job starts. The success branch below relies on it
        // to detect whether the user left.
        _uiState.update { it.copy(screen = MainUiScreen.ListeningVoice, banner = null) }
        activeRecordingJob = viewModelScope.launch {
            // Recording stops after at most 3800 ms, or earlier on silence. The same limits are
            // used for enrollment and the settings test, so samples and queries are captured
            // alike.
            val recording = recorderController.recordCommand(
                maxDurationMs = 3800,
                stopOnSilence = true
            )
            when (recording) {
                is RecordingResult.PermissionDenied -> {
                    _uiState.update {
                        it.copy(
                            screen = MainUiScreen.WarningOrError(
                                title = "مائیکروفون کی اجازت نہیں ملی",
                                message = "مائیکروفون کی اجازت دیں یا تصویر پر ٹیپ کر کے کال کریں۔",
                                detailEnglish = "Microphone permission denied."
                            )
                        )
                    }
                }
                is RecordingResult.Failed -> {
                    _uiState.update {
                        it.copy(
                            screen = MainUiScreen.WarningOrError(
                                title = "ریکارڈنگ میں خرابی",
                                message = "مائیکروفون شروع نہیں ہو سکا۔ دوبارہ کوشش کریں۔",
                                detailEnglish = recording.message
                            )
                        )
                    }
                }
                is RecordingResult.Success -> {
                    // The user may have left the listening screen while recording.
                    if (_uiState.value.screen !is MainUiScreen.ListeningVoice) return@launch
                    // Runs inside the same job, so cancelling activeRecordingJob also cancels the
                    // evaluation.
                    evaluateHomeVoiceRecording(recording.pcm16)
                }
            }
        }
    }

    /**
     * Suspends while the signal work runs on Dispatchers.Default, then resumes to update state and
     * start audio.
     */
    private suspend fun evaluateHomeVoiceRecording(pcm16: ShortArray) {
        // Snapshots taken before the heavy work. Settings or templates changed during matching do
        // not affect this attempt.
        val config = _uiState.value.config
        val templates = _uiState.value.templates
        // Trimming, MFCC extraction and template matching are CPU work, so they run off the main
        // thread. The result is returned to the caller's context.
        val matchResult = withContext(Dispatchers.Default) {
            matchHomeVoiceRecording(config, pcm16, templates)
        }

        when (matchResult) {
            is MatchResult.Matched -> {
                val targetId = matchResult.targetId
                // VoiceTargetIds.CALL_ME is the fixed target id for the Call Me command; it is
                // compared here and in the settings code below.
                if (targetId == VoiceTargetIds.CALL_ME) {
                    openCallMeConfirmation(cameFromVoiceMatch = true)
                } else {
                    // Other ids are parsed to a contact slot. An unparsable id or an index beyond
                    // the list yields null through getOrNull.
                    val slotIndex = VoiceTargetIds.parseSlotIndex(targetId)
                    val matchedContact = slotIndex?.let { config.contacts.getOrNull(it) }
                    if (matchedContact == null) {
                        // A template whose target no longer maps to a contact is shown to the user
                        // as a low-confidence miss.
                        showVoiceRetryPrompt(RejectionReason.LOW_CONFIDENCE)
                    } else if (!matchedContact.hasPhoneNumber) {
                        _uiState.update {
                            it.copy(
                                screen = MainUiScreen.WarningOrError(
                                    title = "${matchedContact.displayName} کا نمبر محفوظ نہیں ہے",
                                    message = "آواز پہچان لی گئی (${matchedContact.displayName})، لیکن فون نمبر محفوظ نہیں ہے۔",
                                    detailEnglish = "Voice matched ${matchedContact.displayName}, but no phone number is saved."
                                )
                            )
                        }
                    } else {
                        // The engine's confidence score is passed on so the confirmation screen
                        // can show it.
                        openCallConfirmation(
                            contact = matchedContact,
                            cameFromVoiceMatch = true,
                            matchConfidence = matchResult.confidenceScore
                        )
                    }
                }
            }
            is MatchResult.Rejected -> {
                // Each rejection reason from the engine is passed through unchanged to pick its
                // prompt texts.
                showVoiceRetryPrompt(matchResult.reason)
            }
        }
    }

    /**
     * Plays the retry tone when guidance is on, then replaces the screen with a prompt matched to
     * the reason.
     */
    private fun showVoiceRetryPrompt(reason: RejectionReason) {
        if (_uiState.value.config.voiceSettings.audioGuidanceEnabled) {
            playerController.playRetryTone()
        }
        // The when is used as an expression over the enum, so it must cover every RejectionReason.
        // Ambiguous and low-confidence results share one pair of texts.
        val (headline, instruction) = when (reason) {
            RejectionReason.NO_SPEECH -> "آواز نہیں آئی" to "مائیک کے قریب صاف آواز میں دوبارہ بولیں۔"
            RejectionReason.TOO_SHORT -> "آواز بہت مختصر تھی" to "پورا جملہ آرام سے دوبارہ بولیں۔"
            RejectionReason.TOO_NOISY -> "شور زیادہ ہے" to "خاموش جگہ پر جا کر دوبارہ بولیں۔"
            RejectionReason.NO_TEMPLATES_ENROLLED ->
                "آواز ریکارڈ نہیں ہوئی" to "خاندانی ترتیبات میں پہلے آواز کے نمونے ریکارڈ کریں۔"
            RejectionReason.AMBIGUOUS_MATCH, RejectionReason.LOW_CONFIDENCE ->
                "آواز کی پہچان نہیں ہو سکی" to "برائے مہربانی دوبارہ صاف بولیں یا تصویر پر ٹیپ کریں۔"
        }
        _uiState.update {
            it.copy(
                screen = MainUiScreen.VoiceRetryPrompt(
                    reason = reason,
                    headlineSaraiki = headline,
                    instructionSaraiki = instruction
                )
            )
        }
    }

    /**
     * The recorder is asked to stop before the job is cancelled, so the capture ends even if the
     * coroutine was waiting on it. The job is then dropped and the screen returns Home.
     */
    fun onCancelVoiceListening() {
        recorderController.requestStop()
        activeRecordingJob?.cancel()
        activeRecordingJob = null
        dismissToHome()
    }

    // ------------------------------------------------------------------
    // Shared navigation helpers
    // ------------------------------------------------------------------

    fun dismissToHome() {
        // Stops audio and clears the banner together, so Home starts with neither.
        playerController.stop()
        _uiState.update {
            it.copy(screen = MainUiScreen.Home, banner = null)
        }
    }

    /**
     * Clears only the banner and leaves the screen as it is.
     */
    fun dismissBanner() {
        _uiState.update { it.copy(banner = null) }
    }

    /**
     * Resets only after this class launched an external app. Ordinary resumes leave the screen
     * alone.
     */
    fun onReturnedFromExternalApp() {
        if (awaitingExternalReturn) {
            // Cleared at once, so each launch resets the screen at most one time.
            awaitingExternalReturn = false
            playerController.stop()
            // The family settings screen is kept. Only the screen changes, so a dialer note in the
            // banner stays visible on Home.
            _uiState.update { state ->
                if (state.screen !is MainUiScreen.FamilySettings) {
                    state.copy(screen = MainUiScreen.Home)
                } else {
                    state
                }
            }
        }
    }

    // ------------------------------------------------------------------
    // Settings
    // ------------------------------------------------------------------

    fun openFamilySettings() {
        // Cancels any home recording job and starts settings with a fresh recording status and no
        // banner.
        playerController.stop()
        activeRecordingJob?.cancel()
        _uiState.update {
            it.copy(
                screen = MainUiScreen.FamilySettings,
                settingsRecording = SettingsRecordingState(),
                banner = null
            )
        }
    }

    /**
     * Stops any settings recording, then returns Home with the recording status reset.
     */
    fun closeFamilySettings() {
        stopAnySettingsRecording()
        playerController.stop()
        _uiState.update {
            it.copy(screen = MainUiScreen.Home, settingsRecording = SettingsRecordingState())
        }
    }

    /**
     * Fire and forget: the edited fields reach the UI only after the repository's configFlow emits
     * them.
     */
    fun updateContactInfo(slotIndex: Int, name: String, phone: String, voicePhrase: String) {
        viewModelScope.launch {
            settingsRepository.updateContactTextFields(slotIndex, name, phone, voicePhrase)
        }
    }

    /**
     * Copies the picked image into app storage first, then points the contact at the saved file.
     */
    fun saveContactPhoto(slotIndex: Int, uri: Uri) {
        viewModelScope.launch {
            val savedPath = mediaFileManager.saveContactPhotoFromUri(slotIndex, uri)
            val config = _uiState.value.config
            // The contact is looked up after the copy finishes. An index outside the list ends the
            // coroutine with no message.
            val contact = config.contacts.getOrNull(slotIndex) ?: return@launch
            // A null path means the image could not be saved. The error is shown inline in the
            // settings status.
            if (savedPath == null) {
                _uiState.update {
                    it.copy(
                        settingsRecording = it.settingsRecording.copy(
                            message = "Could not load selected image.",
                            isError = true
                        )
                    )
                }
                return@launch
            }
            // Only the photo path changes; the other fields come from the config as it stood when
            // the copy finished.
            settingsRepository.updateContact(contact.copy(photoPath = savedPath))
            _uiState.update {
                it.copy(
                    settingsRecording = it.settingsRecording.copy(
                        message = "Photo saved locally for ${contact.displayName}.",
                        isError = false
                    )
                )
            }
        }
    }

    /**
     * The file is deleted at once on the calling thread. Clearing the stored path is then launched
     * separately.
     */
    fun clearContactPhoto(slotIndex: Int) {
        val config = _uiState.value.config
        val contact = config.contacts.getOrNull(slotIndex) ?: return
        mediaFileManager.deleteContactPhoto(contact.photoPath)
        viewModelScope.launch {
            settingsRepository.updateContact(contact.copy(photoPath = null))
        }
    }

    /**
     * Replaces the whole Call Me config. The UI sees it when configFlow emits.
     */
    fun updateCallMeConfig(updated: CallMeConfig) {
        viewModelScope.launch { settingsRepository.updateCallMeConfig(updated) }
    }

    /**
     * Replaces the whole voice settings block, which holds the thresholds and guidance flags read
     * throughout this class.
     */
    fun updateVoiceSettings(updated: VoiceSettings) {
        viewModelScope.launch { settingsRepository.updateVoiceSettings(updated) }
    }

    /**
     * Persists the chosen font size; the UI picks it up from configFlow.
     */
    fun updateFontSize(fontSize: AppFontSize) {
        viewModelScope.launch { settingsRepository.updateFontSize(fontSize) }
    }

    // --- Voice enrollment ---

    fun startEnrollVoiceSample(targetId: String, sampleIndex: Int, phrase: String) {
        // Enrollment goes through the shared permission gate like the other microphone features.
        startMicOperation(PendingMicOperation.SettingsEnrollSample(targetId, sampleIndex, phrase))
    }

    /**
     * Records one enrollment sample for `op.targetId` at `op.sampleIndex`. Both a feature template
     * and a playback audio file are saved for it.
     */
    private fun runEnrollSample(op: PendingMicOperation.SettingsEnrollSample) {
        // Stops any earlier settings recording and its job, so only one recording runs at a time.
        stopAnySettingsRecording()
        playerController.stop()
        // The status shows a 1-based count, so index 0 appears as "1/3". Target and sample index
        // mark which row is recording.
        _uiState.update {
            it.copy(
                settingsRecording = SettingsRecordingState(
                    targetId = op.targetId,
                    sampleIndex = op.sampleIndex,
                    message = "Listening for sample ${op.sampleIndex + 1}/${VoiceTargetIds.REQUIRED_SAMPLES_PER_COMMAND}: \"${op.phrase}\"",
                    isError = false
                )
            )
        }
        // Stored so that stopAnySettingsRecording or a new start can cancel it.
        activeRecordingJob = viewModelScope.launch {
            // Same 3800 ms limit and silence stop as home matching, so enrolled samples look like
            // real queries.
            val recording = recorderController.recordCommand(
                maxDurationMs = 3800,
                stopOnSilence = true
            )
            when (recording) {
                is RecordingResult.PermissionDenied -> {
                    // Error states are built fresh, which drops targetId and sampleIndex and ends
                    // the row's recording indicator.
                    _uiState.update {
                        it.copy(
                            settingsRecording = SettingsRecordingState(
                                message = "Microphone permission denied.",
                                isError = true
                            )
                        )
                    }
                }
                is RecordingResult.Failed -> {
                    _uiState.update {
                        it.copy(
                            settingsRecording = SettingsRecordingState(
                                message = recording.message,
                                isError = true
                            )
                        )
                    }
                }
                is RecordingResult.Success -> {
                    // The VAD threshold is read after recording ends, so the same value is used
                    // for both detection and trimming below.
                    val vadMin = _uiState.value.config.voiceSettings.vadMinRms
                    // Voice activity detection runs on the raw PCM first so that a failure reason
                    // and SNR are available for the message.
                    val (vadResult, features) = withContext(Dispatchers.Default) {
                        extractEnrollFeatures(vadMin, recording)
                    }
                    // Either check failing means nothing is saved. An existing template for this
                    // slot is left untouched.
                    if (!vadResult.isSpeechDetected || features.isEmpty()) {
                        // The message follows the VAD reason. The SNR is cut to an integer, so 7.9
                        // dB shows as "7 dB". Any other reason gets a generic retry message.
                        val errorText = when (vadResult.failureReason) {
                            VadFailureReason.TOO_NOISY ->
                                "Too much background noise (SNR ${vadResult.snrDb.toInt()} dB). Please record in a quieter spot."
                            VadFailureReason.TOO_SHORT ->
                                "Speech was too short. Please speak the full phrase clearly."
                            else -> "No clear speech detected. Hold phone closer and try again."
                        }
                        _uiState.update {
                            it.copy(
                                settingsRecording = SettingsRecordingState(
                                    message = errorText,
                                    isError = true
                                )
                            )
                        }
                        return@launch
                    }
                    // The phrase is stored with the frames for this target and sample index.
                    val template = VoiceTemplate.fromFloatArrays(
                        targetId = op.targetId,
                        sampleIndex = op.sampleIndex,
                        phrase = op.phrase,
                        features = features
                    )
                    // The template is saved before the audio file, so matching can use the sample
                    // even if writing the audio fails afterwards.
                    templateStore.saveTemplate(template)
                    // The PCM is written on Dispatchers.IO so that playEnrolledSample can play
                    // this sample later.
                    withContext(Dispatchers.IO) { writeEnrollSampleWav(op, recording) }
                    // Example: sampleIndex 2 with 95 frames gives "Saved sample 3/3 (95 MFCC
                    // frames)."
                    _uiState.update {
                        it.copy(
                            settingsRecording = SettingsRecordingState(
                                message = "Saved sample ${op.sampleIndex + 1}/${VoiceTargetIds.REQUIRED_SAMPLES_PER_COMMAND} (${features.size} MFCC frames).",
                                isError = false
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Plays back the stored audio for an enrolled sample, without the beep.
     */
    fun playEnrolledSample(targetId: String, sampleIndex: Int) {
        val file = mediaFileManager.getSampleAudioFile(targetId, sampleIndex)
        // A sample with no file on disk gets an inline error instead of a playback call.
        if (!file.exists()) {
            _uiState.update {
                it.copy(
                    settingsRecording = it.settingsRecording.copy(
                        message = "No playback file stored for sample ${sampleIndex + 1} yet.",
                        isError = true
                    )
                )
            }
            return
        }
        playerController.playLocalAudio(file.absolutePath, fallbackToneOnMissing = false)
    }

    /**
     * Clears templates and audio files for one target together, so no orphaned playback files are
     * left behind.
     */
    fun clearEnrolledSamples(targetId: String) {
        viewModelScope.launch {
            templateStore.clearTemplatesForTarget(targetId)
            mediaFileManager.deleteSampleAudios(targetId)
            _uiState.update {
                it.copy(
                    settingsRecording = SettingsRecordingState(
                        message = "Cleared enrolled voice samples.",
                        isError = false
                    )
                )
            }
        }
    }

    // --- Confirmation audio recording ---

    fun startRecordConfirmationAudio(targetId: String) {
        // Acts as a toggle: a tap while a confirmation is recording asks the recorder to stop. The
        // running job then handles what was captured.
        if (_uiState.value.settingsRecording.isRecordingConfirmation) {
            recorderController.requestStop()
            return
        }
        startMicOperation(PendingMicOperation.SettingsRecordConfirmation(targetId))
    }

    /**
     * Records a free-form confirmation clip for a contact or for Call Me, then stores its path in
     * the matching config.
     */
    private fun runRecordConfirmation(op: PendingMicOperation.SettingsRecordConfirmation) {
        // Stops any other settings recording first, as enrollment does.
        stopAnySettingsRecording()
        playerController.stop()
        _uiState.update {
            it.copy(
                settingsRecording = SettingsRecordingState(
                    targetId = op.targetId,
                    isRecordingConfirmation = true,
                    message = "Recording confirmation audio (up to 6s). Tap again to finish.",
                    isError = false
                )
            )
        }
        // Up to 6000 ms with no silence stop, so pauses inside a spoken confirmation do not end
        // the recording; only the limit or a second tap ends it.
        activeRecordingJob = viewModelScope.launch {
            val recording = recorderController.recordCommand(
                maxDurationMs = 6000,
                stopOnSilence = false
            )
            when (recording) {
                is RecordingResult.PermissionDenied -> {
                    _uiState.update {
                        it.copy(
                            settingsRecording = SettingsRecordingState(
                                message = "Microphone permission denied.",
                                isError = true
                            )
                        )
                    }
                }
                is RecordingResult.Failed -> {
                    _uiState.update {
                        it.copy(
                            settingsRecording = SettingsRecordingState(
                                message = recording.message,
                                isError = true
                            )
                        )
                    }
                }
                is RecordingResult.Success -> {
                    // Clips under 250 ms are rejected before anything is written or changed.
                    if (recording.durationMs < 250) {
                        _uiState.update {
                            it.copy(
                                settingsRecording = SettingsRecordingState(
                                    message = "Confirmation recording too short.",
                                    isError = true
                                )
                            )
                        }
                        return@launch
                    }
                    // Written on Dispatchers.IO; the returned file's absolute path is what gets
                    // stored in config.
                    val savedFile = withContext(Dispatchers.IO) { writeConfirmationAudio(op, recording) }
                    // Call Me keeps its own confirmation path in callMeConfig. Every other id is
                    // treated as a contact slot.
                    if (op.targetId == VoiceTargetIds.CALL_ME) {
                        // callMeConfig is read after the file is saved, so edits made while
                        // recording are kept and only the path changes.
                        val updated = _uiState.value.config.callMeConfig.copy(
                            confirmationAudioPath = savedFile.absolutePath
                        )
                        settingsRepository.updateCallMeConfig(updated)
                    } else {
                        // An id that maps to no contact leaves the saved file in place but changes
                        // no config.
                        val slotIndex = VoiceTargetIds.parseSlotIndex(op.targetId)
                        val contact = slotIndex?.let { _uiState.value.config.contacts.getOrNull(it) }
                        if (contact != null) {
                            settingsRepository.updateContact(
                                contact.copy(confirmationAudioPath = savedFile.absolutePath)
                            )
                        }
                    }
                    // The duration is shown in seconds as a float, so 4500 ms appears as "4.5s".
                    _uiState.update {
                        it.copy(
                            settingsRecording = SettingsRecordingState(
                                message = "Confirmation audio saved (${recording.durationMs / 1000f}s).",
                                isError = false
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Checks both that a path is set and that the file still exists before playing. Otherwise it
     * shows an inline message.
     */
    fun playConfirmationAudio(path: String?) {
        if (path.isNullOrBlank() || !File(path).exists()) {
            _uiState.update {
                it.copy(
                    settingsRecording = it.settingsRecording.copy(
                        message = "No confirmation audio recorded yet.",
                        isError = true
                    )
                )
            }
            return
        }
        playerController.playLocalAudio(path, fallbackToneOnMissing = false)
    }

    /**
     * Stops playback first, since the clip being deleted may be the one playing. The file is
     * removed at once, then the stored path is cleared.
     */
    fun deleteConfirmationAudio(targetId: String) {
        playerController.stop()
        mediaFileManager.deleteConfirmationAudio(targetId)
        // Uses the same `call_me` versus slot split as runRecordConfirmation. A slot that maps to
        // no contact changes nothing in config.
        viewModelScope.launch { clearStoredConfirmationAudio(targetId) }
    }

    // --- Test voice matching in settings ---

    fun startTestVoiceInSettings() {
        // Goes through the shared permission gate like the other microphone features.
        startMicOperation(PendingMicOperation.SettingsTestVoice)
    }

    /**
     * Runs the home matching pipeline on a fresh recording but reports the result as text in
     * settings. It does not navigate or call anyone.
     */
    private fun runTestVoiceInSettings() {
        stopAnySettingsRecording()
        playerController.stop()
        val templates = _uiState.value.templates
        // Without templates the test stops at once, with the explanation placed in `detail`.
        if (templates.isEmpty()) {
            _uiState.update {
                it.copy(
                    settingsRecording = SettingsRecordingState(
                        isError = true,
                        detail = "No voice samples enrolled yet. Record ${VoiceTargetIds.REQUIRED_SAMPLES_PER_COMMAND} samples for at least one command first."
                    )
                )
            }
            return
        }
        // Marks the test as running so the settings UI can show it.
        _uiState.update {
            it.copy(
                settingsRecording = SettingsRecordingState(
                    isTestingVoice = true,
                    message = "Speak a Saraiki command now to test offline DTW matching..."
                )
            )
        }
        // Uses the same recording limits as home matching, so the test reflects what the home
        // screen would do.
        activeRecordingJob = viewModelScope.launch {
            val recording = recorderController.recordCommand(
                maxDurationMs = 3800,
                stopOnSilence = true
            )
            when (recording) {
                is RecordingResult.PermissionDenied -> {
                    _uiState.update {
                        it.copy(
                            settingsRecording = SettingsRecordingState(
                                isError = true,
                                detail = "Microphone permission denied."
                            )
                        )
                    }
                }
                is RecordingResult.Failed -> {
                    _uiState.update {
                        it.copy(
                            settingsRecording = SettingsRecordingState(
                                isError = true,
                                detail = recording.message
                            )
                        )
                    }
                }
                is RecordingResult.Success -> {
                    // Config is read after recording, and the same threshold is both used for
                    // matching and printed in the result line.
                    val config = _uiState.value.config
                    val recognitionConfig = RecognitionConfig(
                        maxAllowedDistance = config.voiceSettings.dtwThreshold
                    )
                    // Same sequence as evaluateHomeVoiceRecording: trim, reject if empty, extract
                    // MFCC, reject if empty, then match on Dispatchers.Default.
                    val result = withContext(Dispatchers.Default) {
                        recognizeSettingsTest(config, recording, templates, recognitionConfig)
                    }
                    // Distances are printed to three decimals and the threshold to two. For
                    // example, a distance of 0.41234 with threshold 0.5 prints "0.412 (threshold
                    // 0.50". String.format uses the default locale, so some locales show a comma
                    // as the decimal point.
                    val detailLine = when (result) {
                        is MatchResult.Matched -> {
                            "MATCHED: ${describeTarget(result.targetId, config)} | DTW distance = ${"%.3f".format(result.distance)} (threshold ${"%.2f".format(recognitionConfig.maxAllowedDistance)}, 2nd best = ${result.secondBestDistance?.let { "%.3f".format(it) } ?: "N/A"})"
                        }
                        is MatchResult.Rejected -> {
                            "REJECTED (${result.reason.name}) | Best candidate: ${result.bestTargetCandidate?.let { describeTarget(it, config) } ?: "None"}, distance = ${result.bestDistance?.let { "%.3f".format(it) } ?: "N/A"}"
                        }
                    }
                    // Only `detail` and `isError` are set; a rejected result is marked as an
                    // error.
                    _uiState.update {
                        it.copy(
                            settingsRecording = SettingsRecordingState(
                                isError = result is MatchResult.Rejected,
                                detail = detailLine
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Public, and also called before every settings recording starts. It stops the recorder,
     * cancels the job, and clears the row markers and mode flags while keeping the last message
     * visible.
     */
    fun stopAnySettingsRecording() {
        recorderController.requestStop()
        activeRecordingJob?.cancel()
        activeRecordingJob = null
        _uiState.update {
            it.copy(
                settingsRecording = it.settingsRecording.copy(
                    targetId = null,
                    sampleIndex = null,
                    isRecordingConfirmation = false,
                    isTestingVoice = false
                )
            )
        }
    }

    /**
     * Turns a target id into readable text for the test line. `call_me` shows the Call Me phrase,
     * a mapped slot shows name and phrase, and any other id is returned as it is.
     */
    private fun describeTarget(targetId: String, config: AppConfig): String {
        return when {
            targetId == VoiceTargetIds.CALL_ME ->
                "Call Me (${config.callMeConfig.voicePhrase})"
            else -> {
                val slot = VoiceTargetIds.parseSlotIndex(targetId)
                val contact = slot?.let { config.contacts.getOrNull(it) }
                if (contact != null) "${contact.displayName} (${contact.voicePhrase})" else targetId
            }
        }
    }

    /**
     * Stops the recorder and player when the view model is destroyed. The coroutines in
     * viewModelScope are cancelled by the framework at the same point.
     */
    override fun onCleared() {
        super.onCleared()
        recorderController.requestStop()
        playerController.stop()
    }
}
