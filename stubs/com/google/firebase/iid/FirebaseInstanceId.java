// Stand-in for Firebase Instance ID, which the registry does not serve: the push service can't be
// had here, so the instance id and its token are random ones made once for this process.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseInstanceId {
  private static final FirebaseInstanceId instance = new FirebaseInstanceId();
  private final String id = UUID.randomUUID().toString();
  private final String token = id + ":" + UUID.randomUUID().toString().replace("-", "");

  public static FirebaseInstanceId getInstance() {
    return instance;
  }

  public String getToken() {
    return token;
  }

  public Task<InstanceIdResult> getInstanceId() {
    return Tasks.forResult(new InstanceIdResult(token));
  }
}
