/*
 * Fills a Wear scaling lazy list with radio station items, choosing what to show from the
 * radioListType string: stations for one letter, stations matching a search query, a search entry,
 * one entry per distinct letter, or every station. The station list, error flag and translations
 * are read from Compose State each time the builder runs, so the list reflects whatever those hold
 * at that moment. Tapping a station hands it and its surrounding list to PlayerDataManagerService
 * as the current station and play queue, then navigates to the menu screen.
 */
package com.eldavan.mobile.radiolist

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.navigation.NavHostController
import androidx.wear.compose.material.Chip
import androidx.wear.compose.material.ChipDefaults
import androidx.wear.compose.material.LocalContentAlpha
import androidx.wear.compose.material.MaterialTheme
import androidx.wear.compose.material.ScalingLazyListScope
import androidx.wear.compose.material.Text
import coil.compose.rememberAsyncImagePainter
import com.eldavan.mobile.PlayerDataManagerService
import com.eldavan.mobile.RadioModel
import com.eldavan.mobile.Screen
import java.util.ArrayList
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * Implements Function1 so an instance can be passed directly as the content lambda of a scaling
 * lazy list; alphabet is a caller-owned list that this class appends to.
 */
class RadioListItems(
    private val requiredRadiosType: Ref.ObjectRef<String>,
    private val noRequest: String,
    private val radioListType: String,
    private val allStations: State<List<RadioModel>?>,
    private val errorOccurred: MutableState<Boolean>,
    private val translations: State<JSONObject?>,
    private val playerDataManagerService: PlayerDataManagerService,
    private val navController: NavHostController,
    private val alphabet: ArrayList<String>,
) :
    Function1<ScalingLazyListScope, Unit> {
    /**
     * Branches are tested in order and only the first match emits station items; the connection
     * problem item may come before any of them.
     */
    override fun invoke(scope: ScalingLazyListScope) {
        // This is a reference comparison. The error item is hidden only when requiredRadiosType
        // holds the very noRequest instance, not just an equal string.
        if (errorOccurred.value && requiredRadiosType.element !== noRequest) {
            // Added first so it sits at the top of the list, above whatever the branch below
            // emits.
            scope.item {
                with(ConnectionProblemItem(translations)) { invoke() }
            }
        }

        // The letter or search query is the third "_"-separated part of radioListType
        if (radioListType.contains("ALPHABET_LIST")) {
            // For example "ALPHABET_LIST_B" splits into ALPHABET, LIST and B, giving "b"; stations
            // match only when alphanumericKey equals that lowercase letter exactly.
            val selectedLetter = radioListType.split("_")[2].lowercase()

            val stationsByLetter = allStations.value?.filter{ it.alphanumericKey == selectedLetter }

            // A null station list emits nothing, while a loaded list with no match for the letter
            // emits the empty-list item instead of chips.
            if (stationsByLetter != null && stationsByLetter.isEmpty()) {
                scope.item {
                    with(EmptyListItem(translations)) { invoke() }
                }
            }
            if (stationsByLetter != null) {
                stationsByLetter.forEach { radio ->
                    scope.item {
                        // Only the empty string counts as missing here, so a null description
                        // still gets a secondary label slot.
                        val hasSecondaryLabel = radio.description != ""
                        Chip(
                            label = { with(ChipTitle(radio, hasSecondaryLabel)) { invoke() } },
                            secondaryLabel = { with(ChipDescription(hasSecondaryLabel, radio)) { invoke() } },
                            icon = { with(ChipIcon(radio)) { invoke() } },
                            onClick = StationClickHandler(playerDataManagerService, radio, stationsByLetter, navController),
                            colors = ChipDefaults.secondaryChipColors(),
                            modifier = Modifier.fillMaxSize()
                        )
                    }
                }
            }
        } else if (radioListType.contains("SEARCH_LIST")) {
            // Text after a further underscore is dropped, so "SEARCH_LIST_rock_fm" searches for
            // "rock"; matching is a case-insensitive substring test on the station name.
            val query = radioListType.split("_")[2].lowercase()
            val filteredRadios =
                allStations.value?.filter { it.name.lowercase().contains(query.lowercase()) }
            if (filteredRadios != null) {
                filteredRadios.forEach { radio ->
                    scope.item {
                        // Unlike the letter branch, no empty item is shown when nothing matches;
                        // the list simply gets no station entries.
                        RadioListChipItem(
                            radio,
                            playerDataManagerService,
                            filteredRadios,
                            navController
                        ).Content(this)
                    }
                }
            }
        } else if (radioListType.contains("SEARCH")) {
            // This check must stay after the SEARCH_LIST one, because "SEARCH_LIST" also contains
            // "SEARCH" and would otherwise never reach the filtered results.
            RadioListSearchItem(translations, navController)(scope)
        } else if (radioListType == "ALPHABET") {
            // One letter entry is emitted per alphanumericKey not yet in alphabet, in the order
            // the stations first show that key; keys already in alphabet from an earlier call get
            // no entry.
            allStations.value?.forEach { radio ->
                if (!alphabet.contains(radio.alphanumericKey)) {
                    alphabet.add(radio.alphanumericKey)
                    // The entry is built from the first station seen with that key, which serves
                    // as its model.
                    RadioListAlphabetItem(model = radio, navController = navController)(scope)
                }
            }
        } else {
            val stations = allStations.value
            // Same rule as the letter branch: null emits nothing, and an empty list emits a single
            // empty item.
            if (stations != null && stations.isEmpty()) {
                RadioListEmptyItem(
                    translations = translations
                )(scope)
            }
            if (stations != null) {
                stations.forEach { radio ->
                    scope.item {
                        // The title takes two lines when there is no description to fill the
                        // secondary label, and one line otherwise.
                        Chip(
                            label = {
                                Text(
                                    text = radio.name,
                                    modifier = Modifier.fillMaxWidth(),
                                    overflow = TextOverflow.Ellipsis,
                                    style = MaterialTheme.typography.caption1,
                                    maxLines = if (radio.description != null && radio.description != "") 1 else 2,
                                    textAlign = TextAlign.Left
                                )
                            },
                            onClick = {
                                if (radio.feature != null) {
                                    // Stations with a feature carry analytics naming that feature
                                    // and an origin that separates the favourites feature from
                                    // every other one; stations without a feature play with no
                                    // analytics. Either way the whole unfiltered station list
                                    // becomes the queue before navigating to the menu route with
                                    // "/1" appended.
                                    val streamOptions = JSONObject()
                                    streamOptions.put("feature", radio.feature)
                                    if(radio.feature == "AndroidWearFavouritesServices"){
                                        streamOptions.put("origin", "AndroidWearFavourites")
                                    }else{
                                        streamOptions.put("origin", "AndroidWearShowMore")
                                    }
                                    playerDataManagerService.setCurrentlyPlaying(
                                        radio = radio,
                                        analytics = streamOptions
                                    )
                                } else {
                                    playerDataManagerService.setCurrentlyPlaying(radio = radio, analytics = null)
                                }
                                playerDataManagerService.setQueueRadios(radios = stations)
                                navController.navigate(Screen.MenuView.route + "/1")
                            },
                            secondaryLabel = {
                                if (radio.description != null && radio.description != "") {
                                    // Nothing is drawn when the description is null or empty,
                                    // matching the two-line title case above.
                                    Text(
                                        text = radio.description,
                                        modifier = Modifier.fillMaxWidth(),
                                        overflow = TextOverflow.Ellipsis,
                                        style = MaterialTheme.typography.caption3,
                                        maxLines = 1,
                                        textAlign = TextAlign.Left
                                    )
                                }
                            },
                            icon = {
                                Image(
                                    painter = rememberAsyncImagePainter(radio.cover),
                                    contentDescription = contentDescription,
                                    modifier = Modifier
                                        .size(ChipDefaults.LargeIconSize)
                                        .clip(
                                            CircleShape
                                        ),
                                    contentScale = ContentScale.Crop,
                                    alpha = LocalContentAlpha.current
                                )
                            },
                            colors = ChipDefaults.secondaryChipColors(),
                            modifier = Modifier.fillMaxSize()
                        )
                    }
                }
            }
        }
    }
}
