/*
 * Draws a settings card for choosing the app's text size: a heading row, one tappable tile for
 * each AppFontSize entry, and a sample text box. The card keeps no state of its own. The caller
 * passes the current selection in and gets taps back through onSelectFontSize, so a tile turns
 * highlighted only after the caller recomposes with the new value. The heading and sample text are
 * sized through scaledSp, while each tile's label is sized from that tile's own scale factor.
 */
package com.bramevio.app.ui.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.FormatSize
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bramevio.app.data.model.AppFontSize
import com.bramevio.app.ui.theme.SaadaColors
import com.bramevio.app.ui.theme.scaledSp
import com.bramevio.app.ui.theme.urduNastaliqFontFamily

@Composable
private fun ColumnScope.FontSizeSettingsCard(
    selectedFontSize: AppFontSize,
    onSelectFontSize: (AppFontSize) -> Unit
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
