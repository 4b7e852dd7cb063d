/*
 * Draws the home screen: a header with a hold-to-open settings trigger, an optional dismissible
 * banner, a two-by-two grid of family contact tiles and two large action buttons. HomeScreen pads
 * the contact list to exactly four slots and hands each slot to the private FamilyPhotoTile. Both
 * buttons are built through HomePrimaryControlButton. The screen holds no state of its own: the
 * banner text and the contacts come in as parameters, and every tap goes back out through a
 * callback. The banner only hides when the caller clears transientBanner, for example inside
 * onDismissBanner.
 */
package com.bramevio.app.ui.home

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Call
import androidx.compose.material.icons.rounded.MarkUnreadChatAlt
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.PhoneDisabled
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.bramevio.app.data.model.AppFontSize
import com.bramevio.app.data.model.FamilyContact
import com.bramevio.app.data.model.defaultFamilyContacts
import com.bramevio.app.ui.components.FamilyPhotoAvatar
import com.bramevio.app.ui.components.FiveSecondSettingsTrigger
import com.bramevio.app.ui.theme.SaadaColors
import com.bramevio.app.ui.theme.BrameVioTheme
import com.bramevio.app.ui.theme.scaledSp
import com.bramevio.app.ui.theme.urduNastaliqFontFamily
import androidx.compose.material.icons.rounded.Close

/**
 * كل المحتوى داخل [androidx.compose.foundation.layout.safeDrawingPadding].
 * فتح الإعدادات: [com.bramevio.app.ui.components.FiveSecondSettingsTrigger] (5 ثوان افتراضياً).
 */
