/*
 * Runs the login flow for a presenter. doLogin posts the credentials and maps the HTTP answer to
 * the presenter's callbacks. On success it saves the user in Realm and then fetches the client
 * list. Only when that second call returns, either way, does it tell the presenter to go to the
 * main screen. Status texts are reported before each step.
 */
package br.com.obvono.android.model;

import br.com.obvono.android.CacheApi;
import br.com.obvono.android.Obvono;
import br.com.obvono.android.ObvonoService;
import br.com.obvono.android.UserLogado;
import br.com.obvono.android.Utils;
import br.com.obvono.android.domain.Client;
import br.com.obvono.android.presenter.loginPresenterImpl;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Authenticates against the API, stores the user in Realm and learns whether the user has
 * clients to filter by.
 */
public class LoginModel implements loginModelImpl {

    private loginPresenterImpl presenter;

    public LoginModel(loginPresenterImpl presenter) {
        this.presenter = presenter;
    }

    /**
     * With checkAccess the API answers 403 for a user who may not use this app.
     */
    @Override
    public void doLogin(final String email, final String senha, final boolean checkAccess) {
        presenter.statusLogin("Autenticando...");

        final ObvonoService service = ObvonoService.create(ObvonoService.BASE_URL);

        Map<String, String> options = new HashMap<>();
        options.put("email", email);
        options.put("password", senha);
        // The flag is sent only when asked for; without it, a 403 falls into the generic error
        // branch.
        if (checkAccess) options.put("check_access", "true");

        service.authenticatev3(options).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // 401 is tested first: wrong credentials show the invalid message, and nothing is
                // stored.
                if (response.code() == 401) {
                    presenter.invalidPassword();
                } else if (response.code() == 403 && checkAccess) {
                    presenter.notAccessToCameraNuvem();
                } else if (!response.isSuccessful() || response.body() == null) {
                    presenter.showLoading(false);
                    presenter.showToast("Não foi possível entrar, tente novamente.");
                } else {
                    // The answer carries the user's fields under the names that UserLogado uses.
                    UserLogado userLogado = new Gson().fromJson(response.body(), UserLogado.class);
                    userLogado.setEmail(email);
                    userLogado.setSenha(senha);
                    // The user id is read from the payload of the token the API just returned.
                    userLogado.setUserId(Utils.getTokenJWTfromToken(userLogado.getToken()).getUserId());

                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    // copyToRealmOrUpdate replaces the row with the same primary key, so a new
                    // login overwrites the stored user instead of adding another.
                    realm.copyToRealmOrUpdate(userLogado);
                    realm.commitTransaction();
                    // The instance is closed right after the commit; the saved user is read again
                    // later through App.getUserLogado.
                    realm.close();

                    // The same service and the fresh token are reused for the client list.
                    loadClients(service, userLogado.getToken());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                presenter.showToast("Falha de conexão, verifique sua internet.");
                presenter.showLoading(false);
                Obvono.Log(t);
            }
        });
    }

    private void loadClients(ObvonoService service, String token) {
        presenter.statusLogin("Carregando clientes...");
        service.listaClientes(token).enqueue(new Callback<Client[]>() {
            @Override
            public void onResponse(Call<Client[]> call, Response<Client[]> response) {
                // An error or an empty list sets tem_clients to false; one or more clients set it
                // to true.
                CacheApi.tem_clients = response.body() != null && response.body().length > 0;
                presenter.gotoMain();
            }

            @Override
            public void onFailure(Call<Client[]> call, Throwable t) {
                Obvono.Log(t);
                // A failed client fetch still enters the app, leaving tem_clients as it was.
                presenter.gotoMain();
            }
        });
    }
}
