package com.eldavan.mobile.radiolist

import androidx.compose.runtime.State
import androidx.compose.ui.text.style.TextAlign
import androidx.wear.compose.material.MaterialTheme
import androidx.wear.compose.material.ScalingLazyListScope
import androidx.wear.compose.material.Text
import org.json.JSONObject

fun RadioListEmptyItem(translations: State<JSONObject?>): ScalingLazyListScope.() -> Unit = {
    item {
        // Before translations load, or when they lack the key, the English default text is shown.
        Text(text = translations.value?.optString("android_wear_empty_list", null) ?: "The list is empty", textAlign = TextAlign.Center, style = MaterialTheme.typography.title3)
    }
}
