// Stand-in for the mobile-ads SDK: an anchored adaptive banner's size, in dp.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
  private final int height;

  private AdSize(int width, int height) {
    this.height = height;
  }

  /** A banner as wide as asked and a tenth as high, between 50 and 90 dp. */
  public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
    return new AdSize(width, Math.max(50, Math.min(90, width / 10)));
  }

  public int getHeightInPixels(Context context) {
    return Math.round(height * context.getResources().getDisplayMetrics().density);
  }
}
