/*
 * Builds one station row as a Wear Chip from the Alt helpers: AltChipPrimaryLabel,
 * AltChipSecondaryLabel and AltChipCoverIcon. A tap runs AltPlayRadioAction with the same station,
 * list and nav controller. One hasSecondaryLabel flag drives both the name's line limit and
 * whether the description is drawn.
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

internal class RadioListChipItemAlt(
    private val radio: RadioModel,
    private val playerDataManagerService: PlayerDataManagerService,
    private val stations: List<RadioModel>?,
    private val navController: NavHostController
) {
    @Composable
    fun Content(
        scope: ScalingLazyListItemScope
    ) {
        // A description of null or "" yields false, so the primary label may take two lines and
        // the secondary slot stays empty.
        val hasSecondaryLabel = radio.description != null && radio.description != ""

        // The click callback is the invoke reference of an AltPlayRadioAction, created anew each
        // time this composes.
        Chip(
            modifier = Modifier.fillMaxSize(),
            colors = ChipDefaults.secondaryChipColors(),
            onClick = AltPlayRadioAction(
                playerDataManagerService,
                radio,
                stations,
                navController
            )::invoke,
            label = { with(AltChipPrimaryLabel(radio, hasSecondaryLabel)) { Content() } },
            secondaryLabel = {
                with(AltChipSecondaryLabel(hasSecondaryLabel, radio)) { Content() }
            },
            icon = {
                with(AltChipCoverIcon(radio)) { Content() }
            }
        )
    }
}
