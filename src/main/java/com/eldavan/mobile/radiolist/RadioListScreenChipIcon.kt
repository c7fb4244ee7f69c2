/*
 * Draws the filled search icon within a box receiver, sized to the Wear chip's standard icon size
 * and cut to a circle.
 */
package com.eldavan.mobile.radiolist

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.wear.compose.material.ChipDefaults
import androidx.wear.compose.material.Icon

/** Circular search icon shown at the start of the radio list chip. */
@Composable
internal fun BoxScope.RadioListScreenChipIcon() {
    // Size is applied before clip, so the circular clip is fitted to the ChipDefaults.IconSize
    // bounds, giving a circle of that diameter.
    Icon(
        imageVector = Icons.Filled.Search,
        contentDescription = contentDescription,
        modifier = Modifier
            .size(ChipDefaults.IconSize)
            .clip(CircleShape)
    )
}
