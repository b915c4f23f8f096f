// Stand-in for the YouTube Android Player API, which the registry does not serve: the player that
// an initialized fragment hands over.
package com.google.android.youtube.player;

public interface YouTubePlayer {

  void setPlayerStyle(PlayerStyle style);

  void setPlayerStateChangeListener(PlayerStateChangeListener listener);

  void loadVideo(String videoId);

  enum PlayerStyle { MINIMAL }

  enum ErrorReason { UNKNOWN }

  interface Provider {
    void initialize(String developerKey, OnInitializedListener listener);
  }

  interface OnInitializedListener {
    void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

    void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
  }

  interface PlayerStateChangeListener {
    void onLoading();

    void onLoaded(String videoId);

    void onAdStarted();

    void onVideoStarted();

    void onVideoEnded();

    void onError(ErrorReason reason);
  }
}
