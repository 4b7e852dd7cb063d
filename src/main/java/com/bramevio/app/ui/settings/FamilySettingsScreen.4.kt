/*
 * Renders an editable card for the call-me settings, with three outlined text fields for a phone
 * number, an alert message and a voice phrase. Each field shows text held in composable-local
 * state. On every keystroke it also reports a whole CallMeConfig upward through onUpdateCallMe, so
 * the caller owns storage while the card owns what is being typed. The card only emits copies of
 * the config it was given and does not change that object itself.
 */
package com.bramevio.app.ui.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bramevio.app.data.model.CallMeConfig
import com.bramevio.app.data.model.FamilyContact
import com.bramevio.app.ui.theme.SaadaColors

/**
 * Each onValueChange first writes the new text to its local variable. It then builds
 * callMeConfig.copy with only that one field replaced and passes the copy to onUpdateCallMe. The
 * other fields in that copy come from the callMeConfig of the latest composition, not from the
 * local variables. For example, if a number is typed and then a message, the message copy carries
 * whatever customPhoneNumber the caller last passed back in, so the caller must return its updated
 * config for both edits to survive.
 */
@Composable
private fun CallMeEditorCard(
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
    var localCustomNumber by remember { mutableStateOf(callMeConfig.customPhoneNumber) }
    // Seeded once, like the phone number. Because remember has no key, a later callMeConfig with a
    // different messageText does not replace what this field shows.
    var localMsgText by remember { mutableStateOf(callMeConfig.messageText) }
    // Voice phrase text, held and reported the same way as the two fields above.
    var localPhrase by remember { mutableStateOf(callMeConfig.voicePhrase) }

    // Full-width card with 18dp rounded corners and a 1.5dp subtle border on the card surface
    // colour. The text fields reuse that colour as their container colour in both focus states, so
    // they blend into the card.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = SaadaColors.cardSurface),
        border = BorderStroke(1.5.dp, SaadaColors.borderSubtle)
    ) {
        // Stacks the three fields with 16dp inner padding and 12dp gaps between them. Only the
        // alert message field caps its visible lines, at three; the phone and phrase fields keep
        // the text field defaults.
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // ── Phone ────────────────────────────────────────────────
            OutlinedTextField(
                value         = localCustomNumber,
                onValueChange = { localCustomNumber = it; callMeConfig.copy(customPhoneNumber = it).let { cfg -> onUpdateCallMe(cfg) } },
                label         = { Text("Phone Number", color = SaadaColors.textSecondary, fontSize = 13.sp) },
                modifier      = Modifier.fillMaxWidth(),
                colors        = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor      = SaadaColors.saffron,
                    unfocusedBorderColor    = SaadaColors.borderSubtle,
                    focusedTextColor        = SaadaColors.textPrimary,
                    unfocusedTextColor      = SaadaColors.textPrimary,
                    focusedContainerColor   = SaadaColors.cardSurface,
                    unfocusedContainerColor = SaadaColors.cardSurface,
                ),
                shape = RoundedCornerShape(12.dp)
            )

            // ── Alert Message ────────────────────────────────────────
            OutlinedTextField(
                value         = localMsgText,
                onValueChange = { localMsgText = it; callMeConfig.copy(messageText = it).let { cfg -> onUpdateCallMe(cfg) } },
                label         = { Text("Alert Message", color = SaadaColors.textSecondary, fontSize = 13.sp) },
                modifier      = Modifier.fillMaxWidth(),
                colors        = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor      = SaadaColors.saffron,
                    unfocusedBorderColor    = SaadaColors.borderSubtle,
                    focusedTextColor        = SaadaColors.textPrimary,
                    unfocusedTextColor      = SaadaColors.textPrimary,
                    focusedContainerColor   = SaadaColors.cardSurface,
                    unfocusedContainerColor = SaadaColors.cardSurface,
                ),
                shape    = RoundedCornerShape(12.dp),
                maxLines = 3
            )

            // ── Voice Phrase ─────────────────────────────────────────
            OutlinedTextField(
                value         = localPhrase,
                onValueChange = { localPhrase = it; callMeConfig.copy(voicePhrase = it).let { cfg -> onUpdateCallMe(cfg) } },
                label         = { Text("Voice Phrase", color = SaadaColors.textSecondary, fontSize = 13.sp) },
                modifier      = Modifier.fillMaxWidth(),
                colors        = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor      = SaadaColors.saffron,
                    unfocusedBorderColor    = SaadaColors.borderSubtle,
                    focusedTextColor        = SaadaColors.textPrimary,
                    unfocusedTextColor      = SaadaColors.textPrimary,
                    focusedContainerColor   = SaadaColors.cardSurface,
                    unfocusedContainerColor = SaadaColors.cardSurface,
                ),
                shape = RoundedCornerShape(12.dp)
            )
        }
    }
}
