/*
 * Builds the family settings screen as a fixed header, an optional status banner, a scrolling
 * column of cards and a pinned Done bar. The only state held here is the selected contact slot.
 * Everything else is read from uiState and sent out through callbacks. Voice-sample and
 * confirmation actions are routed by a target id string: VoiceTargetIds.forSlot(slot) for the
 * contact picked in the chips, or VoiceTargetIds.CALL_ME for the call-me card. The recording state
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
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.PhotoLibrary
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.bramevio.app.data.model.AppConfig
import com.bramevio.app.data.model.AppFontSize
import com.bramevio.app.data.model.CallMeConfig
import com.bramevio.app.data.model.FamilyContact
import com.bramevio.app.data.model.VoiceSettings
import com.bramevio.app.data.model.VoiceTargetIds
import com.bramevio.app.ui.SaadaUiState
import com.bramevio.app.ui.SettingsRecordingState
import com.bramevio.app.ui.components.AudioLevelMeter
import com.bramevio.app.ui.theme.SaadaColors
import com.bramevio.app.ui.theme.scaledSp
import com.bramevio.app.ui.theme.urduNastaliqFontFamily

/**
 * Apart from selectedSlot, the screen holds no state. Slot-based callbacks receive the slot index
 * of the contact chosen in the chips. Sample and confirmation callbacks receive a target id
 * instead (playback receives the stored confirmation audio path), so the caller can handle contacts and "call_me" the same way.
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
        voicePhrase: String,
    ) -> Unit,
    onEnrollSample: (targetId: String, sampleIndex: Int, phrase: String) -> Unit,
    onPlaySample: (targetId: String, sampleIndex: Int) -> Unit,
    onClearSamples: (targetId: String) -> Unit,
    onRecordConfirmation: (targetId: String) -> Unit,
    onPlayConfirmation: (confirmationAudioPath: String?) -> Unit,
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
    val selectedSlotState = remember { mutableIntStateOf(0) }
    val selectedSlot = readSelectedSlot(selectedSlotState)
    val contacts = uiState.config.contacts
    // The lookup is by list position, while the chips store contact.slotIndex. The two agree only
    // when each contact's slotIndex equals its position. If the index is past the end (for
    // example, selectedSlot 3 with three contacts), the first contact is shown instead. first()
    // throws on an empty list, so contacts must not be empty.
    val activeContact = contacts.getOrNull(selectedSlot) ?: contacts.first()
    val recording = uiState.settingsRecording
    // True while any target is being recorded or a voice-matching test runs. The same value is
    // passed to the banner and to all three voice-related cards.
    val isAnyRecording = recording.targetId != null || recording.isTestingVoice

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
                        backArrowIcon()
                    }
                    Spacer(modifier = Modifier.width(6.dp))
                    Column {
                        // Urdu text is forced right-to-left whatever the device locale is. Its
                        // lineHeight (34 for a 20 size) leaves room for the tall stacked letters
                        // of Nastaliq script.
                        Text(
                            text = "خاندانی ترتیبات",
                            color = SaadaColors.textPrimary,
                            fontSize = scaledSp(20f),
                            fontWeight = FontWeight.Bold,
                            fontFamily = urduNastaliqFontFamily,
                            lineHeight = scaledSp(34f),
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
                            fontSize = scaledSp(13f),
                            fontFamily = urduNastaliqFontFamily,
                            lineHeight = scaledSp(22f),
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
        val statusMsg = recording.message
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
                RecordingStatusRow(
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
                selectedFontSize = uiState.config.fontSize,
                onSelectFontSize = onUpdateFontSize,
            )
            Text(
                text = "۱۔ خاندانی تصاویر اور نمبر",
                modifier = Modifier.fillMaxWidth(),
                color = SaadaColors.textPrimary,
                fontSize = scaledSp(19f),
                fontWeight = FontWeight.Bold,
                fontFamily = urduNastaliqFontFamily,
                lineHeight = scaledSp(34f),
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
                        onClick = { writeSelectedSlot(selectedSlotState, contact.slotIndex) },
                        label = {
                            Text(
                                text = contact.displayName,
                                fontSize = scaledSp(14f),
                                fontFamily = urduNastaliqFontFamily,
                                lineHeight = scaledSp(24f),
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
                    recording.targetId == VoiceTargetIds.forSlot(activeContact.slotIndex)
            // Every callback captures activeContact.slotIndex at composition time. Switching chips
            // recomposes with new lambdas, so actions always go to the contact currently shown.
            ContactEditorCard(
                contact = activeContact,
                enrolledSampleIndices = templatesForContact,
                isRecordingNow = isAnyRecording,
                isRecordingThisConfirm = confirmationRecording,
                onPickPhoto = { activeContact.pickPhotoForContact(onPickPhoto) },
                onClearPhoto = { activeContact.clearPhotoForContact(onClearPhoto) },
                onSaveDetails = { name, phone, phrase ->
                    activeContact.updateContact(onUpdateContact, name, phone, phrase)
                },
                onEnrollSample = { sampleIndex, phrase ->
                    activeContact.enrollSample(onEnrollSample, sampleIndex, phrase)
                },
                onPlaySample = { sampleIndex ->
                    activeContact.playSample(onPlaySample, sampleIndex)
                },
                onClearSamples = {
                    activeContact.clearSamples(onClearSamples)
                },
                onRecordConfirm = {
                    activeContact.recordConfirmation(onRecordConfirmation)
                },
                onPlayConfirm = {
                    activeContact.playConfirmation(onPlayConfirmation)
                },
                onDeleteConfirm = {
                    activeContact.deleteConfirmation(onDeleteConfirmation)
                },
            )

            // The call-me card is wired like the contact card but uses the fixed id "call_me" in
            // place of a slot-derived target.
            val callMeConfig = uiState.config.callMeConfig
            // The same index-set rule as for contacts, keyed on "call_me": duplicates collapse and
            // no templates give an empty set.
            val templatesForCallMe =
                uiState.templates
                    .filter { it.targetId == VoiceTargetIds.CALL_ME }
                    .map { it.sampleIndex }
                    .toSet()
            // This is only true while a confirmation for "call_me" itself is recording.
            val callMeConfirmation =
                recording.isRecordingConfirmation &&
                    recording.targetId == VoiceTargetIds.CALL_ME
            // The card receives the full contact list along with its own config. Config edits go
            // out whole through onUpdateCallMe.
            CallMeEditorCard(
                contacts = contacts,
                callMeConfig = callMeConfig,
                enrolledSampleIndices = templatesForCallMe,
                isRecordingNow = isAnyRecording,
                isRecordingThisConfirm = callMeConfirmation,
                onUpdateCallMe = onUpdateCallMe,
                onEnrollSample = { sampleIndex, phrase ->
                    onEnrollSample(VoiceTargetIds.CALL_ME, sampleIndex, phrase)
                },
                onPlaySample = { sampleIndex ->
                    onPlaySample(VoiceTargetIds.CALL_ME, sampleIndex)
                },
                onClearSamples = { onClearSamples(VoiceTargetIds.CALL_ME) },
                onRecordConfirm = { onRecordConfirmation(VoiceTargetIds.CALL_ME) },
                onPlayConfirm = { uiState.playCallMeConfirmation(onPlayConfirmation) },
                onDeleteConfirm = { onDeleteConfirmation(VoiceTargetIds.CALL_ME) },
            )

            // The test result summary and isTesting come from the recording state, and the test is
            // started through onTestVoiceMatching. isAnyRecording is passed too, so the card sees
            // recordings started by other cards.
            VoiceAndCallPreferencesCard(
                voiceSettings = uiState.config.voiceSettings,
                testResultSummary = recording.detail,
                isTestingNow = recording.isTestingVoice,
                isAnyRecording = isAnyRecording,
                onUpdateVoiceSettings = onUpdateVoiceSettings,
                onTestVoiceMatching = onTestVoiceMatching,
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

/*
 * Supports the family settings screen with small helpers and composables that callers wire
 * together. Two helpers read and write the chosen contact slot in a shared MutableIntState. A
 * status row shows recording progress. A set of FamilyContact and SaadaUiState extensions turns
 * the active contact into the exact arguments each callback expects.
 */

