/*
 * Navigation destinations, each a singleton carrying its route string.
 */
package com.eldavan.mobile

sealed class Screen(val route: String) {
    object MenuView : Screen("MenuView")
    object PlayerView : Screen("PlayerView")
    object RadioList : Screen("RadioList")
}
