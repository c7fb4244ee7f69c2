/*
 * Shows a favourites chip in a scaling list that navigates to the radio list route with a
 * FAVOURITES segment. It uses the translated label when the translations JSON has the favourites
 * key.
 */
package com.eldavan.mobile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import androidx.wear.compose.material.ScalingLazyListItemScope
import com.google.android.horologist.base.ui.components.StandardChip
import org.json.JSONObject

@Composable
internal fun ScalingLazyListItemScope.WearAppFavouritesChip(translations: State<JSONObject?>?, navController: NavHostController) {
    // The safe calls yield null when translations or its value is null, so null and false both
    // fall to the else branch.
    when (translations?.value?.has("android_wear_browse_favourites")) {
        true -> {
            StandardChip(
                label = translations!!.value?.getString("android_wear_browse_favourites")!!,
                icon = Icons.Filled.Favorite,
                onClick = { navController.navigate(Screen.RadioList.route + "/FAVOURITES") }
            )
        }
        else -> {
            // The fallback uses the fixed label Favourites and the same click target as the
            // translated branch.
            StandardChip(
                label = "Favourites",
                icon = Icons.Filled.Favorite,
                onClick = { navController.navigate(Screen.RadioList.route + "/FAVOURITES") }
            )
        }
    }
}
