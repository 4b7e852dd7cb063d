/*
 * Draws a settings card for choosing the app's text size: a heading row, one tappable tile for
 * each AppFontSize entry, and a sample text box. The card keeps no state of its own. The caller
 * passes the current selection in and gets taps back through onSelectFontSize, so a tile turns
 * highlighted only after the caller recomposes with the new value. The heading and sample text are
 * sized through scaledSp, while each tile's label is sized from that tile's own scale factor.
 */
package com.bramevio.app.ui.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.DeleteForever
import androidx.compose.material.icons.rounded.FormatSize
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.RecordVoiceOver
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material.icons.rounded.Timer
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bramevio.app.data.model.AppFontSize
import com.bramevio.app.data.model.CallMeConfig
import com.bramevio.app.data.model.FamilyContact
import com.bramevio.app.data.model.VoiceSettings
import com.bramevio.app.data.model.VoiceTargetIds
import com.bramevio.app.ui.SaadaUiState
import com.bramevio.app.ui.components.FamilyPhotoAvatar
import com.bramevio.app.ui.theme.BrameVioTheme
import com.bramevio.app.ui.theme.SaadaColors
import com.bramevio.app.ui.theme.scaledSp
import com.bramevio.app.ui.theme.urduNastaliqFontFamily
import java.io.File
import java.util.Locale

@Composable
internal fun FontSizeSettingsCard(
    selectedFontSize: AppFontSize,
    onSelectFontSize: (AppFontSize) -> Unit
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("font_size_settings_card"),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(
            containerColor = SaadaColors.cardSurface,
        ),
        border = BorderStroke(
            1.5.dp,
            SaadaColors.borderSubtle,
        ),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon is decorative because the heading beside it carries the meaning, so its
                // null contentDescription keeps screen readers from announcing it separately.
                Icon(
                    imageVector = Icons.Rounded.FormatSize,
                    contentDescription = null,
                    tint = SaadaColors.primaryNavy,
                    modifier = Modifier.size(24.dp)
                )
                // The weight lets the text column take all the row width left after the fixed 24.dp
                // icon and the 8.dp gap, so long headings wrap instead of pushing the icon off the
                // card.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "فونٹ کا سائز",
                        color = SaadaColors.textPrimary,
                        fontSize = scaledSp(19f),
                        lineHeight = scaledSp(33f),
                        fontWeight = FontWeight.Bold,
                        fontFamily = urduNastaliqFontFamily,
                        style = TextStyle(textDirection = TextDirection.Rtl)
                    )
                    Text(
                        text = "اپنی سہولت کے مطابق تحریر کا سائز منتخب کریں",
                        color = SaadaColors.textSecondary,
                        fontSize = scaledSp(13.5f),
                        lineHeight = scaledSp(24f),
                        fontFamily = urduNastaliqFontFamily,
                        style = TextStyle(textDirection = TextDirection.Rtl)
                    )
                }
            }

            // Top alignment keeps tiles lined up along their top edges when a larger-scaled label
            // makes one tile taller than the others.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Tiles follow the enum's declaration order, and the equality check means only the
                // entry matching selectedFontSize is highlighted.
                AppFontSize.entries.forEach { size ->
                    val selected = size == selectedFontSize
                    // Equal weights split the row width evenly between tiles. Clipping comes before
                    // clickable so the touch ripple stays inside the rounded corners. The test tag
                    // lowercases the entry name, so an entry named LARGE would be tagged
                    // font_size_option_large. The RadioButton role lets accessibility services
                    // announce the tiles as one-of-many choices.
                    Surface(
                        modifier = Modifier
                            .weight(1f)
                            .heightIn(min = 58.dp)
                            .clip(RoundedCornerShape(14.dp))
                            .clickable(role = Role.RadioButton) { onSelectFontSize(size) }
                            .testTag("font_size_option_${size.name.lowercase()}"),
                        shape = RoundedCornerShape(14.dp),
                        color = if (selected) SaadaColors.primaryNavy else SaadaColors.mutedSurface,
                        border = BorderStroke(
                            width = if (selected) 2.dp else 1.dp,
                            color = if (selected) SaadaColors.primaryNavy else SaadaColors.borderSubtle
                        )
                    ) {
                        Column(
                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 8.dp),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // The label is scaled by its own entry rather than by the current setting,
                            // so every tile previews its own size. For example, a scale of 1.2 gives
                            // 20.4 sp text on a 34.8 sp line height.
                            Text(
                                text = size.labelUrdu,
                                color = if (selected) Color.White else SaadaColors.textPrimary,
                                fontSize = (17 * size.scale).sp,
                                lineHeight = (29 * size.scale).sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = urduNastaliqFontFamily,
                                textAlign = TextAlign.Center,
                                style = TextStyle(textDirection = TextDirection.Rtl)
                            )
                            // The English label stays at a fixed 11.sp in every tile. When a tile is
                            // selected, the label is slightly transparent white so it reads as
                            // secondary against the navy fill.
                            Text(
                                text = size.labelEnglish,
                                color = if (selected) Color.White.copy(alpha = 0.85f) else SaadaColors.textSecondary,
                                fontSize = 11.sp,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }
            }

            // The sample sentence goes through scaledSp like the heading, so this box shows body text
            // at the applied setting, not at any tile's scale.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("font_size_preview_box"),
                shape = RoundedCornerShape(14.dp),
                color = SaadaColors.softBackground,
                border = BorderStroke(1.dp, SaadaColors.borderSubtle)
            ) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Text(
                        text = "نمونہ: یہ متن آپ کے منتخب فونٹ سائز میں نظر آئے گا",
                        color = SaadaColors.textPrimary,
                        fontSize = scaledSp(14.5f),
                        lineHeight = scaledSp(29f),
                        fontFamily = urduNastaliqFontFamily,
                        style = TextStyle(textDirection = TextDirection.Rtl)
                    )
                }
            }
        }
    }
}

/*
 * Builds the full-width, bordered editor card for a single family contact. It keeps drafts of the
 * name, phone number and voice phrase as remembered state and passes those state holders, together
 * with the photo, sample-enrollment and confirmation callbacks, to ContactEditorCardContent. This
 * function does no saving, recording or playback itself; it forwards each callback unchanged and
 * leaves the work to the caller.
 */

