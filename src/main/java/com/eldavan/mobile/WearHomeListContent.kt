/*
 * Builds the watch home screen as a scaling list of chips, where rotary input scrolls the list
 * through the shared listState and taps navigate through navController. Chip labels come from the
 * translations JSON when it has the matching key and fall back to fixed English text otherwise.
 * Rotary events reach this list only once the caller has given it focus through
 * homeDetailScreenFocusRequester.
 */
package com.eldavan.mobile

import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CastConnected
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Podcasts
import androidx.compose.material.icons.filled.Recommend
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.rotary.onRotaryScrollEvent
import androidx.navigation.NavHostController
import androidx.wear.compose.material.AutoCenteringParams
import androidx.wear.compose.material.ScalingLazyColumn
import androidx.wear.compose.material.ScalingLazyListState

import com.google.android.horologist.base.ui.components.StandardChip

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONObject

// Home screen list: rotary-scrollable column of browse chips, labelled from
// the translations when available.
@Composable
internal fun WearHomeListContent(
    homeDetailScreenFocusRequester: FocusRequester,
    listState: ScalingLazyListState,
    coroutineScope: CoroutineScope,
    translations: State<JSONObject?>?,
    navController: NavHostController,
) {
    // AutoCenteringParams(0) centers item index 0, the Homepage chip, when the list starts.
    ScalingLazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .onRotaryScrollEvent {
                // scrollBy suspends, so each rotary event starts its own coroutine in the caller's
                // scope instead of blocking the event handler.
                coroutineScope.launch {
                    listState.scrollBy(it.verticalScrollPixels)
                }
                // Returning true marks the rotary event as consumed, so it is not passed on to
                // other handlers.
                true
            }
            .focusRequester(homeDetailScreenFocusRequester)
            .focusable(),
        state = listState, // Link the list to the scroll state
        horizontalAlignment = Alignment.CenterHorizontally,
        autoCentering = AutoCenteringParams(0),
    ) {
        // 1. ITEM: Logo / Homepage Chip
        item {
            StandardChip(
                label = "Homepage",
                onClick = { },
                icon = Icons.Filled.Wifi,
            )
        }

        // 2. ITEM: Podcast Chip
        item {
            StandardChip(
                label = "View 👾 Podcasts",
                onClick = { },
                icon = Icons.Filled.CastConnected,
            )
        }

        // 3. ITEM: Favorites Chip
        item {
            // The route is the list route plus a category segment, giving "<RadioList
            // route>/FAVOURITES".
            StandardChip(
                label = "My Favorites",
                onClick = {
                    navController.navigate(Screen.RadioList.route + "/FAVOURITES")
                },
                icon = Icons.Filled.Star,
            )
        }

        // 4. ITEM: Play / Pause Chip
        item {
            StandardChip(
                label = "Play / Pause",
                onClick = { },
                icon = Icons.Filled.Podcasts,
            )
        }

        // 5. ITEM: Wi-Fi Play Chip
        item {
            StandardChip(
                label = "Play via Wi-Fi",
                onClick = { },
                icon = Icons.Filled.PlayCircle,
            )
        }

        // 6. ITEM: Recommended Chip
        item {
            // Both a null State and a null JSON value make this test false, so the fixed English
            // label is used; the translated label is used only when the key exists.
            if (translations != null && translations.value?.has("android_wear_browse_recommended") == true) {
                StandardChip(
                    label = translations.value?.getString("android_wear_browse_recommended")!!,
                    onClick = RecommendedRouteAction(navController),
                    icon = Icons.Filled.Recommend,
                )
            } else {
                // Both branches share the same icon and click action, so only the label text
                // depends on the translations.
                StandardChip(
                    label = "Recommended",
                    onClick = RecommendedRouteAction(navController),
                    icon = Icons.Filled.Recommend,
                )
            }
        }

        // 7. ITEM: Recommended Episodes Chip
        item {
            // This follows the same key check as the Recommended chip; here the key is
            // android_wear_browse_recommended_episodes.
            if (translations != null && translations.value?.has("android_wear_browse_recommended_episodes") == true) {
                StandardChip(
                    label = translations.value?.getString("android_wear_browse_recommended_episodes")!!,
                    onClick = { navController.navigate(Screen.RadioList.route + "/RECOMMENDED_EPISODES") },
                    icon = Icons.Filled.CheckCircle,
                )
            } else {
                // Both branches navigate to "<RadioList route>/RECOMMENDED_EPISODES", so the
                // translation affects only the label.
                StandardChip(
                    label = "Recommended Episodes",
                    onClick = { navController.navigate(Screen.RadioList.route + "/RECOMMENDED_EPISODES") },
                    icon = Icons.Filled.CheckCircle,
                )
            }
        }

        // These four calls sit directly in the list scope and are not wrapped in item, unlike the
        // favourites chip below; each receives the same translations and navController.
        AllStationsChip(translations, navController)
        LocationChip(translations, navController)
        SearchChip(translations, navController)
        RecentlyPlayedChip(translations, navController)
        item {
            // This chip is wrapped in its own item block, so it is placed as the last entry of the
            // list.
            WearAppFavouritesChip(translations, navController)
        }
    }
}
