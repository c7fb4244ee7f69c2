// Stand-in for a Horologist part that no registry serves: previous, play or pause, and next buttons.
package com.google.android.horologist.media.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.wear.compose.material.Button
import androidx.wear.compose.material.ButtonDefaults
import androidx.wear.compose.material.Icon

/**
 * The percent argument is ignored in this stub, unlike Horologist, which draws it as a progress
 * ring around the play or pause button.
 */
@Composable
fun MediaControlButtons(
    onPlayButtonClick: () -> Unit,
    onPauseButtonClick: () -> Unit,
    playPauseButtonEnabled: Boolean,
    playing: Boolean,
    percent: Float,
    onSeekToPreviousButtonClick: () -> Unit,
    seekToPreviousButtonEnabled: Boolean,
    onSeekToNextButtonClick: () -> Unit,
    seekToNextButtonEnabled: Boolean,
) {
    ControlButton(Icons.Filled.SkipPrevious, "Previous", seekToPreviousButtonEnabled, onSeekToPreviousButtonClick)
    if (playing) {
        ControlButton(Icons.Filled.Pause, "Pause", playPauseButtonEnabled, onPauseButtonClick)
    } else {
        ControlButton(Icons.Filled.PlayArrow, "Play", playPauseButtonEnabled, onPlayButtonClick)
    }
    ControlButton(Icons.Filled.SkipNext, "Next", seekToNextButtonEnabled, onSeekToNextButtonClick)
}

@Composable
private fun ControlButton(icon: ImageVector, description: String, enabled: Boolean, onClick: () -> Unit) {
    Button(onClick = onClick, enabled = enabled, colors = ButtonDefaults.iconButtonColors()) {
        Icon(imageVector = icon, contentDescription = description)
    }
}
