/*
 * The presenter side of login. setView comes first; doLogin and autoLogin start a login,
 * getContext exposes the view, and the other methods are callbacks sent on to the view.
 */
package br.com.obvono.android.presenter;

import android.content.Context;

import br.com.obvono.android.view.loginViewImpl;

public interface loginPresenterImpl {
    void setView(loginViewImpl view);
    Context getContext();
    void doLogin(String email, String senha);
    void showToast(String msg);
    void showLoading(boolean show);
    void invalidPassword();
    void statusLogin(String msg);
    void gotoMain();
    void autoLogin();
    void notAccessToCameraNuvem();
}
