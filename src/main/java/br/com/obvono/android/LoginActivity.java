/*
 * Login screen that acts as the view of a LoginPresenter. onCreate finds the fields, hands the
 * presenter this view and asks it to try autoLogin. The button passes the typed email and password
 * to doLogin. The presenter then calls the view methods below to toggle the spinner, write status
 * and error text, show toasts, or open MainActivity and close this screen.
 */
package br.com.obvono.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.obvono.android.presenter.LoginPresenter;
import br.com.obvono.android.presenter.loginPresenterImpl;
import br.com.obvono.android.view.loginViewImpl;

/**
 * The launcher screen: logs the stored user in again, or the one whose email and password are
 * typed.
 */
public class LoginActivity extends AppCompatActivity implements loginViewImpl {

    private loginPresenterImpl presenter;
    private EditText email;
    private EditText senha;
    private Button entrar;
    private ProgressBar loading;
    private TextView status;
    private TextView mensagem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        email = findViewById(R.id.login_email);
        senha = findViewById(R.id.login_senha);
        entrar = findViewById(R.id.login_entrar);
        loading = findViewById(R.id.login_loading);
        status = findViewById(R.id.login_status);
        mensagem = findViewById(R.id.login_mensagem);

        // setView runs before autoLogin so that anything the presenter reports during it already
        // has a view to reach.
        presenter = new LoginPresenter();
        presenter.setView(this);
        entrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the previous error so that a new attempt starts with no stale message.
                mensagem.setText("");
                presenter.doLogin(email.getText().toString(), senha.getText().toString());
            }
        });
        presenter.autoLogin();
    }

    @Override
    public void showLoading(boolean show) {
        loading.setVisibility(show ? View.VISIBLE : View.GONE);
        // The button is disabled while loading, so a second login cannot be sent while one is in
        // flight.
        entrar.setEnabled(!show);
    }

    @Override
    public void invalidPassword() {
        mensagem.setText("E-mail ou senha inválidos.");
    }

    @Override
    public void notAccessToCameraNuvem() {
        // Hides the spinner before writing the message, which also re-enables the button for
        // another try.
        showLoading(false);
        mensagem.setText("Seu usuário não tem acesso a este aplicativo.");
    }

    @Override
    public void statusLogin(String msg) {
        status.setText(msg);
    }

    @Override
    public void sair() {
        finish();
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void gotoMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the login screen from the back stack, so Back on the main screen does
        // not return here.
        finish();
    }
}
