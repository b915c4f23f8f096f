/*
 * Exposes two layout resource ids, a default one and a compact one, as constants.
 */
package app.notification;

import com.lge.appcatalog.v2.R;

public final class NotificationLayoutIds {

  public static final int defaultLayout = R.layout.item_play_carousel;
  public static final int compactLayout = R.layout.item_play_carousel_compact;

}
