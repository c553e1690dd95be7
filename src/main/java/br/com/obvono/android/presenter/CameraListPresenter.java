/*
 * Loads cameras for a cameraListViewImpl. setView and setContext must both be called before
 * loadCameras. loadCameras either reuses the array that App already holds or requests one from the
 * API, then hands the result to the view. The class never stores what it fetched in App, so the
 * shortcut depends on another caller having set App's cameras.
 */
package br.com.obvono.android.presenter;

import android.content.Context;

import br.com.obvono.android.App;
import br.com.obvono.android.CacheApi;
import br.com.obvono.android.Obvono;
import br.com.obvono.android.ObvonoService;
import br.com.obvono.android.UserLogado;
import br.com.obvono.android.domain.Camera;
import br.com.obvono.android.view.cameraListViewImpl;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CameraListPresenter implements cameraListPresenterImpl {

    private cameraListViewImpl view;
    private Context context;

    @Override
    public void setView(cameraListViewImpl view) {
        this.view = view;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Shows the cameras kept in App unless forceUpdate; otherwise asks the API for the user's
     * cameras, of the client chosen in CacheApi where one is.
     */
    @Override
    public void loadCameras(boolean forceUpdate) {
        App app = (App) context.getApplicationContext();
        // A cached array, even an empty one, is shown without a request unless forceUpdate is set;
        // null means nothing is cached yet.
        if (app.getCameras() != null && !forceUpdate) {
            view.showCameras(app.getCameras());
            return;
        }
        view.showLoading(true);

        // A stored user is required; with none, getToken throws before any request is made.
        UserLogado userLogado = app.getUserLogado();
        Map<String, String> options = new HashMap<>();
        options.put("token", userLogado.getToken());

        ObvonoService service = ObvonoService.create(ObvonoService.BASE_URL);

        Call<Camera[]> call;
        // 0 means "all clients", so only a real client id adds the filter and uses the filtered
        // endpoint. Example: client 7 sends client_id=7 to listaCamerasFilter.
        if (CacheApi.client_id_selected != 0) {
            options.put("client_id", String.valueOf(CacheApi.client_id_selected));
            call = service.listaCamerasFilter(options);
        } else {
            call = service.listaCameras(options);
        }
        call.enqueue(new Callback<Camera[]>() {
            @Override
            public void onResponse(Call<Camera[]> call, Response<Camera[]> response) {
                // The spinner is hidden first in both callbacks so that it never stays up after an
                // error.
                view.showLoading(false);
                if (response.isSuccessful() && response.body() != null) {
                    view.showCameras(response.body());
                } else {
                    view.showMessageError();
                }
            }

            @Override
            public void onFailure(Call<Camera[]> call, Throwable t) {
                view.showLoading(false);
                view.showMessageError();
                Obvono.Log(t);
            }
        });
    }
}
