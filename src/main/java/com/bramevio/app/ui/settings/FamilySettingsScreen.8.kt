/*
 * Builds a Compose card for voice-matching, hold-time and call preferences, plus an offline voice
 * test. Each chip, slider and switch reads one field of the passed VoiceSettings. On change, it
 * hands a copy with only that field replaced to onUpdateVoiceSettings. The test button only
 * forwards to onTestVoiceMatching. The caller reports progress back through isAnyRecording,
 * isTestingNow and testResultSummary, which disable the button, switch its label and fill a result
 * box.
 */
package com.bramevio.app.ui.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.Timer
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bramevio.app.data.model.VoiceSettings
import com.bramevio.app.ui.theme.SaadaColors
import com.bramevio.app.ui.theme.scaledSp
import com.bramevio.app.ui.theme.urduNastaliqFontFamily
import java.util.Locale

/**
 * The card remembers nothing itself, so each control shows whatever the passed voiceSettings
 * holds. The caller must store every copy it receives and pass it back; otherwise the chip, slider
 * or switch snaps back to the old value on the next recomposition. Because each copy is built from
 * the snapshot of this composition, two updates sent before a recomposition would each start from
 * the same old settings.
 */
@Composable
private fun VoiceAndCallPreferencesCard(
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
    Card {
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
                                    onUpdateVoiceSettings(voiceSettings.copy(settingsHoldSeconds = seconds))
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
                    onUpdateVoiceSettings(voiceSettings.copy(dtwThreshold = it))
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
                        onUpdateVoiceSettings(voiceSettings.copy(audioGuidanceEnabled = it))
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
                        onUpdateVoiceSettings(voiceSettings.copy(preferSpeakerphoneAttempt = it))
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
