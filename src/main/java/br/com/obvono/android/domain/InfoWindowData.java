package br.com.obvono.android.domain;

/**
 * What a map marker carries in its tag.
 */
public class InfoWindowData {
    private Camera camera;

    public Camera getCamera() {
        return camera;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }
}
