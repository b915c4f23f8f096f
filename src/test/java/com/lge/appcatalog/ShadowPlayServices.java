package com.lge.appcatalog;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's Play services: Robolectric's device has none, so a test that needs them says so. */
@Implements(GoogleApiAvailability.class)
public class ShadowPlayServices {
  /**
   * 0 is ConnectionResult.SUCCESS, so every check finds Play services available.
   */
  @Implementation
  protected int isGooglePlayServicesAvailable(Context context) {
    return 0;
  }
}
