/*
 * Usable as a () -> Unit click handler; invoking it navigates to the RadioList route plus
 * "/RECOMMENDED".
 */
package com.eldavan.mobile

import androidx.navigation.NavHostController

internal class RecommendedRouteAction(val navController: NavHostController) : () -> Unit {
  override fun invoke(): Unit {
    navController.navigate(Screen.RadioList.route + "/RECOMMENDED")
  }
}
