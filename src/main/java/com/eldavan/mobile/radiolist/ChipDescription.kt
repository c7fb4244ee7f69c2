/*
 * Renders a radio's description as the secondary line of a list chip, drawn in the RowScope the
 * chip supplies; when hasSecondaryLabel is false it draws nothing.
 */
package com.eldavan.mobile.radiolist

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.wear.compose.material.MaterialTheme
import androidx.wear.compose.material.Text
import com.eldavan.mobile.RadioModel

class ChipDescription(
    private val hasSecondaryLabel: Boolean,
    private val radio: RadioModel,
) {
    @Composable
    operator fun RowScope.invoke(): Unit {
        // ChipTitle reads the same flag: with a description shown the title gets one line, without
        // it two.
        if(hasSecondaryLabel) {
            Text(
                text = radio.description,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Left,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.caption3,
            )
        }
    }
}
