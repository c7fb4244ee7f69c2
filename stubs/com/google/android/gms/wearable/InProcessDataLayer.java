// Stand-in for the Play services Wearable data layer (no paired device here): the link itself.
// Two nodes, the phone and the watch, in this process. A message sent to a node reaches that node's
// MessageClient listeners on the main thread, with the sender's node id; a message to the phone node
// also starts each WearableListenerService of this (the phone app's) manifest with it, as Play
// services would. A context belongs to the node it was attached to, else to the phone. As with Play
// services, a client's task completes on the main thread after a round trip: one main-thread hop
// out, one back, so work the caller queued on the main thread meanwhile runs first.
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

public final class InProcessDataLayer {
  public static final String PHONE_NODE = "phone-node";
  public static final String WATCH_NODE = "watch-node";
  static final String ACTION_MESSAGE_RECEIVED = "com.google.android.gms.wearable.MESSAGE_RECEIVED";

  private static final Map<Context, String> attached = new WeakHashMap<>();
  private static final Map<String, Set<MessageClient.OnMessageReceivedListener>> listeners =
      new ConcurrentHashMap<>();
  private static final AtomicInteger requestIds = new AtomicInteger();
  private static volatile boolean connected = true;

  private InProcessDataLayer() {}

  /** Puts a context (and the clients made from it) on a node. */
  public static synchronized void attach(Context context, String nodeId) {
    attached.put(context, nodeId);
  }

  /** Nothing attached, no listeners, the link up. */
  public static synchronized void reset() {
    attached.clear();
    listeners.clear();
    connected = true;
  }

  /** Takes the link down (no node is connected to another) or up again. */
  public static void setConnected(boolean up) {
    connected = up;
  }

  static boolean isConnected() {
    return connected;
  }

  static synchronized String nodeOf(Context context) {
    String node = attached.get(context);
    return node != null ? node : PHONE_NODE;
  }

  static String otherNode(String nodeId) {
    return PHONE_NODE.equals(nodeId) ? WATCH_NODE : PHONE_NODE;
  }

  static Set<MessageClient.OnMessageReceivedListener> listenersOf(String nodeId) {
    return listeners.computeIfAbsent(nodeId, n -> new CopyOnWriteArraySet<>());
  }

  static <T> Task<T> roundTrip(Callable<T> work) {
    TaskCompletionSource<T> result = new TaskCompletionSource<>();
    Handler main = new Handler(Looper.getMainLooper());
    main.post(() -> main.post(() -> {
      try {
        result.setResult(work.call());
      } catch (Exception e) {
        result.setException(e);
      }
    }));
    return result.getTask();
  }

  static int deliver(Context context, String sourceNodeId, String targetNodeId, String path, byte[] data) {
    int requestId = requestIds.incrementAndGet();
    MessageEvent event = new Event(requestId, path, data, sourceNodeId);
    Handler main = new Handler(Looper.getMainLooper());
    for (MessageClient.OnMessageReceivedListener listener : listenersOf(targetNodeId)) {
      main.post(() -> listener.onMessageReceived(event));
    }
    if (PHONE_NODE.equals(targetNodeId)) {
      Context app = context.getApplicationContext();
      Intent query = new Intent(ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName());
      for (ResolveInfo info : app.getPackageManager().queryIntentServices(query, 0)) {
        app.startService(new Intent(ACTION_MESSAGE_RECEIVED)
            .setClassName(info.serviceInfo.packageName, info.serviceInfo.name)
            .putExtra("requestId", requestId)
            .putExtra("path", path)
            .putExtra("data", data)
            .putExtra("sourceNodeId", sourceNodeId));
      }
    }
    return requestId;
  }

  static final class Event implements MessageEvent {
    private final int requestId;
    private final String path;
    private final byte[] data;
    private final String sourceNodeId;

    Event(int requestId, String path, byte[] data, String sourceNodeId) {
      this.requestId = requestId;
      this.path = path;
      this.data = data;
      this.sourceNodeId = sourceNodeId;
    }

    @Override public int getRequestId() { return requestId; }
    @Override public String getPath() { return path; }
    @Override public byte[] getData() { return data; }
    @Override public String getSourceNodeId() { return sourceNodeId; }
  }
}
