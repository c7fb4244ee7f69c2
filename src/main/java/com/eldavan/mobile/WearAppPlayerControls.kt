/*
 * Connects Horologist's media buttons to the player service: play, pause, previous and next call
 * the service. The playing state and the enabled flags for previous and next come from States
 * given at construction.
 */
package com.eldavan.mobile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.google.android.horologist.media.ui.components.MediaControlButtons

internal class WearAppPlayerControls(
    private val playingStatus: State<Boolean?>,
    private val nextStatus: State<Boolean?>,
    private val previousStatus: State<Boolean?>,
    private val playerDataManagerService: PlayerDataManagerService
) {
    @Composable
    fun RowScope.Content() {
        // All three States are read with !!, so each must hold a non-null value before this
        // composes.
        MediaControlButtons(
            { playerDataManagerService.playMedia(null) },
            { playerDataManagerService.pauseMedia() },
            true,
            playingStatus.value!!,
            0f,
            { playerDataManagerService.playPreviousSong() },
            previousStatus.value!!,
            { playerDataManagerService.playNextSong() },
            nextStatus.value!!,
        )
    }
}
