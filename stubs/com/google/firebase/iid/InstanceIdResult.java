// Stand-in for the older Firebase instance id API: the result that carries the token.
package com.google.firebase.iid;

public interface InstanceIdResult {
  String getToken();
}
