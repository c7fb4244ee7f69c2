/*
 * Draws a position indicator bound to the given scaling list state, so it tracks the list's
 * scroll.
 */
package com.eldavan.mobile

import androidx.compose.runtime.Composable
import androidx.wear.compose.material.PositionIndicator
import androidx.wear.compose.material.ScalingLazyListState

@Composable
internal fun WearAppPositionIndicator(listState: ScalingLazyListState) {

    PositionIndicator(scalingLazyListState = listState)

}