/**
 * Reading intValue from Compose snapshot state makes any composable that calls this recompose when
 * writeSelectedSlot later changes the value.
 */
internal fun readSelectedSlot(selectedSlot: MutableIntState): Int = selectedSlot.intValue

/**
 * The index is stored as given, with no range check, so callers must pass a valid slot.
 */
internal fun writeSelectedSlot(selectedSlot: MutableIntState, slotIndex: Int) {
    selectedSlot.intValue = slotIndex
}

/**
 * Shows a status line during or after settings recordings; the stop button and level meter appear
 * only while isAnyRecording is true.
 */
@Composable
private fun RecordingStatusRow(
    isAnyRecording: Boolean,
    uiState: SaadaUiState,
    recordingState: SettingsRecordingState,
    onStopRecording: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null message falls back to fixed text. isError picks the red or the primary
            // text colour. weight(1f) gives the text the width left after the optional button.
            Text(
                text = recordingState.message ?: "\u0622\u0648\u0627\u0632 \u0631\u06cc\u06a9\u0627\u0631\u0688 \u06c1\u0648 \u0631\u06c1\u06cc \u06c1\u06d2...",
                modifier = Modifier.weight(1f),
                color = if (recordingState.isError) SaadaColors.cancelRed
                        else SaadaColors.textPrimary,
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.SemiBold,
            )
            // Uses the same flag as the meter below, so the stop button and the meter always
            // appear and disappear together.
            if (isAnyRecording) {
                Spacer(Modifier.width(8.dp))
                OutlinedButton(
                    onClick = onStopRecording,
                    content = { Text("⏹ ریکارڈنگ بند کریں") },
                )
            }
        }
        if (isAnyRecording) {
            Spacer(Modifier.height(6.dp))
            // Draws the live amplitude from uiState in the teal accent colour.
            AudioLevelMeter(uiState.audioAmplitude, SaadaColors.secondaryTeal)
        }
    }
}

