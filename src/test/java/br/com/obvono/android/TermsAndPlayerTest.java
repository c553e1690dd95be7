/*
 * Robolectric tests of the terms screen and of the full-screen player. bruno must accept the
 * terms, so after his login MainActivity opens TermsUserAccept at once. Continuing there records
 * the acceptance, and the server then stops asking on later logins. The other tests cover
 * continuing without a token, and PlayerActivityBKP playing the camera set on App with ExoPlayer.
 */
package br.com.obvono.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import br.com.obvono.android.domain.Camera;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.Gson;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TermsAndPlayerTest {

    private App app;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServerAndReset();
        app = (App) RuntimeEnvironment.getApplication();
    }

    /**
     * Clicks a link on the terms screen, builds the TermosPrivacidadeActivity it started, and
     * returns the URL its WebView loaded; the click must start an activity, or the intent is null
     * and the build fails.
     */
    private String openedUrl(Activity terms, int link) {
        terms.findViewById(link).performClick();
        Intent intent = shadowOf(terms).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(TermosPrivacidadeActivity.class, intent).setup().get();
        return shadowOf((WebView) page.findViewById(R.id.termos_webview)).getLastLoadedUrl();
    }

    @Test
    public void termsAreAskedAfterLoginUntilAccepted() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login("bruno@exemplo.com", "segredo2")).setup().get();
        // MainActivity starts the terms screen at once, because the server answers that bruno
        // still has to accept them.
        Intent termsIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(TermsUserAccept.class.getName(), termsIntent.getComponent().getClassName());

        Activity terms = Robolectric.buildActivity(TermsUserAccept.class, termsIntent).setup().get();
        // The loading indicator is hidden until Continue is pressed.
        assertEquals(View.GONE, terms.findViewById(R.id.termsUserLoading).getVisibility());
        assertEquals("http://127.0.0.1:8089/termos/uso-v2", openedUrl(terms, R.id.buttonTermsUso));
        assertEquals("http://127.0.0.1:8089/termos/privacidade-v2", openedUrl(terms, R.id.buttonTermsPrivacidade));
        // Back does not close the terms screen, so the user can't skip them.
        terms.onBackPressed();
        assertFalse(terms.isFinishing());

        terms.findViewById(R.id.buttonTermsContinuar).performClick();
        // The button is disabled as soon as it is pressed, so the request can't be sent twice.
        assertFalse(terms.findViewById(R.id.buttonTermsContinuar).isEnabled());
        // The screen finishes only after the server has recorded the acceptance.
        TestSupport.waitFor(terms::isFinishing);

        // The stored user logs in again on start, and is no longer asked.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.waitFor(login::isFinishing);
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // The server now reports that bruno accepted the terms, so the main screen starts no
        // activity.
        assertFalse(app.getUserLogado().getHasToAcceptTerms());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void continueWithoutATokenClosesTheTerms() throws Exception {
        TestSupport.login("bruno@exemplo.com", "segredo2");
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        app.getUserLogado().setToken(null);
        realm.commitTransaction();
        // After the token is cleared, the terms screen has none to send.
        Activity terms = Robolectric.buildActivity(TermsUserAccept.class).setup().get();
        terms.findViewById(R.id.buttonTermsContinuar).performClick();
        // The screen finishes at once, with no wait: no request is made.
        assertTrue(terms.isFinishing());
    }

    @Test
    public void playerPlaysTheChosenCameraFullScreen() {
        String url = "http://127.0.0.1:8089/live/1.mp4";
        // Gson fills the Camera from the JSON keys description, status and live_url.
        app.setCameraPlayer(new Gson().fromJson("{\"description\":\"Portaria\",\"status\":\"ONLINE\",\"live_url\":\"" + url + "\"}", Camera.class));
        ActivityController<PlayerActivityBKP> controller = Robolectric.buildActivity(PlayerActivityBKP.class).setup();
        SimpleExoPlayer player = (SimpleExoPlayer) ((ZoomableExoPlayerView) controller.get().findViewById(R.id.player_view)).getPlayer();
        // The player is loaded with the camera's live URL, set to start playing, at full volume.
        assertEquals(Uri.parse(url), player.getCurrentMediaItem().playbackProperties.uri);
        assertTrue(player.getPlayWhenReady());
        assertEquals(1f, player.getVolume(), 0f);
        // The rest of the lifecycle is run so the activity is destroyed before the test ends.
        controller.pause().stop().destroy();
    }
}
