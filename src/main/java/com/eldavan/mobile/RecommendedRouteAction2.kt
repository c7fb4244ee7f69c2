package com.eldavan.mobile

import androidx.navigation.NavHostController

/**
 * A callable object; invoking it opens the RadioList route with "/RECOMMENDED".
 */
internal class RecommendedRouteAction2(val navController: NavHostController) : () -> Unit {
  override fun invoke(): Unit {
    navController.navigate(Screen.RadioList.route + "/RECOMMENDED")
  }
}
