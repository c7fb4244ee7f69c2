/*
 * Turns a rotary input event into an animated scroll of a scaling lazy list, launched on the given
 * scope.
 */
package com.eldavan.mobile

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.ui.input.rotary.RotaryScrollEvent
import androidx.wear.compose.material.ScalingLazyListState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class RotaryScrollHandler(
    private val coroutineScope: CoroutineScope,
    private val listState: ScalingLazyListState
): Function1<RotaryScrollEvent, Boolean> {
    override fun invoke(rotaryScrollEvent: RotaryScrollEvent): Boolean {
        coroutineScope.launch {
            // The distance is the vertical pixels times 50, so 2 pixels animate a 100-pixel
            // scroll; negative values scroll the other way.
            listState.animateScrollBy(rotaryScrollEvent.verticalScrollPixels * 50)
        }
        // Returns true without waiting for the animation, so each event counts as consumed.
        return true
    }
}
