/*
 * Robolectric tests of the grid, download-list and white-label adapters and of Utils. Each test
 * runs in a bare AppCompatActivity with the default time zone forced to UTC, so formatted dates
 * are fixed. Adapters are driven directly: bind creates and binds a view holder under a
 * FrameLayout, and text reads a TextView. The download test runs DownloadManager through
 * Robolectric's shadow. It waits with TestSupport.waitFor for the progress polling and sends
 * completion broadcasts by hand.
 */
package br.com.obvono.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import br.com.obvono.android.PlayerExo.PlayerMain;
import br.com.obvono.android.adapter.DownloadVideoListAdapter;
import br.com.obvono.android.adapter.ExoGridAdapter;
import br.com.obvono.android.adapter.WLadapter;
import br.com.obvono.android.domain.Camera;
import br.com.obvono.android.domain.LoginGeneric;
import br.com.obvono.android.holder.WLholder;
import br.com.obvono.android.model.DownloadVideoModel;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdaptersAndUtilsTest {

    /**
     * Captured when the test instance is built so that tearDown can restore the JVM-wide default
     * after setUp changes it.
     */
    private final TimeZone timeZone = TimeZone.getDefault();
    private AppCompatActivity activity;
    private FrameLayout parent;

    @Before
    public void setUp() {
        // UTC makes 1600000000 seconds read as 13/09/2020 12:26:40 on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // setup() takes the activity through create, start and resume, so views can be attached
        // and dialogs shown.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Parent for inflated rows, so that their layout params, such as the cell height, exist.
        parent = new FrameLayout(activity);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
    }

    /**
     * Each call builds a new holder; the recycling checks reuse one holder explicitly instead.
     */
    private <H extends RecyclerView.ViewHolder> View bind(RecyclerView.Adapter<H> adapter, int position) {
        H holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void exoGridCellsShowOfflineNoPermissionOrPlayAndReportTaps() {
        // The four cameras cover the cases in order: offline, visible without live video, no
        // permission, and playable with a URL.
        Camera[] cameras = new Gson().fromJson("["
                + "{'description':'Garagem','status':'OFFLINE','can_see_camera':true,'can_see_live_video':true},"
                + "{'description':'Salão','status':'ONLINE','can_see_camera':true,'can_see_live_video':false},"
                + "{'description':'Hall','status':'online','can_see_camera':false,'can_see_live_video':true},"
                + "{'description':'Portaria','status':'ONLINE','can_see_camera':true,'can_see_live_video':true,"
                + "'live_url':'http://127.0.0.1:8089/live/1.mp4'}]", Camera[].class);
        PlayerMain[] players = new PlayerMain[cameras.length];
        // players has one slot per camera, and the adapter fills the slot of a camera it plays;
        // 150 is the cell height in pixels.
        ExoGridAdapter adapter = new ExoGridAdapter(activity, cameras, players, 150);
        List<Camera> tapped = new ArrayList<>();
        // Each tapped camera is appended to tapped.
        adapter.setDelegate(tapped::add);

        View offline = bind(adapter, 0);
        assertEquals("Garagem", text(offline, R.id.grid_exo_cam_name));
        // An offline camera keeps its status view visible.
        assertEquals(View.VISIBLE, offline.findViewById(R.id.grid_exo_status).getVisibility());
        assertEquals(150, offline.getLayoutParams().height);
        // The second camera may be seen but not watched live, so its cell shows this text instead
        // of video.
        assertEquals("Ops...Nesse momento, essa câmera não está disponível para acesso.", text(bind(adapter, 1), R.id.grid_exo_cam_name));
        View noPermission = bind(adapter, 2);
        assertEquals("Sem permissão", text(noPermission, R.id.grid_exo_cam_name));
        // Without permission, no player is attached to the cell at all.
        assertNull(((ZoomableExoPlayerView) noPermission.findViewById(R.id.grid_exo_player)).getPlayer());

        ExoGridAdapter.ViewHolder cell = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(cell, 3);
        View playing = cell.itemView;
        // A playing cell hides its name label.
        assertEquals(View.GONE, playing.findViewById(R.id.grid_exo_cam_name).getVisibility());
        SimpleExoPlayer player = (SimpleExoPlayer) ((ZoomableExoPlayerView) playing.findViewById(R.id.grid_exo_player)).getPlayer();
        assertEquals(Uri.parse("http://127.0.0.1:8089/live/1.mp4"), player.getCurrentMediaItem().playbackProperties.uri);
        // Grid cells are muted, so the volume is 0.
        assertEquals(0f, player.getVolume(), 0f);
        playing.performClick();
        assertEquals(Arrays.asList(cameras[3]), tapped);
        // Recycled for the offline camera, the cell no longer shows Portaria's video.
        adapter.onBindViewHolder(cell, 0);
        assertNull(((ZoomableExoPlayerView) playing.findViewById(R.id.grid_exo_player)).getPlayer());
        // Releases the player that the adapter created for position 3 so that no ExoPlayer
        // outlives the test.
        players[3].release();
    }

    @Test
    public void downloadListFiltersShowsRowsAndDownloads() throws Exception {
        // Two recordings share the same ten-minute window; the one with status 1 can be downloaded
        // and the one with status 0 cannot.
        ArrayList<DownloadVideoModel> videos = new ArrayList<>(Arrays.asList(new Gson().fromJson("["
                + "{'id':42,'description':'Portao','cameraName':'Entrada Norte','startTS':1600000000,'endTS':1600000600,"
                + "'lastThumb':'','status':1,'url':'http://127.0.0.1:8089/rec/42.mp4'},"
                + "{'id':43,'description':'Garagem','cameraName':'Subsolo','startTS':1600000000,'endTS':1600000600,"
                + "'lastThumb':'','status':0,'url':'http://127.0.0.1:8089/rec/43.mp4'}]", DownloadVideoModel[].class)));
        DownloadVideoListAdapter adapter = new DownloadVideoListAdapter(activity, videos);
        // Filtering matches description or camera name regardless of case: PORT finds Portao,
        // subsolo finds the Subsolo camera, and an empty string restores both.
        adapter.getFilter().filter("PORT");
        // Filter results are published asynchronously, hence the polling.
        TestSupport.waitFor(() -> adapter.getItemCount() == 1);
        adapter.getFilter().filter("");
        TestSupport.waitFor(() -> adapter.getItemCount() == 2);
        adapter.getFilter().filter("subsolo");
        TestSupport.waitFor(() -> adapter.getItemCount() == 1);
        View garagem = bind(adapter, 0);
        assertEquals("Garagem", text(garagem, R.id.video_description));
        // 1600000000 to 1600000600 seconds, shown in UTC as day/month/year with seconds.
        assertEquals("13/09/2020 12:26:40 - 13/09/2020 12:36:40", text(garagem, R.id.video_time));
        // Status 0 disables the row and hides the download icon.
        assertFalse(garagem.findViewById(R.id.line_container).isEnabled());
        assertEquals(View.INVISIBLE, garagem.findViewById(R.id.download_video_image).getVisibility());
        adapter.getFilter().filter("");
        TestSupport.waitFor(() -> adapter.getItemCount() == 2);

        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Robolectric numbers downloads from 0, the system from 1, and only ids above 0 are polled.
        downloads.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1:8089/rec/0.mp4")));
        // The row is added to a view set as the activity's content, so it is on screen while its
        // dialogs and progress run.
        DownloadVideoListAdapter.ViewHolder row = adapter.onCreateViewHolder(parent, 0);
        parent.addView(row.itemView);
        activity.setContentView(parent);
        // Binding position 1 and then 0 on the same holder checks that a recycled row is enabled
        // again for the downloadable video.
        adapter.onBindViewHolder(row, 1);
        adapter.onBindViewHolder(row, 0);
        assertTrue(row.line_container.isEnabled());
        assertEquals(View.VISIBLE, row.download_video_image.getVisibility());

        // A failed download stops its progress, and its broadcast is no success.
        startDownload(row);
        // Two requests: the placeholder one and the row's own.
        assertEquals(2, shadowOf(downloads).getRequestCount());
        assertEquals(View.VISIBLE, row.progressBar.getVisibility());
        // getRequest(1) is the row's download.
        ShadowDownloadManager.ShadowRequest failed = shadowOf(shadowOf(downloads).getRequest(1));
        failed.setTotalSize(10000000);
        failed.setBytesSoFar(2500000);
        // 2500000 of 10000000 bytes is 25 percent, which the polling writes to the bar.
        TestSupport.waitFor(() -> row.progressBar.getProgress() == 25);
        failed.setStatus(DownloadManager.STATUS_FAILED);
        // STATUS_FAILED ends the polling and hides the bar.
        TestSupport.waitFor(() -> row.progressBar.getVisibility() == View.INVISIBLE);
        // Remembered so the next check can show that a failure broadcast opens no new dialog.
        Dialog confirm = ShadowDialog.getLatestDialog();
        complete(1);
        assertEquals(confirm, ShadowDialog.getLatestDialog());

        // The row is bound to another video while the next download runs: it keeps that video's icon.
        startDownload(row);
        adapter.onBindViewHolder(row, 1);
        // Rebinding to the status-0 video in mid-download hides this row's bar at once.
        assertEquals(View.GONE, row.progressBar.getVisibility());
        ShadowDownloadManager.ShadowRequest done = shadowOf(shadowOf(downloads).getRequest(2));
        done.setTotalSize(10000000);
        done.setBytesSoFar(10000000);
        // Full size plus success status end the polling.
        done.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        TestSupport.waitFor(() -> row.progressBar.getVisibility() == View.INVISIBLE);
        complete(2);
        // The success broadcast for id 2 shows an AppCompat dialog.
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(success instanceof androidx.appcompat.app.AlertDialog && success.isShowing());
        // After completion, the icon is the system download drawable, not a check mark.
        assertEquals(android.R.drawable.stat_sys_download, shadowOf(row.download_video_image.getDrawable()).getCreatedFromResId());
        // Completion unregisters every receiver the adapter registered on the application.
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().isEmpty());

        // A file named description_id.mp4 in the public Downloads folder is what marks a video as
        // downloaded.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Portao_42.mp4");
        // The non-short-circuit OR runs both calls and passes if either the folder or the file is
        // new.
        assertTrue(saved.getParentFile().mkdirs() | saved.createNewFile());
        View downloaded = bind(adapter, 0);
        ImageView icon = downloaded.findViewById(R.id.download_video_image);
        assertEquals(R.drawable.ic_check, shadowOf(icon.getDrawable()).getCreatedFromResId());
        downloaded.findViewById(R.id.line_container).performClick();
        // Tapping a downloaded video opens the system downloads list instead of asking to download
        // again.
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * Confirms the download dialog, then runs the main looper so that the posted work happens
     * before the caller checks.
     */
    private void startDownload(DownloadVideoListAdapter.ViewHolder row) {
        row.line_container.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sends the completion broadcast that the system would send for that download id, then
     * delivers it.
     */
    private void complete(long id) {
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void whiteLabelRowsShowNameAndFindTheirIndex() {
        LoginGeneric[] labels = new Gson().fromJson("[{'w':'a','wlName':'Alfa','logo':'http://127.0.0.1:8089/logos/a.png'},"
                + "{'w':'b','wlName':'Beta','logo':'http://127.0.0.1:8089/logos/b.png'}]", LoginGeneric[].class);
        WLadapter adapter = new WLadapter(activity, R.layout.item_white_label, labels, null);
        View row = adapter.getView(1, null, parent);
        assertEquals("Beta", text(row, R.id.wl_name));
        // The holder in the row's tag keeps the label's w value as its id.
        assertEquals("b", ((WLholder) row.getTag()).id);
        // A convertView is reused and rebound rather than inflated again.
        assertEquals(row, adapter.getView(0, row, parent));
        assertEquals("Alfa", text(row, R.id.wl_name));
        assertEquals(1, adapter.getItemIndexById("b"));
        // An unknown id falls back to index 0, the same as the first item.
        assertEquals(0, adapter.getItemIndexById("z"));
    }

    @Test
    public void utilsDecodeTokensParseTimesAndChangeFragments() {
        // The payload is encoded the way a JWT segment is: URL-safe Base64 with no wrapping and no
        // padding.
        String payload = Base64.encodeToString("{\"userId\":\"101\",\"name\":\"João\"}".getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        // userId is read from the second dot-separated part, and extra fields such as name are
        // ignored.
        assertEquals("101", Utils.getTokenJWTfromToken("eyJhbGciOiJub25lIn0." + payload + ".c2ln").getUserId());
        // A null token yields null instead of throwing.
        assertNull(Utils.getTokenJWTfromToken(null));

        // 13/09/2020 12:26 UTC is 1599999960000 ms; the string with 59 seconds gives the same
        // value, so seconds are dropped.
        assertEquals(1599999960000L, Utils.ConvertFullTimeToTimestamp("13/09/2020 12:26"));
        assertEquals(1599999960000L, Utils.ConvertFullTimeToTimestamp("13/09/2020 12:26:59"));

        // changeFragment puts a new instance of the given class into the activity's content view;
        // the looper is idled before the check so the transaction has run.
        Utils.changeFragment(activity, Fragment.class);
        ShadowLooper.idleMainLooper();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(Fragment.class, shown.getClass());
        assertTrue(shown.isAdded());
    }
}
