/*
 * Stand-in for ExoPlayer's PlayerView (com.google.android.exoplayer2.ui), which no registry here
 * serves: a surface that shows what its player plays.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayerView extends FrameLayout {
    private final SurfaceView surfaceView;
    private SimpleExoPlayer player;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (player != null)
                    player.setVideoSurfaceHolder(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (player != null)
                    player.setVideoSurfaceHolder(null);
            }
        });
    }

    /**
     * Unlike ExoPlayer's PlayerView, this stub neither detaches its surface from a player set
     * earlier nor shows playback controls; it only hands its surface to the new player once the
     * surface is valid.
     */
    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
        Surface surface = surfaceView.getHolder().getSurface();
        if (player != null && surface != null && surface.isValid())
            player.setVideoSurfaceHolder(surfaceView.getHolder());
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }
}
