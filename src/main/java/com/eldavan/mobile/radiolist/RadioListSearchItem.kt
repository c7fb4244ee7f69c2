/*
 * Returns a list-scope builder that adds one item holding a search text field above a search chip.
 * The field edits a saved text state, and tapping the chip navigates to the radio list with the
 * current text as the search query. The placeholder and chip label come from the translations JSON
 * under the same key, and fall back to the English "Search" when the JSON is not loaded or lacks
 * that key.
 */
package com.eldavan.mobile.radiolist

import android.net.Uri
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.wear.compose.material.Chip
import androidx.wear.compose.material.Icon
import androidx.wear.compose.material.MaterialTheme
import androidx.wear.compose.material.ScalingLazyListScope
import androidx.wear.compose.material.Text
import com.eldavan.mobile.Screen
import org.json.JSONObject

/**
 * The returned lambda adds the item only when it is invoked on a ScalingLazyListScope. The
 * translations state is read inside the composables, so the text there updates if the JSON arrives
 * after the first draw.
 */
fun RadioListSearchItem(translations: State<JSONObject?>, navController: NavHostController): ScalingLazyListScope.() -> Unit = {
    item {
        // rememberSaveable keeps the typed query across recomposition and saved-state restoration,
        // starting from an empty string.
        val textState = rememberSaveable { mutableStateOf("") }
        Column (
            modifier = Modifier.padding(16.dp).fillMaxWidth(1f)
        ) {
            // The indicator colours are set to transparent so the light-grey circular border alone
            // outlines the field. singleLine keeps the query on one line.
            TextField(
                value = textState.value,
                onValueChange = {
                    textState.value = it
                },
                modifier = Modifier.fillMaxWidth(1f).padding(bottom = 4.dp).border(1.dp, Color.LightGray, CircleShape),
                textStyle = MaterialTheme.typography.body1,
                placeholder = { Text(text = translations.value?.optString("android_wear_search_button", null) ?: "Search") },
                singleLine = true,
                maxLines = 1,
                colors = TextFieldDefaults.textFieldColors(
                    textColor = Color.White,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                    disabledIndicatorColor = Color.Transparent
                )
            )
            // The query is appended to the route encoded, and navigation decodes it, so the list
            // gets it as typed. For example, "AC/DC" gives RadioList.route + "/SEARCH_LIST_AC%2FDC",
            // and an empty query ends the route at "SEARCH_LIST_".
            Chip(
                label = { Text(text = translations.value?.optString("android_wear_search_button", null) ?: "Search", modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Left, overflow = TextOverflow.Ellipsis, maxLines = 2) },
                onClick = { navController.navigate(route = Screen.RadioList.route + "/SEARCH_LIST_" + Uri.encode(textState.value)) },
                icon = { Icon(imageVector = Icons.Filled.Search, contentDescription = null) }
            )
        }
    }
}
