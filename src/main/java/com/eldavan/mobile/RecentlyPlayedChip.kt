/*
 * Adds one list item to a Wear ScalingLazyListScope: a history-icon chip labelled from the
 * translation JSON when it contains the key, and in English otherwise. Its click handler comes
 * from NavigateToRecentlyPlayed(navController) rather than an inline navigate lambda.
 */
package com.eldavan.mobile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import androidx.wear.compose.material.ScalingLazyListScope
import com.google.android.horologist.base.ui.components.StandardChip
import org.json.JSONObject

public fun ScalingLazyListScope.RecentlyPlayedChip(
    translations: State<JSONObject?>?,
    navController: NavHostController
): Unit =
    item {
        // Translated label when available, English fallback otherwise
        if (translations?.value?.has("android_wear_browse_recently_played") == true) {
            StandardChip(
                label = translations.value?.getString("android_wear_browse_recently_played")!!,
                onClick = NavigateToRecentlyPlayed(navController),
                icon = Icons.Filled.History
            )
        } else {
            StandardChip(
                label = "Recently Played",
                onClick = NavigateToRecentlyPlayed(navController),
                icon = Icons.Filled.History
            )
        }
    }
