/*
 * Starts the platform's built-in fade-in or fade-out animation on a view, stretched to 2000 ms. A
 * listener can be attached when the caller needs to act on the animation's start or end. The two
 * methods differ only in the animation resource they load.
 */
package app.support;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public final class AnimationHelper {

  public static void fadeIn(Context context, View targetView, Animation.AnimationListener animationListener) {

    final Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
    // Overrides the duration that comes with the loaded resource.
    fadeIn.setDuration(2000);

    if (animationListener != null) {
      fadeIn.setAnimationListener(animationListener);
    }

    targetView.startAnimation(fadeIn);
  }

  public static void fadeOut(Context context, View targetView, Animation.AnimationListener animationListener) {

    final Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
    fadeOut.setDuration(2000);

    if (animationListener != null) {
      fadeOut.setAnimationListener(animationListener);
    }

    targetView.startAnimation(fadeOut);
  }
}
