// Stand-in for the SmartDeviceLink library (not served; no car here): the app's connection to the head unit.
// start registers the app with the HeadUnit of this process; once the head unit is connected the
// listener's onStart runs. RPCs are answered by the head unit, and its notifications reach the
// listeners given to the builder.
package com.smartdevicelink.managers;

import android.content.Context;

import com.smartdevicelink.HeadUnit;
import com.smartdevicelink.managers.screen.ScreenManager;
import com.smartdevicelink.proxy.RPCMessage;
import com.smartdevicelink.proxy.RPCNotification;
import com.smartdevicelink.proxy.RPCRequest;
import com.smartdevicelink.proxy.RPCResponse;
import com.smartdevicelink.proxy.rpc.enums.FunctionID;
import com.smartdevicelink.proxy.rpc.listeners.OnMultipleRequestListener;
import com.smartdevicelink.proxy.rpc.listeners.OnRPCNotificationListener;
import com.smartdevicelink.proxy.rpc.listeners.OnRPCResponseListener;
import com.smartdevicelink.util.CorrelationIdGenerator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdlManager {
  private final Context context;
  private final String appId;
  private final String appName;
  private final SdlManagerListener listener;
  private final Map<FunctionID, OnRPCNotificationListener> notificationListeners;
  private final HeadUnit headUnit = HeadUnit.get();
  private final ScreenManager screenManager = new ScreenManager(headUnit);

  private SdlManager(Builder b) {
    context = b.context;
    appId = b.appId;
    appName = b.appName;
    listener = b.listener;
    notificationListeners = b.notificationListeners;
  }

  public static class Builder {
    private final Context context;
    private final String appId;
    private final String appName;
    private final SdlManagerListener listener;
    private Map<FunctionID, OnRPCNotificationListener> notificationListeners = new HashMap<>();

    public Builder(Context context, String appId, String appName, SdlManagerListener listener) {
      this.context = context;
      this.appId = appId;
      this.appName = appName;
      this.listener = listener;
    }

    public Builder setRPCNotificationListeners(Map<FunctionID, OnRPCNotificationListener> listeners) {
      notificationListeners = listeners;
      return this;
    }

    public SdlManager build() {
      return new SdlManager(this);
    }
  }

  public Context getContext() { return context; }
  public String getAppId() { return appId; }
  public String getAppName() { return appName; }
  public ScreenManager getScreenManager() { return screenManager; }

  public void start() {
    headUnit.register(this);
  }

  public void dispose() {
    headUnit.unregister(this);
    listener.onDestroy();
  }

  /** Called by the head unit once the app is registered on a connected head unit. */
  public void started() {
    listener.onStart();
  }

  /** Called by the head unit for each notification it sends to the app. */
  public void notified(FunctionID id, RPCNotification notification) {
    OnRPCNotificationListener l = notificationListeners.get(id);
    if (l != null) {
      l.onNotified(notification);
    }
  }

  private RPCResponse send(RPCMessage message) {
    RPCRequest request = (RPCRequest) message;
    if (request.getCorrelationID() == null) {
      request.setCorrelationID(CorrelationIdGenerator.generateId());
    }
    RPCResponse response = headUnit.handle(request);
    OnRPCResponseListener l = request.getOnRPCResponseListener();
    if (l != null) {
      l.onResponse(request.getCorrelationID(), response);
    }
    return response;
  }

  public void sendRPC(RPCMessage message) {
    send(message);
  }

  public void sendRPCs(List<? extends RPCMessage> messages, OnMultipleRequestListener listener) {
    int remaining = messages.size();
    for (RPCMessage m : messages) {
      RPCResponse response = send(m);
      listener.onResponse(((RPCRequest) m).getCorrelationID(), response);
      listener.onUpdate(--remaining);
    }
    listener.onFinished();
  }
}
