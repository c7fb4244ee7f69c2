/*
 * Builds one tappable row of the station list as a Wear Chip. Its label, secondary label and icon
 * come from ChipPrimaryLabel, ChipSecondaryLabel and ChipCoverIcon, and a click runs a
 * PlayRadioAction for the same station and list. All three text slots share one hasSecondaryLabel
 * flag, so the name and description divide the chip's lines consistently.
 */
package com.eldavan.mobile.radiolist

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.wear.compose.material.Chip
import androidx.wear.compose.material.ChipDefaults
import androidx.wear.compose.material.ScalingLazyListItemScope
import com.eldavan.mobile.PlayerDataManagerService
import com.eldavan.mobile.RadioModel

internal class RadioListChipItem(
    private val radio: RadioModel,
    private val playerDataManagerService: PlayerDataManagerService,
    private val stations: List<RadioModel>?,
    private val navController: NavHostController
) {
    @Composable
    fun Content(
        scope: ScalingLazyListItemScope
    ) {
        // A null and an empty description both count as having none. For example, "" gives false,
        // so the name may wrap to two lines and the secondary slot draws nothing.
        val hasSecondaryLabel = radio.description != null && radio.description != ""

        // A fresh PlayRadioAction is built on each composition, and its invoke reference becomes
        // the click callback.
        Chip(
            modifier = Modifier.fillMaxSize(),
            colors = ChipDefaults.secondaryChipColors(),
            onClick = PlayRadioAction(
                playerDataManagerService,
                radio,
                stations,
                navController
            )::invoke,
            label = { with(ChipPrimaryLabel(radio, hasSecondaryLabel)) { Content() } },
            secondaryLabel = {
                with(ChipSecondaryLabel(hasSecondaryLabel, radio)) { Content() }
            },
            icon = {
                with(ChipCoverIcon(radio)) { Content() }
            }
        )
    }
}
