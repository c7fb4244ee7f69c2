package com.eldavan.mobile.radiolist

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.wear.compose.material.Text
import org.json.JSONObject

internal class PlaceholderText(
    private val translations: State<JSONObject?>
) {
    /**
     * Needs translations loaded and holding android_wear_search_placeholder. A null value or a
     * missing key throws rather than showing empty text.
     */
    @Composable
    operator fun invoke() {
        Text(
            text = translations.value?.getString("android_wear_search_placeholder")!!
        )
    }
}
