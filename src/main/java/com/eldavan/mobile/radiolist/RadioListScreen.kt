/*
 * Shows a Wear OS list of radio content for one list type. RadioListScreen turns the list type
 * into a request key and asks RadioplayerWearDataManager for that data. It shows a spinner while
 * the manager reports loading, then a rotary-scrollable ScalingLazyColumn whose items come from
 * RadioListItems, fed with the observed stations, error flag and translations. Focus is requested
 * again on each resume so that crown rotation reaches the column.
 */
package com.eldavan.mobile.radiolist

import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.rotary.onRotaryScrollEvent
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.NavHostController
import androidx.wear.compose.material.AutoCenteringParams
import androidx.wear.compose.material.CircularProgressIndicator
import androidx.wear.compose.material.PositionIndicator
import androidx.wear.compose.material.Scaffold
import androidx.wear.compose.material.ScalingLazyColumn
import androidx.wear.compose.material.rememberScalingLazyListState
import com.eldavan.mobile.PlayerDataManagerService
import com.eldavan.mobile.RadioplayerWearDataManager
import com.eldavan.mobile.TranslationsDataManager
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

val contentDescription = null

@Composable
fun RadioListScreen(
    radioListViewModel: RadioplayerWearDataManager = hiltViewModel(),
    radioListType: String,
    navController: NavHostController,
    playerDataManagerService: PlayerDataManagerService,
    translationsDataManager: TranslationsDataManager,
    focusRequester: FocusRequester
) {
    // Holds null until the LiveData first emits. RadioListItems receives the State itself, so it
    // reads the latest value itself.
    val allStations = radioListViewModel.allStations.observeAsState()

    // remember keeps the first State object the manager returns. The by delegate then reads its
    // value, so a change in loading recomposes this screen.
    val isLoading by remember { radioListViewModel.isLoading }
    // Kept as a State object rather than a value. Only RadioListItems reads it, so an error change
    // recomposes there, not here.
    val errorOccured = remember { radioListViewModel.errorOccured }
    // list of alphabet chars
    val alphabet = ArrayList<String>()

    val translations = translationsDataManager.translations.observeAsState()
    // Sentinel key meaning no data should be requested. Both the effect and the spinner check
    // compare against it.
    val defaultRequestType = "no_request"

    // request list data
    // Map radioListType to the kind of data to request
    var requiredRadiosType = ""
    // Branch order matters because the first two branches use contains. For example,
    // "SEARCH_LIST_X" maps to require_all_radios, while an exact "SEARCH" maps to no_request. A
    // type matching no branch leaves the key as an empty string, which is not the sentinel, so
    // getUpdatedData("") is still called.
    when {
        radioListType.contains("ALPHABET") -> {
            requiredRadiosType = "require_all_radios"
        }

        radioListType.contains("SEARCH_LIST") -> {
            requiredRadiosType = "require_all_radios"
        }

        radioListType == "SEARCH" -> {
            requiredRadiosType = defaultRequestType
        }

        radioListType == "RECOMMENDED" -> {
            requiredRadiosType = "require_recommended"
        }

        radioListType == "LOCAL_RADIO" -> {
            requiredRadiosType = "require_local_radios"
        }

        radioListType == "FAVOURITES" -> {
            requiredRadiosType = "require_favourites"
        }

        radioListType == "RECOMMENDED_EPISODES" -> {
            requiredRadiosType = "require_recommended_episodes"
        }

        radioListType == "RECENTLY_PLAYED" -> {
            requiredRadiosType = "require_recently_played"
        }
    }

    // Asked once per list type, not on every recomposition. SEARCH is the only type that skips
    // the request.
    LaunchedEffect(requiredRadiosType) {
        if (requiredRadiosType != defaultRequestType)
            radioListViewModel.getUpdatedData(requiredRadiosType)
    }

    // SEARCH never shows the spinner, even when isLoading is true, because it made no request of
    // its own.
    if (isLoading && requiredRadiosType != defaultRequestType) {

        CircularProgressIndicator(
            modifier = Modifier
                .fillMaxSize(),
            trackColor = Color.Black,
            indicatorColor = Color(0XFFFFC400),
            strokeWidth = 10.dp
        )

    } else {
        val coroutineScope = rememberCoroutineScope()
        val listState = rememberScalingLazyListState()

        val lifecycleOwner = LocalLifecycleOwner.current
        val lifecycle = lifecycleOwner.lifecycle
        // Starts at ON_ANY so that the resume branch stays out of composition until the observer
        // reports. addObserver replays events up to the current lifecycle state, so an
        // already-resumed screen gets ON_RESUME at once.
        val latestLifecycleEvent = remember { mutableStateOf(Lifecycle.Event.ON_ANY) }

        // Monitor the lifecycle events
        DisposableEffect(lifecycle) {
            val observer = LifecycleEventObserver { _, event ->
                latestLifecycleEvent.value = event
            }
            lifecycle.addObserver(observer)
            onDispose {
                lifecycle.removeObserver(observer)
            }
        }
        // The effect is keyed on the unchanging MutableState object. It therefore runs each time
        // this branch re-enters composition, which means after every pause followed by a resume.
        if (latestLifecycleEvent.value == Lifecycle.Event.ON_RESUME){
            // The request is launched in the screen's scope, so leaving the branch does not cancel
            // it. The column needs focus to receive rotary events.
            LaunchedEffect(latestLifecycleEvent) {
                // This block is triggered every time the screen is resumed
                coroutineScope.launch { focusRequester.requestFocus() }
            }
        }

        // The list is only composed once loading ends or no request was made. The request key is
        // passed to RadioListItems inside a mutable holder built fresh on each composition.
        Scaffold(
            positionIndicator = {
                PositionIndicator(listState)
            }, content = {

                ScalingLazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .onRotaryScrollEvent {
                            // scrollBy suspends, so each rotary event starts its own coroutine.
                            // The handler itself returns right away.
                            coroutineScope.launch {
                                listState.scrollBy(it.verticalScrollPixels)
                            }
                            // Returning true consumes the rotary event, so parent handlers do not
                            // receive it.
                            true
                        }
                        .focusRequester(focusRequester)
                        .focusable(),
                    state = listState,
                    horizontalAlignment = Alignment.CenterHorizontally,
                    autoCentering = AutoCenteringParams(itemIndex = 0),
                    content = {
                        RadioListItems(
                            requiredRadiosType = Ref.ObjectRef<String>().apply { element = requiredRadiosType },
                            noRequest = defaultRequestType,
                            radioListType = radioListType,
                            allStations = allStations,
                            errorOccurred = errorOccured,
                            translations = translations,
                            playerDataManagerService = playerDataManagerService,
                            navController = navController,
                            alphabet = alphabet,
                        )(this)
                    }
                )
            }
        )
    }
}
