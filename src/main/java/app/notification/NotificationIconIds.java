/*
 * Exposes two drawable resource ids as constants for use as notification icons.
 */
package app.notification;

import com.lge.appcatalog.v2.R;

public final class NotificationIconIds {

  public static final int notificationIcon = R.drawable.ic_notification;
  public static final int notificationIconAlt = R.drawable.ic_notification_alt;

}
