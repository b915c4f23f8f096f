// Stand-in for Firebase Messaging, which the registry does not serve: hands out the instance's
// token, and delivers a message or a new token to the app's messaging service (the one its
// manifest registers for com.google.firebase.MESSAGING_EVENT) as the push service's host does.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;
import java.util.Map;

public final class FirebaseMessaging {
  private static final FirebaseMessaging instance = new FirebaseMessaging();

  public static FirebaseMessaging getInstance() {
    return instance;
  }

  public Task<String> getToken() {
    return Tasks.forResult(FirebaseInstanceId.getInstance().getToken());
  }

  private static FirebaseMessagingService service(Context context) throws ReflectiveOperationException {
    Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
    List<ResolveInfo> services = context.getPackageManager().queryIntentServices(event, 0);
    if (services.isEmpty()) throw new ClassNotFoundException("no messaging service in the manifest");
    // Built by reflection, so unlike a service the system starts, it gets no Context and no
    // onCreate.
    return (FirebaseMessagingService) Class.forName(services.get(0).serviceInfo.name).getDeclaredConstructor().newInstance();
  }

  /** Delivers a push message's data to the app, as the push service does. */
  public static void deliver(Context context, Map<String, String> data) throws ReflectiveOperationException {
    service(context).onMessageReceived(new RemoteMessage(data));
  }

  /** Tells the app of a new token, as the push service does. */
  public static void deliverNewToken(Context context, String token) throws ReflectiveOperationException {
    service(context).onNewToken(token);
  }
}
