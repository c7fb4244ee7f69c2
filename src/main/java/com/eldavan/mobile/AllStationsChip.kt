/*
 * Adds one list item to a Wear ScalingLazyListScope. The item is a radio-icon chip that navigates
 * to the RadioList route with "/ALPHABET" appended, and its label comes from the translation JSON
 * when that JSON holds the key.
 */
package com.eldavan.mobile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Radio
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import androidx.wear.compose.material.ScalingLazyListScope
import com.google.android.horologist.base.ui.components.StandardChip
import org.json.JSONObject

public fun ScalingLazyListScope.AllStationsChip(
    translations: State<JSONObject?>?,
    navController: NavHostController
): Unit =
    item {
        // Translated label when available, English fallback otherwise
        if (translations?.value?.has("android_wear_browse_all_stations") == true) {
            // The has() check means the key exists, so getString does not throw for a missing key
            // here.
            StandardChip(
                label = translations.value?.getString("android_wear_browse_all_stations")!!,
                onClick = { navController.navigate(Screen.RadioList.route + "/ALPHABET") },
                icon = Icons.Filled.Radio
            )
        } else {
            // Used for a null State, a null JSON or a missing key alike.
            StandardChip(
                label = "All Stations",
                onClick = { navController.navigate(Screen.RadioList.route + "/ALPHABET") },
                icon = Icons.Filled.Radio
            )
        }
    }
