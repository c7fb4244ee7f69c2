/*
 * Builds a list-scope lambda that adds one full-width chip to a ScalingLazyList, showing the
 * model's alphanumeric key; tapping it opens the radio list for that key.
 */
package com.eldavan.mobile.radiolist

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.wear.compose.material.Chip
import androidx.wear.compose.material.ScalingLazyListScope
import androidx.wear.compose.material.Text
import com.eldavan.mobile.RadioModel
import com.eldavan.mobile.Screen

fun RadioListAlphabetItem(model: RadioModel, navController: NavHostController): ScalingLazyListScope.() -> Unit = {
    item {
        // The label is upper-cased but the route keeps the stored key, unencoded. For example, key
        // "b" shows "B" and navigates to RadioList.route + "/ALPHABET_LIST_b".
        Chip(
            label = { Text(model.alphanumericKey.uppercase()) },
            onClick = {
                // Callback invoked when the user clicks on the Chip
                navController.navigate(route = Screen.RadioList.route + "/ALPHABET_LIST_" + model.alphanumericKey)
            },
            modifier = Modifier.fillMaxWidth()
        )
    }
}
