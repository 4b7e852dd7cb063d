/*
 * Renders full-screen confirmation, listening, retry and error screens as stateless composables.
 * Each takes the data to show plus callbacks, and keeps no state of its own beyond scroll position
 * in some screens and a pulse animation in the listening screen. They share one layout: a
 * full-size column on a soft background, inset from the system bars, with SpaceBetween placing a
 * top element first, a content block in the middle and large action buttons at the bottom. The
 * caller owns the flow, choosing which screen to show and reacting to each callback; nothing here
 * places a call, plays audio or opens messaging.
 *
 * Defines reusable composable lambdas for slot parameters. Three of them center a single tinted
 * icon in a Box, and one lays out an icon, a 10 dp gap and an Urdu label for a RowScope slot. As
 * internal vals, each lambda is one shared instance that callers in the module pass instead of
 * rebuilding the layout.
 */
package com.bramevio.app.ui.confirmation

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material.icons.automirrored.rounded.VolumeUp
import androidx.compose.material.icons.rounded.Call
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Hearing
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.Sms
import androidx.compose.material.icons.rounded.WarningAmber
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import com.bramevio.app.data.model.FamilyContact
import com.bramevio.app.ui.components.AudioLevelMeter
import com.bramevio.app.ui.components.ElderlyActionButton
import com.bramevio.app.ui.components.FamilyPhotoAvatar
import com.bramevio.app.ui.theme.SaadaColors
import com.bramevio.app.ui.theme.scaledSp
import com.bramevio.app.ui.theme.urduNastaliqFontFamily

/**
 * Asks the user to confirm a call to one family contact, showing the photo, name and number, and
 * offers a replay of the spoken prompt. isPlayingAudio only changes the replay label and never
 * disables the button, so onReplayAudio can fire while audio is already playing and the caller
 * must handle repeat taps. fromVoiceMatch only swaps the header icon between the microphone and
 * the phone.
 */
