package com.eldavan.mobile

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.rotary.RotaryScrollEvent
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RotaryVolumeHandler(
    private val coroutineScope: CoroutineScope,
    private val volumeVerticalScrollDelta: Double,
    private val volumeOffset: Ref.DoubleRef,
    private val playerDataManagerService: PlayerDataManagerService,
    private val currentVolume: MutableState<Int>
) : (RotaryScrollEvent) -> Boolean {

    /**
     * The volume change runs later in the coroutine, but the event is always reported as consumed
     * right away.
     */
    override fun invoke(event: RotaryScrollEvent): Boolean {
        coroutineScope.launch {
            // The same volumeOffset holder is passed on every event.
            onHandleVolume(
                volumeVerticalScrollDelta,
                volumeOffset,
                playerDataManagerService,
                currentVolume,
                event.verticalScrollPixels
            )
        }
        return true
    }
}
