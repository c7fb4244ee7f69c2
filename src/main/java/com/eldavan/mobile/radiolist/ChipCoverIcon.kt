/*
 * Draws a station's cover, loaded asynchronously from radio.cover by Coil, as a circular chip
 * icon.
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

internal class ChipCoverIcon(
    private val radio: RadioModel
) {

    @Composable
    fun BoxScope.Content() {
        // A null contentDescription marks the image as decorative for accessibility. Cropping to
        // LargeIconSize before the circle clip gives a full disc, and LocalContentAlpha keeps the
        // icon's opacity in step with the chip's text.
        Image(
            painter = rememberAsyncImagePainter(
                radio.cover
            ),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .size(ChipDefaults.LargeIconSize)
                .clip(CircleShape),
            alpha = LocalContentAlpha.current
        )
    }

}
