package com.eldavan.mobile.radiolist

import androidx.compose.runtime.State
import androidx.compose.ui.text.style.TextAlign
import androidx.wear.compose.material.MaterialTheme
import androidx.wear.compose.material.ScalingLazyListScope
import androidx.wear.compose.material.Text
import org.json.JSONObject

fun RadioListEmptyItem(translations: State<JSONObject?>): ScalingLazyListScope.() -> Unit = {
    item {
        // A null translations value throws here through !!, and a missing key throws JSONException
        // from getString.
        Text(text = translations.value?.getString("android_wear_empty_list")!!, textAlign = TextAlign.Center, style = MaterialTheme.typography.title3)
    }
}
