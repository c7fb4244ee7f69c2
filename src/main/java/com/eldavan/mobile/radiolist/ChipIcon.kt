/*
 * Draws a radio's cover image as the round icon of a list chip, fetching it asynchronously from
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

class ChipIcon(
    private val radio: RadioModel,
) {
    @Composable
    operator fun BoxScope.invoke(): Unit {
        // The painter is remembered in this composition and starts a new request when radio.cover
        // changes.
        val painter = rememberAsyncImagePainter(model = radio.cover)
        // Crop fills the whole square before clipping to a circle, and the alpha follows the
        // surrounding content alpha so the icon fades with the chip's text.
        Image(
            painter = painter,
            contentDescription = contentDescription,
            modifier = Modifier
                .size(ChipDefaults.LargeIconSize)
                .clip(CircleShape),
            contentScale = ContentScale.Crop,
            alpha = LocalContentAlpha.current,
        )
    }
}
