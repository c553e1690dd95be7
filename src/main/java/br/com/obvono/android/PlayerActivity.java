/*
 * Full-screen activity that plays, with sound, the camera stored by App.setCameraPlayer through a
 * PlayerMain. It releases the player when destroyed.
 */
package br.com.obvono.android;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import br.com.obvono.android.PlayerExo.PlayerMain;

/**
 * Plays the camera that App.getCameraPlayer holds, full screen.
 */
public class PlayerActivity extends AppCompatActivity {

    private PlayerMain playerMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        playerMain = new PlayerMain(this);
        playerMain.setZoomableExoPlayerView(findViewById(R.id.player_view));
        // A camera must have been set first; with null, Play fails reading its URL.
        playerMain.Play(((App) getApplication()).getCameraPlayer(), true);
    }

    @Override
    protected void onDestroy() {
        playerMain.release();
        super.onDestroy();
    }
}
