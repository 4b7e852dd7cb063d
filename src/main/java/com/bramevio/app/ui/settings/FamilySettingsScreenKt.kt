/*
 * Builds the family settings screen as a fixed header, an optional status banner, a scrolling
 * column of cards and a pinned Done bar. The only state held here is the selected contact slot.
 * Everything else is read from uiState and sent out through callbacks. Voice-sample and
 * confirmation actions are routed by a target id string: VoiceTargetIds.forSlot(slot) for the
 * contact picked in the chips, or the literal "call_me" for the call-me card. The recording state
 * is reduced to one isAnyRecording flag, which is shared by the banner and every card.
 */
package com.bramevio.app.ui.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.bramevio.app.data.model.AppFontSize
import com.bramevio.app.data.model.CallMeConfig
import com.bramevio.app.data.model.VoiceSettings
import com.bramevio.app.data.model.VoiceTargetIds
import com.bramevio.app.ui.SaadaUiState
import com.bramevio.app.ui.theme.SaadaColors
import com.bramevio.app.ui.theme.scaledSp
import com.bramevio.app.ui.theme.urduNastaliqFontFamily

/**
 * Apart from selectedSlot, the screen holds no state. Slot-based callbacks receive the slot index
 * of the contact chosen in the chips. Sample and confirmation callbacks receive a target id
 * instead, so the caller can handle contacts and "call_me" the same way.
 */
