/*
 * Turns rotary input into animated scrolling of a ScalingLazyList state.
 */
package com.eldavan.mobile.radiolist

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.ui.input.rotary.RotaryScrollEvent
import androidx.wear.compose.material.ScalingLazyListState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class RadioListRotaryScrollHandler(
    private val coroutineScope: CoroutineScope,
    private val listState: ScalingLazyListState,
): (RotaryScrollEvent) -> Boolean {
    override fun invoke(it: RotaryScrollEvent): Boolean {
        // Each pixel of rotation scrolls 50, so 3 pixels animate a 150-pixel scroll; launch
        // returns at once, so the event is reported as consumed before the animation ends.
        coroutineScope.launch { listState.animateScrollBy(it.verticalScrollPixels * 50) }
        return true
    }
}
