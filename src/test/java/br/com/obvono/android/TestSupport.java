package br.com.obvono.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

import io.realm.Realm;

import java.net.URI;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * What the tests share: the API stand-in on the port that the base URL names, a clean start, a
 * wait that runs the main looper, and a login through the login screen.
 */
final class TestSupport {

    static void startServerAndReset() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        ApiServer.start(URI.create(app.getString(R.string.OBVONO_BASE_URL)).getPort());
        Realm realm = Realm.getDefaultInstance();
        realm.delete(UserLogado.class);
        CacheApi.clearCache(app);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static Activity typeAndEnter(String email, String senha) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_senha)).setText(senha);
        login.findViewById(R.id.login_entrar).performClick();
        return login;
    }

    /**
     * Types the email and password on the login screen and waits for the screen it opens.
     */
    static Intent login(String email, String senha) throws InterruptedException {
        Activity login = typeAndEnter(email, senha);
        waitFor(() -> login.isFinishing() || shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * A finger on the view's touch listener, moved by dx, dy in 100 ms; 0, 0 is a tap.
     */
    static void touch(View view, float dx, float dy) {
        View.OnTouchListener listener = shadowOf(view).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        listener.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        if (dx != 0 || dy != 0) {
            listener.onTouch(view, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300 + dx / 2, 300 + dy / 2, 0));
        }
        listener.onTouch(view, MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
    }
}
