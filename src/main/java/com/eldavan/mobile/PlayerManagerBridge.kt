/*
 * Exposes a React Native module with one method, which forwards a player action string to every
 * Wear OS node that is connected right now. The call returns to JavaScript at once. The node
 * lookup and the sends then run as coroutines on a background scope. Every failure is swallowed,
 * so nothing is reported back.
 */
package com.eldavan.mobile

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.NodeClient
import com.google.android.gms.wearable.Wearable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class PlayerManagerBridge(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * Both Wearable clients are created on first use, so neither is built until playerAction runs.
     */
    private val messageClient: MessageClient by lazy {
        Wearable.getMessageClient(reactContext)
    }

    private val nodeClient: NodeClient by lazy {
        Wearable.getNodeClient(reactContext)
    }

    private val collectScope = CoroutineScope(Dispatchers.Default)

    override fun getName(): String {
        return "PlayerManagerBridge"
    }

    @ReactMethod
    fun playerAction(action: String) {
        collectScope.launch {
            try {
                val nodes = nodeClient.connectedNodes.await()
                // One async send per node runs in parallel. With no connected nodes the list is
                // empty and awaitAll returns at once.
                nodes.map { node ->
                    async {
                        try {
                            messageClient.sendMessage(
                                node.id, "player_action", action.toByteArray()
                            ).await()
                        } catch (exception: Exception) {
                            // A failed send to one node is ignored
                        }
                    }
                }.awaitAll()
            } catch (exception: Exception) {
                // Failures while looking up nodes are ignored
            }
        }
    }
}
