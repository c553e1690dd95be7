package br.com.obvono.android.view;

import br.com.obvono.android.domain.Camera;

/**
 * A screen that shows the cameras that the presenter loads.
 */
public interface cameraListViewImpl {
    void showMessageError();
    void showCameras(Camera[] cameras);
    void showLoading(boolean show);
}