// Editor card for one family contact. The editable fields are kept in state that is
// reset whenever the card is shown for a different slot.
@Composable
internal fun ContactEditorCard(
    contact: FamilyContact,
    enrolledSampleIndices: Set<Int>,
    isRecordingNow: Boolean,
    isRecordingThisConfirm: Boolean,
    onPickPhoto: () -> Unit,
    onClearPhoto: () -> Unit,
    onSaveDetails: (name: String, phone: String, phrase: String) -> Unit,
    onEnrollSample: (sampleIndex: Int, phraseText: String) -> Unit,
    onPlaySample: (sampleIndex: Int) -> Unit,
    onClearSamples: () -> Unit,
    onRecordConfirm: () -> Unit,
    onPlayConfirm: () -> Unit,
    onDeleteConfirm: () -> Unit
) {
    // The state is keyed on slotIndex rather than on the contact object, so the initial value is
    // read from the contact only when the slot changes. If the same slot's contact is updated, for
    // example after onSaveDetails, the typed draft is kept and not overwritten by the new value.
    val displayName = remember(contact.slotIndex) { mutableStateOf(contact.displayName) }
    val phoneNumber = remember(contact.slotIndex) { mutableStateOf(contact.phoneNumber) }
    val voicePhrase = remember(contact.slotIndex) { mutableStateOf(contact.voicePhrase) }
    // The voice target is not remembered; it is computed from the slot on every recomposition, so
    // it always matches the slot currently shown.
    val voiceTargetId = VoiceTargetIds.forSlot(contact.slotIndex)
    // The navy accent is read here once and passed down as a plain color for the card body to use.
    val primary = SaadaColors.primaryNavy

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = SaadaColors.cardSurface),
        border = BorderStroke(1.5.dp, SaadaColors.borderSubtle)
    ) {
        // Card body; receives the editable field states so it can update them.
        ContactEditorCardContent(
            nameState = displayName,
            onSaveDetails = onSaveDetails,
            phoneState = phoneNumber,
            phraseState = voicePhrase,
            enrolledSampleIndices = enrolledSampleIndices,
            targetId = voiceTargetId,
            isRecordingNow = isRecordingNow,
            onEnrollSample = onEnrollSample,
            onPlaySample = onPlaySample,
            onClearSamples = onClearSamples,
            contact = contact,
            isRecordingThisConfirm = isRecordingThisConfirm,
            onRecordConfirm = onRecordConfirm,
            onPlayConfirm = onPlayConfirm,
            onDeleteConfirm = onDeleteConfirm,
            primary = primary,
            onPickPhoto = onPickPhoto,
            onClearPhoto = onClearPhoto
        )
    }
}

/*
 * Compose UI for editing one family contact inside a settings card: a photo row, name, phone and
 * phrase fields, voice sample enrollment and confirmation audio controls. The contact and the
 * three MutableState holders are owned by the caller, so edits here change the caller's state, and
 * every recomposition redraws from those values. Each text field change goes to a helper that gets
 * the new value, onSaveDetails and all three states. Sample recording and confirmation audio are
 * handed to SampleEnrollmentRow and ConfirmationAudioControls, which get this card's flags and
 * callbacks.
 */

