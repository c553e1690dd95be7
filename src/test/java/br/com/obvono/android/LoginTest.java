/*
 * Robolectric tests of the login screen against the local API server. They check that the launcher
 * opens the form, that good credentials store the user and open the main screen, that a wrong
 * password or a user without access gets a message and stores nothing, and that a stored user is
 * logged in again on start. Each test starts from setUp's reset, so no login carries over between
 * tests. The server's answers arrive asynchronously, so tests wait with TestSupport.waitFor, which
 * idles the main looper until a condition holds.
 */
package br.com.obvono.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private App app;

    @Before
    public void setUp() throws Exception {
        // Starting the server only happens once per process; what makes each test independent is
        // the rest of this call, which deletes stored UserLogado records and clears CacheApi.
        TestSupport.startServerAndReset();
        app = (App) RuntimeEnvironment.getApplication();
    }

    @Test
    public void launcherOpensTheLoginForm() throws Exception {
        // The launcher activity is resolved from the package rather than named, so the test checks
        // which activity really opens first; setup() then drives it through create, start and
        // resume.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(activity instanceof LoginActivity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_email).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_senha).getVisibility());
        assertTrue(activity.findViewById(R.id.login_entrar).isEnabled());
    }

    @Test
    public void goodLoginStoresTheUserAndOpensTheMainScreen() throws Exception {
        // login types the credentials, waits until LoginActivity finishes or starts another
        // activity, and returns the intent it started.
        Intent next = TestSupport.login("ana@exemplo.com", "segredo1");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        UserLogado user = app.getUserLogado();
        assertEquals("ana@exemplo.com", user.getEmail());
        assertEquals("segredo1", user.getSenha());
        assertEquals("Ana Souza", user.getUserName());
        assertEquals("101", user.getUserId());
        // Only the three dot-separated parts are checked, because the server puts an increasing
        // counter in each token's payload, so the exact string changes with every login.
        assertTrue(user.getToken().split("\\.").length == 3);
        assertTrue(CacheApi.tem_clients);
    }

    @Test
    public void wrongPasswordSaysSoAndStoresNothing() throws Exception {
        Activity login = TestSupport.typeAndEnter("ana@exemplo.com", "errada");
        TextView mensagem = login.findViewById(R.id.login_mensagem);
        // The message is filled only after the server's 401 reply comes back, so the test waits
        // until the text is not empty, up to waitFor's 15 s limit.
        TestSupport.waitFor(() -> mensagem.getText().length() > 0);
        assertEquals("E-mail ou senha inválidos.", mensagem.getText().toString());
        assertEquals(View.GONE, login.findViewById(R.id.login_loading).getVisibility());
        assertNull(app.getUserLogado());
        // Nothing was started, so the user stays on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void userWithoutAccessToThisAppIsTold() throws Exception {
        Activity login = TestSupport.typeAndEnter("carla@exemplo.com", "segredo3");
        TextView mensagem = login.findViewById(R.id.login_mensagem);
        TestSupport.waitFor(() -> mensagem.getText().length() > 0);
        assertEquals("Seu usuário não tem acesso a este aplicativo.", mensagem.getText().toString());
        // Even though this password matched, no user is kept when access is refused.
        assertNull(app.getUserLogado());
    }

    @Test
    public void storedUserIsLoggedInOnStart() throws Exception {
        // Only the email and password are stored here; the id 101 checked below can only come from
        // the login that LoginActivity makes on its own at start.
        UserLogado stored = new UserLogado();
        stored.setEmail("ana@exemplo.com");
        stored.setSenha("segredo1");
        Realm realm = Realm.getDefaultInstance();
        // Realm only accepts writes inside a transaction, so the record is written between
        // beginTransaction and commitTransaction.
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(stored);
        realm.commitTransaction();

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No field is typed; the activity finishes by itself once the automatic login succeeds.
        TestSupport.waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("101", app.getUserLogado().getUserId());
    }
}
