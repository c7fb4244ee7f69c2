package com.eldavan.mobile

import androidx.navigation.NavHostController

/**
 * Uses the same route as NavigateToRecentlyPlayed1.
 */
internal class NavigateToRecentlyPlayed2(
    private val navController: NavHostController
): Function0<Unit> {
    override fun invoke() {
        return navController.navigate(Screen.RadioList.route + "/RECENTLY_PLAYED")
    }
}
