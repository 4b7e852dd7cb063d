/*
 * Holds composable lambdas as stored values in one object: two icon slots and two home screen
 * previews. The icon lambdas draw Material rounded icons. The previews call HomeScreen with the
 * default family contacts and empty callbacks, so they need no live data or navigation. Each
 * lambda is created once, when the object is first accessed, and is then shared by every caller.
 */
package com.bramevio.app.ui.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Call
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.bramevio.app.data.model.defaultFamilyContacts
import com.bramevio.app.ui.theme.SaadaColors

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
            tint = SaadaColors.TextPrimary
        )
    }

    // Home screen with the default contacts; the first one gets a sample phone number.
    val homePreview: @Composable () -> Unit = {
        HomeScreen(
            contacts = defaultFamilyContacts().mapIndexed { index, contact ->
                if (index == 0) contact.copy(phoneNumber = "+923001234567") else contact
            },
            pendingReminder = null,
            onContactClick = {},
            onSosClick = {},
            onMedicineClick = {},
            onSettingsClick = {},
            onCallHistoryClick = {}
        )
    }

    /**
     * Passes the same inputs as homePreview: the first contact's number is replaced and no pending
     * reminder is given.
     */
    val homePreviewAlt: @Composable () -> Unit = {
        HomeScreen(
            contacts = defaultFamilyContacts().mapIndexed { index, contact ->
                if (index == 0) contact.copy(phoneNumber = "+923001234567") else contact
            },
            pendingReminder = null,
            onContactClick = {},
            onSosClick = {},
            onMedicineClick = {},
            onSettingsClick = {},
            onCallHistoryClick = {}
        )
    }
}