@Composable
fun ConfirmCallScreen(
    contact: FamilyContact,
    isPlayingAudio: Boolean,
    fromVoiceMatch: Boolean,
    onReplayAudio: () -> Unit,
    onConfirmCall: () -> Unit,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A zero accentColorHex is treated as no colour set and falls back to navy. Any other value
    // goes to Color(Long), which reads the low 32 bits as 0xAARRGGBB, so the alpha byte must be
    // present: 0xFF2E7D32 gives an opaque green, while 0x2E7D32 has alpha 0 and draws fully
    // transparent borders and tints.
    val accent = if (contact.accentColorHex != 0L) Color(contact.accentColorHex) else SaadaColors.primaryNavy

    // background comes before safeDrawingPadding, so the soft colour fills behind the status and
    // navigation bars while the content is inset from them. The 20/16 dp padding then applies
    // inside the safe area. SpaceBetween pins the header pill to the top and the button column to
    // the bottom.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(SaadaColors.softBackground)
            .safeDrawingPadding()
            .padding(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // RoundedCornerShape(50) means 50 percent corners, so this surface is a pill with fully
        // rounded ends whatever its width.
        Surface(
            shape = RoundedCornerShape(50),
            color = SaadaColors.mutedSurface,
            border = BorderStroke(1.dp, SaadaColors.borderSubtle),
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 18.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // The icon is decorative (null description) because the question text beside it
                // carries the meaning for screen readers.
                Icon(
                    imageVector = if (fromVoiceMatch) Icons.Rounded.Mic else Icons.Rounded.Call,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = accent,
                )
                Spacer(Modifier.width(8.dp))
                // The contact name is placed inside a fixed question. ContentOrRtl takes the
                // direction from the first strong character, and here that character belongs to
                // the name. A Latin-script name therefore makes the whole line lay out
                // left-to-right, while a string with no strong characters falls back to
                // right-to-left.
                Text(
                    text = "${contact.displayName} کو فون کریں؟",
                    color = SaadaColors.textPrimary,
                    fontFamily = urduNastaliqFontFamily,
                    fontSize = scaledSp(18f),
                    fontWeight = FontWeight.Bold,
                    lineHeight = scaledSp(32f),
                    style = TextStyle(textDirection = TextDirection.ContentOrRtl),
                )
            }
        }

        // weight(1f) gives this column all the height left after the header and the buttons, which
        // also gives verticalScroll a bounded height. With large text, the photo, name, number and
        // replay button scroll here instead of pushing the action buttons off the screen.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A 50 percent shape on a square 190 dp surface makes a circle, and the 5 dp accent
            // border frames the avatar drawn inside it.
            Surface(
                modifier = Modifier.size(190.dp),
                shape = RoundedCornerShape(50),
                shadowElevation = 6.dp,
                border = BorderStroke(5.dp, accent),
            ) {
                FamilyPhotoAvatar(
                    photoPath = contact.photoPath,
                    displayName = contact.displayName,
                    accentColor = accent,
                    modifier = Modifier.fillMaxSize(),
                    size = 84.dp,
                )
            }

            Spacer(Modifier.height(14.dp))

            Text(
                text = contact.displayName,
                color = SaadaColors.textPrimary,
                fontSize = scaledSp(28f),
                fontWeight = FontWeight.Bold,
                fontFamily = urduNastaliqFontFamily,
                lineHeight = scaledSp(48f),
                textAlign = TextAlign.Center,
                style = TextStyle(textDirection = TextDirection.ContentOrRtl),
            )

            Spacer(Modifier.height(4.dp))

            // The number is forced to Ltr so that digits, a leading plus sign and separators keep
            // their written order among right-to-left text. No font family is set, so it uses the
            // default font rather than Nastaliq.
            Text(
                text = contact.phoneNumber,
                color = SaadaColors.textSecondary,
                fontSize = scaledSp(18f),
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                style = TextStyle(textDirection = TextDirection.Ltr),
            )

            Spacer(Modifier.height(14.dp))

            // heightIn sets a 52 dp floor, not a fixed height, so the button can grow when a large
            // scaled font needs more line height.
            OutlinedButton(
                onClick = onReplayAudio,
                modifier = Modifier.heightIn(min = 52.dp),
                shape = RoundedCornerShape(50),
                border = BorderStroke(2.dp, accent),
            ) {
                // The auto-mirrored speaker icon flips horizontally when the layout direction is
                // right-to-left.
                Icon(Icons.AutoMirrored.Rounded.VolumeUp, contentDescription = null, modifier = Modifier.size(24.dp), tint = accent)
                Spacer(Modifier.width(8.dp))
                // Only the label reacts to isPlayingAudio. Both labels are fixed right-to-left
                // strings, so Rtl is set outright.
                Text(
                    if (isPlayingAudio) "آواز چل رہی ہے..." else "دوبارہ سنیں",
                    color = accent,
                    fontSize = scaledSp(16f),
                    fontWeight = FontWeight.Bold,
                    fontFamily = urduNastaliqFontFamily,
                    lineHeight = scaledSp(28f),
                    style = TextStyle(textDirection = TextDirection.Rtl),
                )
            }
        }

        // The buttons fill the full width, so the Start alignment has no visible effect. spacedBy
        // adds 12 dp between the two buttons only, not above or below them.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The confirm button is 82 dp tall against 76 dp for cancel, which makes the positive
            // action the larger target. The test tag is the handle UI tests use to find this node.
            ElderlyActionButton(
                label = "ہاں، فون ملائیں",
                icon = Icons.Rounded.Call,
                backgroundColor = SaadaColors.confirmGreen,
                onClick = onConfirmCall,
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("confirm_call_green_button"),
                height = 82.dp,
            )
            // Cancel only raises onCancel; the screen does not remove itself, so the caller must
            // stop showing it.
            ElderlyActionButton(
                label = "نہیں، بند کریں",
                icon = Icons.Rounded.Close,
                backgroundColor = SaadaColors.cancelRed,
                onClick = onCancel,
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("confirm_call_red_cancel"),
                height = 76.dp,
            )
        }
    }
}

/**
 * Asks the user to confirm opening a prepared text message to one recipient, showing who it goes
 * to and the message body. It takes plain strings rather than a contact object and always uses
 * navy as the accent, so its look never depends on a stored colour. Confirming only raises
 * onConfirmOpenSms; opening the messaging app is left to the caller.
 */