// Content of the contact editor card: the photo row, the name, phone and phrase
// fields, the enrollment samples and the confirmation audio.
@Composable
private fun ColumnScope.ContactEditorCardContent(
    contact: FamilyContact,
    targetId: String,
    isRecordingThisConfirm: Boolean,
    isRecordingNow: Boolean,
    primary: Color,
    nameState: MutableState<String>,
    phoneState: MutableState<String>,
    phraseState: MutableState<String>,
    enrolledSampleIndices: Set<Int>,
    onEnrollSample: (Int, String) -> Unit,
    onDeleteConfirm: () -> Unit,
    onSaveDetails: (String, String, String) -> Unit,
    onClearSamples: () -> Unit,
    onRecordConfirm: () -> Unit,
    onPlayConfirm: () -> Unit,
    onPlaySample: (Int) -> Unit,
    onPickPhoto: () -> Unit,
    onClearPhoto: () -> Unit
) {
    // The inner Column adds the 16dp padding and the 12dp gap between sections. It keeps Start
    // alignment, so placement follows the layout direction.
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The avatar sits at a fixed size on the left and the photo buttons fill the rest of the
        // row.
        Row(
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The avatar is drawn as an 80dp circle with a 2.5dp border in the accent colour.
            Surface(
                modifier = Modifier.size(80.dp),
                shape = CircleShape,
                border = BorderStroke(2.5.dp, primary)
            ) {
                // The avatar gets both the photo path and the display name, along with the accent
                // colour used for the ring.
                FamilyPhotoAvatar(
                    photoPath = contact.photoPath,
                    displayName = contact.displayName,
                    accentColor = primary,
                    modifier = Modifier.fillMaxSize(),
                    size = 40.dp
                )
            }

            // weight(1f) gives this column the row width left after the 80dp avatar and the 14dp
            // gap.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Button(
                    onClick = onPickPhoto,
                    modifier = Modifier.heightIn(min = 46.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = primary)
                ) {
                    // Each Urdu label sets a line height well above its font size, which gives the
                    // Nastaliq script room to render.
                    Text(
                        text = "تصویر منتخب کریں",
                        fontSize = scaledSp(15f),
                        fontWeight = FontWeight.Bold,
                        fontFamily = urduNastaliqFontFamily,
                        lineHeight = scaledSp(27f)
                    )
                }
                // The remove button shows only when a real path is stored. A null, "" or "  " path
                // hides it.
                if (!contact.photoPath.isNullOrBlank()) {
                    // The button's red text and the red border at 60% alpha mark it as a removing
                    // action, apart from the filled pick button.
                    OutlinedButton(
                        onClick = onClearPhoto,
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = SaadaColors.cancelRed),
                        border = BorderStroke(1.dp, SaadaColors.cancelRed.copy(alpha = 0.6f))
                    ) {
                        Text(
                            text = "تصویر ہٹائیں",
                            fontSize = scaledSp(14f),
                            fontWeight = FontWeight.Bold,
                            fontFamily = urduNastaliqFontFamily,
                            lineHeight = scaledSp(25f)
                        )
                    }
                }
            }
        }

        // The lambda is remembered under every value it captures. If the caller passes a new
        // onSaveDetails or new state holders, the handler is rebuilt instead of keeping the old
        // ones.
        val onNameChange = remember(nameState, onSaveDetails, phoneState, phraseState) {
            { value: String -> onNameEdited(onSaveDetails, nameState, phoneState, phraseState, value) }
        }
        // Name text uses ContentOrRtl, so its direction comes from the typed text and falls back
        // to right-to-left.
        OutlinedTextField(
            value = nameState.value,
            onValueChange = onNameChange,
            label = {
                Text(
                    text = "نام",
                    fontSize = scaledSp(14f),
                    lineHeight = scaledSp(27f),
                    style = TextStyle(textDirection = TextDirection.Rtl)
                )
            },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(
                fontFamily = urduNastaliqFontFamily,
                fontSize = scaledSp(16f),
                lineHeight = scaledSp(28f),
                textDirection = TextDirection.ContentOrRtl
            )
        )

        // The phone handler passes its own state first and the other two after it, the same
        // pattern the name and phrase handlers follow.
        val onPhoneChange = remember(phoneState, onSaveDetails, nameState, phraseState) {
            { value: String ->
                onPhoneEdited(onSaveDetails, phoneState, nameState, phraseState, value)
            }
        }
        // The phone field uses the phone keyboard and forces left-to-right, so digits and "+" stay
        // in order inside the right-to-left screen. It keeps the default font, not Nastaliq.
        OutlinedTextField(
            value = phoneState.value,
            onValueChange = onPhoneChange,
            label = {
                Text(
                    text = "فون نمبر",
                    fontSize = scaledSp(14f),
                    lineHeight = scaledSp(27f),
                    style = TextStyle(textDirection = TextDirection.Rtl)
                )
            },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            textStyle = TextStyle(
                fontSize = scaledSp(16f),
                textDirection = TextDirection.Ltr
            )
        )

        // Dividers split the card into three sections: contact details, voice samples and
        // confirmation audio.
        HorizontalDivider(color = SaadaColors.borderSubtle)

        // The count comes from the size of the enrolled index set against the required count of
        // 3. For example, indices {0, 2} show 2/3.
        Text(
            text = "آف لائن آواز کمانڈ (" + enrolledSampleIndices.size + "/" + VoiceTargetIds.REQUIRED_SAMPLES_PER_COMMAND + " نمونے)",
            fontSize = scaledSp(16.5f),
            fontWeight = FontWeight.Bold,
            fontFamily = urduNastaliqFontFamily,
            lineHeight = scaledSp(29f),
            color = SaadaColors.textPrimary,
            style = TextStyle(textDirection = TextDirection.Rtl)
        )
        // This note tells the user to record the phrase three times, the same number the header
        // counts against.
        Text(
            text = "بزرگ سے یہ جملہ 3 بار بول کر ریکارڈ کروائیں تاکہ آواز کی پہچان محفوظ ہو سکے۔",
            fontSize = scaledSp(13.5f),
            lineHeight = scaledSp(24f),
            fontFamily = urduNastaliqFontFamily,
            color = SaadaColors.textSecondary,
            style = TextStyle(textDirection = TextDirection.Rtl)
        )

        // The phrase handler is keyed the same way as the other two, so every field saves with the
        // current values of all three states.
        val onPhraseChange = remember(phraseState, onSaveDetails, nameState, phoneState) {
            { value: String ->
                onPhraseEdited(onSaveDetails, phraseState, nameState, phoneState, value)
            }
        }
        // The phrase field sets no text direction or font, so it uses the default text style.
        OutlinedTextField(
            value = phraseState.value,
            onValueChange = onPhraseChange,
            label = {
                Text(
                    text = "ریکارڈ ہونے والا جملہ",
                    fontSize = scaledSp(14f),
                    lineHeight = scaledSp(27f),
                    style = TextStyle(textDirection = TextDirection.Rtl)
                )
            },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )

        // This adapts the two-argument onEnrollSample to the one-argument callback the row takes.
        // It pairs each sample index with phraseState, so recordings are tied to the phrase field.
        val onEnrollSampleChange = remember(onEnrollSample, phraseState) {
            { sampleIndex: Int ->
                onEnrollSampleRequested(onEnrollSample, phraseState, sampleIndex)
            }
        }
        // The row gets the card's target id, the enrolled indices and the global recording flag.
        // The clear and play callbacks are passed through unchanged.
        SampleEnrollmentRow(
            targetId = targetId,
            enrolledIndices = enrolledSampleIndices,
            isRecordingNow = isRecordingNow,
            onRecordSample = onEnrollSampleChange,
            onPlaySample = onPlaySample,
            onClearSamples = onClearSamples
        )

        HorizontalDivider(color = SaadaColors.borderSubtle)

        // Audio counts as present only if the path is non-blank and the file exists on disk. A
        // stored path whose file is gone is treated as no recording. The file is checked on each
        // recomposition.
        val hasConfirmationAudio =
            !contact.confirmationAudioPath.isNullOrBlank() &&
                    File(contact.confirmationAudioPath).exists()
        Text(
            text = "تصدیقی آواز کی ریکارڈنگ",
            fontSize = scaledSp(16.5f),
            fontWeight = FontWeight.Bold,
            fontFamily = urduNastaliqFontFamily,
            lineHeight = scaledSp(29f),
            color = SaadaColors.textPrimary,
            style = TextStyle(textDirection = TextDirection.Rtl)
        )
        // The example line puts the contact's display name into the sentence. ContentOrRtl lets a
        // name in any script set the direction.
        Text(
            text = "مثال: \"" + contact.displayName + " نوں فون کراں؟\" — کال ملانے سے پہلے سنائی دے گی۔",
            fontSize = scaledSp(13.5f),
            lineHeight = scaledSp(24f),
            fontFamily = urduNastaliqFontFamily,
            color = SaadaColors.textSecondary,
            style = TextStyle(textDirection = TextDirection.ContentOrRtl)
        )
        // Two flags are passed: one for a confirmation recording running for this card, and one
        // for any recording in progress.
        ConfirmationAudioControls(
            hasAudio = hasConfirmationAudio,
            isRecordingThis = isRecordingThisConfirm,
            isAnyRecording = isRecordingNow,
            onRecordToggle = onRecordConfirm,
            onPlay = onPlayConfirm,
            onDelete = onDeleteConfirm
        )

    }
}

/** Keeps the typed name and saves it together with the current phone and phrase drafts. */
private fun onNameEdited(
    onSaveDetails: (String, String, String) -> Unit,
    nameState: MutableState<String>,
    phoneState: MutableState<String>,
    phraseState: MutableState<String>,
    value: String
) {
    nameState.value = value
    onSaveDetails(value, phoneState.value, phraseState.value)
}

