// Stand-in for a Horologist part that no registry serves: the volume shown as a position indicator.
package com.google.android.horologist.audio.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.wear.compose.material.PositionIndicator
import com.google.android.horologist.audio.VolumeState

/**
 * Fills by (current minus min) over a span of at least one, so 5 in 0..10 gives 0.5.
 */
@Composable
fun VolumePositionIndicator(volumeState: () -> VolumeState, modifier: Modifier = Modifier) {
    val state = volumeState()
    PositionIndicator(
        value = { (state.current - state.min).toFloat() / (state.max - state.min).coerceAtLeast(1) },
        modifier = modifier.semantics {
            progressBarRangeInfo = ProgressBarRangeInfo(state.current.toFloat(), state.min.toFloat()..state.max.toFloat())
        },
    )
}