@Composable
fun ConfirmCallMeScreen(
    recipientName: String,
    recipientNumber: String,
    recipientPhotoPath: String?,
    messageText: String,
    isPlayingAudio: Boolean,
    onReplayAudio: () -> Unit,
    onConfirmOpenSms: () -> Unit,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The accent is fixed navy; unlike the call screen, there is no per-contact colour and no zero
    // check.
    val accent = SaadaColors.primaryNavy

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(SaadaColors.softBackground)
            .safeDrawingPadding()
            .padding(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Surface(
            shape = RoundedCornerShape(50),
            color = SaadaColors.mutedSurface,
            border = BorderStroke(1.dp, SaadaColors.borderSubtle),
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 18.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Icon(
                    imageVector = Icons.Rounded.Sms,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = accent,
                )
                Spacer(Modifier.width(8.dp))
                // The header is a fixed right-to-left string, so Rtl is set outright instead of
                // ContentOrRtl.
                Text(
                    text = "مجھے فون کریں (پیغام)",
                    color = SaadaColors.textPrimary,
                    fontSize = scaledSp(18f),
                    fontWeight = FontWeight.Bold,
                    fontFamily = urduNastaliqFontFamily,
                    lineHeight = scaledSp(32f),
                    style = TextStyle(textDirection = TextDirection.Rtl),
                )
            }
        }

        // This is the same weighted, scrollable middle as on the call screen. It matters more here
        // because the message card grows with the length of messageText, and a long message
        // scrolls instead of squeezing out the buttons.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The circle is smaller than on the call screen (144 dp with a 4 dp border) to leave
            // room for the message card. recipientPhotoPath may be null and is passed through
            // unchanged.
            Surface(
                modifier = Modifier.size(144.dp),
                shape = RoundedCornerShape(50),
                shadowElevation = 5.dp,
                border = BorderStroke(4.dp, accent),
            ) {
                FamilyPhotoAvatar(
                    photoPath = recipientPhotoPath,
                    displayName = recipientName,
                    accentColor = accent,
                    modifier = Modifier.fillMaxSize(),
                    size = 64.dp,
                )
            }

            Spacer(Modifier.height(10.dp))

            // Unlike the call screen, there is no textAlign here. The column centres the name
            // while it fits on one line; a wrapped name spans the full width and aligns to the
            // start of its text direction.
            Text(
                text = recipientName,
                color = SaadaColors.textPrimary,
                fontSize = scaledSp(24f),
                fontWeight = FontWeight.Bold,
                fontFamily = urduNastaliqFontFamily,
                lineHeight = scaledSp(42f),
                style = TextStyle(textDirection = TextDirection.ContentOrRtl),
            )

            // The number is kept Ltr for digit order and uses the default font and weight.
            Text(
                text = recipientNumber,
                color = SaadaColors.textSecondary,
                fontSize = scaledSp(17f),
                style = TextStyle(textDirection = TextDirection.Ltr),
            )

            Spacer(Modifier.height(14.dp))

            // accent.copy(alpha = 0.4f) keeps navy's hue at 40 percent opacity, which gives a
            // lighter card border than the full-strength 2 dp replay border below.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(18.dp),
                color = SaadaColors.cardSurface,
                border = BorderStroke(1.5.dp, accent.copy(alpha = 0.4f)),
            ) {
                // The message is wrapped in literal double quotes, so an empty messageText still
                // shows the two quote marks. The opening quote is neutral, so ContentOrRtl takes
                // the direction from the message's first strong character.
                Text(
                    text = "\"$messageText\"",
                    modifier = Modifier.padding(16.dp),
                    color = SaadaColors.textPrimary,
                    fontSize = scaledSp(18f),
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = urduNastaliqFontFamily,
                    lineHeight = scaledSp(32f),
                    textAlign = TextAlign.Center,
                    style = TextStyle(textDirection = TextDirection.ContentOrRtl),
                )
            }

            Spacer(Modifier.height(12.dp))

            // This replay control is slightly smaller than on the call screen: a 48 dp floor, a
            // 15.5 scaled text size and an icon at its default size. isPlayingAudio again only
            // swaps the label.
            OutlinedButton(
                onClick = onReplayAudio,
                modifier = Modifier.heightIn(min = 48.dp),
                shape = RoundedCornerShape(50),
                border = BorderStroke(2.dp, accent),
            ) {
                Icon(Icons.AutoMirrored.Rounded.VolumeUp, contentDescription = null, tint = accent)
                Spacer(Modifier.width(8.dp))
                Text(
                    if (isPlayingAudio) "آواز چل رہی ہے..." else "آواز سنیں",
                    color = accent,
                    fontSize = scaledSp(15.5f),
                    fontWeight = FontWeight.Bold,
                    fontFamily = urduNastaliqFontFamily,
                    lineHeight = scaledSp(28f),
                    style = TextStyle(textDirection = TextDirection.Rtl),
                )
            }
        }

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // These tags differ from the call screen's, so tests can tell which confirmation is on
            // screen.
            ElderlyActionButton(
                label = "ہاں، پیغام کھولیں",
                icon = Icons.Rounded.CheckCircle,
                backgroundColor = SaadaColors.confirmGreen,
                onClick = onConfirmOpenSms,
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("confirm_sms_green_button"),
                height = 82.dp,
            )
            ElderlyActionButton(
                label = "نہیں، بند کریں",
                icon = Icons.Rounded.Close,
                backgroundColor = SaadaColors.cancelRed,
                onClick = onCancel,
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("confirm_sms_red_cancel"),
                height = 76.dp,
            )
        }
    }
}

