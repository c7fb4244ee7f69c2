/*
 * Moves focus to the screen that matches a page index. The focus request is launched on a scope
 * supplied at construction, and the page value is captured once when the object is built.
 */
package com.eldavan.mobile

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FocusOnPageEffect(
    private val coroutineScope: CoroutineScope,
    private val currentPage: Int,
    private val homeDetailScreenFocusRequester: FocusRequester,
    private val playerScreenFocusRequester: FocusRequester,
    private val radioDetailScreenFocusRequester: FocusRequester
) {
    // The effect's own scope is not used; focus is requested on the captured scope.
    suspend operator fun invoke(effectScope: CoroutineScope) {
        coroutineScope.apply {
            // Because launch returns at once, invoke finishes before the focus request runs.
            launch {
                // Pages 0, 1 and 2 map to the home detail, player and radio detail requesters; any
                // other index requests no focus.
                when(currentPage) {
                    0 -> {
                       homeDetailScreenFocusRequester.requestFocus()
                    }
                    1 -> {
                        playerScreenFocusRequester.requestFocus()
                    }
                    2 -> {
                        radioDetailScreenFocusRequester.requestFocus()
                    }
                }
            }
        }
    }
}
