/*
 * Draws a station's cover image as the round icon of a list chip, loaded asynchronously from
 * radio.cover through Coil.
 */
package com.eldavan.mobile.radiolist

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.wear.compose.material.ChipDefaults
import androidx.wear.compose.material.LocalContentAlpha
import coil.compose.rememberAsyncImagePainter
import com.eldavan.mobile.RadioModel

internal class AltChipCoverIcon(
    private val radio: RadioModel
) {

    @Composable
    fun BoxScope.Content() {
        // ContentScale.Crop fills the LargeIconSize square before the circle clip, so covers of
        // any aspect ratio end up as a full disc. Alpha reads LocalContentAlpha, so the icon fades
        // together with the chip's other content.
        Image(
            painter = rememberAsyncImagePainter(
                radio.cover
            ),
            // top-level contentDescription declared in RadioListScreen.kt
            contentDescription = contentDescription,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .size(ChipDefaults.LargeIconSize)
                .clip(CircleShape),
            alpha = LocalContentAlpha.current
        )
    }

}