/**
 * Shows that the microphone is listening: a pulsing teal circle, a prompt, an example phrase, a
 * live level meter driven by amplitude, and one button to stop. amplitude is passed to
 * AudioLevelMeter without clamping, so its range is whatever that component expects. The pulse
 * runs for as long as this composable stays in composition.
 */
@Composable
fun ListeningVoiceScreen(
    amplitude: Float,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The label strings only name the transition and the value for animation tooling; they do not
    // affect behaviour.
    val transition = rememberInfiniteTransition(label = "micPulse")
    // tween(700) with RepeatMode.Reverse runs the scale from 1.0 to 1.14 in 700 ms and back in
    // another 700 ms, so one full pulse lasts 1.4 s and repeats forever. The value is read during
    // composition, so this function recomposes on every animation frame.
    val pulseScale by transition.animateFloat(
        initialValue = 1f,
        targetValue = 1.14f,
        animationSpec = infiniteRepeatable(
            animation = tween(700),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "pulseScale",
    )

    // Unlike the other screens, there is no weighted or scrollable section here. SpaceBetween
    // spreads the spacer, the content block and the stop button, so the content block sits midway
    // in the free space and cannot scroll.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(SaadaColors.softBackground)
            .safeDrawingPadding()
            .padding(24.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // This spacer gives SpaceBetween a first child at the top. Without it, the content block
        // itself would be pinned to the top edge.
        Spacer(Modifier.height(12.dp))

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Modifier order matters. size fixes the layout at 168 dp, and scale is a drawing
            // transform that leaves layout alone, so at 1.14 the halo appears about 191.5 dp wide
            // (168 × 1.14) without pushing the text down. clip, background and the inner circle
            // all come after scale, so they grow together.
            Box(
                modifier = Modifier
                    .size(168.dp)
                    .scale(pulseScale)
                    .clip(RoundedCornerShape(50))
                    .background(SaadaColors.secondaryTeal.copy(alpha = 0.14f)),
                contentAlignment = Alignment.Center,
            ) {
                // A solid teal disc with a shadow, holding the white microphone icon.
                Surface(
                    modifier = Modifier.size(122.dp),
                    shape = RoundedCornerShape(50),
                    color = SaadaColors.secondaryTeal,
                    shadowElevation = 6.dp,
                    content = micIconContent,
                )
            }

            Spacer(Modifier.height(22.dp))

            Text(
                text = "بولیں...",
                color = SaadaColors.textPrimary,
                fontSize = scaledSp(30f),
                fontWeight = FontWeight.Bold,
                fontFamily = urduNastaliqFontFamily,
                lineHeight = scaledSp(50f),
                style = TextStyle(textDirection = TextDirection.Rtl),
            )

            Spacer(Modifier.height(8.dp))

            // The escaped quotes are literal marks around the example phrase. ContentOrRtl lets
            // the first strong character set the direction.
            Text(
                text = "مثال: \"دھی نوں فون لا\"",
                color = SaadaColors.textSecondary,
                fontSize = scaledSp(18f),
                fontFamily = urduNastaliqFontFamily,
                lineHeight = scaledSp(32f),
                textAlign = TextAlign.Center,
                style = TextStyle(textDirection = TextDirection.ContentOrRtl),
            )

            Spacer(Modifier.height(22.dp))

            // The meter gets 16 dp of side padding inside the already padded screen.
            AudioLevelMeter(
                amplitude = amplitude,
                color = SaadaColors.secondaryTeal,
                modifier = Modifier.padding(horizontal = 16.dp),
            )
        }

        // This is the only exit from the screen. It raises onCancel, and stopping the recording is
        // left to the caller.
        ElderlyActionButton(
            label = "بند کریں",
            icon = Icons.Rounded.Close,
            backgroundColor = SaadaColors.cancelRed,
            onClick = onCancel,
            modifier = Modifier.fillMaxWidth(),
            height = 78.dp,
        )
    }
}

