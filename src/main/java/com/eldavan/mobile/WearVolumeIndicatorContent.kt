/*
 * Shows the current volume as a position indicator, reading it through the supplied getVolumeState
 * function.
 */
package com.eldavan.mobile

import androidx.compose.runtime.Composable

import com.google.android.horologist.audio.VolumeState
import com.google.android.horologist.audio.ui.VolumePositionIndicator

// Position indicator showing the current volume.
@Composable
internal fun WearVolumeIndicatorContent(
    getVolumeState: () -> (VolumeState)
) {
    // The lambda itself is passed on rather than a VolumeState value read here.
    VolumePositionIndicator(
        getVolumeState,
    )
}
