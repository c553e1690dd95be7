/*
 * Robolectric tests of MainActivity after a real login as ana. They cover the camera grid's paging
 * and tap-to-play, the map's markers and info windows, reloading for a chosen client, and
 * CameraListPresenter's callbacks. setUp builds MainActivity from the intent the login screen
 * started, keeps the view of its FragmentGridMain, and waits until the first tile holds a camera.
 * Tiles are read back through the Camera stored as the tag of the first two player views, so
 * assertions follow whichever cameras the grid has bound.
 */
package br.com.obvono.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import br.com.obvono.android.domain.Camera;
import br.com.obvono.android.presenter.CameraListPresenter;
import br.com.obvono.android.view.cameraListViewImpl;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private App app;
    /**
     * The controller is kept so tests can pause and resume the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private View grid;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServerAndReset();
        app = (App) RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(MainActivity.class, TestSupport.login("ana@exemplo.com", "segredo1")).setup();
        activity = controller.get();
        grid = TestSupport.fragment(activity, FragmentGridMain.class).getView();
        // Cameras arrive from the server asynchronously; a tile's tag stays null until a camera is
        // bound to it.
        TestSupport.waitFor(() -> tile(0) != null);
    }

    /**
     * Only indexes 0 and 1 are valid; any other index throws ArrayIndexOutOfBoundsException.
     */
    private Camera tile(int index) {
        int[] ids = {R.id.item_grid_playerview1, R.id.item_grid_playerview2};
        return (Camera) grid.findViewById(ids[index]).getTag();
    }

    @Test
    public void gridPagesTheServersCamerasAndATapOpensThePlayer() throws Exception {
        // The server returns only the cameras whose client_id is in the user's list of clients,
        // which gives ten for ana.
        assertEquals(10, app.getCameras().length);
        assertEquals("Portaria", tile(0).getDescription());
        // Each tile's VideoView is given the camera's live URL on the local server.
        assertEquals("http://127.0.0.1:8089/live/1.mp4", shadowOf((VideoView) grid.findViewById(R.id.item_grid_playerview1)).getVideoURIString());
        assertEquals(View.VISIBLE, grid.findViewById(R.id.grid_img_thumb1).getVisibility());
        // The tiles are resized 200 ms after the view is made; the offline label stays.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        TextView offline = grid.findViewById(R.id.grid_txt_status2);
        assertEquals(View.VISIBLE, offline.getVisibility());
        // The offline label holds the status and the camera name on two lines, each padded with
        // spaces.
        assertEquals(" Offline \n Garagem", offline.getText().toString());

        // The same move forward is reached three ways below (next button, down arrow and a swipe),
        // and each way back returns to Portaria.
        grid.findViewById(R.id.grid_proximo).performClick();
        assertEquals("Fachada", tile(0).getDescription());
        assertEquals("Entrada", tile(1).getDescription());
        // The down arrow is hidden on the page reached here, so there is no later page to move to.
        assertEquals(View.GONE, grid.findViewById(R.id.grid_img_down).getVisibility());
        grid.findViewById(R.id.grid_anterior).performClick();
        assertEquals("Portaria", tile(0).getDescription());
        grid.findViewById(R.id.grid_img_down).performClick();
        assertEquals("Fachada", tile(0).getDescription());
        grid.findViewById(R.id.grid_img_up).performClick();
        assertEquals("Portaria", tile(0).getDescription());
        // touch feeds down, move and up events straight to the grid's touch listener; a dx of -400
        // is a swipe to the left, which moves forward a page.
        TestSupport.touch(grid, -400, 0);
        assertEquals("Fachada", tile(0).getDescription());

        // The page is kept across pause and resume.
        controller.pause().resume();
        assertEquals("Fachada", tile(0).getDescription());

        // A 0, 0 touch is a tap, which opens the player for the camera on that tile.
        TestSupport.touch(grid.findViewById(R.id.item_grid_playerview1), 0, 0);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The camera passed to the player is Fachada because the grid was left on the later page.
        assertEquals("Fachada", app.getCameraPlayer().getDescription());
    }

    @Test
    public void pagingEndsOnTheLastFullPageAndANewListStartsOnTheFirst() throws Exception {
        FragmentGridMain fragment = TestSupport.fragment(activity, FragmentGridMain.class);
        // copyOf pads indexes 10 to 15 with null, and arraycopy then fills them with the first six
        // cameras, so index 10 is Portaria again, 11 Garagem and so on.
        Camera[] sixteen = Arrays.copyOf(app.getCameras(), 16);
        System.arraycopy(sixteen, 0, sixteen, 10, 6);
        // The list is handed to the fragment directly, without a server call.
        fragment.showCameras(sixteen);
        View next = grid.findViewById(R.id.grid_proximo);
        next.performClick();
        next.performClick();
        // After two clicks the first tile is Fachada rather than a camera from the copied tail.
        assertEquals("Fachada", tile(0).getDescription());
        grid.findViewById(R.id.grid_anterior).performClick();
        assertEquals("Portaria", tile(0).getDescription());

        // Left on the second page, then a new list arrives, then the map is shown and the grid again.
        next.performClick();
        controller.pause().resume();
        // Giving a new list is expected to reset paging to the first page, even though the grid
        // was left on the second.
        fragment.showCameras(sixteen);
        ViewPager pager = activity.findViewById(R.id.main_pager);
        // Page 0 of the pager is the map and page 1 the grid; showing the map and then the grid
        // again must not bring back the old page.
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        assertEquals("Portaria", tile(0).getDescription());
        next.performClick();
        assertEquals("Fachada", tile(0).getDescription());
    }

    @Test
    public void mapMarksCamerasWithALocationAndOpensThePlayerFromAnInfoWindow() throws Exception {
        ViewPager pager = activity.findViewById(R.id.main_pager);
        pager.setCurrentItem(0);
        MapFragment map = TestSupport.fragment(activity, MapFragment.class);
        // A one-element array lets the lambda store the map it is given.
        GoogleMap[] googleMap = new GoogleMap[1];
        ((SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.mapMain)).getMapAsync(m -> googleMap[0] = m);
        // Only cameras with a location get a marker, which gives seven of the ten.
        TestSupport.waitFor(() -> googleMap[0].getMarkers().size() == 7);
        Marker portaria = googleMap[0].getMarkers().get(0);
        Marker garagem = googleMap[0].getMarkers().get(1);
        Marker hall = googleMap[0].getMarkers().get(3);
        assertEquals("Portaria", portaria.getTitle());
        assertEquals(-23.5505, portaria.getPosition().latitude, 1e-9);
        // The tolerance of 1 allows small float error; the hue differs between Portaria and
        // Garagem, the camera the grid shows as offline.
        assertEquals(127, portaria.getIcon().hue, 1);
        assertEquals(4.5, garagem.getIcon().hue, 1);

        // The info window adapter builds the content view with the camera's name.
        View info = googleMap[0].getInfoWindowAdapter().getInfoContents(garagem);
        assertEquals("Garagem", ((TextView) info.findViewById(R.id.info_camera_name)).getText().toString());

        googleMap[0].getOnInfoWindowClickListener().onInfoWindowClick(portaria);
        // From the map, an info window click opens PlayerActivityBKP, not the PlayerActivity the
        // grid opens.
        assertEquals(PlayerActivityBKP.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Portaria", app.getCameraPlayer().getDescription());
        googleMap[0].getOnInfoWindowClickListener().onInfoWindowClick(hall);
        // For Hall the app refuses: it shows a toast and starts no activity.
        assertEquals("Sem permissão", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(app.show_alert_cameras_no_mapa);
        // The snackbar only appears once the main looper has run.
        ShadowLooper.idleMainLooper();
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // Pressing the snackbar's action clears the flag.
        assertFalse(app.show_alert_cameras_no_mapa);

        map.getView().findViewById(R.id.map_back).performClick();
        // The map's back button returns the pager to the grid.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void chosenClientReloadsOnlyItsCameras() throws Exception {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_cam_list_client));
        // The client list is opened for a result, so the main screen can reload when it comes
        // back.
        shadowOf(activity).clickMenuItem(R.id.action_cam_list_client);
        Intent clientsIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ClientsListActivity.class.getName(), clientsIntent.getComponent().getClassName());

        Activity clients = Robolectric.buildActivity(ClientsListActivity.class, clientsIntent).setup().get();
        ListView list = clients.findViewById(R.id.clients_list);
        // The adapter is set only after the clients load from the server.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Loja Centro", list.getAdapter().getItem(2).toString());
        shadowOf(list).performItemClick(2);
        // Choosing a client stores its id in CacheApi and closes the list.
        assertEquals(2L, (long) CacheApi.client_id_selected);
        assertTrue(clients.isFinishing());

        // Delivering RESULT_OK back to MainActivity triggers the reload for the chosen client.
        shadowOf(activity).receiveResult(clientsIntent, Activity.RESULT_OK, null);
        // The filtered request gives only that client's four cameras.
        TestSupport.waitFor(() -> app.getCameras().length == 4);
        for (Camera camera : app.getCameras()) assertEquals(2, camera.getClient_id());
        assertEquals("Caixa", tile(0).getDescription());

        // The map, not shown yet, takes its own result for the next client.
        CacheApi.client_id_selected = 1L;
        // The request code 876 is given to the map fragment directly; it reloads for client 1.
        TestSupport.fragment(activity, MapFragment.class).onActivityResult(876, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> app.getCameras()[0].getClient_id() == 1);
    }

    @Test
    public void presenterShowsKeptCamerasOrAnErrorWhenTheApiRefuses() throws Exception {
        List<String> calls = new ArrayList<>();
        CameraListPresenter presenter = new CameraListPresenter();
        presenter.setContext(app);
        // The view records each call in order, so the assertions check both what happened and the
        // order.
        presenter.setView(new cameraListViewImpl() {
            public void showMessageError() { calls.add("error"); }
            public void showCameras(Camera[] cameras) { calls.add("cameras " + cameras.length); }
            public void showLoading(boolean show) { calls.add("loading " + show); }
        });
        // With false, the ten cameras already loaded by setUp are shown at once, with no loading
        // calls and no waiting.
        presenter.loadCameras(false);
        assertEquals("[cameras 10]", calls.toString());

        calls.clear();
        // UserLogado is a Realm object, so changing its token needs a transaction; a.b.c has three
        // parts but the server never issued it, so it answers 401.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        app.getUserLogado().setToken("a.b.c");
        realm.commitTransaction();
        presenter.loadCameras(true);
        TestSupport.waitFor(() -> calls.size() == 3);
        // With true, the server is asked, and the loading indicator is shown, then hidden, before
        // the error.
        assertEquals("[loading true, loading false, error]", calls.toString());
    }
}
