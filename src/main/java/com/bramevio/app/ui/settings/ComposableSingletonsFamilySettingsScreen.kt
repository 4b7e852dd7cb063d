/*
 * Defines reusable Compose UI pieces as top-level lambda values: icons, button contents,
 * text-field labels, a sample message card and a preview of FamilySettingsScreen. Because each is
 * a val, the same lambda instance is reused on every access. Values typed with a RowScope receiver
 * can only be invoked inside a row-like slot, such as a button's content. The text pieces take
 * urduNastaliqFontFamily and scaledSp sizes from the theme, and hold no state of their own.
 */
package com.bramevio.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.PhotoLibrary
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp

import com.bramevio.app.data.model.AppConfig
import com.bramevio.app.ui.SaadaUiState
import com.bramevio.app.ui.theme.SaadaColors
import com.bramevio.app.ui.theme.scaledSp
import com.bramevio.app.ui.theme.urduNastaliqFontFamily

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