private fun onPhoneEdited(
    onSaveDetails: (String, String, String) -> Unit,
    phoneState: MutableState<String>,
    nameState: MutableState<String>,
    phraseState: MutableState<String>,
    value: String
) {
    phoneState.value = value
    onSaveDetails(nameState.value, value, phraseState.value)
}

private fun onPhraseEdited(
    onSaveDetails: (String, String, String) -> Unit,
    phraseState: MutableState<String>,
    nameState: MutableState<String>,
    phoneState: MutableState<String>,
    value: String
) {
    phraseState.value = value
    onSaveDetails(nameState.value, phoneState.value, value)
}

/** Records sample [sampleIndex] for the phrase as it is typed now. */
private fun onEnrollSampleRequested(
    onEnrollSample: (Int, String) -> Unit,
    phraseState: MutableState<String>,
    sampleIndex: Int
) {
    onEnrollSample(sampleIndex, phraseState.value)
}

/*
 * Renders an editable card for the call-me settings, whose fields for a phone number, an alert
 * message and a voice phrase show text held in composable-local state. On every keystroke it also reports a whole CallMeConfig upward through onUpdateCallMe, so
 * the caller owns storage while the card owns what is being typed. The card only emits copies of
 * the config it was given and does not change that object itself.
 */

/**
 * Each onValueChange first writes the new text to its state holder. It then builds
 * callMeConfig.copy with only that one field replaced and passes the copy to onUpdateCallMe. The
 * other fields in that copy come from the callMeConfig of the latest composition, not from the
 * local variables. For example, if a number is typed and then a message, the message copy carries
 * whatever customPhoneNumber the caller last passed back in, so the caller must return its updated
 * config for both edits to survive.
 */
@Composable
internal fun CallMeEditorCard(
    contacts: List<FamilyContact>,
    callMeConfig: CallMeConfig,
    enrolledSampleIndices: Set<Int>,
    isRecordingNow: Boolean,
    isRecordingThisConfirm: Boolean,
    onUpdateCallMe: (CallMeConfig) -> Unit,
    onEnrollSample: (Int, String) -> Unit,
    onPlaySample: (Int) -> Unit,
    onClearSamples: () -> Unit,
    onRecordConfirm: () -> Unit,
    onPlayConfirm: () -> Unit,
    onDeleteConfirm: () -> Unit,
) {
    // Local copies of the editable fields, seeded once from the stored config.
    val localCustomNumber = remember { mutableStateOf(callMeConfig.customPhoneNumber) }
    // Seeded once, like the phone number. Because remember has no key, a later callMeConfig with a
    // different messageText does not replace what this field shows.
    val localMsgText = remember { mutableStateOf(callMeConfig.messageText) }
    // Voice phrase text, held and reported the same way as the two fields above.
    val localPhrase = remember { mutableStateOf(callMeConfig.voicePhrase) }

    // Full-width card with 18dp rounded corners and a 1.5dp subtle border on the card surface
    // colour.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = SaadaColors.cardSurface),
        border = BorderStroke(1.5.dp, SaadaColors.borderSubtle)
    ) {
        // The body gets the three drafts as state holders, together with the recipient chips,
        // sample enrollment and confirmation controls.
        CallMeEditorCardContent(
            onUpdateCallMe = onUpdateCallMe,
            callMeConfig = callMeConfig,
            contacts = contacts,
            customNumber = localCustomNumber,
            messageText = localMsgText,
            enrolledSampleIndices = enrolledSampleIndices,
            isRecordingNow = isRecordingNow,
            onEnrollSample = onEnrollSample,
            onPlaySample = onPlaySample,
            onClearSamples = onClearSamples,
            voicePhrase = localPhrase,
            isRecordingThisConfirm = isRecordingThisConfirm,
            onRecordConfirm = onRecordConfirm,
            onPlayConfirm = onPlayConfirm,
            onDeleteConfirm = onDeleteConfirm
        )
    }
}

/*
 * Renders the editable body of the call-me settings card as one padded column of Urdu labels,
 * recipient chips, text fields, voice-sample enrollment and confirmation audio controls. Every
 * edit goes two ways: it writes the caller-owned MutableState holder so the field redraws at once,
 * and it sends a copied CallMeConfig through onUpdateCallMe so the caller can store the change.
 * Recording, playback and deletion are not handled here; their callbacks and flags pass straight
 * to SampleEnrollmentRow and ConfirmationAudioControls.
 */

