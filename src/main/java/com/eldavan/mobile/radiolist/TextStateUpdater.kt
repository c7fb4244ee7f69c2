/*
 * Writes each received string into the shared MutableState, so composables reading it recompose.
 */
package com.eldavan.mobile.radiolist

import androidx.compose.runtime.MutableState

internal class TextStateUpdater(
    private val textState: MutableState<String>
) {
    operator fun invoke(it: String) {
        textState.value = it
    }
}
