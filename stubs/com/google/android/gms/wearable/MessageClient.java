// Stand-in for the Play services Wearable data layer (no paired device here): sends messages from one node and hears those sent to it.
package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class MessageClient {
  public interface OnMessageReceivedListener {
    void onMessageReceived(MessageEvent messageEvent);
  }

  private final Context context;
  private final String nodeId;

  MessageClient(Context context) {
    this.context = context;
    this.nodeId = InProcessDataLayer.nodeOf(context);
  }

  public Task<Void> addListener(OnMessageReceivedListener listener) {
    InProcessDataLayer.listenersOf(nodeId).add(listener);
    return Tasks.forResult(null);
  }

  public Task<Boolean> removeListener(OnMessageReceivedListener listener) {
    return Tasks.forResult(InProcessDataLayer.listenersOf(nodeId).remove(listener));
  }

  /** Fails for a node that is not the other end of the link. */
  public Task<Integer> sendMessage(String targetNodeId, String path, byte[] data) {
    return InProcessDataLayer.roundTrip(() -> {
      if (!InProcessDataLayer.otherNode(nodeId).equals(targetNodeId)) {
        throw new IllegalArgumentException("Node not connected: " + targetNodeId);
      }
      return InProcessDataLayer.deliver(context, nodeId, targetNodeId, path, data);
    });
  }
}
