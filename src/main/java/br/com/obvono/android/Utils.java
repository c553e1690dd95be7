/*
 * Static helpers for the app's screens and session. getTokenJWTfromToken decodes the payload of a
 * JWT into a TokenJWT. validaToken sends the stored user's token to the server in the background
 * and logs the user out on a 401 reply. The rest check the brand flags, detect whether the app's
 * process is running, swap the full-screen fragment, and turn "day/month/year hour:minute" text
 * into epoch milliseconds via DataTimeToTimestamp.
 */
package br.com.obvono.android;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.obvono.android.domain.TokenJWT;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Utils {

    private static final String TAG = "Utils";

    /**
     * Both tests search a fixed literal, so the first contains call always holds and this method
     * returns true on every call.
     */
    public static boolean isCameraNuvemOrObvono() {
        if ("cameranuvem".contains("cameranuvem") || "cameranuvem".contains("obvono")) {
            return true;
        }
        return false;
    }

    public static boolean isDGuard() {
        // The fixed literal does not contain "dguard", so this method always returns false.
        if ("cameranuvem".contains("dguard")) {
            return true;
        }
        return false;
    }

    public static TokenJWT getTokenJWTfromToken(String token) {
        if (token == null) {
            Obvono.Log("Problema com token nulo, getTokenJWTfromToken");
            return null;
        }
        // keep only the payload part of the JWT (between the first and second '.')
        token = token.substring(token.indexOf('.') + 1);
        // Worked case: for "aaa.bbb.ccc" the line above leaves "bbb.ccc", last is 3 and the result
        // is "bbb". A token with fewer than two dots leaves last at -1, and substring throws
        // StringIndexOutOfBoundsException.
        final int last = token.indexOf('.');
        token = token.substring(0, last);

        // JWT parts use the URL-safe alphabet ('-' and '_').
        byte[] data = Base64.decode(token, Base64.URL_SAFE);
        String text = null;
        try {
            text = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Obvono.Log(e);
        }
        Gson gson = new Gson();
        Log.d("TokenJWT", text);
        // Gson maps the payload's JSON fields onto TokenJWT by name; fields with no matching key
        // stay at their defaults.
        TokenJWT tokenJWT = gson.fromJson(text, TokenJWT.class);


        return tokenJWT;
    }

    public static void validaToken(final Context contexto) {
        UserLogado userLogado = ((App) contexto.getApplicationContext()).getUserLogado();

        // No stored user or no token means there is no session to check, so the method returns
        // without any network call.
        if(userLogado == null) return;

        final String token = userLogado.getToken();
        String userId = userLogado.getUserId();

        if(token == null) return;

        // A new client is built on every call, with TIMEOUT on connect, read and write.
        OkHttpClient.Builder httpClient = new OkHttpClient().newBuilder()
                .connectTimeout(ObvonoService.TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(ObvonoService.TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(ObvonoService.TIMEOUT, TimeUnit.SECONDS);


        OkHttpClient client = httpClient.build();

        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(ObvonoService.BASE_URL_AWS)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create());
        Retrofit retrofit = builder.build();

        ObvonoService service = retrofit.create(ObvonoService.class);

        try {
            JsonObject postObject = new JsonObject();
            postObject.addProperty("token", token);

            Call<String> callEvents = service.validaToken(postObject);

            // The call runs asynchronously, and the method returns before any reply. On Android,
            // Retrofit delivers these callbacks on the main thread, which the Toast below needs.
            callEvents.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Only a 401 ends the session, with a message and App.logout. Any other status
                    // is ignored, and onFailure just logs the error, so network problems keep the
                    // user signed in.
                    if (response.code() == 401) {
                        Toast.makeText(contexto, "Sessão encerrada: login em outro dispositivo", Toast.LENGTH_LONG).show();
                        ((App) contexto.getApplicationContext()).logout(contexto);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Obvono.Log(t);
                }
            });
        } catch (JsonIOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isAppRunning(final Context context) {
        try {
            // Compares each running process name with this app's package name; a null list or any
            // exception gives false.
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
            String mPackage = context.getPackageName();
            if (procInfos != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                    if (processInfo.processName.equals(mPackage)) {
                        return true;
                    }
                }
            }

            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static void changeFragment(FragmentActivity activity, Class myClass) {
        Fragment nextFragment = null;
        try {
            // newInstance needs a public no-argument constructor; if creation fails, the error is
            // logged and nextFragment stays null.
            nextFragment = (Fragment) myClass.newInstance();

        } catch (Exception e) {
            Obvono.Log(e);
            e.printStackTrace();
        }


        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction()
                .setCustomAnimations(R.animator.fade_in, R.animator.fade_out, R.animator.fade_in, R.animator.fade_out);
        // Replaces whatever fills the activity's root content view with fade animations. No
        // addToBackStack call is made, so Back does not return to the previous fragment.
        fragmentTransaction.replace(android.R.id.content, nextFragment).commit();

    }

    public static long ConvertFullTimeToTimestamp(String fullTime) {
        // Expects date and time separated by a space, e.g. "5/3/2020 14:30" splits into day 5,
        // month 3, year 2020, hour 14, minute 30. The month is lowered by one because Calendar
        // counts months from 0. Seconds after the minute are ignored, and a missing time part
        // throws ArrayIndexOutOfBoundsException.
        String[] spliFullTime = fullTime.split(" ");
        String[] spliTime = spliFullTime[0].split("/");
        String[] splitDate = spliFullTime[1].split(":");

        int year = Integer.parseInt(spliTime[2]);
        int month = Integer.parseInt(spliTime[1]) - 1;
        int day = Integer.parseInt(spliTime[0]);

        int hour = Integer.parseInt(splitDate[0]);
        int minute = Integer.parseInt(splitDate[1]);

        return DataTimeToTimestamp(year, month, day, hour, minute);
    }

    public static long DataTimeToTimestamp(int year, int month, int day, int hour, int minute) {
        // Uses the device's default time zone and zeroes seconds and milliseconds, so the result
        // is always on a whole minute. Calendar is lenient by default, so out-of-range values roll
        // over: day 32 of month 0 becomes the first day of month 1.
        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c.getTimeInMillis();
    }


}
