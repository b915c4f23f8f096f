// Stand-in for Firebase Instance ID, which the registry does not serve: this install's instance id
// and push token.
package com.google.firebase.iid;

public final class InstanceIdResult {
  private final String id;
  private final String token;

  InstanceIdResult(String id, String token) {
    this.id = id;
    this.token = token;
  }

  public String getId() {
    return id;
  }

  public String getToken() {
    return token;
  }
}
