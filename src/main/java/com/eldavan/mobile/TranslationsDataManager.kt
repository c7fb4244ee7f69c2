/*
 * Keeps a JSON map of watch UI labels, seeded with English defaults and replaced when a connected
 * node replies. On construction it posts the defaults, registers itself for incoming messages,
 * then sends an empty request on the REQUIRE_TRANSLATIONS path to every connected node. A reply on
 * the "send_translations" path is decoded as UTF-8 JSON and posted to translations. The message
 * listener is removed in onCleared.
 */
package com.eldavan.mobile

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.NodeClient
import com.google.android.gms.wearable.Wearable
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import org.json.JSONObject

class TranslationsDataManager  @Inject constructor(application: Application) : ViewModel(), MessageClient.OnMessageReceivedListener {

    private val _translations = MutableLiveData<JSONObject>()
    val translations: LiveData<JSONObject>
        get() = _translations


    /**
     * Lazy, so each client is created on its first use inside init, after the constructor's
     * application parameter is available.
     */
    private val messageClient: MessageClient by lazy { Wearable.getMessageClient(application) }
    private val nodeClient: NodeClient by lazy { Wearable.getNodeClient(application) }

    companion object {
        const val TAG = "Radioplayer Wear"

        const val REQUIRE_TRANSLATIONS = "require_translations"
    }


    /**
     * The defaults are posted before the request is sent, so observers get labels even when no
     * node answers. The listener is added before the request, so an early reply is not missed.
     */
    init {
        //default values
        _translations.postValue(JSONObject("{\"android_wear_browse_recommended\":'Recommended',\"android_wear_browse_favourites\":'Favourites',\"android_wear_browse_all_stations\":'All Stations',\"android_auto_browse_favourite_shows\":'Shows',\"android_auto_browse_favourite_stations\":'Favourites',\"android_wear_browse_location\":'Location',\"android_wear_empty_list\":'The list is empty',\"android_wear_connection_problem\":'Check connection with your Phone',\"android_wear_browse_recently_played\":'Recently Played',\"android_wear_browse_search\":'Search',\"android_wear_browse_recommended_episodes\":'Recommended Episodes',\"android_wear_search_button\":'Search',\"android_wear_search_placeholder\":'Search Item'}"))

        messageClient.addListener(this)

        getUpdatedTranslations()
    }
    /**
     * Sends the request to all nodes concurrently. A failed send is ignored for that node only.
     * Failing to list nodes is also ignored, which leaves the current translations in place.
     */
    fun getUpdatedTranslations() {
        viewModelScope.launch {
            try {
                val nodes = nodeClient.connectedNodes.await()
                if (nodes.isNotEmpty()) {
                    nodes.map { node ->
                        async {
                            try {
                                messageClient.sendMessage(
                                    node.id, REQUIRE_TRANSLATIONS, ByteArray(0)
                                ).await()
                            } catch (exception: Exception) {
                                //ignore
                            }
                        }
                    }.awaitAll()

                }
            }catch (exception: Exception){
                //ignore
            }
        }
    }
    /**
     * A matching reply replaces the whole map, so keys absent from the reply are dropped.
     */
    override fun onMessageReceived(messageEvent: MessageEvent) {
        if(messageEvent.path == "send_translations") {
            _translations.postValue(JSONObject(messageEvent.data.toString(Charsets.UTF_8)))
        }
    }

    override fun onCleared() {
        messageClient.removeListener(this)
    }


}