/**
 * This helper and the ones after it take the slot from the receiver contact. Photo and update
 * callbacks get the raw slot index, while voice callbacks get an id built from it.
 */
private fun FamilyContact.pickPhotoForContact(
    onPickPhoto: (Int) -> Unit,
) {
    onPickPhoto(slotIndex)
}

private fun FamilyContact.clearPhotoForContact(
    onClearPhoto: (Int) -> Unit,
) {
    onClearPhoto(slotIndex)
}

private fun FamilyContact.updateContact(
    onUpdateContact: (Int, String, String, String) -> Unit,
    name: String,
    phone: String,
    phrase: String,
) {
    // Forwards the edited fields unchanged, for example slot 3 with the new name, phone and
    // phrase.
    onUpdateContact(slotIndex, name, phone, phrase)
}

private fun FamilyContact.enrollSample(
    onEnrollSample: (String, Int, String) -> Unit,
    sampleIndex: Int,
    phrase: String,
) {
    // Voice enrolment is keyed by VoiceTargetIds.forSlot(slotIndex) plus the sample index, so slot
    // 2 and sample 0 become onEnrollSample(forSlot(2), 0, phrase).
    onEnrollSample(VoiceTargetIds.forSlot(slotIndex), sampleIndex, phrase)
}

private fun FamilyContact.playSample(
    onPlaySample: (String, Int) -> Unit,
    sampleIndex: Int,
) {
    onPlaySample(VoiceTargetIds.forSlot(slotIndex), sampleIndex)
}

private fun FamilyContact.clearSamples(
    onClearSamples: (String) -> Unit,
) {
    onClearSamples(VoiceTargetIds.forSlot(slotIndex))
}

