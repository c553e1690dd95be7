/*
 * Contract of the login model: one call that starts a login for an email and password, optionally
 * checking app access.
 */
package br.com.obvono.android.model;

public interface loginModelImpl {
    void doLogin(String email, String senha, boolean checkAccess);
}