// Body of the call-me editor card: its contact chips, custom number and message fields, voice
// phrase, sample enrollment and confirmation audio controls.
@Composable
private fun CallMeEditorCardContent(
    onUpdateCallMe: (CallMeConfig) -> Unit,
    callMeConfig: CallMeConfig,
    contacts: List<FamilyContact>,
    customNumber: MutableState<String>,
    messageText: MutableState<String>,
    enrolledSampleIndices: Set<Int>,
    isRecordingNow: Boolean,
    onEnrollSample: (Int, String) -> Unit,
    onPlaySample: (Int) -> Unit,
    onClearSamples: () -> Unit,
    voicePhrase: MutableState<String>,
    isRecordingThisConfirm: Boolean,
    onRecordConfirm: () -> Unit,
    onPlayConfirm: () -> Unit,
    onDeleteConfirm: () -> Unit
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The heading and most labels force right-to-left direction so Urdu text aligns correctly
        // regardless of the device locale.
        Text(
            text = "۲۔ مجھے فون کریں (ایس ایم ایس)",
            color = SaadaColors.textPrimary,
            fontSize = scaledSp(19f),
            fontWeight = FontWeight.Bold,
            fontFamily = urduNastaliqFontFamily,
            lineHeight = scaledSp(34f),
            style = TextStyle(textDirection = TextDirection.Rtl)
        )
        Text(
            text = "پہلے سے لکھا ہوا پیغام SMS ایپ میں کھل جائے گا تاکہ صارف تصدیق کر کے بھیج سکے۔",
            color = SaadaColors.textSecondary,
            fontSize = scaledSp(13.5f),
            fontFamily = urduNastaliqFontFamily,
            lineHeight = scaledSp(24f),
            style = TextStyle(textDirection = TextDirection.Rtl)
        )

        Text(
            text = "پیغام وصول کرنے والا:", 
            color = SaadaColors.textPrimary, 
            fontSize = scaledSp(15.5f), 
            fontWeight = FontWeight.SemiBold, 
            fontFamily = urduNastaliqFontFamily, 
            lineHeight = scaledSp(28f), 
            style = TextStyle(textDirection = TextDirection.Rtl)
        )

        // Each chip takes weight(1f), so all contacts share the row width equally. With more
        // contacts each chip narrows, and its one-line label is cut with an ellipsis.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            contacts.forEach { contact ->
                FilterChip(
                    selected = callMeConfig.recipientSlotIndex == contact.slotIndex && customNumber.value.isBlank(),
                    onClick = { customNumber.value = ""; onUpdateCallMe(callMeConfig.copy(recipientSlotIndex = contact.slotIndex, customPhoneNumber = "")) },
                    label = {
                        Text(
                            contact.displayName,
                            fontSize = scaledSp(13.5f),
                            fontFamily = urduNastaliqFontFamily,
                            lineHeight = scaledSp(24f),
                            overflow = TextOverflow.Ellipsis, maxLines = 1
                        )
                    },
                    modifier = Modifier.weight(1f),
                    colors = FilterChipDefaults.filterChipColors(
                        selectedContainerColor = SaadaColors.primaryNavy,
                        selectedLabelColor = Color.White
                    )
                )
            }
        }

        // Each keystroke sends the raw text with no formatting or checking, and recipientSlotIndex
        // is left unchanged. The pattern in the label is only a hint, and the field is kept
        // left-to-right so digits read in order.
        OutlinedTextField(
            value = customNumber.value, onValueChange = { customNumber.value = it; onUpdateCallMe(callMeConfig.copy(customPhoneNumber = it)) },
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(fontSize = scaledSp(16f), textDirection = TextDirection.Ltr),
            label = { Text("سیدھا نمبر (07XX-XXX-XXXX)") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            singleLine = true
        )

        // ContentOrRtl lets the text direction follow the first strong character typed and falls
        // back to right-to-left. The field is multi-line, so the message may contain line breaks.
        OutlinedTextField(
            value = messageText.value, onValueChange = { messageText.value = it; onUpdateCallMe(callMeConfig.copy(messageText = it)) },
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(fontSize = scaledSp(16f), fontFamily = urduNastaliqFontFamily, lineHeight = scaledSp(28f), textDirection = TextDirection.ContentOrRtl),
            label = { Text("پیغام متن", fontFamily = urduNastaliqFontFamily, style = TextStyle(textDirection = TextDirection.ContentOrRtl)) },
            singleLine = false
        )

        HorizontalDivider(color = SaadaColors.borderSubtle)

        // The count is the size of the set of enrolled indices, so an index enrolled twice counts
        // once. The required count is only printed and is not compared with that size.
        Text(
            text = "Call Me آواز کمانڈ (${enrolledSampleIndices.size}/${VoiceTargetIds.REQUIRED_SAMPLES_PER_COMMAND} نمونے)", 
            color = SaadaColors.textPrimary, 
            fontSize = scaledSp(16f), 
            fontWeight = FontWeight.Bold, 
            fontFamily = urduNastaliqFontFamily, 
            lineHeight = scaledSp(28f)
        )

        OutlinedTextField(
            value = voicePhrase.value, onValueChange = { voicePhrase.value = it; onUpdateCallMe(callMeConfig.copy(voicePhrase = it)) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("آواز کا جملہ") },
            singleLine = true
        )

        // The lambda reads voicePhrase.value when the row invokes it, not at composition, so each
        // sample is enrolled with the phrase as currently typed.
        SampleEnrollmentRow(VoiceTargetIds.CALL_ME, enrolledSampleIndices, isRecordingNow, { idx -> onEnrollSample(idx, voicePhrase.value) }, onPlaySample, onClearSamples)

        HorizontalDivider(color = SaadaColors.borderSubtle)

        // Audio counts as present only when the path is non-blank and the file exists on disk. A
        // saved path whose file has been removed is treated as no audio. The null check
        // short-circuits before File is built, and the disk check runs again on each
        // recomposition.
        val hasConfirmationAudio = !callMeConfig.confirmationAudioPath.isNullOrBlank() && File(callMeConfig.confirmationAudioPath).exists()

        Text(
            text = "Call Me تصدیقی آواز (اختیاری)", 
            color = SaadaColors.textPrimary, 
            fontSize = scaledSp(16f), 
            fontWeight = FontWeight.Bold, 
            fontFamily = urduNastaliqFontFamily, 
            lineHeight = scaledSp(28f), 
            style = TextStyle(textDirection = TextDirection.Rtl)
        )

        // Both recording flags are passed on: one for this confirmation recording and one for any
        // recording in progress.
        ConfirmationAudioControls(hasConfirmationAudio, isRecordingThisConfirm, isRecordingNow, onRecordConfirm, onPlayConfirm, onDeleteConfirm)
    }
}

/*
 * Renders the voice-sample enrollment control for one target as three fixed slots indexed 0 to 2,
 * plus a clear button. Each slot's record button turns green with a check icon once its index is
 * in enrolledIndices, and a play button appears under it. The composable holds no state and passes
 * every action to the caller's callbacks, so the caller must update enrolledIndices and
 * isRecordingNow after recording or clearing. While isRecordingNow is true, the record and clear
 * buttons are disabled, but the play buttons stay enabled.
 */