/**
 * Shown after voice input failed. The caller supplies the title and guidance text, and the screen
 * offers to speak again or go back. Neither button closes the screen itself; each only raises its
 * callback.
 */
@Composable
fun VoiceRetryScreen(
    titleSaraiki: String,
    guidanceSaraiki: String,
    onRetryMic: () -> Unit,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(SaadaColors.softBackground)
            .safeDrawingPadding()
            .padding(24.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(10.dp))

        // The weighted, scrollable middle keeps long caller-supplied text from pushing the two
        // buttons off the screen.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A circle with a 40 percent teal border holds the hearing icon.
            Surface(
                modifier = Modifier.size(120.dp),
                shape = RoundedCornerShape(50),
                color = SaadaColors.mutedSurface,
                border = BorderStroke(2.dp, SaadaColors.secondaryTeal.copy(alpha = 0.4f)),
                content = hearingIconContent,
            )

            Spacer(Modifier.height(20.dp))

            // The title comes from the caller in any script, so ContentOrRtl picks the direction
            // from its first strong character and centring keeps wrapped lines balanced.
            Text(
                text = titleSaraiki,
                color = SaadaColors.textPrimary,
                fontSize = scaledSp(24f),
                fontWeight = FontWeight.Bold,
                fontFamily = urduNastaliqFontFamily,
                lineHeight = scaledSp(42f),
                textAlign = TextAlign.Center,
                style = TextStyle(textDirection = TextDirection.ContentOrRtl),
            )

            Spacer(Modifier.height(10.dp))

            Text(
                text = guidanceSaraiki,
                color = SaadaColors.textSecondary,
                fontSize = scaledSp(18f),
                fontFamily = urduNastaliqFontFamily,
                lineHeight = scaledSp(32f),
                textAlign = TextAlign.Center,
                style = TextStyle(textDirection = TextDirection.ContentOrRtl),
            )
        }

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Retry uses teal, the listening colour, rather than the confirm green. Neither button
            // here has a test tag.
            ElderlyActionButton(
                label = "دوبارہ بولیں",
                icon = Icons.Rounded.Mic,
                backgroundColor = SaadaColors.secondaryTeal,
                onClick = onRetryMic,
                modifier = Modifier.fillMaxWidth(),
                height = 82.dp,
            )
            ElderlyActionButton(
                label = "واپس جائیں",
                icon = Icons.Rounded.Close,
                backgroundColor = SaadaColors.cancelRed,
                onClick = onCancel,
                modifier = Modifier.fillMaxWidth(),
                height = 76.dp,
            )
        }
    }
}

/**
 * Shows a problem with a title, a message and an English detail line, and can offer to open the
 * dialler anyway. That button appears only when fallbackDialNumber has non-whitespace text; the
 * dismiss button is always shown.
 */