@Composable
fun FamilySettingsScreen(
    uiState: SaadaUiState,
    onBackToHome: () -> Unit,
    onPickPhoto: (slotIndex: Int) -> Unit,
    onClearPhoto: (slotIndex: Int) -> Unit,
    onUpdateContact: (
        slotIndex: Int,
        name: String,
        phone: String,
        photoDescription: String,
    ) -> Unit,
    onEnrollSample: (targetId: String, sampleIndex: Int, sampleName: String) -> Unit,
    onPlaySample: (targetId: String, sampleIndex: Int) -> Unit,
    onClearSamples: (targetId: String) -> Unit,
    onRecordConfirmation: (targetId: String) -> Unit,
    onPlayConfirmation: (targetId: String) -> Unit,
    onDeleteConfirmation: (targetId: String) -> Unit,
    onUpdateCallMe: (CallMeConfig) -> Unit,
    onUpdateVoiceSettings: (VoiceSettings) -> Unit,
    onUpdateFontSize: (AppFontSize) -> Unit,
    onTestVoiceMatching: () -> Unit,
    onStopRecording: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Starts at 0 and is held with plain remember, so it goes back to 0 whenever this composable
    // leaves composition and is created again.
    var selectedSlot by remember { mutableIntStateOf(0) }
    val contacts = uiState.config.contacts
    // The lookup is by list position, while the chips store contact.slotIndex. The two agree only
    // when each contact's slotIndex equals its position. If the index is past the end (for
    // example, selectedSlot 3 with three contacts), the first contact is shown instead. first()
    // throws on an empty list, so contacts must not be empty.
    val activeContact = contacts.getOrNull(selectedSlot) ?: contacts.first()
    val recording = uiState.settingsRecording
    // True while any target is being recorded or a voice-matching test runs. The same value is
    // passed to the banner and to all three voice-related cards.
    val isAnyRecording = recording.activeTargetId != null || recording.isTestingVoice

    // Root column. safeDrawingPadding keeps the header and Done bar clear of system bars and
    // cutouts, and the tag lets UI tests find the screen.
    Column(
        modifier =
            modifier
                .fillMaxSize()
                .background(SaadaColors.softBackground)
                .safeDrawingPadding()
                .testTag("family_settings_screen"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The header sits outside the scrolling column, so it stays fixed while the cards scroll.
        Surface(
            color = SaadaColors.cardSurface,
            shadowElevation = 2.dp,
        ) {
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // weight(1f) gives the back button and title group all the width left in the
                // header row.
                Row(
                    modifier = Modifier.weight(1f),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    IconButton(onClick = onBackToHome) {
                        backButtonContent()
                    }
                    Spacer(modifier = Modifier.width(6.dp))
                    Column {
                        // Urdu text is forced right-to-left whatever the device locale is. Its
                        // lineHeight (34 for a 20 size) leaves room for the tall stacked letters
                        // of Nastaliq script.
                        Text(
                            text = "خاندانی ترتیبات",
                            color = SaadaColors.textPrimary,
                            fontSize = 20f.scaledSp(),
                            fontWeight = FontWeight.Bold,
                            fontFamily = urduNastaliqFontFamily,
                            lineHeight = 34f.scaledSp(),
                            style =
                                TextStyle(
                                    textDirection = TextDirection.Rtl,
                                ),
                        )
                        // The subtitle follows the same right-to-left and line-height pattern at a
                        // smaller size (13 over 22).
                        Text(
                            text = "مکمل آف لائن • صرف اسی فون میں محفوظ",
                            color = SaadaColors.textSecondary,
                            fontSize = 13f.scaledSp(),
                            fontFamily = urduNastaliqFontFamily,
                            lineHeight = 22f.scaledSp(),
                            style =
                                TextStyle(
                                    textDirection = TextDirection.Rtl,
                                ),
                        )
                    }
                }
            }
        }

        // Status banner
        val statusMsg = recording.statusMessage
        // The banner shows when there is a non-blank message or while anything is recording. A
        // null or whitespace-only message with nothing recording hides it, but a recording with no
        // message still shows it.
        if (!statusMsg.isNullOrBlank() || isAnyRecording) {
            val bannerColor =
                when {
                    // An error takes precedence and gives a faint red tint at 10% alpha; any other
                    // case gets teal at 12%.
                    recording.isError -> SaadaColors.cancelRed.copy(alpha = 0.10f)
                    else -> SaadaColors.secondaryTeal.copy(alpha = 0.12f)
                }
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = bannerColor,
            ) {
                // The banner content gets the whole uiState and recording state plus the stop
                // callback, so it can offer a stop action while recording.
                statusBannerContent(
                    isAnyRecording = isAnyRecording,
                    uiState = uiState,
                    recordingState = recording,
                    onStopRecording = onStopRecording,
                )
            }
        }

        // weight(1f) bounds this column to the height left between the header or banner and the
        // Done bar, which verticalScroll needs. Because padding comes after verticalScroll, the 14
        // dp inset scrolls with the content.
        Column(
            modifier =
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 14.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The font size card comes first and writes changes straight out through
            // onUpdateFontSize.
            FontSizeSettingsCard(
                fontSize = uiState.config.fontSize,
                onUpdateFontSize = onUpdateFontSize,
            )
            Text(
                text = "۱۔ خاندانی تصاویر اور نمبر",
                modifier = Modifier.fillMaxWidth(),
                color = SaadaColors.textPrimary,
                fontSize = 19f.scaledSp(),
                fontWeight = FontWeight.Bold,
                fontFamily = urduNastaliqFontFamily,
                lineHeight = 34f.scaledSp(),
                style =
                    TextStyle(
                        textDirection = TextDirection.Rtl,
                    ),
            )

            // Each chip takes weight(1f), so all contacts share the row width equally. Long names
            // are cut to one line with an ellipsis.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // A tap stores the contact's slotIndex, and selection compares against that same
                // value. The border is given the same selected flag so the outline matches the
                // chip's colors.
                contacts.forEach { contact ->
                    FilterChip(
                        selected = contact.slotIndex == selectedSlot,
                        onClick = { selectedSlot = contact.slotIndex },
                        label = {
                            Text(
                                text = contact.displayName,
                                fontSize = 14f.scaledSp(),
                                fontFamily = urduNastaliqFontFamily,
                                lineHeight = 24f.scaledSp(),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                            )
                        },
                        modifier = Modifier.weight(1f),
                        colors =
                            FilterChipDefaults.filterChipColors(
                                containerColor = SaadaColors.cardSurface,
                                labelColor = SaadaColors.textPrimary,
                                selectedContainerColor = SaadaColors.primaryNavy,
                                selectedLabelColor = Color.White,
                            ),
                        border =
                            FilterChipDefaults.filterChipBorder(
                                enabled = true,
                                selected = contact.slotIndex == selectedSlot,
                                borderColor = SaadaColors.borderSubtle,
                            ),
                    )
                }
            }

            // Gives the set of sample indices that already have a template for this contact's
            // target id. For example, templates with sampleIndex 0, 2 and 2 give {0, 2}, and a
            // contact with none gives an empty set.
            val templatesForContact =
                uiState.templates
                    .filter { it.targetId == VoiceTargetIds.forSlot(activeContact.slotIndex) }
                    .map { it.sampleIndex }
                    .toSet()
            // True only when a confirmation is being recorded for this contact's target. A
            // confirmation recording for another slot or for "call_me" gives false here.
            val confirmationRecording =
                recording.isRecordingConfirmation &&
                    recording.activeTargetId == VoiceTargetIds.forSlot(activeContact.slotIndex)
            // Every callback captures activeContact.slotIndex at composition time. Switching chips
            // recomposes with new lambdas, so actions always go to the contact currently shown.
            ContactEditorCard(
                contact = activeContact,
                sampleRecording = templatesForContact,
                isAnyRecording = isAnyRecording,
                confirmationRecording = confirmationRecording,
                onPickPhoto = { onPickPhoto(activeContact.slotIndex) },
                onClearPhoto = { onClearPhoto(activeContact.slotIndex) },
                onUpdateContact = { name, phone, photoDescription ->
                    onUpdateContact(activeContact.slotIndex, name, phone, photoDescription)
                },
                onEnrollSample = { sampleIndex, sampleName ->
                    onEnrollSample(
                        VoiceTargetIds.forSlot(activeContact.slotIndex),
                        sampleIndex,
                        sampleName,
                    )
                },
                onPlaySample = { sampleIndex ->
                    onPlaySample(VoiceTargetIds.forSlot(activeContact.slotIndex), sampleIndex)
                },
                onClearSamples = {
                    onClearSamples(VoiceTargetIds.forSlot(activeContact.slotIndex))
                },
                onRecordConfirmation = {
                    onRecordConfirmation(VoiceTargetIds.forSlot(activeContact.slotIndex))
                },
                onPlayConfirmation = {
                    onPlayConfirmation(VoiceTargetIds.forSlot(activeContact.slotIndex))
                },
                onDeleteConfirmation = {
                    onDeleteConfirmation(VoiceTargetIds.forSlot(activeContact.slotIndex))
                },
            )

            // The call-me card is wired like the contact card but uses the fixed id "call_me" in
            // place of a slot-derived target.
            val callMeConfig = uiState.config.callMeConfig
            // The same index-set rule as for contacts, keyed on "call_me": duplicates collapse and
            // no templates give an empty set.
            val templatesForCallMe =
                uiState.templates
                    .filter { it.targetId == "call_me" }
                    .map { it.sampleIndex }
                    .toSet()
            // This is only true while a confirmation for "call_me" itself is recording.
            val callMeConfirmation =
                recording.isRecordingConfirmation &&
                    recording.activeTargetId == "call_me"
            // The card receives the full contact list along with its own config. Config edits go
            // out whole through onUpdateCallMe.
            CallMeEditorCard(
                contacts = contacts,
                config = callMeConfig,
                sampleRecording = templatesForCallMe,
                isAnyRecording = isAnyRecording,
                confirmationRecording = callMeConfirmation,
                onUpdateConfig = onUpdateCallMe,
                onEnrollSample = { sampleIndex, sampleName ->
                    onEnrollSample("call_me", sampleIndex, sampleName)
                },
                onPlaySample = { sampleIndex ->
                    onPlaySample("call_me", sampleIndex)
                },
                onClearSamples = { onClearSamples("call_me") },
                onRecordConfirmation = { onRecordConfirmation("call_me") },
                onPlayConfirmation = { onPlayConfirmation("call_me") },
                onDeleteConfirmation = { onDeleteConfirmation("call_me") },
            )

            // The test result summary and isTesting come from the recording state, and the test is
            // started through onTestVoiceMatching. isAnyRecording is passed too, so the card sees
            // recordings started by other cards.
            VoiceAndCallPreferencesCard(
                settings = uiState.config.voiceSettings,
                testResultSummary = recording.testResultSummary,
                isTesting = recording.isTestingVoice,
                isAnyRecording = isAnyRecording,
                onUpdateSettings = onUpdateVoiceSettings,
                onTestMatching = onTestVoiceMatching,
            )

            // Adds extra space at the end of the scroll so the last card is not flush against the
            // Done bar.
            Spacer(Modifier.height(8.dp))
        }

        // The Done bar is outside the scrolling column, so it is always visible. The 8 dp
        // elevation and 1 dp border set it apart from the content above.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = SaadaColors.cardSurface,
            shadowElevation = 8.dp,
            border = BorderStroke(1.dp, SaadaColors.borderSubtle),
        ) {
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // Done calls onBackToHome, the same as the header back button. Nothing is saved at
                // this point, since every edit was already sent through its callback. The minimum
                // height keeps the button at least 56 dp tall for a large touch target.
                Button(
                    onClick = onBackToHome,
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .heightIn(min = 56.dp)
                            .testTag("settings_done_button"),
                    shape = RoundedCornerShape(16.dp),
                    colors =
                        ButtonDefaults.buttonColors(
                            containerColor = SaadaColors.confirmGreen,
                            contentColor = Color.White,
                        ),
                    contentPadding = PaddingValues(horizontal = 20.dp, vertical = 10.dp),
                ) {
                    doneButtonContent()
                }
            }
        }
    }
}
