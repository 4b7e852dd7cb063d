/*
 * The app's root composable: it creates the MainViewModel, wraps everything in BrameVioTheme at the
 * configured font size and shows the screen that uiState names, wired to the view model's
 * handlers. It also turns the view model's one-shot events into permission requests, launches the
 * photo picker for the settings screen, and reports each resume so that a return from the dialer
 * or SMS app brings Home back.
 */
package com.bramevio.app

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import com.bramevio.app.ui.MainUiScreen
import com.bramevio.app.ui.MainViewModel
import com.bramevio.app.ui.UiOneShotEvent
import com.bramevio.app.ui.confirmation.ConfirmCallMeScreen
import com.bramevio.app.ui.confirmation.ConfirmCallScreen
import com.bramevio.app.ui.confirmation.ListeningVoiceScreen
import com.bramevio.app.ui.confirmation.VoiceRetryScreen
import com.bramevio.app.ui.confirmation.WarningOrErrorScreen
import com.bramevio.app.ui.home.HomeScreen
import com.bramevio.app.ui.settings.FamilySettingsScreen
import com.bramevio.app.ui.theme.BrameVioTheme

/**
 * Takes the view model as a parameter defaulting to viewModel(), which returns the instance held
 * by the nearest ViewModelStoreOwner, so recompositions reuse one view model rather than creating
 * a new one. Each branch below hands a screen only the slice of state it draws plus method
 * references to the view model, so all decisions stay in MainViewModel.
 */
@Composable
fun BrameVioApp(vm: MainViewModel = viewModel()) {
    // The delegate reads the latest uiState value, so any new emission recomposes this function
    // and can switch the screen chosen below.
    val state by vm.uiState.collectAsState()

    // Launchers must be registered during composition, before any event can call launch on them;
    // each one hands the granted or denied boolean straight back to the view model.
    val callPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        vm.onCallPhonePermissionResult(it)
    }
    val micPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        vm.onRecordAudioPermissionResult(it)
    }
    // The slot whose photo is being picked; a cancelled pick returns no Uri and changes nothing.
    val photoSlot = remember { mutableIntStateOf(0) }
    // The slot is read when the result arrives, not when the picker opens, so onPickPhoto must
    // write photoSlot before it calls launch.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) vm.saveContactPhoto(photoSlot.intValue, uri)
    }

    // Keyed on vm, so collection starts once and restarts only if a different view model instance
    // is passed; leaving composition cancels it.
    LaunchedEffect(vm) {
        vm.events.collect { event ->
            when (event) {
                // Each event maps to one runtime permission string, and the user's answer returns
                // through the matching launcher above.
                UiOneShotEvent.RequestCallPhonePermission -> callPermission.launch(Manifest.permission.CALL_PHONE)
                UiOneShotEvent.RequestRecordAudioPermission -> micPermission.launch(Manifest.permission.RECORD_AUDIO)
            }
        }
    }
    // ON_RESUME is also dispatched on the first resume at startup, not only after coming back from
    // another app, so onReturnedFromExternalApp runs then too.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { vm.onReturnedFromExternalApp() }

    // The font size wraps every screen, so a change made in settings restyles all text sized
    // through scaledSp.
    BrameVioTheme(fontSize = state.config.fontSize) {
        // Binding the screen to a val lets the is branches smart-cast it and read each screen's
        // own fields.
        when (val screen = state.screen) {
            // Multiplying by 1000L makes the result a Long in milliseconds; for example 5 seconds
            // gives 5000.
            MainUiScreen.Home -> HomeScreen(
                contacts = state.config.contacts,
                transientBanner = state.banner,
                holdDurationMs = state.config.voiceSettings.settingsHoldSeconds * 1000L,
                onFamilyTileClick = vm::onFamilyTileTapped,
                onCallMeClick = vm::onCallMeTapped,
                onMicClick = vm::onMicrophoneTapped,
                onOpenSettingsUnlocked = vm::openFamilySettings,
                onDismissBanner = vm::dismissBanner,
            )
            // This screen receives the whole uiState; its photo callback records the slot and
            // opens the picker filtered to image MIME types.
            MainUiScreen.FamilySettings -> FamilySettingsScreen(
                uiState = state,
                onBackToHome = vm::closeFamilySettings,
                onPickPhoto = { slot ->
                    photoSlot.intValue = slot
                    photoPicker.launch("image/*")
                },
                onClearPhoto = vm::clearContactPhoto,
                onUpdateContact = vm::updateContactInfo,
                onEnrollSample = vm::startEnrollVoiceSample,
                onPlaySample = vm::playEnrolledSample,
                onClearSamples = vm::clearEnrolledSamples,
                onRecordConfirmation = vm::startRecordConfirmationAudio,
                onPlayConfirmation = vm::playConfirmationAudio,
                onDeleteConfirmation = vm::deleteConfirmationAudio,
                onUpdateCallMe = vm::updateCallMeConfig,
                onUpdateVoiceSettings = vm::updateVoiceSettings,
                onUpdateFontSize = vm::updateFontSize,
                onTestVoiceMatching = vm::startTestVoiceInSettings,
                onStopRecording = vm::stopAnySettingsRecording,
            )
            // The retry prompt reuses onMicrophoneTapped, so retrying starts listening the same
            // way the Home mic button does.
            MainUiScreen.ListeningVoice -> ListeningVoiceScreen(
                amplitude = state.audioAmplitude,
                onCancel = vm::onCancelVoiceListening,
            )
            is MainUiScreen.VoiceRetryPrompt -> VoiceRetryScreen(
                titleSaraiki = screen.headlineSaraiki,
                guidanceSaraiki = screen.instructionSaraiki,
                onRetryMic = vm::onMicrophoneTapped,
                onCancel = vm::dismissToHome,
            )
            is MainUiScreen.ConfirmingCall -> ConfirmCallScreen(
                contact = screen.contact,
                isPlayingAudio = state.isPlayingAudio,
                fromVoiceMatch = screen.fromVoiceMatch,
                onReplayAudio = vm::onReplayConfirmationAudio,
                onConfirmCall = vm::onConfirmCallClicked,
                onCancel = vm::dismissToHome,
            )
            is MainUiScreen.ConfirmingCallMe -> ConfirmCallMeScreen(
                recipientName = screen.recipientName,
                recipientNumber = screen.recipientNumber,
                recipientPhotoPath = screen.recipientPhotoPath,
                messageText = screen.messageText,
                isPlayingAudio = state.isPlayingAudio,
                onReplayAudio = vm::onReplayConfirmationAudio,
                onConfirmOpenSms = vm::onConfirmCallMeClicked,
                onCancel = vm::dismissToHome,
            )
            is MainUiScreen.WarningOrError -> WarningOrErrorScreen(
                titleSaraiki = screen.title,
                messageSaraiki = screen.message,
                detailEnglish = screen.detailEnglish,
                fallbackDialNumber = screen.retryCallNumberSanitized,
                onOpenDialerAnyway = vm::onProceedWithDialerFallback,
                onDismiss = vm::dismissToHome,
            )
        }
    }
}
