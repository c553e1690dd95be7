package br.com.obvono.android;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ui.PlayerView;

/**
 * The ExoPlayer view that the grid cells and the full-screen player show their camera in.
 */
public class ZoomableExoPlayerView extends PlayerView {

    public ZoomableExoPlayerView(Context context) {
        super(context);
    }

    public ZoomableExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
