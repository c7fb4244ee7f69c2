/*
 * Builds one navigation destination of a Wear OS app: a pager wrapped in a swipe-to-dismiss box,
 * whose first page comes from the "MenuPage" navigation argument. The class holds shared screen
 * state (focus requesters, player service, playback flags, volume values) from construction and
 * hands it to SwipeToDismissContent each time the box content is composed. A remembered lifecycle
 * event state is passed to LifecycleObserverEffect, and FocusOnPageEffect is launched for the
 * current page only while that state holds ON_RESUME. When the box settles on Dismissed, onDismiss
 * is called.
 */
package com.eldavan.mobile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.wear.compose.material.ScalingLazyListState
import androidx.wear.compose.material.SwipeToDismissBox
import androidx.wear.compose.material.SwipeToDismissBoxState
import androidx.wear.compose.material.SwipeToDismissValue
import com.google.accompanist.pager.rememberPagerState
import com.google.android.horologist.audio.VolumeState
import com.google.android.horologist.compose.navscaffold.NavScaffoldViewModel
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import kotlin.jvm.internal.Ref

/**
 * Holds no Compose state of its own; every field is passed unchanged to the effects or to
 * SwipeToDismissContent, so one instance's callers share the same states and focus requesters.
 */
internal class WearAppScreenContent(
        private val swipeToDismissBoxState: SwipeToDismissBoxState,
        private val onDismiss: () -> Unit,
        private val coroutineScope: CoroutineScope,
        private val homeDetailScreenFocusRequester: FocusRequester,
        private val playerScreenFocusRequester: FocusRequester,
        private val radioDetailScreenFocusRequester: FocusRequester,
        private val playerDataManagerService: PlayerDataManagerService,
        private val listState: ScalingLazyListState,
        private val translations: State<JSONObject>,
        private val navController: NavHostController,
        private val getVolumeState: () -> VolumeState,
        private val currentlyPlaying: State<RadioModel>,
        private val playingStatus: State<Boolean>,
        private val nextStatus: State<Boolean>,
        private val previousStatus: State<Boolean>,
        private val volumeVerticalScrollDelta: Double,
        private val volumeOffset: Ref.DoubleRef,
        private val currentVolumeState: MutableState<Int>) {
    /**
     * Meant to be used as a destination body that receives the back stack entry and the scaffold
     * view model.
     */
    @Composable
    operator fun invoke(
            navBackStackEntry: NavBackStackEntry,
            navScaffoldViewModel: NavScaffoldViewModel
    ) {
        // Hides the scaffold's time text for this destination.
        navScaffoldViewModel.timeTextMode = NavScaffoldViewModel.TimeTextMode.Off
        val arguments = navBackStackEntry.arguments
        // Both non-null assertions throw if the entry has no arguments or no "MenuPage" string, so
        // the route must always supply it.
        val passedMenuState = arguments!!.getString("MenuPage")!!
        // A value of "1" starts the pager on page 1; a non-numeric string makes toInt throw
        // NumberFormatException.
        val pagerState = rememberPagerState(passedMenuState.toInt())

        // Reading the page here ties this composition to page changes, so the focus effect and the
        // content receive the current index.
        val pagerCurrentIndex = pagerState.currentPage

        val owner = LocalLifecycleOwner.current

        val lifecycle = owner.lifecycle
        // Starts at ON_ANY, so no focus request runs until a resume event is stored.
        val lifecycleState = remember {
            mutableStateOf(Lifecycle.Event.ON_ANY)
        }
        // Keyed on the lifecycle, so the observer effect is disposed and set up again if the
        // owner's lifecycle changes.
        DisposableEffect(lifecycle) {    // LifecycleObserver
            LifecycleObserverEffect(lifecycle, lifecycleState)(this)
        }

        // The effect leaves composition on any other event; because its key is the same remembered
        // state object, it runs again only when a later ON_RESUME brings it back.
        if (lifecycleState.value == Lifecycle.Event.ON_RESUME) {
            LaunchedEffect(
                    lifecycleState,
                    {
                        FocusOnPageEffect(
                                coroutineScope,
                                pagerCurrentIndex,
                                homeDetailScreenFocusRequester,
                                playerScreenFocusRequester,
                                radioDetailScreenFocusRequester
                        )(this)

                    }
            )
        }

        // isBackground is forwarded so the content can tell whether it is drawn as the background
        // during a swipe.
        SwipeToDismissBox(
                state = swipeToDismissBoxState
        ) { isBackground ->
            with(SwipeToDismissContent(
                    swipeToDismissBoxState,
                    pagerState,
                    playerDataManagerService,
                    radioDetailScreenFocusRequester,
                    pagerCurrentIndex,
                    listState,
                    homeDetailScreenFocusRequester,
                    coroutineScope,
                    translations,
                    navController,
                    getVolumeState,
                    playerScreenFocusRequester,
                    currentlyPlaying,
                    playingStatus,
                    nextStatus,
                    previousStatus,
                    volumeVerticalScrollDelta,
                    volumeOffset,
                    currentVolumeState,
                    lifecycleState
            )) { invoke(isBackground) }
        }

        // Leaves the screen once the box has been swiped away
        LaunchedEffect(
                swipeToDismissBoxState.currentValue,
                {
                    // The effect is keyed on currentValue, so it runs once per value change and
                    // ignores every value except Dismissed.
                    if (swipeToDismissBoxState.currentValue === SwipeToDismissValue.Dismissed) {
                        onDismiss()
                    }
                }
        )
    }
}
