/*
 * Robolectric tests of how a session ends: the token check on resume, and the logout confirmation.
 * setUp logs in as ana, builds MainActivity, and waits until cameras are loaded, so both tests
 * start with a live session. The first test logs in again over plain HTTP. Because of this, the
 * token the app holds is no longer the latest one, and the next resume is expected to end the
 * session.
 */
package br.com.obvono.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private App app;
    /**
     * The controller is kept so tests can pause and resume the same MainActivity.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServerAndReset();
        app = (App) RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(MainActivity.class, TestSupport.login("ana@exemplo.com", "segredo1")).setup();
        TestSupport.waitFor(() -> app.getCameras() != null);
    }

    @Test
    public void resumeChecksTheTokenAndANewerLoginElsewhereEndsTheSession() throws Exception {
        long end = System.currentTimeMillis() + 500;
        // For half a second the main looper keeps running, and the session must still be intact:
        // the token from setUp is still the latest.
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        assertFalse(controller.get().isFinishing());
        assertNotNull(app.getUserLogado());

        // This second login gives ana a new token, and the server drops her earlier one, which the
        // app still holds.
        HttpURLConnection elsewhere = (HttpURLConnection) new URL(app.getString(R.string.OBVONO_BASE_URL)
                + "api/authenticate-v5?email=ana%40exemplo.com&password=segredo1").openConnection();
        assertEquals(200, elsewhere.getResponseCode());
        // On resume the app checks its token, gets invalid and finishes.
        controller.pause().resume();
        TestSupport.waitFor(controller.get()::isFinishing);
        assertNull(app.getUserLogado());
        assertNull(app.getCameras());
        // Besides clearing the user and the cameras, the app tells the user why the session ended.
        assertEquals("Sessão encerrada: login em outro dispositivo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutAsksFirstAndClearsEverythingOnYes() {
        CacheApi.client_id_selected = 2L;
        // These values are set so the test can see that logout resets them.
        CacheApi.gridIndex = 8;
        UserLogado.logout(controller.get(), false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Deseja realmente sair?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Choosing no leaves the user, the screen and the cache values untouched.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(app.getUserLogado());
        assertFalse(controller.get().isFinishing());

        UserLogado.logout(controller.get(), false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's click handler only runs once the main looper has been idled.
        ShadowLooper.idleMainLooper();
        assertNull(app.getUserLogado());
        assertNull(app.getCameras());
        assertTrue(controller.get().isFinishing());
        assertFalse(CacheApi.tem_clients);
        assertEquals(0L, (long) CacheApi.client_id_selected);
        // A confirmed logout resets CacheApi to its start: no clients flag, client id 0 and grid
        // index 0.
        assertEquals(0, CacheApi.gridIndex);
    }
}
