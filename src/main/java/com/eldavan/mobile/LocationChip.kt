/*
 * Adds one list item to a Wear ScalingLazyListScope. The item is a location-icon chip that
 * navigates to the RadioList route with "/LOCAL_RADIO" appended, and its label comes from the
 * translation JSON when that JSON contains the key.
 */
package com.eldavan.mobile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import androidx.wear.compose.material.ScalingLazyListScope
import com.google.android.horologist.base.ui.components.StandardChip
import org.json.JSONObject

/**
 * The item lambda reads translations.value, which ties the label to that State, so a JSON that
 * loads later swaps in the translated text on recomposition.
 */
public fun ScalingLazyListScope.LocationChip(
    translations: State<JSONObject?>?,
    navController: NavHostController
): Unit =
    item {
        // Translated label when available, English fallback otherwise
        if (translations?.value?.has("android_wear_browse_location") == true) {
            StandardChip(
                label = translations.value?.getString("android_wear_browse_location")!!,
                onClick = { navController.navigate(Screen.RadioList.route + "/LOCAL_RADIO") },
                icon = Icons.Filled.MyLocation
            )
        } else {
            StandardChip(
                label = "Location",
                onClick = { navController.navigate(Screen.RadioList.route + "/LOCAL_RADIO") },
                icon = Icons.Filled.MyLocation
            )
        }
    }
