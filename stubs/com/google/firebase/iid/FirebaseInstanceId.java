// Stand-in for the older Firebase instance id API, answering with the same per-install token as
// FirebaseMessaging.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseInstanceId {
  private static final FirebaseInstanceId instance = new FirebaseInstanceId();

  public static FirebaseInstanceId getInstance() {
    return instance;
  }

  public String getToken() {
    return FirebaseMessaging.getInstance().getToken().getResult();
  }

  public Task<InstanceIdResult> getInstanceId() {
    String token = getToken();
    return Tasks.forResult(() -> token);
  }
}