// One row of three sample slots, each with record and play actions, and a clear button.
@Composable
private fun SampleEnrollmentRow(
    targetId: String,
    enrolledIndices: Set<Int>,
    isRecordingNow: Boolean,
    onRecordSample: (sampleIndex: Int) -> Unit,
    onPlaySample: (sampleIndex: Int) -> Unit,
    onClearSamples: () -> Unit
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Three sample slots
            for (i in 0 until VoiceTargetIds.REQUIRED_SAMPLES_PER_COMMAND) {
                // Only indices 0 to 2 are drawn as slots. Any other index in the set never turns a
                // slot green, but it still makes the set non-empty, so the clear button still
                // appears. For example, {5} shows a clear button with three unrecorded slots.
                val isEnrolled = enrolledIndices.contains(i)
                // weight(1f) gives each of the three slot columns an equal share of the row width.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // An already recorded slot stays clickable, so tapping it again calls
                    // onRecordSample with the same index.
                    Button(
                        onClick = { onRecordSample(i) },
                        modifier = Modifier.fillMaxWidth().heightIn(min = 44.dp),
                        enabled = !isRecordingNow,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = if (isEnrolled) SaadaColors.confirmGreen else SaadaColors.secondaryTeal
                        )
                    ) {
                        Icon(
                            imageVector = if (isEnrolled) Icons.Rounded.CheckCircle else Icons.Rounded.Mic,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp)
                        )
                        Spacer(modifier = Modifier.width(4.dp))
                        // The label is one-based: slot 0 shows "1" and slot 2 shows "3". The
                        // callbacks still receive the zero-based i.
                        Text(
                            text = "${i + 1}",
                            fontWeight = FontWeight.Bold
                        )
                    }
                    // Slots without a sample have no play button, so their columns are shorter.
                    // The row's Alignment.Top keeps all record buttons on one line.
                    if (isEnrolled) {
                        OutlinedButton(
                            onClick = { onPlaySample(i) },
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            // This is the only slot icon with a content description. The
                            // description includes the one-based slot number, so accessibility
                            // services can say which sample will play.
                            Icon(
                                imageVector = Icons.Rounded.PlayArrow,
                                contentDescription = "نمونہ ${i + 1} سنیں"
                            )
                        }
                    }
                }
            }
        }

        // Clear all samples button for this target (shown only if at least one sample exists)
        if (enrolledIndices.isNotEmpty()) {
            // This button is disabled while recording, so samples cannot be cleared in the middle
            // of a recording. It uses red text and a border at 60% alpha.
            OutlinedButton(
                onClick = onClearSamples,
                enabled = !isRecordingNow,
                colors = ButtonDefaults.outlinedButtonColors(contentColor = SaadaColors.cancelRed),
                border = BorderStroke(1.dp, SaadaColors.cancelRed.copy(alpha = 0.6f))
            ) {
                Icon(
                    Icons.Rounded.Delete,
                    contentDescription = null
                )
                Spacer(modifier = Modifier.width(6.dp))
                // The label appends the raw targetId in parentheses. The text size and line height
                // go through scaledSp, so they follow the theme's text scaling.
                Text(
                    text = "آواز کے نمونے صاف کریں ($targetId)",
                    fontSize = scaledSp(13.5f),
                    fontFamily = urduNastaliqFontFamily,
                    lineHeight = scaledSp(24f)
                )
            }
        }
    }
}

/*
 * This settings composable holds no state: it draws from values the caller passes in and reports
 * clicks through callbacks. It lays out record, play and delete controls for one
 * confirmation audio item, using three flags to pick the button colour, icon, label and which
 * buttons appear.
 */

/**
 * The caller decides which item is recording and whether any is. For example,
 * isRecordingThis=false with isAnyRecording=true disables the record button.
 */
@Composable
private fun ConfirmationAudioControls(
    hasAudio: Boolean,
    isRecordingThis: Boolean,
    isAnyRecording: Boolean,
    onRecordToggle: () -> Unit,
    onPlay: () -> Unit,
    onDelete: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Recording is blocked while a different item is being recorded
        val isBlocked = !isRecordingThis && isAnyRecording
        // Weight 1f lets this button take the width left over after the optional play and delete
        // buttons. It stays enabled while its own item records, so the same toggle can stop the
        // recording.
        Button(
            onClick = onRecordToggle,
            modifier = Modifier
                .weight(1f)
                .heightIn(min = 46.dp),
            enabled = !isBlocked,
            colors = ButtonDefaults.buttonColors(
                containerColor = if (isRecordingThis) SaadaColors.cancelRed else SaadaColors.secondaryTeal
            )
        ) {
            // The description is null because the Text next to the icon carries the meaning.
            Icon(
                imageVector = if (isRecordingThis) Icons.Rounded.Stop else Icons.Rounded.RecordVoiceOver,
                contentDescription = null
            )
            Spacer(modifier = Modifier.width(6.dp))
            // The first matching case wins. An item that already has audio and is being
            // re-recorded therefore shows the stop label, not the re-record one.
            Text(
                text = when {
                    isRecordingThis -> "ریکارڈنگ روکیں"
                    hasAudio -> "دوبارہ ریکارڈ کریں"
                    else -> "آواز ریکارڈ کریں"
                },
                fontFamily = urduNastaliqFontFamily,
                fontSize = scaledSp(14.5f),
                fontWeight = FontWeight.Bold,
                lineHeight = scaledSp(24f)
            )
        }

        // Play and delete only appear once audio exists, so an empty item shows just the record
        // button.
        if (hasAudio) {
            OutlinedButton(
                onClick = onPlay,
                modifier = Modifier.heightIn(min = 46.dp)
            ) {
                Icon(
                    imageVector = Icons.Rounded.PlayArrow,
                    contentDescription = null
                )
            }

            // The delete icon gets a content description because it has no visible text beside it.
            IconButton(onClick = onDelete) {
                Icon(
                    imageVector = Icons.Rounded.DeleteForever,
                    contentDescription = "حذف کریں",
                    tint = SaadaColors.cancelRed
                )
            }
        }
    }
}

/*
 * Builds a Compose card for voice-matching, hold-time and call preferences, plus an offline voice
 * test. Each chip, slider and switch reads one field of the passed VoiceSettings. On change, it
 * hands a copy with only that field replaced to onUpdateVoiceSettings. The test button only
 * forwards to onTestVoiceMatching. The caller reports progress back through isAnyRecording,
 * isTestingNow and testResultSummary, which disable the button, switch its label and fill a result
 * box.
 */

/**
 * The card remembers nothing itself, so each control shows whatever the passed voiceSettings
 * holds. The caller must store every copy it receives and pass it back; otherwise the chip, slider
 * or switch snaps back to the old value on the next recomposition. Because each copy is built from
 * the snapshot of this composition, two updates sent before a recomposition would each start from
 * the same old settings.
 */
