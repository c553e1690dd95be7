/*
 * The screen side of login. LoginPresenter calls every method here except sair, and it also treats
 * the view as an Activity.
 */
package br.com.obvono.android.view;

public interface loginViewImpl {
    void showLoading(boolean show);
    void invalidPassword();
    void notAccessToCameraNuvem();
    void statusLogin(String msg);
    void sair();
    void showToast(String msg);
    void gotoMain();
}
