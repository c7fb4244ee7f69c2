package com.eldavan.mobile.radiolist

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.wear.compose.material.Text
import org.json.JSONObject

internal class PlaceholderText(
    private val translations: State<JSONObject?>
) {
    /**
     * Before translations load, or when they lack android_wear_search_placeholder, the English
     * default text is shown.
     */
    @Composable
    operator fun invoke() {
        Text(
            text = translations.value?.optString("android_wear_search_placeholder", null) ?: "Search Item"
        )
    }
}
