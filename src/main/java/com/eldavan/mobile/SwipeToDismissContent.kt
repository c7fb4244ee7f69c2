/*
 * Builds a watch UI shown inside a swipe-to-dismiss box: a three-page horizontal pager holding a
 * home list, a player with rotary volume control, and a radio detail screen. All state, focus
 * requesters and services come in through the constructor, and invoke only reads them and passes
 * them down to the page content. Each page has its own FocusRequester. An effect keyed on
 * currentPage requests focus for the matching page once the lifecycle is resumed, so crown input
 * reaches the visible page. The caller owns the pager and dismiss states, so paging and dismissal
 * can be driven from outside.
 */
package com.eldavan.mobile

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.rotary.onRotaryScrollEvent
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavHostController
import androidx.wear.compose.material.Scaffold
import androidx.wear.compose.material.ScalingLazyListState
import androidx.wear.compose.material.SwipeToDismissBoxState
import androidx.wear.compose.material.edgeSwipeToDismiss

import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.PagerState
import com.google.android.horologist.audio.VolumeState
import com.google.android.horologist.compose.pager.PagerScreen
import com.google.android.horologist.media.ui.screens.player.PlayerScreen
import com.eldavan.mobile.radiolist.RadioDetailScreen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONObject

import kotlin.jvm.internal.Ref

@OptIn(ExperimentalPagerApi::class, ExperimentalComposeUiApi::class)
internal class SwipeToDismissContent(
    private val swipeToDismissBoxState: SwipeToDismissBoxState,
    private val pagerState: PagerState,
    private val playerDataManagerService: PlayerDataManagerService,
    private val radioDetailScreenFocusRequester: FocusRequester,
    private val currentPage: Int,
    private val listState: ScalingLazyListState,
    private val homeDetailScreenFocusRequester: FocusRequester,
    private val coroutineScope: CoroutineScope,
    private val translations: State<JSONObject>,
    private val navController: NavHostController,
    private val getVolumeState: () -> VolumeState,
    private val playerScreenFocusRequester: FocusRequester,
    private val currentlyPlaying: State<RadioModel>,
    private val playingStatus: State<Boolean>,
    private val nextStatus: State<Boolean>,
    private val previousStatus: State<Boolean>,
    private val volumeVerticalScrollDelta: Double,
    private val volumeOffset: Ref.DoubleRef,
    private val currentVolume: MutableState<Int>,
    private val latestLifecycleEvent: MutableState<Lifecycle.Event>,
) {
    /**
     * Declared as an extension on BoxScope so it can be called as the content of a box. When
     * isBackground is true it returns before composing anything, so a background layer of the
     * dismiss box shows nothing.
     */
    @Composable
    operator fun BoxScope.invoke(
        isBackground: Boolean,
    ) {
        if (isBackground) {
            return
        }
        // The count of 3 must match the page numbers handled below; any other page index would
        // compose nothing. edgeSwipeToDismiss lets only swipes that start at the screen edge
        // dismiss the screen, so ordinary horizontal swipes still turn pages.
        PagerScreen(
            count = 3,
            modifier = Modifier
                .fillMaxSize()
                .edgeSwipeToDismiss(swipeToDismissBoxState),
            state = pagerState,
        ) { page ->
            when (page) {
                0 -> {
                    // The position indicator reads the same listState that the home list scrolls,
                    // so the indicator tracks the list.
                    Scaffold(
                        positionIndicator = {
                            WearAppPositionIndicator(
                                listState,
                            )
                        },
                    ) {
                        WearHomeListContent(
                            homeDetailScreenFocusRequester,
                            listState,
                            coroutineScope,
                            translations,
                            navController,
                        )
                    }
                }

                1 -> {
                    // On this page the indicator slot shows volume rather than scroll position. It
                    // reads the volume state through getVolumeState.
                    Scaffold(
                        positionIndicator = {
                            WearVolumeIndicatorContent(
                                getVolumeState,
                            )
                        },
                    ) {
                        // Compose delivers rotary events only to a focused node. focusRequester
                        // plus focusable make this player focusable, and the effect below gives it
                        // focus, so crown turns go to RotaryVolumeHandler and change
                        // currentVolume.
                        PlayerScreen(
                            mediaDisplay = {
                                with(WearAppNowPlayingContent(
                                    currentlyPlaying,
                                )) { Content() }
                            },
                            controlButtons = {
                                with(WearAppPlayerControls(
                                    playingStatus,
                                    nextStatus,
                                    previousStatus,
                                    playerDataManagerService,
                                )) { Content() }
                            },
                            buttons = {},
                            modifier = Modifier
                                .fillMaxSize()
                                // Enable rotary events for volume
                                .onRotaryScrollEvent(RotaryVolumeHandler(
                                    coroutineScope,
                                    volumeVerticalScrollDelta,
                                    volumeOffset,
                                    playerDataManagerService,
                                    currentVolume,
                                ))
                                .focusRequester(playerScreenFocusRequester)
                                .focusable(),
                        )
                    }
                }

                2 -> {
                    // This page gets its own focus requester so the effect below can move crown
                    // input to it.
                    RadioDetailScreen(
                        playerDataManagerService,
                        radioDetailScreenFocusRequester,
                    )
                }
            }

            // Restarts only when currentPage changes. currentPage is a constructor value, so the
            // key changes only when the caller passes a new value. The effect sits inside the page
            // lambda, so each composed page runs its own copy.
            LaunchedEffect(currentPage) {
                // The job is launched in the outer scope, not the effect's scope, so it is not
                // cancelled when this page leaves composition.
                coroutineScope.launch {
                    // Focus is requested only after a resume. For example, with currentPage 1 and
                    // latest event ON_RESUME, the player gets focus. With ON_PAUSE, nothing is
                    // requested.
                    if (latestLifecycleEvent.value == Lifecycle.Event.ON_RESUME) {
                        // Page values other than 0, 1 and 2 request no focus.
                        when (currentPage) {
                            0 -> homeDetailScreenFocusRequester.requestFocus()
                            1 -> playerScreenFocusRequester.requestFocus()
                            2 -> radioDetailScreenFocusRequester.requestFocus()
                        }
                    }
                }
            }
        }
    }
}
