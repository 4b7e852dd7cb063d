/*
 * Compose UI for editing one family contact inside a settings card: a photo row, name, phone and
 * phrase fields, voice sample enrollment and confirmation audio controls. The contact and the
 * three MutableState holders are owned by the caller, so edits here change the caller's state, and
 * every recomposition redraws from those values. Each text field change goes to a helper that gets
 * the new value, onSaveDetails and all three states. Sample recording and confirmation audio are
 * handed to SampleEnrollmentRow and ConfirmationAudioControls, which get this card's flags and
 * callbacks.
 */
package com.bramevio.app.ui.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import com.bramevio.app.data.model.FamilyContact
import com.bramevio.app.ui.components.FamilyPhotoAvatar
import com.bramevio.app.ui.theme.SaadaColors
import com.bramevio.app.ui.theme.scaledSp
import com.bramevio.app.ui.theme.urduNastaliqFontFamily
import java.io.File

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
                    photoSize = 40.dp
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

        // The count comes from the size of the enrolled index set against a fixed 3. For example,
        // indices {0, 2} show 2/3.
        Text(
            text = "آف لائن آواز کمانڈ (" + enrolledSampleIndices.size + "/3 نمونے)",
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
            enrolledSampleIndices = enrolledSampleIndices,
            isRecordingNow = isRecordingNow,
            onEnrollSample = onEnrollSampleChange,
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
            hasConfirmationAudio = hasConfirmationAudio,
            isRecordingThisConfirm = isRecordingThisConfirm,
            isRecordingNow = isRecordingNow,
            onRecordConfirm = onRecordConfirm,
            onPlayConfirm = onPlayConfirm,
            onDeleteConfirm = onDeleteConfirm
        )

    }
}
