/*
 * Declares the backend HTTP API as a Retrofit interface. Each method returns a Call that the
 * caller runs with execute or enqueue, and Gson converts the bodies. Request paths are relative,
 * so they resolve against the base URL given when the service is built, either by create or by a
 * Retrofit builder set up the same way. The base URLs come from string resources through
 * App.getContext() when the interface is initialised, so the App context must exist before
 * BASE_URL or BASE_URL_AWS is first read.
 */
package br.com.obvono.android;

import br.com.obvono.android.SendbirdChat.domain.ChatItemObvono;
import br.com.obvono.android.SendbirdChat.domain.SimpleChat;
import br.com.obvono.android.domain.AlertReceivedPanic;
import br.com.obvono.android.domain.AlertSentPanic;
import br.com.obvono.android.domain.CadastroPanico;
import br.com.obvono.android.domain.Camera;
import br.com.obvono.android.domain.CameraThumbs;
import br.com.obvono.android.domain.ChangePassword;
import br.com.obvono.android.domain.Client;
import br.com.obvono.android.domain.Evento;
import br.com.obvono.android.domain.Recordings;
import br.com.obvono.android.domain.RetornoApi;
import br.com.obvono.android.domain.ReturnSentPanic;
import br.com.obvono.android.domain.TermsUse;
import br.com.obvono.android.domain.TokenP2pHik;
import br.com.obvono.android.model.DownloadVideoModel;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ObvonoService {

  /**
   * Timeout in seconds for connect, read and write. As a constant int it can be read without
   * initialising the interface, unlike the URL fields.
   */
  public static int TIMEOUT = 60;
  /**
   * Resolved once, the first time the interface is initialised. Changes to the resource after that
   * are not picked up.
   */
  public static String BASE_URL = App.getContext().getResources().getString(R.string.OBVONO_BASE_URL);
  public static String BASE_URL_AWS = App.getContext().getResources().getString(R.string.AWS_BASE_URL);

  /**
   * The service at baseUrl, built as TermsUserAccept builds it: TIMEOUT on connect, read and write.
   */
  static ObvonoService create(String baseUrl) {
    OkHttpClient client = new OkHttpClient().newBuilder()
            .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT, TimeUnit.SECONDS)
            .build();
    return new Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ObvonoService.class);
  }

  @GET("api/authenticate-v5")
  Call<JsonObject> authenticatev3(@QueryMap Map<String, String> options);

  @GET("api/cameras-v3")
  Call<Camera[]> listaCameras(@QueryMap Map<String, String> options);

  @GET("api/cameras/filters-v2")
  Call<Camera[]> listaCamerasFilter(@QueryMap Map<String, String> options);

  @GET("api/user/event")
  Call<JsonArray> sendUserLocation(@QueryMap Map<String, String> options);

  @GET("api/user/event-v2")
  Call<RetornoApi<ReturnSentPanic>> sendUserLocationv2(@QueryMap Map<String, String> options);

  @GET("api/alert-user/add")
  Call<RetornoApi<String>> adicionaEmailDePanico(@QueryMap Map<String, String> options);

  @GET("api/alert-user/list")
  Call<RetornoApi<CadastroPanico[]>> listaEmailsDePanico(@QueryMap Map<String, String> options);

  /**
   * The id is placed into the path, URL-encoded, and the token goes in the query string.
   */
  @GET("api/alert-user/delete/{id}")
  Call<RetornoApi<String>> deleteEmailPanico(@Path("id") String id, @Query("token") String token);

  @GET("api/trouble-events/received")
  Call<RetornoApi<AlertReceivedPanic[]>> alertReceivedPanic(@Query("token")String token);

  @GET("api/trouble-events/received/delete")
  Call<RetornoApi<String>> deleteAlertReceivedPanic(@Query("token") String token);

  @GET("api/trouble-events/sent")
  Call<RetornoApi<AlertSentPanic[]>> alertSentPanic(@Query("token")String token);

  @GET("api/trouble-events/sent/delete")
  Call<RetornoApi<String>> deleteAlertSentPanic(@Query("token") String token);

  @GET("api/changePass")
  Call<ChangePassword> changePassword(@QueryMap Map<String, String> options);

  @GET("api/p2p/token/get")
  Call<RetornoApi<TokenP2pHik>> getTokenP2pHik(@Query("token") String token);

  /**
   * Unlike most paths here, this one has no "api/" prefix.
   */
  @GET("camera/{cameraId}/recordings")
  Call<Recordings> getRecordings(@Path("cameraId") String cameraId, @QueryMap Map<String, String> options);

  @GET("api/resetPass")
  Call<CodeMsg> recuperarSenha(@QueryMap Map<String, String> options);
  @GET("api/changePass")
  Call<CodeMsg> salvarNovaSenha(@QueryMap  Map<String, String> options);

  @GET("api/events")
  Call<Evento[]> listaEventos(@Query("token") String token);

  @POST("api/sendBird/invite/user")
  Call<RetornoApi<SimpleChat>> inviteUserChat(@QueryMap Map<String, String> options);

  @POST("api/sendBird/inviteToAll/user")
  Call<RetornoApi<String>> inviteUserToAllChats(@Query("token") String token);

  @GET("api/groups")
  Call<RetornoApi<ChatItemObvono[]>> listChatObvono(@Query("token") String token);

  @GET("api/events/delete")
  Call<String[]> deleteEventos(@Query("token") String token);

  @GET("api/events/displayed")
  Call<CodeRetApi> eventsDisplayed(@Query("token") String token);

  @POST("v1/token/validate")
  Call<String> validaToken(@Body JsonObject body);

  @GET("api/thumbs")
  Call<CameraThumbs[]> getThumbs(@QueryMap Map<String, String> options);

  @GET("api/thumbs/hourly")
  Call<CameraThumbs[]> getThumbsHourly(@QueryMap Map<String, String> options);

  @GET("api/camera/alert/create/{id}")
  Call<CodeMsg> sendCameraAlert(@Path("id") String id, @Query("token")String token, @Query("digest")String digest);

  @GET("api/thumbs-v2")
  Call<CameraThumbs[]> getThumbsV2(@QueryMap Map<String, String> options);

  @GET("api/clients")
  Call<Client[]> listaClientes(@Query("token") String token);

  @POST("api/favorite/camera/{id}")
  Call<JsonObject> favoriteCamera(@Path("id") String cameraId, @QueryMap Map<String, String> options);

  @GET("api/camera/{cameraId}")
  Call<Camera> getCameraById(@Path("cameraId") String cameraId, @QueryMap Map<String, String> options);

  @GET("api/drives")
  Call<RetornoApi<ArrayList<DownloadVideoModel>>> getDrive(@QueryMap Map<String, String> options);

  @POST("api/drives")
  Call<JsonObject> createDrive(@QueryMap Map<String, String> options);

  @POST("api/terms")
  Call<JsonObject> acceptTerms(@Query("token")String token, @Body TermsUse termsUse);
}
