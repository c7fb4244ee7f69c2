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

/** The volume scale the watch shows and sends: 0 to MAX_VOLUME. */
internal const val MAX_VOLUME = 10

/**
 * The crown's pixels move the offset; each whole volumeVerticalScrollDelta in it is one volume step,
 * sent to the phone with changeVolume. What is left over stays in the offset for the next event.
 */
internal fun onHandleVolume(
    volumeVerticalScrollDelta: Double,
    volumeOffset: Ref.DoubleRef,
    playerDataManagerService: PlayerDataManagerService,
    currentVolume: MutableState<Int>,
    verticalScrollPixels: Float
) {
    volumeOffset.element += verticalScrollPixels
    val steps = (volumeOffset.element / volumeVerticalScrollDelta).toInt()
    if (steps != 0) {
        volumeOffset.element -= steps * volumeVerticalScrollDelta
        val volume = (currentVolume.value + steps).coerceIn(0, MAX_VOLUME)
        if (volume != currentVolume.value) {
            currentVolume.value = volume
            playerDataManagerService.changeVolume(volume)
        }
    }
}
