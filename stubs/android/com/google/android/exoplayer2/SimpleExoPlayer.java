/*
 * Stand-in for ExoPlayer's SimpleExoPlayer (com.google.android.exoplayer2), which no registry here
 * serves. It hands the playing on to the platform's android.media.MediaPlayer: the first media
 * item added is played, on the surface of the PlayerView it is given to.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.util.ArrayList;

public class SimpleExoPlayer {
    private final Context context;
    private final ArrayList<MediaItem> mediaItems = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private SurfaceHolder display;
    private boolean playWhenReady, prepared, idle = true;

    private SimpleExoPlayer(Context context) {
        this.context = context;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(context);
        }
    }

    public void addMediaItem(MediaItem item) {
        mediaItems.add(item);
    }

    // as ExoPlayer's, it acts only on an idle player: a new or a stopped one
    public void prepare() {
        if (!idle || mediaItems.isEmpty())
            return;
        release();
        idle = false;
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context, mediaItems.get(0).uri);
            if (display != null)
                mediaPlayer.setDisplay(display);
            mediaPlayer.setOnPreparedListener(mp -> {
                prepared = true;
                if (playWhenReady)
                    mp.start();
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (mediaPlayer != null && prepared) {
            if (playWhenReady)
                mediaPlayer.start();
            else
                mediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public void stop(boolean reset) {
        if (mediaPlayer != null && prepared)
            mediaPlayer.stop();
        prepared = false;
        idle = true;
        if (reset)
            mediaItems.clear();
    }

    public void release() {
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = null;
        prepared = false;
    }

    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        display = holder;
        if (mediaPlayer != null)
            mediaPlayer.setDisplay(holder);
    }
}
