// Stand-in for the Play services Wearable data layer (no paired device here): lists the nodes connected to this one.
package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.List;

public class NodeClient {
  private final String nodeId;

  NodeClient(Context context) {
    nodeId = InProcessDataLayer.nodeOf(context);
  }

  public Task<List<Node>> getConnectedNodes() {
    String other = InProcessDataLayer.otherNode(nodeId);
    Node node = new Node() {
      @Override public String getId() { return other; }
      @Override public String getDisplayName() { return other; }
      @Override public boolean isNearby() { return true; }
    };
    return InProcessDataLayer.roundTrip(() -> InProcessDataLayer.isConnected()
        ? Collections.singletonList(node) : Collections.<Node>emptyList());
  }
}
