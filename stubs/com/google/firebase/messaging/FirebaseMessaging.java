// Stand-in for the Firebase Cloud Messaging client (no push service here): one token per install
// (this process) and the topics the app is subscribed to.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

public class FirebaseMessaging {
  private static final FirebaseMessaging instance = new FirebaseMessaging();

  private final String token = UUID.randomUUID().toString();
  private final Set<String> topics = new CopyOnWriteArraySet<>();

  public static FirebaseMessaging getInstance() {
    return instance;
  }

  public Task<String> getToken() {
    return Tasks.forResult(token);
  }

  public Task<Void> subscribeToTopic(String topic) {
    topics.add(topic);
    return Tasks.forResult(null);
  }

  public Task<Void> unsubscribeFromTopic(String topic) {
    topics.remove(topic);
    return Tasks.forResult(null);
  }

  /** The topics subscribed to now. */
  public Set<String> getTopics() {
    return topics;
  }
}
