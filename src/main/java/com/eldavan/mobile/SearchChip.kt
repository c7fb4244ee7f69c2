/*
 * Adds one list item to a Wear ScalingLazyListScope. The item is a search-icon chip that navigates
 * to the RadioList route with "/SEARCH" appended, and its label comes from the translation JSON
 * when that JSON contains the key.
 */
package com.eldavan.mobile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import androidx.wear.compose.material.ScalingLazyListScope
import com.google.android.horologist.base.ui.components.StandardChip
import org.json.JSONObject

public fun ScalingLazyListScope.SearchChip(
    translations: State<JSONObject?>?,
    navController: NavHostController
): Unit =
    item {
        // Translated label when available, English fallback otherwise
        if (translations?.value?.has("android_wear_browse_search") == true) {
            // translations.value is read again here, and the !! assumes it is still non-null after
            // the has() check.
            StandardChip(
                label = translations.value?.getString("android_wear_browse_search")!!,
                onClick = { navController.navigate(Screen.RadioList.route + "/SEARCH") },
                icon = Icons.Filled.Search
            )
        } else {
            // Reached for a null State, a null JSON or a missing key.
            StandardChip(
                label = "Search",
                onClick = { navController.navigate(Screen.RadioList.route + "/SEARCH") },
                icon = Icons.Filled.Search
            )
        }
    }
