/*
 * Renders a radio's name as the primary label of a list chip, left-aligned and ellipsized when too
 * long.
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

class ChipTitle(
    private val radio: RadioModel,
    private val hasSecondaryLabel: Boolean,
) {
    @Composable
    operator fun RowScope.invoke(): Unit {
        // The line budget depends on the secondary label: with it the name gets one line so the
        // description fits beneath, without it two, so a long name wraps once and then ends in an
        // ellipsis.
        Text(
            text = radio.name,
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Left,
            overflow = TextOverflow.Ellipsis,
            maxLines = if (hasSecondaryLabel) 1 else 2,
            style = MaterialTheme.typography.caption1,
        )
    }
}