private fun FamilyContact.recordConfirmation(
    onRecordConfirmation: (String) -> Unit,
) {
    onRecordConfirmation(VoiceTargetIds.forSlot(slotIndex))
}

private fun FamilyContact.playConfirmation(
    onPlayConfirmation: (String?) -> Unit,
) {
    // Passes the stored audio path, which may be null, rather than a target id, because playback
    // needs a file and the callback accepts String?.
    onPlayConfirmation(confirmationAudioPath)
}

private fun FamilyContact.deleteConfirmation(
    onDeleteConfirmation: (String) -> Unit,
) {
    // Deletion is keyed by target id, while playback above uses the file path.
    onDeleteConfirmation(VoiceTargetIds.forSlot(slotIndex))
}

private fun SaadaUiState.playCallMeConfirmation(
    onPlayConfirmation: (String?) -> Unit,
) {
    // Reads the call-me confirmation path from the receiver's config.
    onPlayConfirmation(config.callMeConfig.confirmationAudioPath)
}

/*
 * Defines reusable Compose UI pieces as top-level lambda values: icons, button contents,
 * text-field labels, a sample message card and a preview of FamilySettingsScreen. Because each is
 * a val, the same lambda instance is reused on every access. Values typed with a RowScope receiver
 * can only be invoked inside a row-like slot, such as a button's content. The text pieces take
 * urduNastaliqFontFamily and scaledSp sizes from the theme, and hold no state of their own.
 */

/**
 * The arrow is an auto-mirrored icon, so it flips when the layout direction is right-to-left; the
 * description string is what accessibility services read out.
 */
internal val backArrowIcon: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
        contentDescription = "واپس جائیں",
        tint = SaadaColors.primaryNavy
    )
}

/**
 * The icon's contentDescription is null because the Text next to it already gives the button its
 * label; the 4 dp Spacer sets the gap between them.
 */
internal val stopButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Icon(imageVector = Icons.Rounded.Stop, contentDescription = null)
    Spacer(Modifier.width(4.dp))
    Text(
        text = "روکیں",
        fontWeight = FontWeight.Bold,
        fontFamily = urduNastaliqFontFamily
    )
}

/**
 * The icon is pinned at 24 dp rather than the default icon size, and the text uses
 * TextDirection.Rtl, so it is laid out right-to-left regardless of how its direction would
 * otherwise be resolved.
 */
internal val doneButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Icon(imageVector = Icons.Rounded.Check, contentDescription = null, modifier = Modifier.size(24.dp))
    Spacer(Modifier.width(10.dp))
    // lineHeight 34 against fontSize 20 leaves 14 units of extra line spacing before scaledSp is
    // applied, since both values pass through the same call.
    Text(
        text = "مکمل",
        fontSize = scaledSp(20f),
        fontWeight = FontWeight.Bold,
        fontFamily = urduNastaliqFontFamily,
        lineHeight = scaledSp(34f),
        style = TextStyle(textDirection = TextDirection.Rtl)
    )
}

/**
 * The Column fills the width, is padded 14 dp horizontally and 10 dp vertically, centres its
 * children and puts 4 dp between them.
 */
internal val callMeSampleCard: @Composable () -> Unit = @Composable {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The heading uses primaryNavy, bold, at 18 with line height 32.
        Text(
            text = "نمونہ: دھی کو فون کریں؟",
            color = SaadaColors.primaryNavy,
            fontSize = scaledSp(18f),
            fontWeight = FontWeight.Bold,
            fontFamily = urduNastaliqFontFamily,
            textAlign = TextAlign.Center,
            lineHeight = scaledSp(32f),
            style = TextStyle(textDirection = TextDirection.Rtl)
        )
        // The body line uses textPrimary, not bold, at 15.5 with line height 28, so it reads as
        // secondary to the heading.
        Text(
            text = "میں ٹھیک ہوں، مجھے فون کر لیں۔",
            color = SaadaColors.textPrimary,
            fontSize = scaledSp(15.5f),
            fontFamily = urduNastaliqFontFamily,
            textAlign = TextAlign.Center,
            lineHeight = scaledSp(28f),
            style = TextStyle(textDirection = TextDirection.Rtl)
        )
    }
}

