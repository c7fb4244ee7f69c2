/*
 * Shows the station name as the chip's primary caption1 label, left aligned, with an ellipsis when
 * it overflows.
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

internal class ChipPrimaryLabel(
    private val radio: RadioModel,
    private val hasSecondaryLabel: Boolean
) {

    @Composable
    fun RowScope.Content() {
        // maxLines depends on the secondary label, for example 2 for a station with an empty
        // description and 1 when a description line follows.
        Text(
            modifier = Modifier.fillMaxWidth(),
            text = radio.name,
            textAlign = TextAlign.Left,
            overflow = TextOverflow.Ellipsis,
            maxLines = if (this@ChipPrimaryLabel.hasSecondaryLabel) 1 else 2,
            style = MaterialTheme.typography.caption1
        )
    }

}