@Composable
internal fun VoiceAndCallPreferencesCard(
    voiceSettings: VoiceSettings,
    onUpdateVoiceSettings: (VoiceSettings) -> Unit,
    isAnyRecording: Boolean,
    onTestVoiceMatching: () -> Unit,
    testResultSummary: String?,
    isTestingNow: Boolean
) {
    // The card's content is one column with 12 dp between sections: the hold-time panel, the
    // threshold slider, two switch rows, a divider, then the voice test action and its optional
    // result.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = SaadaColors.cardSurface),
        border = BorderStroke(1.5.dp, SaadaColors.borderSubtle)
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Only this heading forces right-to-left direction through TextStyle; the other labels
            // follow the surrounding layout direction. Its lineHeight is kept well above fontSize,
            // 34 against 19, as in every Nastaliq label in this card.
            Text(
                text = "۳۔ آواز، ہولڈ ٹائم اور کال ترتیبات",
                color = SaadaColors.textPrimary,
                fontSize = scaledSp(19f),
                fontWeight = FontWeight.Bold,
                fontFamily = urduNastaliqFontFamily,
                lineHeight = scaledSp(34f),
                style = TextStyle(textDirection = TextDirection.Rtl)
            )

            // A bordered panel on a soft background groups the hold-time badge, its description
            // and the three choice chips.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                border = BorderStroke(1.dp, SaadaColors.borderSubtle),
                color = SaadaColors.softBackground
            ) {
                Column(
                    modifier = Modifier.padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // A 48 dp badge: the Box stacks a Canvas ring under the current hold
                        // seconds, centred.
                        Box(
                            modifier = Modifier.size(48.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Canvas(modifier = Modifier.fillMaxSize()) {
                                // A full 360 degree background track starting at the top; in
                                // Canvas angles 0 is three o'clock and angles grow clockwise, so
                                // -90 is twelve o'clock.
                                drawArc(
                                    color = SaadaColors.mutedSurface,
                                    startAngle = -90f,
                                    sweepAngle = 360f,
                                    useCenter = false,
                                    style = Stroke(width = 4.dp.toPx(), cap = StrokeCap.Round)
                                )
                                // The foreground arc always sweeps 270 degrees from the top, three
                                // quarters of the ring, whatever settingsHoldSeconds holds; only
                                // the centre text reflects the value. 4.dp.toPx() converts inside
                                // the DrawScope, so the stroke width follows screen density.
                                drawArc(
                                    color = SaadaColors.primaryNavy,
                                    startAngle = -90f,
                                    sweepAngle = 270f,
                                    useCenter = false,
                                    style = Stroke(width = 4.dp.toPx(), cap = StrokeCap.Round)
                                )
                            }
                            // Prints the raw number with an "s" suffix, so 5 shows as "5s". The
                            // fixed 13.sp, not scaledSp, keeps this text out of the app's text
                            // scaling.
                            Text(
                                text = "${voiceSettings.settingsHoldSeconds}s",
                                color = SaadaColors.primaryNavy,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                        // weight(1f) gives the title and description all the width left after the
                        // 48 dp badge and the 10 dp gap, so long Urdu lines wrap instead of
                        // squeezing the badge.
                        Column(modifier = Modifier.weight(1f)) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(
                                    imageVector = Icons.Rounded.Timer,
                                    contentDescription = null,
                                    modifier = Modifier.size(18.dp),
                                    tint = SaadaColors.primaryNavy
                                )
                                Spacer(modifier = Modifier.width(6.dp))
                                Text(
                                    text = "ترتیبات کھولنے کا وقت",
                                    color = SaadaColors.textPrimary,
                                    fontSize = scaledSp(15.5f),
                                    fontWeight = FontWeight.Bold,
                                    fontFamily = urduNastaliqFontFamily,
                                    lineHeight = scaledSp(27f)
                                )
                            }
                            Text(
                                text = "ہوم اسکرین پر سیٹنگز بٹن کتنی دیر دبائے رکھنا ہو گا",
                                color = SaadaColors.textSecondary,
                                fontSize = scaledSp(13f),
                                fontFamily = urduNastaliqFontFamily,
                                lineHeight = scaledSp(23f)
                            )
                        }
                    }

                    // Every chip takes weight(1f), so the three share the row width equally
                    // whatever their label lengths.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Only 3, 5 and 7 seconds are offered. A chip is selected only when
                        // settingsHoldSeconds equals its value exactly, so a stored value such as
                        // 4 leaves no chip highlighted until one is tapped. Tapping the already
                        // selected chip sends the same value again rather than clearing it.
                        listOf(3, 5, 7).forEach { seconds ->
                            FilterChip(
                                selected = voiceSettings.settingsHoldSeconds == seconds,
                                onClick = {
                                    updateHoldSeconds(seconds, voiceSettings, onUpdateVoiceSettings)
                                },
                                label = {
                                    Text(
                                        text = "$seconds سیکنڈ",
                                        modifier = Modifier.fillMaxWidth(),
                                        fontSize = scaledSp(14f),
                                        fontFamily = urduNastaliqFontFamily,
                                        textAlign = TextAlign.Center,
                                        lineHeight = scaledSp(24f)
                                    )
                                },
                                modifier = Modifier.weight(1f),
                                colors = FilterChipDefaults.filterChipColors(
                                    containerColor = SaadaColors.cardSurface,
                                    selectedContainerColor = SaadaColors.primaryNavy,
                                    selectedLabelColor = Color.White
                                )
                            )
                        }
                    }

                }
            }

            // Threshold slider (0.4f to 0.85f)
            Text(
                text = "آواز کی حساسیت (DTW Threshold): ${String.format(Locale.US, "%.2f", voiceSettings.dtwThreshold)}",
                color = SaadaColors.textPrimary,
                fontSize = scaledSp(15f),
                fontWeight = FontWeight.SemiBold,
                fontFamily = urduNastaliqFontFamily,
                lineHeight = scaledSp(27f)
            )
            // The thumb position comes only from voiceSettings.dtwThreshold, and onValueChange
            // fires on every drag step, so the thumb moves only as fast as the caller feeds
            // updated settings back. The label above formats with Locale.US and "%.2f", so 0.6
            // shows as 0.60 with a dot as separator on any device locale.
            Slider(
                value = voiceSettings.dtwThreshold,
                onValueChange = {
                    updateDtwThreshold(it, voiceSettings, onUpdateVoiceSettings)
                },
                valueRange = 0.4f..0.85f,
                colors = SliderDefaults.colors(
                    thumbColor = SaadaColors.primaryNavy,
                    activeTrackColor = SaadaColors.primaryNavy
                )
            )

            // Audio guidance switch
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // The text column takes weight(1f), so the Switch keeps its natural width at the
                // row's end and long descriptions wrap beneath the title.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "آواز کی رہنمائی",
                        color = SaadaColors.textPrimary,
                        fontSize = scaledSp(15.5f),
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = urduNastaliqFontFamily,
                        lineHeight = scaledSp(28f)
                    )
                    Text(
                        text = "اگر تصدیقی آواز ریکارڈ نہ ہو تو ہلکی گھنٹی بجائیں",
                        color = SaadaColors.textSecondary,
                        fontSize = scaledSp(13f),
                        fontFamily = urduNastaliqFontFamily,
                        lineHeight = scaledSp(23f)
                    )
                }
                // Toggles audioGuidanceEnabled through a copy. The switch's position changes only
                // after settings carrying the new flag come back in.
                Switch(
                    checked = voiceSettings.audioGuidanceEnabled,
                    onCheckedChange = {
                        updateAudioGuidance(it, voiceSettings, onUpdateVoiceSettings)
                    },
                    colors = SwitchDefaults.colors(checkedTrackColor = SaadaColors.primaryNavy)
                )
            }

            // Same layout as the guidance row: the weighted text column sits on one side and the
            // switch at the far end.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "کال پر اسپیکر فون کی کوشش",
                        color = SaadaColors.textPrimary,
                        fontSize = scaledSp(15.5f),
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = urduNastaliqFontFamily,
                        lineHeight = scaledSp(28f)
                    )
                    Text(
                        text = "کال ملاتے وقت اسپیکر فون آن کرنے کی درخواست (کچھ فونز پر ڈائلر پر منحصر)",
                        color = SaadaColors.textSecondary,
                        fontSize = scaledSp(13f),
                        fontFamily = urduNastaliqFontFamily,
                        lineHeight = scaledSp(23f)
                    )
                }
                // Records preferSpeakerphoneAttempt in a copy of voiceSettings; nothing in this
                // card places a call or changes audio routing.
                Switch(
                    checked = voiceSettings.preferSpeakerphoneAttempt,
                    onCheckedChange = {
                        updatePreferSpeakerphone(it, voiceSettings, onUpdateVoiceSettings)
                    },
                    colors = SwitchDefaults.colors(checkedTrackColor = SaadaColors.primaryNavy)
                )
            }

            // Divides the preference controls above from the voice test section below.
            HorizontalDivider(color = SaadaColors.borderSubtle)

            // Voice test action
            Text(
                text = "۴۔ آف لائن آواز کا ٹیسٹ",
                color = SaadaColors.textPrimary,
                fontSize = scaledSp(16.5f),
                fontWeight = FontWeight.Bold,
                fontFamily = urduNastaliqFontFamily,
                lineHeight = scaledSp(29f)
            )
            // The button is disabled only while isAnyRecording is true; isTestingNow changes just
            // the label. A tap during a running test is therefore blocked only if isAnyRecording
            // is also true at that time.
            Button(
                onClick = onTestVoiceMatching,
                modifier = Modifier.fillMaxWidth().heightIn(min = 50.dp),
                enabled = !isAnyRecording,
                colors = ButtonDefaults.buttonColors(
                    containerColor = SaadaColors.secondaryTeal
                )
            ) {
                Icon(imageVector = Icons.Rounded.Mic, contentDescription = null)
                Spacer(modifier = Modifier.width(8.dp))
                // Shows a listening message while isTestingNow is true and a check-now prompt
                // otherwise.
                Text(
                    text = if (isTestingNow) "سن رہے ہیں..." else "ابھی آواز چیک کریں",
                    fontSize = scaledSp(16f),
                    fontWeight = FontWeight.Bold,
                    fontFamily = urduNastaliqFontFamily,
                    lineHeight = scaledSp(28f)
                )
            }

            // null, an empty string or whitespace all hide the result box. The isNullOrBlank
            // contract smart-casts testResultSummary to a non-null String for the Text below.
            if (!testResultSummary.isNullOrBlank()) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    color = SaadaColors.mutedSurface
                ) {
                    // Unlike the other labels, the summary uses the theme's bodyLarge style with
                    // no Nastaliq font or scaledSp, so its look follows MaterialTheme typography.
                    Text(
                        text = testResultSummary,
                        modifier = Modifier.padding(12.dp),
                        style = MaterialTheme.typography.bodyLarge,
                        fontWeight = FontWeight.Medium
                    )
                }
            }

        }
    }
}