@Composable
fun HomeScreen(
    contacts: List<FamilyContact>,
    transientBanner: String?,
    holdDurationMs: Long = 5000L,
    onFamilyTileClick: (FamilyContact) -> Unit,
    onCallMeClick: () -> Unit,
    onMicClick: () -> Unit,
    onOpenSettingsUnlocked: () -> Unit,
    onDismissBanner: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Builds exactly four slots for indexes 0 to 3 and ignores contacts past the fourth. Each
    // missing index falls back to the same index of defaultFamilyContacts(), which is called again
    // for every missing slot. With two contacts, slots 0 and 1 come from the list and slots 2 and
    // 3 come from the defaults; with an empty list, all four come from the defaults.
    val safeContacts = (0..3).map { idx -> contacts.getOrNull(idx) ?: defaultFamilyContacts()[idx] }

    // The background is applied before safeDrawingPadding, so the colour fills behind the system
    // bars while the content itself is inset from them.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(SaadaColors.softBackground)
            .safeDrawingPadding()
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Header row with a minimum height of 42dp. SpaceBetween pushes the logo group to the
        // start edge and the settings trigger to the end edge.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 42.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Surface(
                    modifier = Modifier.size(32.dp),
                    shape = CircleShape,
                    color = SaadaColors.primaryNavy,
                ) {
                    // Small circular badge text. Its size goes through scaledSp, so it grows with
                    // the app text scale like the rest of the screen.
                    Text("سادہ", color = Color.White, fontSize = scaledSp(13f), modifier = Modifier.padding(8.dp), textAlign = TextAlign.Center, style = LocalTextStyle.current.copy(fontWeight = FontWeight.Bold))
                }
                Spacer(Modifier.width(10.dp))
                // The title forces right-to-left direction whatever the surrounding layout
                // direction is.
                Text(
                    text = "سادہ فون",
                    fontSize = scaledSp(19f),
                    fontWeight = FontWeight.Bold,
                    fontFamily = urduNastaliqFontFamily,
                    lineHeight = scaledSp(32f),
                    color = SaadaColors.textPrimary,
                    style = TextStyle(textDirection = TextDirection.Rtl),
                )
            }
            // Settings only open after a hold of holdDurationMs, which is 5000 ms unless the
            // caller passes another value; a normal tap here does nothing visible.
            FiveSecondSettingsTrigger(onOpenSettings = onOpenSettingsUnlocked, requiredHoldMs = holdDurationMs)
        }

        // The banner is shown only when the text is non-null and not blank, so a string made only
        // of spaces also keeps it hidden.
        AnimatedVisibility(visible = !transientBanner.isNullOrBlank()) {
            Surface(
                shape = RoundedCornerShape(14.dp),
                color = SaadaColors.cardSurface,
                border = BorderStroke(1.5.dp, SaadaColors.primaryNavy),
                modifier = Modifier.fillMaxWidth(),
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = transientBanner.orEmpty(),
                        modifier = Modifier.weight(1f),
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    // Dismissing only calls back out. The banner stays on screen until the caller
                    // clears transientBanner.
                    IconButton(onClick = onDismissBanner) {
                        Text("×", fontSize = scaledSp(24f), color = SaadaColors.neutralSlate)
                    }
                }
            }
        }

        // The grid is the only weighted child of the outer Column, so it takes all the height left
        // after the header, the banner and the button row. That means it shrinks when the banner
        // appears.
        Column(
            modifier = Modifier
                .weight(0.82f)
                .fillMaxWidth()
                .padding(vertical = 2.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Both grid rows have weight 1f, so they split the grid height equally after the 8dp
            // spacing. Inside each row, the two tiles split the width equally the same way.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                FamilyPhotoTile(
                    safeContacts[0],
                    onClick = remember(onFamilyTileClick, safeContacts) { { onFamilyTileClick(safeContacts[0]) } },
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                )
                FamilyPhotoTile(
                    safeContacts[1],
                    onClick = remember(onFamilyTileClick, safeContacts) { { onFamilyTileClick(safeContacts[1]) } },
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                )
            }
            Row(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                FamilyPhotoTile(
                    safeContacts[2],
                    onClick = remember(onFamilyTileClick, safeContacts) { { onFamilyTileClick(safeContacts[2]) } },
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                )
                FamilyPhotoTile(
                    safeContacts[3],
                    onClick = remember(onFamilyTileClick, safeContacts) { { onFamilyTileClick(safeContacts[3]) } },
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                )
            }
        }

        // Row for the two action buttons, with a minimum height of 118dp. Each button has weight
        // 1f, so they get equal widths with 10dp between them.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 118.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            HomePrimaryControlButton(
                labelUrdu = "مجھے فون کریں",
                labelSubtitle = "SMS / Call Me",
                icon = Icons.Rounded.MarkUnreadChatAlt,
                containerColor = SaadaColors.primaryNavy,
                onClick = onCallMeClick,
                testTag = "home_call_me_button",
                modifier = Modifier.weight(1f),
            )
            HomePrimaryControlButton(
                labelUrdu = "آواز کمانڈ",
                labelSubtitle = "بولیں (مائیک)",
                icon = Icons.Rounded.Mic,
                containerColor = SaadaColors.secondaryTeal,
                onClick = onMicClick,
                testTag = "home_mic_button",
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * Draws one contact as a clickable card. The photo fills the top area with a call badge in the
 * corner, and a coloured strip holds the name below. The accent colour picked here is used for the
 * border, the avatar, the badge and the name strip.
 */
@Composable
private fun FamilyPhotoTile(
    contact: FamilyContact,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val borderColor: Color =
        if (contact.accentColorHex != 0L) {
            Color(contact.accentColorHex)
        } else {
            SaadaColors.primaryNavy
        }
    // The test tag uses the slot index, for example family_tile_2 for the third slot, so tests can
    // find tiles by position.
    Card(
        modifier = modifier
            .testTag("family_tile_${contact.slotIndex}")
            .semantics {
                contentDescription = contact.displayName
                role = Role.Button
            }
            .clip(RoundedCornerShape(20.dp))
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = SaadaColors.cardSurface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
        border = BorderStroke(2.dp, borderColor.copy(alpha = 0.75f)),
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The photo box has weight 1f, so it takes all the tile height left after the name
            // strip.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart,
            ) {
                // Arguments are passed by position, in the order FamilyPhotoAvatar declares them:
                // path, name, colour, modifier, then a size.
                FamilyPhotoAvatar(
                    contact.photoPath,
                    contact.displayName,
                    borderColor,
                    Modifier.fillMaxSize(),
                    50.dp,
                )
                // The badge sits in the top end corner. It shows the accent colour and a call icon
                // when the contact has a number, and slate grey with a disabled-phone icon when it
                // has none.
                Surface(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(8.dp)
                        .size(30.dp),
                    shape = CircleShape,
                    color = if (contact.hasPhoneNumber) borderColor else SaadaColors.neutralSlate,
                    shadowElevation = 2.dp,
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        Icon(
                            imageVector = if (contact.hasPhoneNumber) Icons.Rounded.Call else Icons.Rounded.PhoneDisabled,
                            contentDescription = null,
                            tint = Color.White,
                            modifier = Modifier.size(16.dp),
                        )
                    }
                }
            }
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = borderColor,
            ) {
                // The name is kept to one line and ends with an ellipsis when it is too long.
                // ContentOrRtl takes the direction from the first strong character and falls back
                // to right-to-left when there is none.
                Text(
                    text = contact.displayName,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp, vertical = 6.dp),
                    color = Color.White,
                    fontSize = scaledSp(18f),
                    fontWeight = FontWeight.Bold,
                    fontFamily = urduNastaliqFontFamily,
                    textAlign = TextAlign.Center,
                    lineHeight = scaledSp(30f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = TextStyle(textDirection = TextDirection.ContentOrRtl),
                )
            }
        }
    }
}

/**
 * Shared layout for the two large buttons. It shows an icon in a translucent circle above a bold
 * main label and a fainter subtitle, all in white on containerColor.
 */
