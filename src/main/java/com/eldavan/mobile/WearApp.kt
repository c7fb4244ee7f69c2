/*
 * Sets up the watch app's navigation. The view models, focus requesters, list scroll state, volume
 * and the observed player and translation state are created once above the NavHost and passed to
 * both destinations, so they outlive moves between routes. NavigateToRecentlyPlayed and
 * RecommendedRouteAction reach the list route by adding RECENTLY_PLAYED or RECOMMENDED to its base
 * route.
 */
package com.eldavan.mobile

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.wear.compose.material.MaterialTheme
import androidx.wear.compose.material.rememberScalingLazyListState
import androidx.wear.compose.material.rememberSwipeToDismissBoxState
import com.eldavan.mobile.radiolist.RadioListScreen
import com.google.android.horologist.audio.VolumeState
import org.json.JSONObject
import kotlin.jvm.internal.Ref

/** Crown pixels per volume step. */
private const val VOLUME_STEP_PIXELS = 40.0

/**
 * The watch app: the menu pager route "MenuView/{MenuPage}" and the list route
 * "RadioList/{radioListType}", over the activity's player and translations.
 */
@Composable
fun WearApp(
    playerDataManagerService: PlayerDataManagerService = hiltViewModel(),
    translationsDataManager: TranslationsDataManager = hiltViewModel(),
) {
    // One controller serves both destinations and the dismiss handler. Every route built from
    // Screen must match one of the patterns registered below.
    val navController = rememberNavController()
    // The as? cast gives null when the context is not an Activity; dismissing the first screen
    // then finishes nothing.
    val activity = LocalContext.current as? Activity
    val coroutineScope = rememberCoroutineScope()
    // These are remembered outside the NavHost, so each screen keeps the same focus target when
    // its route is left and entered again.
    val homeFocusRequester = remember { FocusRequester() }
    val playerFocusRequester = remember { FocusRequester() }
    val radioDetailFocusRequester = remember { FocusRequester() }
    val listFocusRequester = remember { FocusRequester() }
    // Because it is hoisted here, the menu list keeps its scroll position while the list route is
    // open and after returning.
    val listState = rememberScalingLazyListState()
    // The value is an empty JSONObject until the LiveData emits, so lookups find no keys instead
    // of failing on null.
    val translations = translationsDataManager.translations.observeAsState(JSONObject())
    // The player posts a placeholder station at once; until it lands the value is null, which
    // every reader of the station allows.
    @Suppress("UNCHECKED_CAST")
    val currentlyPlaying = playerDataManagerService.currentlyPlaying.observeAsState() as State<RadioModel>
    // These three statuses read false until the player posts a value.
    val playingStatus = playerDataManagerService.playingStatus.observeAsState(false)
    val nextStatus = playerDataManagerService.nextStatus.observeAsState(false)
    val previousStatus = playerDataManagerService.previousStatus.observeAsState(false)
    // Volume starts at half of MAX_VOLUME and is held only in this state. The getVolumeState
    // lambda reads it each time it is called, not once at composition.
    val currentVolume = remember { mutableStateOf(MAX_VOLUME / 2) }
    // A plain mutable double remembered across recompositions; unlike a write to State, a write to
    // it causes no recomposition.
    val volumeOffset = remember { Ref.DoubleRef() }

    MaterialTheme {
        // Opens menu page 0. The page is part of the route string, so the menu pattern must carry
        // {MenuPage}.
        NavHost(navController = navController, startDestination = Screen.MenuView.route + "/0") {
            // The result of WearAppScreenContent is called with the back-stack entry and a view
            // model from viewModel(), which inside a destination is scoped to that entry.
            // Dismissing pops the back stack and finishes the activity only when there is nothing
            // left to pop.
            composable(Screen.MenuView.route + "/{MenuPage}") { entry ->
                WearAppScreenContent(
                    swipeToDismissBoxState = rememberSwipeToDismissBoxState(),
                    onDismiss = { if (!navController.popBackStack()) activity?.finish() },
                    coroutineScope = coroutineScope,
                    homeDetailScreenFocusRequester = homeFocusRequester,
                    playerScreenFocusRequester = playerFocusRequester,
                    radioDetailScreenFocusRequester = radioDetailFocusRequester,
                    playerDataManagerService = playerDataManagerService,
                    listState = listState,
                    translations = translations,
                    navController = navController,
                    getVolumeState = { VolumeState(current = currentVolume.value, max = MAX_VOLUME) },
                    currentlyPlaying = currentlyPlaying,
                    playingStatus = playingStatus,
                    nextStatus = nextStatus,
                    previousStatus = previousStatus,
                    volumeVerticalScrollDelta = VOLUME_STEP_PIXELS,
                    volumeOffset = volumeOffset,
                    currentVolumeState = currentVolume,
                )(entry, viewModel())
            }
            // RadioList/RECOMMENDED gives a radioListType of RECOMMENDED, and the !! throws if the
            // argument is missing. The list gets the same player service and translations manager
            // as the menu, so both show the same player state.
            composable(Screen.RadioList.route + "/{radioListType}") { entry ->
                RadioListScreen(
                    radioListType = entry.arguments?.getString("radioListType")!!,
                    navController = navController,
                    playerDataManagerService = playerDataManagerService,
                    translationsDataManager = translationsDataManager,
                    focusRequester = listFocusRequester,
                )
            }
        }
    }
}
