/*
 * Wraps one ExoPlayer for one view. setZoomableExoPlayerView must run before Play. Play builds the
 * player on first use and reuses it for later cameras, and release frees it so that a later Play
 * builds a new one.
 */
package br.com.obvono.android.PlayerExo;

import android.content.Context;

import br.com.obvono.android.ZoomableExoPlayerView;
import br.com.obvono.android.domain.Camera;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Plays a camera's live URL with ExoPlayer in a ZoomableExoPlayerView.
 */
public class PlayerMain {

    private Context context;
    private ZoomableExoPlayerView playerView;
    private SimpleExoPlayer player;

    public PlayerMain(Context context) {
        this.context = context;
    }

    public void setZoomableExoPlayerView(ZoomableExoPlayerView playerView) {
        this.playerView = playerView;
    }

    /**
     * The grid's cells play without sound; the full-screen player with it.
     */
    public void Play(Camera camera, boolean withAudio) {
        // Reusing the single player means a second Play replaces the stream instead of adding
        // another player.
        if (player == null) {
            player = new SimpleExoPlayer.Builder(context).build();
        }
        playerView.setPlayer(player);
        player.setMediaItem(MediaItem.fromUri(camera.getLive_url()));
        // Volume 0 mutes the stream and 1 plays it at full level.
        player.setVolume(withAudio ? 1f : 0f);
        player.prepare();
        player.play();
    }

    public void release() {
        if (player != null) {
            player.release();
            // Cleared so that release can run twice safely and the next Play builds a fresh
            // player.
            player = null;
        }
    }
}
