/*
 * Shows a centered connection-problem message as a scaling list item, with its text taken from a
 * translations JSON object held in Compose State.
 */
package com.eldavan.mobile.radiolist

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.text.style.TextAlign
import androidx.wear.compose.material.MaterialTheme
import androidx.wear.compose.material.ScalingLazyListItemScope
import androidx.wear.compose.material.Text
import org.json.JSONObject

class ConnectionProblemItem(
   private val translations: State<JSONObject?>
) {
    @Composable
    operator fun ScalingLazyListItemScope.invoke(): Unit {
        // Before translations load, or when they lack the key, the English default text is shown.
        val connectionProblem = translations.value?.optString("android_wear_connection_problem", null) ?: "Check connection with your Phone"
        // Reading translations.value during composition subscribes this item, so it redraws with
        // the localized string once the State is filled.
        Text(
            text = connectionProblem,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.title2
        )
    }
}
