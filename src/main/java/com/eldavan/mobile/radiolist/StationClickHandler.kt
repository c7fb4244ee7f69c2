/*
 * Handles a station tap: it marks the station as playing with a referer describing where the tap
 * came from, queues the whole station list, then opens the menu screen.
 */
package com.eldavan.mobile.radiolist

import androidx.navigation.NavHostController
import com.eldavan.mobile.PlayerDataManagerService
import com.eldavan.mobile.RadioModel
import com.eldavan.mobile.Screen
import org.json.JSONObject

class StationClickHandler(
    private val playerDataManagerService: PlayerDataManagerService,
    private val radio: RadioModel,
    private val stations: List<RadioModel>?,
    private val navController: NavHostController,
): () -> Unit {
    override fun invoke() {
        val referer = JSONObject()
        referer.put("feature", "AndroidWearAzList")
        referer.put("origin", "AndroidWearAllServices")
        playerDataManagerService.setCurrentlyPlaying(radio, referer)
        // stations must be non-null at tap time; the !! throws NullPointerException otherwise, and
        // navigation is skipped.
        playerDataManagerService.setQueueRadios(stations!!)
        navController.navigate(Screen.MenuView.route + "/1")
    }
}
