// Stand-in for the Firebase Cloud Messaging client: a push message over a Bundle. Its data are the
// entries of the bundle's "data" bundle, as strings.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
  private final Bundle bundle;

  public RemoteMessage(Bundle bundle) {
    this.bundle = bundle;
  }

  public String getFrom() {
    return bundle.getString("from");
  }

  public String getMessageType() {
    return bundle.getString("message_type");
  }

  public String getMessageId() {
    return bundle.getString("google.message_id");
  }

  public Map<String, String> getData() {
    Map<String, String> data = new HashMap<>();
    Bundle values = bundle.getBundle("data");
    if (values != null) {
      for (String key : values.keySet()) {
        Object value = values.get(key);
        data.put(key, value == null ? null : value.toString());
      }
    }
    return data;
  }
}
