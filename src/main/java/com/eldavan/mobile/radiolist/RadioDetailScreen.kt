/*
 * Shows the currently playing radio station on a Wear OS screen: a cover image, then the station
 * name and an optional description, in a scrolling list that the rotary crown can move. The screen
 * recomposes whenever the service's currentlyPlaying LiveData emits. The caller supplies the
 * FocusRequester and must request focus once this screen is composed, or the list never receives
 * crown events.
 */
package com.eldavan.mobile.radiolist

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.rotary.onRotaryScrollEvent
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.painterResource
import androidx.wear.compose.material.AutoCenteringParams
import androidx.wear.compose.material.MaterialTheme
import androidx.wear.compose.material.PositionIndicator
import androidx.wear.compose.material.Scaffold
import androidx.wear.compose.material.ScalingLazyColumn
import androidx.wear.compose.material.ScalingLazyListState
import androidx.wear.compose.material.Text
import androidx.wear.compose.material.rememberScalingLazyListState
import coil.compose.AsyncImage
import com.google.android.horologist.compose.layout.fillMaxRectangle
import com.eldavan.mobile.PlayerDataManagerService
import com.eldavan.mobile.R
import kotlinx.coroutines.launch

@Composable
fun RadioDetailScreen(playerDataManagerService: PlayerDataManagerService, focusRequester: FocusRequester) {

    // The value is null until the LiveData has emitted a value, so every read below must handle a
    // missing station.
    val currentRadio by playerDataManagerService.currentlyPlaying.observeAsState()
    val coroutineScope = rememberCoroutineScope()
    // Starting with item 0 centered, together with autoCentering on item 0, puts the cover image
    // in the middle of the screen when it first opens.
    val scalingLazyListState: ScalingLazyListState = rememberScalingLazyListState(
        initialCenterItemIndex = 0,
        initialCenterItemScrollOffset = 0
    )
    // The position indicator shares the list's state, so it follows both touch and crown
    // scrolling.
    Scaffold(
        positionIndicator = {
            PositionIndicator(
                scalingLazyListState = scalingLazyListState
            )
        }
    ) {
        ScalingLazyColumn(
            state = scalingLazyListState,
            modifier = Modifier
                .fillMaxSize()
                // Rotary crown input scrolls the list
                .onRotaryScrollEvent { event ->
                    coroutineScope.launch {
                        // Crown deltas are scaled before animating, so a 2-pixel event scrolls the
                        // list by 100 pixels.
                        scalingLazyListState.animateScrollBy(event.verticalScrollPixels * 50)
                    }
                    // Returning true consumes the event so it does not propagate to parent nodes.
                    true
                }
                .focusRequester(focusRequester)
                .focusable(),
            horizontalAlignment = Alignment.CenterHorizontally,
            autoCentering = AutoCenteringParams(itemIndex = 0),
            content = {
                item {
                    // Coil shows the fallback logo when the model is null, meaning there is no
                    // station or no cover, and the error logo when loading fails.
                    AsyncImage(
                        modifier = Modifier
                            .size(100.dp)
                            .padding(0.dp),
                        model = currentRadio?.cover, contentDescription = currentRadio?.name,
                        error = painterResource(id = R.drawable.logo_icon),
                        fallback = painterResource(id = R.drawable.logo_icon)
                    )
                }
                item {
                    // fillMaxRectangle keeps the text inside the rectangle inscribed in a round
                    // screen, so corners do not clip it.
                    Column(
                        modifier =
                        Modifier
                            .padding(0.dp)
                            .fillMaxRectangle(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // When no station is selected, a placeholder message replaces the name.
                        Text(
                            text = currentRadio?.name ?: "No stations or radio selected",
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(0.dp),
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.button
                        )
                        // The description row is left out entirely when the text is missing or
                        // empty, rather than rendering a blank line.
                        if (currentRadio?.description != null && currentRadio?.description != "") {
                            // The !! relies on the null check just above, because a delegated
                            // property cannot be smart-cast.
                            Text(
                                text = currentRadio?.description!!,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(0.dp),
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.body2
                            )
                        }
                    }

                }
            })
    }


}
