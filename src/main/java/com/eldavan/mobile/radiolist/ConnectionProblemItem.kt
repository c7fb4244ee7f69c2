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
        // Throws while translations are unloaded, because the safe call yields null and !! fails;
        // getString also throws when the key is missing.
        val connectionProblem = translations.value?.getString("android_wear_connection_problem")!!
        Text(
            text = connectionProblem,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.title2
        )
    }
}