@Composable
fun WarningOrErrorScreen(
    titleSaraiki: String,
    messageSaraiki: String,
    detailEnglish: String,
    fallbackDialNumber: String?,
    onOpenDialerAnyway: (String) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(SaadaColors.softBackground)
            .safeDrawingPadding()
            .padding(24.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(10.dp))

        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The circle with a 35 percent navy border holds the warning icon.
            Surface(
                modifier = Modifier.size(112.dp),
                shape = RoundedCornerShape(50),
                color = SaadaColors.mutedSurface,
                border = BorderStroke(2.dp, SaadaColors.primaryNavy.copy(alpha = 0.35f)),
                content = warningIconContent,
            )

            Spacer(Modifier.height(20.dp))

            Text(
                text = titleSaraiki,
                color = SaadaColors.textPrimary,
                fontSize = scaledSp(24f),
                fontWeight = FontWeight.Bold,
                fontFamily = urduNastaliqFontFamily,
                lineHeight = scaledSp(42f),
                textAlign = TextAlign.Center,
                style = TextStyle(textDirection = TextDirection.ContentOrRtl),
            )

            Spacer(Modifier.height(10.dp))

            Text(
                text = messageSaraiki,
                color = SaadaColors.textPrimary,
                fontSize = scaledSp(18f),
                fontFamily = urduNastaliqFontFamily,
                lineHeight = scaledSp(32f),
                textAlign = TextAlign.Center,
                style = TextStyle(textDirection = TextDirection.ContentOrRtl),
            )

            Spacer(Modifier.height(10.dp))

            // The detail line uses the theme's bodyMedium style with the default font and
            // direction, not the Nastaliq styling of the lines above. Its colour comes from that
            // style or the current content colour.
            Text(
                text = detailEnglish,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
            )
        }

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // isNullOrBlank hides the button for null, "" and whitespace-only values such as "  ".
            // Its contract smart-casts the parameter to String inside the if, so the lambda passes
            // a non-null value. Because it is a val parameter, the captured value cannot change
            // before the tap.
            if (!fallbackDialNumber.isNullOrBlank()) {
                // A plain Material Button with a 78 dp height floor, 20 dp corners and a navy
                // container, carrying the call icon and the "open dialler" label.
                Button(
                    onClick = { onOpenDialerAnyway(fallbackDialNumber) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 78.dp),
                    shape = RoundedCornerShape(20.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = SaadaColors.primaryNavy),
                    content = callButtonContent,
                )
            }

            // Dismiss is always present and is tagged for tests. It only raises onDismiss, and
            // removing the screen is left to the caller.
            ElderlyActionButton(
                label = "بند کریں",
                icon = Icons.Rounded.Close,
                backgroundColor = SaadaColors.cancelRed,
                onClick = onDismiss,
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("error_dismiss_button"),
                height = 78.dp,
            )
        }
    }
}

// ── Shared composable slot content ────────────────────────────────────────────

internal val micIconContent: @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
        // This is the only icon here with a content description, so accessibility services
        // announce it; the other two pass null and are treated as decorative.
        Icon(
            Icons.Rounded.Mic,
            "سن رہے ہیں",
            modifier = Modifier.size(64.dp),
            tint = Color.White
        )
    }
}

internal val hearingIconContent: @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
        Icon(
            Icons.Rounded.Hearing,
            null,
            modifier = Modifier.size(64.dp),
            tint = SaadaColors.secondaryTeal
        )
    }
}

internal val warningIconContent: @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
        // At 60 dp this icon is slightly smaller than the 64 dp of the other two.
        Icon(
            Icons.Rounded.WarningAmber, null,
            modifier = Modifier.size(60.dp),
            tint = SaadaColors.primaryNavy
        )
    }
}

/**
 * The RowScope receiver limits this to Row-style slots. Neither Icon nor Text sets a color, so
 * both use the surrounding LocalContentColor. The label is forced right-to-left, and a 32 sp line
 * height against 19 sp text gives about 1.7 times the font size per line.
 */
internal val callButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        Icons.Rounded.Call,
        null,
        modifier = Modifier.size(28.dp)
    )
    Spacer(Modifier.width(10.dp))
    Text(
        "ڈائلر کھولیں",
        fontSize = scaledSp(19f),
        fontWeight = FontWeight.Bold,
        fontFamily = urduNastaliqFontFamily,
        lineHeight = scaledSp(32f),
        style = TextStyle(textDirection = TextDirection.Rtl)
    )
}
