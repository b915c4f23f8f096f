// Stand-in for Firebase Dynamic Links, which the registry does not serve: a dynamic link that
// opened the app arrives as the intent's data, and the deep link it carries is its "link" query
// parameter. The result is handed over through a completed gms Task.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseDynamicLinks {
  private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

  public static FirebaseDynamicLinks getInstance() {
    return instance;
  }

  public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
    Uri data = intent == null ? null : intent.getData();
    String link = data == null || data.isOpaque() ? null : data.getQueryParameter("link");
    if (link == null) return Tasks.forResult(null);
    try {
      return Tasks.forResult(new PendingDynamicLinkData(Uri.parse(link)));
    } catch (RuntimeException e) {
      return Tasks.forException(e);
    }
  }
}