@Composable
private fun HomePrimaryControlButton(
    labelUrdu: String,
    labelSubtitle: String,
    icon: ImageVector,
    containerColor: Color,
    onClick: () -> Unit,
    testTag: String,
    modifier: Modifier = Modifier,
) {
    // Click handling sits on the modifier rather than on Surface's onClick. The clip comes before
    // clickable so the ripple follows the rounded corners, and the 118dp minimum repeats the
    // parent row's minimum height.
    val base: Modifier = modifier
        .testTag(testTag)
        .heightIn(min = 118.dp)
        .clip(RoundedCornerShape(20.dp))
        .clickable(onClick = onClick)
    Surface(
        shape = RoundedCornerShape(20.dp),
        color = containerColor,
        shadowElevation = 4.dp,
        modifier = base.semantics {
            // The two labels are joined with a single space into one spoken description, so the
            // icon and the text nodes need no descriptions of their own.
            contentDescription = "$labelUrdu $labelSubtitle"
            role = Role.Button
        },
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            Surface(
                modifier = Modifier.size(44.dp),
                shape = CircleShape,
                color = Color.White.copy(alpha = 0.2f),
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(imageVector = icon, contentDescription = null, tint = Color.White, modifier = Modifier.size(24.dp))
                }
            }
            Spacer(Modifier.height(4.dp))
            Text(
                text = labelUrdu,
                color = Color.White,
                fontSize = scaledSp(16.5f),
                fontWeight = FontWeight.Bold,
                fontFamily = urduNastaliqFontFamily,
                textAlign = TextAlign.Center,
                lineHeight = scaledSp(28f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = TextStyle(textDirection = TextDirection.ContentOrRtl),
            )
            // The subtitle uses 90% white so it reads as secondary to the main label. It is cut to
            // one line in the same way as the label.
            Text(
                text = labelSubtitle,
                color = Color.White.copy(alpha = 0.9f),
                fontSize = scaledSp(13f),
                fontWeight = FontWeight.Medium,
                fontFamily = urduNastaliqFontFamily,
                textAlign = TextAlign.Center,
                lineHeight = scaledSp(22f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = TextStyle(textDirection = TextDirection.ContentOrRtl),
            )
        }
    }
}

/**
 * Preview with an empty contact list, so all four tiles come from the defaults, and with a
 * non-blank banner so the banner row is visible.
 */
@Preview(showBackground = true, name = "Redmi 14C / 6.88\"")
@Composable
private fun HomeScreenRedmiPreview() {
    BrameVioTheme(fontSize = AppFontSize.MEDIUM) {
        HomeScreen(
            contacts = emptyList(),
            transientBanner = "لپس ہو گیا — دوبارہ آزمائیں",
            holdDurationMs = 5000L,
            onFamilyTileClick = {},
            onCallMeClick = {},
            onMicClick = {},
            onOpenSettingsUnlocked = {},
            onDismissBanner = {},
        )
    }
}

/**
 * Preview at the LARGE text scale with a null banner, so it shows how the scaled text fits the
 * tiles and buttons without the banner row.
 */
@Preview(showBackground = true, name = "90% scale (Big fonts)")
@Composable
private fun HomeScreenLargeFontPreview() {
    BrameVioTheme(fontSize = AppFontSize.LARGE) {
        HomeScreen(
            contacts = emptyList(),
            transientBanner = null,
            holdDurationMs = 5000L,
            onFamilyTileClick = {},
            onCallMeClick = {},
            onMicClick = {},
            onOpenSettingsUnlocked = {},
            onDismissBanner = {},
        )
    }
}

/*
 * Holds composable lambdas as stored values in one object: two icon slots and two home screen
 * previews. The icon lambdas draw Material rounded icons. The previews call HomeScreen with the
 * default family contacts and empty callbacks, so they need no live data or navigation. Each
 * lambda is created once, when the object is first accessed, and is then shared by every caller.
 */
/**
 * Only code in this module can see it, because it is internal.
 */
internal object HomeScreenComposableSingletons {
    // Small white call icon centred in a box.
    val callIcon: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            // A null content description makes accessibility services skip this icon.
            Icon(
                imageVector = Icons.Rounded.Call,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = Color.White
            )
        }
    }

    /**
     * Unlike callIcon, it has a spoken description and keeps the icon's default size. It is tinted
     * with the theme's primary text colour.
     */
    val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Close,
            contentDescription = "\u0628\u0646\u062f \u06a9\u0631\u06cc\u06ba",
            tint = SaadaColors.textPrimary
        )
    }

    // Home screen with the default contacts; the first one gets a sample phone number.
    val homePreview: @Composable () -> Unit = {
        HomeScreen(
            contacts = defaultFamilyContacts().mapIndexed { index, contact ->
                if (index == 0) contact.copy(phoneNumber = "+923001234567") else contact
            },
            transientBanner = null,
            onFamilyTileClick = {},
            onCallMeClick = {},
            onMicClick = {},
            onOpenSettingsUnlocked = {},
            onDismissBanner = {}
        )
    }

    /**
     * Passes the same inputs as homePreview: the first contact's number is replaced and no banner
     * is given.
     */
    val homePreviewAlt: @Composable () -> Unit = {
        HomeScreen(
            contacts = defaultFamilyContacts().mapIndexed { index, contact ->
                if (index == 0) contact.copy(phoneNumber = "+923001234567") else contact
            },
            transientBanner = null,
            onFamilyTileClick = {},
            onCallMeClick = {},
            onMicClick = {},
            onOpenSettingsUnlocked = {},
            onDismissBanner = {}
        )
    }
}
