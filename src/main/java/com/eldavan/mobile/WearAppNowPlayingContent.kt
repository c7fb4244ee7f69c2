/*
 * Shows the current radio's name and description as centered, one-line, ellipsized text, or the
 * name alone on up to two lines when the description is empty. The State given at construction is
 * read while composing, so a change to it redraws the text.
 */
package com.eldavan.mobile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import androidx.wear.compose.material.MaterialTheme
import androidx.wear.compose.material.Text

internal class WearAppNowPlayingContent(
    private val currentlyPlaying: State<RadioModel?>
) {

    /**
     * Content extends ColumnScope, so it can only be called from inside another Column's content;
     * it then lays out its own horizontally centered Column.
     */
    @Composable
    fun ColumnScope.Content() {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Only an empty string leads to the two-line layout. A null model or a null
            // description makes this test true, so both lines are drawn, each falling back to "".
            if(currentlyPlaying.value?.description != ""){
                // The name is limited to 70% of the width and one line, so a long name ends in an
                // ellipsis rather than pushing the description down.
                Text(
                    modifier = Modifier
                        .fillMaxWidth(0.7f),
                    text = (currentlyPlaying.value?.name)?:"",
                    style = MaterialTheme.typography.button,
                    color = MaterialTheme.colors.onBackground,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    softWrap = false,
                )

                // The description gets 80% of the width, wider than the name above it, and is also
                // cut to one ellipsized line.
                Text(
                    modifier = Modifier
                        .fillMaxWidth(0.8f),
                    text = (currentlyPlaying.value?.description)?:"",
                    style = MaterialTheme.typography.body2,
                    color = MaterialTheme.colors.onBackground,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    softWrap = false,
                )
            }else{
                // Without a description the name may take two lines
                Text(
                    modifier = Modifier
                        .fillMaxWidth(0.7f),
                    text = (currentlyPlaying.value?.name)?:"",
                    style = TextStyle.Default.copy(
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 0.1.sp,
                        lineHeight = 16.sp
                    ),
                    color = MaterialTheme.colors.onBackground,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    softWrap = false,
                )
            }
        }
    }
}
