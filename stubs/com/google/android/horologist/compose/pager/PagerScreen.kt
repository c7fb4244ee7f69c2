// Stand-in for a Horologist part that no registry serves: a horizontal pager of whole-screen pages.
package com.google.android.horologist.compose.pager

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState

@OptIn(ExperimentalPagerApi::class)
@Composable
fun PagerScreen(
    count: Int,
    modifier: Modifier = Modifier,
    state: PagerState,
    content: @Composable (Int) -> Unit,
) {
    HorizontalPager(count = count, modifier = modifier, state = state) { page ->
        content(page)
    }
}