/**
 * This content uses a 6 dp gap, unlike the 4 dp used by the stop and remove contents.
 */
internal val selectImageButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Icon(imageVector = Icons.Rounded.PhotoLibrary, contentDescription = null)
    Spacer(Modifier.width(6.dp))
    Text(
        text = "تصویر منتخب کریں",
        fontSize = scaledSp(14.5f),
        fontWeight = FontWeight.Bold,
        fontFamily = urduNastaliqFontFamily,
        lineHeight = scaledSp(24f)
    )
}

internal val removeImageButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Icon(imageVector = Icons.Rounded.Delete, contentDescription = null)
    Spacer(Modifier.width(4.dp))
    Text(
        text = "تصویر ہٹائیں",
        fontSize = scaledSp(14f),
        fontFamily = urduNastaliqFontFamily,
        lineHeight = scaledSp(24f)
    )
}

/**
 * The label lambdas set only text and font; size and colour come from whatever text style the
 * surrounding component supplies.
 */
internal val relativeNameLabel: @Composable () -> Unit = @Composable {
    Text(text = "رشتے دار کا نام (مثلاً دھی، پتر)", fontFamily = urduNastaliqFontFamily)
}

internal val phoneNumberLabel: @Composable () -> Unit = @Composable {
    Text(text = "فون نمبر (مثلاً 923001234567+)", fontFamily = urduNastaliqFontFamily)
}

internal val saraikiCommandLabel: @Composable () -> Unit = @Composable {
    Text(text = "سرائیکی کمانڈ جملہ", fontFamily = urduNastaliqFontFamily)
}

internal val separateNumberLabel: @Composable () -> Unit = @Composable {
    Text(text = "یا الگ فون نمبر درج کریں (اختیاری)", fontFamily = urduNastaliqFontFamily)
}

internal val smsMessageLabel: @Composable () -> Unit = @Composable {
    Text(text = "ایس ایم ایس پیغام", fontFamily = urduNastaliqFontFamily)
}

internal val saraikiPhraseLabel: @Composable () -> Unit = @Composable {
    Text(text = "سرائیکی جملہ (مثلاً مینوں فون کروا)", fontFamily = urduNastaliqFontFamily)
}

/**
 * Unlike the other button contents, this icon has its own description, so accessibility services
 * may announce both the icon and the text.
 */
internal val playVerificationButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Icon(
        imageVector = Icons.Rounded.PlayArrow,
        contentDescription = "تصدیقی آواز سنیں"
    )
    Spacer(Modifier.width(4.dp))
    Text(
        text = "سنیں",
        fontSize = scaledSp(14f),
        fontFamily = urduNastaliqFontFamily,
        lineHeight = scaledSp(24f)
    )
}

/**
 * This icon is tinted cancelRed, unlike the primaryNavy back arrow.
 */
internal val deleteVerificationIcon: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = Icons.Rounded.Delete,
        contentDescription = "تصدیقی آواز حذف کریں",
        tint = SaadaColors.cancelRed
    )
}

// Preview with a default state and no-op callbacks.
internal val familySettingsScreenPreview: @Composable () -> Unit = @Composable {
    // The arguments are positional, so their order must match FamilySettingsScreen's parameter
    // list, and the lambda arities (four, three and two parameters) must match its callback types;
    // AppConfig() supplies the default configuration.
    FamilySettingsScreen(
        SaadaUiState(AppConfig()),
        { },
        { },
        { },
        { _, _, _, _ -> },
        { _, _, _ -> },
        { _, _ -> },
        { },
        { },
        { },
        { },
        { },
        { },
        { },
        { },
        { }
    )
}
