/*
 * Shows the station description as a single-line caption3 secondary label, or leaves the slot
 * empty.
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

internal class ChipSecondaryLabel(
    private val hasSecondaryLabel: Boolean,
    private val radio: RadioModel
) {

    @Composable
    fun RowScope.Content() {
        // The flag comes from the caller's non-null, non-empty check. Skipping the Text when it is
        // false leaves room for a two-line name above.
        if (hasSecondaryLabel) {
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = radio.description,
                textAlign = TextAlign.Left,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.caption3
            )
        }
    }

}
