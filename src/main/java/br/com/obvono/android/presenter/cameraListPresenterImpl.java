/*
 * Contract for the camera list presenter: give it a view and a context, then ask it to load
 * cameras.
 */
package br.com.obvono.android.presenter;

import android.content.Context;

import br.com.obvono.android.view.cameraListViewImpl;

public interface cameraListPresenterImpl {
    void setView(cameraListViewImpl view);
    void setContext(Context context);
    void loadCameras(boolean forceUpdate);
}
