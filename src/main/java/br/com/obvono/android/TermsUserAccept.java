/*
 * Shows the terms acceptance screen and keeps the user on it until they continue. The back button
 * does nothing, and two handlers open the terms URL or the privacy URL of the logged-in user in
 * TermosPrivacidadeActivity. onContinue posts the acceptance with acceptTerms and closes the
 * screen whatever the result, so an error response or a network failure still ends the screen with
 * no retry.
 */
package br.com.obvono.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import br.com.obvono.android.domain.TermsUse;

import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TermsUserAccept extends AppCompatActivity {
  private ProgressBar loading;
  private Button btnContinuar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_terms_user_accept);
    loading = findViewById(R.id.termsUserLoading);
    btnContinuar = findViewById(R.id.buttonTermsContinuar);
  }

  /**
   * Left empty so the back button cannot leave the screen without continuing.
   */
  @Override
  public void onBackPressed() {
  }

  /**
   * The url extra may be null if the user has no terms URL, and TermosPrivacidadeActivity receives
   * it as it is.
   */
  public void onTermsUser(View view){
    App app = (App) this.getApplicationContext();
    UserLogado userLogado = app.getUserLogado();
    String url = userLogado.getTermsUser();

    Intent intentTermos = new Intent(this, TermosPrivacidadeActivity.class);
    intentTermos.putExtra("url", url);
    startActivity(intentTermos);

  }

  public void onTermsPrivacy(View view){
    App app = (App) this.getApplicationContext();
    UserLogado userLogado = app.getUserLogado();
    String url = userLogado.getTermsPrivacy();

    Intent intentTermos = new Intent(this, TermosPrivacidadeActivity.class);
    intentTermos.putExtra("url", url);
    startActivity(intentTermos);

  }
  public void onContinue(View view){
    App app = (App) this.getApplicationContext();
    UserLogado userLogado = app.getUserLogado();
    // With no logged-in user nothing happens, and the button stays enabled.
    if(userLogado == null)
      return;
    // The button is disabled before the request so it can't be sent twice. It is never enabled
    // again, because every path after this ends in finish.
    loading.setVisibility(View.VISIBLE);
    btnContinuar.setEnabled(false);
    String token = userLogado.getToken();
    // Without a token no request can be sent, so the screen closes as on a failure.
    if(token == null) {
      finish();
      return;
    }

    // The acceptance sends the same two URLs the user could open, together with the entity id.
    TermsUse termsUse = new TermsUse();
    termsUse.setPrivacy(userLogado.getTermsPrivacy());
    termsUse.setTerms(userLogado.getTermsUser());
    termsUse.setEntity_id(userLogado.getEntity_id());

    // Set up the same way as ObvonoService.create, with TIMEOUT on each phase.
    OkHttpClient client = new OkHttpClient().newBuilder()
            .connectTimeout(ObvonoService.TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(ObvonoService.TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(ObvonoService.TIMEOUT, TimeUnit.SECONDS)
            .build();
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(ObvonoService.BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build();
    ObvonoService service = retrofit.create(ObvonoService.class);
    Call<JsonObject> call = service.acceptTerms(token,termsUse);
    // Runs asynchronously. Both callbacks finish the activity, so the response body is never read.
    call.enqueue(new Callback<JsonObject>() {
      @Override
      public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        finish();
      }

      @Override
      public void onFailure(Call<JsonObject> call, Throwable t) {
        finish();
      }
    });
  }
}
