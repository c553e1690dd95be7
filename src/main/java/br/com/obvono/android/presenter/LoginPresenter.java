/*
 * Drives the login screen. It hands typed or stored credentials to a LoginModel and passes
 * loading, status, wrong-password, no-access and navigation callbacks on to the view. setView must
 * be called before any other method, because each of them uses the view directly or casts it to a
 * Context.
 */
package br.com.obvono.android.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import br.com.obvono.android.App;
import br.com.obvono.android.UserLogado;
import br.com.obvono.android.model.LoginModel;
import br.com.obvono.android.model.loginModelImpl;
import br.com.obvono.android.view.loginViewImpl;

import io.sentry.Sentry;

public class LoginPresenter implements loginPresenterImpl {

    private loginViewImpl view;

    /**
     * The model is created with this presenter as its target when the presenter is built, before
     * any view has been set.
     */
    private loginModelImpl model = new LoginModel(this);

    @Override
    public void setView(loginViewImpl view) {
        this.view = view;
    }

    @Override
    public Context getContext() {
        // The view passed to setView must also be an Activity, whose window doLogin uses. Until
        // setView is called, this fails on a null view.
        return (Context) view;
    }

    @Override
    public void doLogin(String email, String senha) {
        showLoading(true);

        // hide the soft keyboard while the login runs
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) getContext()).getWindow().getDecorView().getWindowToken(), 0);

        if ("cameranuvem".contains("cameranuvem")) {
            model.doLogin(email, senha, true);
        } else {
            model.doLogin(email, senha, false);
        }
    }

    @Override
    public void showToast(String message) {
        view.showToast(message);
    }

    @Override
    public void showLoading(boolean show) {
        // Hiding the loading state also clears the status text first, so invalidPassword leads to
        // statusLogin("") and then view.showLoading(false).
        if (!show) {
            statusLogin("");
        }
        view.showLoading(show);
    }

    @Override
    public void invalidPassword() {
        // The spinner stops and the status text is cleared before the view shows the
        // wrong-password state.
        showLoading(false);
        view.invalidPassword();
    }

    @Override
    public void gotoMain() {
        view.gotoMain();
    }

    @Override
    public void autoLogin() {
        UserLogado userLogado = ((App) getContext().getApplicationContext()).getUserLogado();
        // Auto-login runs only when the stored email and password are each at least two characters
        // long. A null user or a one-letter password leaves the screen idle.
        if (userLogado != null && userLogado.getEmail() != null && userLogado.getEmail().length() > 1) {
            if (userLogado != null && userLogado.getSenha() != null && userLogado.getSenha().length() > 1) {
                showLoading(true);
                // The stored email is added as a Sentry tag on the shared context before the login
                // attempt starts.
                Sentry.getContext().addTag("email", userLogado.getEmail());
                doLogin(userLogado.getEmail(), userLogado.getSenha());
            }
        }
    }

    @Override
    public void statusLogin(String msg) {
        view.statusLogin(msg);
    }

    @Override
    public void notAccessToCameraNuvem() {
        view.notAccessToCameraNuvem();
    }
}