/*
 * Builds updated VoiceSettings values and renders a design-time preview of FamilySettingsScreen.
 * Each private helper copies the settings it is given with one field replaced and passes the copy
 * straight to the callback, so it keeps no state. The preview wraps the screen in BrameVioTheme
 * with a default SaadaUiState and callbacks that do nothing.
 */

// Update helpers used by VoiceAndCallPreferencesCard: each one copies the current
// settings with a single field changed and hands the result to the callback.
private fun updateHoldSeconds(
    holdSeconds: Int,
    voiceSettings: VoiceSettings,
    onUpdateVoiceSettings: (VoiceSettings) -> Unit
) {
    // The copy keeps every other field from the settings passed in, so a stale object here would
    // quietly undo earlier changes to those fields.
    onUpdateVoiceSettings(voiceSettings.copy(settingsHoldSeconds = holdSeconds))
}

private fun updateDtwThreshold(
    dtwThreshold: Float,
    voiceSettings: VoiceSettings,
    onUpdateVoiceSettings: (VoiceSettings) -> Unit
) {
    // The threshold is forwarded unchecked; any range limit must come from the caller or the receiver.
    onUpdateVoiceSettings(voiceSettings.copy(dtwThreshold = dtwThreshold))
}

private fun updateAudioGuidance(
    audioGuidanceEnabled: Boolean,
    voiceSettings: VoiceSettings,
    onUpdateVoiceSettings: (VoiceSettings) -> Unit
) {
    onUpdateVoiceSettings(voiceSettings.copy(audioGuidanceEnabled = audioGuidanceEnabled))
}

private fun updatePreferSpeakerphone(
    preferSpeakerphoneAttempt: Boolean,
    voiceSettings: VoiceSettings,
    onUpdateVoiceSettings: (VoiceSettings) -> Unit
) {
    onUpdateVoiceSettings(voiceSettings.copy(preferSpeakerphoneAttempt = preferSpeakerphoneAttempt))
}

@Preview
@Composable
private fun FamilySettingsPreview() {
    // MEDIUM fixes the font size used for this preview.
    BrameVioTheme(AppFontSize.MEDIUM) {
        // Callbacks are matched by position, so this order must follow the screen's parameter
        // list; the four-, three- and two-argument lambdas fill slots expecting those arities.
        FamilySettingsScreen(
            SaadaUiState(),
            {},
            {},
            {},
            { _, _, _, _ -> },
            { _, _, _ -> },
            { _, _ -> },
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
        )
    }
}
