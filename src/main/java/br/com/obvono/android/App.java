package br.com.obvono.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import br.com.obvono.android.domain.Camera;

import io.realm.Realm;

/**
 * Holds what the screens share while the process lives: the cameras of the last list, the camera
 * to open full screen and whether the map's warning is still to be shown.
 */
public class App extends Application {

    private static Context context;

    private Camera[] cameras;
    private Camera cameraPlayer;
    public boolean show_alert_cameras_no_mapa = true;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        Realm.init(this);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The stored user, or null when nobody is logged in.
     */
    public UserLogado getUserLogado() {
        return Realm.getDefaultInstance().where(UserLogado.class).equalTo("id", 1).findFirst();
    }

    public Camera[] getCameras() {
        return cameras;
    }

    public void setCameras(Camera[] cameras) {
        this.cameras = cameras;
    }

    public Camera getCameraPlayer() {
        return cameraPlayer;
    }

    public void setCameraPlayer(Camera cameraPlayer) {
        this.cameraPlayer = cameraPlayer;
    }

    /**
     * Logs out at once, without asking; the context must be an Activity.
     */
    public void logout(Context context) {
        UserLogado.logout((Activity) context, true);
    }
}
