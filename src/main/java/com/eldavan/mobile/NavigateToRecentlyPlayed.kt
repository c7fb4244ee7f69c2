/*
 * When called with no arguments, navigates to the radio list route with the RECENTLY_PLAYED path
 * segment appended.
 */
package com.eldavan.mobile

import androidx.navigation.NavHostController

internal class NavigateToRecentlyPlayed(
    private val navController: NavHostController
): Function0<Unit> {
    override fun invoke() {
        return navController.navigate(Screen.RadioList.route + "/RECENTLY_PLAYED")
    }
}
