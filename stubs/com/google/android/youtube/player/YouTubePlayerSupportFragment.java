// Stand-in for the YouTube Android Player API: a player can't be had here, so this fragment shows
// a plain dark panel naming the video it was asked to play, and reports it loaded and started.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider, YouTubePlayer {

  private TextView screen;
  private String videoId;
  private PlayerStateChangeListener listener;

  public static YouTubePlayerSupportFragment newInstance() {
    return new YouTubePlayerSupportFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    screen = new TextView(inflater.getContext());
    screen.setBackgroundColor(Color.BLACK);
    screen.setTextColor(Color.WHITE);
    screen.setGravity(Gravity.CENTER);
    screen.setText(videoId == null ? "" : "Video " + videoId);
    return screen;
  }

  @Override
  public void initialize(String developerKey, OnInitializedListener listener) {
    // Ignores the key and succeeds at once, unlike the API, which first connects to the YouTube
    // service.
    listener.onInitializationSuccess(this, this, false);
  }

  @Override
  public void setPlayerStyle(PlayerStyle style) {
  }

  @Override
  public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
    this.listener = listener;
  }

  @Override
  public void loadVideo(String videoId) {
    this.videoId = videoId;
    if (screen != null) screen.setText("Video " + videoId);
    if (listener != null) {
      listener.onLoading();
      listener.onLoaded(videoId);
      listener.onVideoStarted();
    }
  }

  public String getVideoId() {
    return videoId;
  }
}
