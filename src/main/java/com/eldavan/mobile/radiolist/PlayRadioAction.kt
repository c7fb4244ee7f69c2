/*
 * Runs when a station chip is tapped. It sets the station as currently playing with search
 * analytics, queues the whole station list, and opens the menu screen.
 */
package com.eldavan.mobile.radiolist

import androidx.navigation.NavHostController
import com.eldavan.mobile.PlayerDataManagerService
import com.eldavan.mobile.RadioModel
import com.eldavan.mobile.Screen
import org.json.JSONObject

internal class PlayRadioAction(
    private val playerDataManagerService: PlayerDataManagerService,
    private val radio: RadioModel,
    private val stations: List<RadioModel>?,
    private val navController: NavHostController
) {

    operator fun invoke() {
        val analytics = JSONObject()
        analytics.put("feature", "AndroidWearSearchServices")
        analytics.put("origin", "AndroidWearSearch")

        playerDataManagerService.setCurrentlyPlaying(
            radio,
            analytics
        )

        // The list is force-unwrapped, so a null value throws here after the current station has
        // already been changed.
        playerDataManagerService.setQueueRadios(stations!!)

        navController.navigate(Screen.MenuView.route + "/1")
    }

}
