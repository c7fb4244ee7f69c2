// Stand-in for a Horologist part that no registry serves: the volume shown as a position indicator.
package com.google.android.horologist.audio.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.wear.compose.material.PositionIndicator
import com.google.android.horologist.audio.VolumeState

@Composable
fun VolumePositionIndicator(volumeState: () -> VolumeState, modifier: Modifier = Modifier) {
    PositionIndicator(
        value = {
            val state = volumeState()
            (state.current - state.min).toFloat() / (state.max - state.min).coerceAtLeast(1)
        },
        modifier = modifier,
    )
}
