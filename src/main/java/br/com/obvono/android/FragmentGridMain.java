/*
 * Shows a paged grid of up to eight camera tiles, each a video view with a thumbnail and a status
 * label, and switches visibility through setUserVisibleHint. The camera array is kept on the App
 * object; when it is absent, the presenter is asked to load it, and showCameras stores the array
 * there and redraws from the first page. loadCamGrid draws the page that starts at indexCam, and
 * the arrow images, image buttons and swipe listeners all move that window through gotonextpage
 * and gotoprevpage. The position is copied to CacheApi on pause and read back on resume or when
 * the fragment becomes visible, and canShowCameras gates every redraw.
 */
package br.com.obvono.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import br.com.obvono.android.domain.Camera;
import br.com.obvono.android.presenter.CameraListPresenter;
import br.com.obvono.android.presenter.cameraListPresenterImpl;
import br.com.obvono.android.view.cameraListViewImpl;

import com.bumptech.glide.Glide;

import retrofit2.Call;

public class FragmentGridMain extends Fragment implements cameraListViewImpl {
    /**
     * Tiles per page, and the length of every per-tile array below; the layout binds exactly eight
     * of each view, and the delayed resize treats the grid as QTD_DE_QUADROS / 2 rows.
     */
    private static int QTD_DE_QUADROS = 8;

    /**
     * True only while the fragment is the visible page; loadCamGrid returns early when it is
     * false, so a hidden fragment never starts playback.
     */
    private boolean canShowCameras = false;
    private ImageView img_up, img_down;

    private LinearLayout linearLayoutCount;
    /**
     * The arrays below are indexed by tile slot (0 to 7), not by camera index, and are created in
     * onCreateView and filled in onViewCreated.
     */
    private VideoView[] videoViews;
    private Uri[] URIvideoView;
    private ImageView[] imageViewsThumb;
    private RelativeLayout[] relativeLayouts;
    private TextView[] textViewsStatus;

    private String email;
    private ProgressBar progressBar;
    private View view;
    private Context context;
    private App app;
    /**
     * Index into app.getCameras() of the camera shown in tile 0, always stepped by QTD_DE_QUADROS
     * while paging.
     */
    private int indexCam;
    /**
     * Zero-based page number, kept in step with indexCam and compared against the last page in
     * gotonextpage.
     */
    private int pageAtual;
    /**
     * Set when a forward step could not advance a whole page; blocks further forward paging until
     * showCameras or a backward step clears it.
     */
    private boolean endListGrid;

    /**
     * Cameras on the current page; besides feeding the tiles, its length tells clearGrid how many
     * tiles to reset.
     */
    private Camera[] camerasToGrid;
    private cameraListPresenterImpl presenter;

    private Call<Camera[]> callCameras = null;

      @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so only this fragment's item shows, and the client filter is
        // added only when CacheApi reports that there are clients.
        menu.clear();
        if (CacheApi.tem_clients) inflater.inflate(R.menu.client_filter_act_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_cam_list_client) {
            // Request code 876 is the one onActivityResult matches when the client list returns.
            Intent setIntent = new Intent(context, ClientsListActivity.class);
            startActivityForResult(setIntent, 876);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intentReturn) {
        super.onActivityResult(requestCode, resultCode, intentReturn);

        // start de ClientsListActivity result:
        switch (requestCode) {
            case 876: {
                // trocando de cliente a requisição de cameras é refeita
                if (CacheApi.client_id_selected.longValue() != CacheApi.client_id_selected_old.longValue()) {
                    CacheApi.client_id_selected_old = CacheApi.client_id_selected;
                    getCamerasList(true, CacheApi.client_id_selected);
                }
            }
        }
    }

    @Override
    public void showMessageError() {

    }

    @Override
    public void onResume() 
    {
        if (canShowCameras) {
            // Restore the page position saved by onPause, then draw from the cached cameras or
            // fetch them when none are cached yet.
            indexCam = CacheApi.gridIndex;
            pageAtual = CacheApi.pageAtual;
            
            if (app.getCameras() != null)
                loadCamGrid();
            else
                getCamerasList(true, CacheApi.client_id_selected);
            
            Utils.validaToken(context);
        }
        super.onResume();
        Utils.validaToken(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        // The inflater's context is kept because loadCamGrid casts it to Activity to check
        // isFinishing before a Glide load.
        context = inflater.getContext();

        view = inflater.inflate(R.layout.fragment_exo_player, container, false);

        app = (App) context.getApplicationContext();
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
        presenter = new CameraListPresenter();
        // The presenter holds this fragment as its view, so it must be wired before getCamerasList
        // can run.
        presenter.setView(this);
        presenter.setContext(context);
        email = app.getUserLogado().getEmail();
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);

        // The arrays are sized here, before onViewCreated fills them, because setUserVisibleHint
        // and onResume may reach loadCamGrid afterwards.
        videoViews = new VideoView[QTD_DE_QUADROS];
        URIvideoView = new Uri[QTD_DE_QUADROS];
        imageViewsThumb = new ImageView[QTD_DE_QUADROS];
        relativeLayouts = new RelativeLayout[QTD_DE_QUADROS];
        textViewsStatus = new TextView[QTD_DE_QUADROS];
        endListGrid = false;

        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.grid_txt_email)).setText(email);

        // Each slot binds a layout id by position; the four arrays must stay aligned so slot i is
        // one tile's video, thumbnail, container and label.
        videoViews[0] = view.findViewById(R.id.item_grid_playerview1);
        videoViews[1] = view.findViewById(R.id.item_grid_playerview2);
        videoViews[2] = view.findViewById(R.id.item_grid_playerview3);
        videoViews[3] = view.findViewById(R.id.item_grid_playerview4);
        videoViews[4] = view.findViewById(R.id.item_grid_playerview5);
        videoViews[5] = view.findViewById(R.id.item_grid_playerview6);
        videoViews[6] = view.findViewById(R.id.item_grid_playerview7);
        videoViews[7] = view.findViewById(R.id.item_grid_playerview8);

        imageViewsThumb[0] = view.findViewById(R.id.grid_img_thumb1);
        imageViewsThumb[1] = view.findViewById(R.id.grid_img_thumb2);
        imageViewsThumb[2] = view.findViewById(R.id.grid_img_thumb3);
        imageViewsThumb[3] = view.findViewById(R.id.grid_img_thumb4);
        imageViewsThumb[4] = view.findViewById(R.id.grid_img_thumb5);
        imageViewsThumb[5] = view.findViewById(R.id.grid_img_thumb6);
        imageViewsThumb[6] = view.findViewById(R.id.grid_img_thumb7);
        imageViewsThumb[7] = view.findViewById(R.id.grid_img_thumb8);

        relativeLayouts[0] = view.findViewById(R.id.grid_relative_layout_1);
        relativeLayouts[1] = view.findViewById(R.id.grid_relative_layout_2);
        relativeLayouts[2] = view.findViewById(R.id.grid_relative_layout_3);
        relativeLayouts[3] = view.findViewById(R.id.grid_relative_layout_4);
        relativeLayouts[4] = view.findViewById(R.id.grid_relative_layout_5);
        relativeLayouts[5] = view.findViewById(R.id.grid_relative_layout_6);
        relativeLayouts[6] = view.findViewById(R.id.grid_relative_layout_7);
        relativeLayouts[7] = view.findViewById(R.id.grid_relative_layout_8);

        textViewsStatus[0] = view.findViewById(R.id.grid_txt_status1);
        textViewsStatus[1] = view.findViewById(R.id.grid_txt_status2);
        textViewsStatus[2] = view.findViewById(R.id.grid_txt_status3);
        textViewsStatus[3] = view.findViewById(R.id.grid_txt_status4);
        textViewsStatus[4] = view.findViewById(R.id.grid_txt_status5);
        textViewsStatus[5] = view.findViewById(R.id.grid_txt_status6);
        textViewsStatus[6] = view.findViewById(R.id.grid_txt_status7);
        textViewsStatus[7] = view.findViewById(R.id.grid_txt_status8);

        img_up = view.findViewById(R.id.grid_img_up);
        img_down = view.findViewById(R.id.grid_img_down);
        progressBar = view.findViewById(R.id.grid_progress_bar);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // Initial tile size: two columns sharing the width less 4 pixels, and three rows sharing
        // the height less 200 pixels. Example: a 1080 by 1920 display gives 538 by 573.
        int cellWidth = (width - 4) / 2;
        int cellHeight = (height - 200) / 3;

        // Resize the tiles once the view has its final height
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int viewHeight = view.getHeight();
                ViewGroup.LayoutParams params = relativeLayouts[0].getLayoutParams();
                // Example: a view height of 1600 with eight tiles gives four rows of 400 pixels
                // each; one LayoutParams object is shared by all tiles, so one change sizes them
                // all.
                params.height = viewHeight / (QTD_DE_QUADROS / 2);
                for (int i = 0; i < relativeLayouts.length; i++) {
                    relativeLayouts[i].setLayoutParams(params);
                    // Only tiles without a camera lose their label; an offline camera keeps its own.
                    if (videoViews[i].getTag() == null)
                        textViewsStatus[i].setVisibility(View.GONE);
                }
            }
        }, 200L);

        // The same LayoutParams instance is applied to every tile, so the width and height set
        // here hold for all eight until the delayed resize replaces the height.
        ViewGroup.LayoutParams layoutParams = relativeLayouts[0].getLayoutParams();
        layoutParams.height = cellHeight;
        layoutParams.width = cellWidth;
        for (int i = 0; i < relativeLayouts.length; i++) {
            relativeLayouts[i].setLayoutParams(layoutParams);
            textViewsStatus[i].setVisibility(View.GONE);
        }

        linearLayoutCount = view.findViewById(R.id.grid_layout_count);

        // A swipe on the empty part of the grid pages forward on left and back on right; tiles
        // install their own listeners in loadCamGrid.
        view.setOnTouchListener(new OnSwipeTouchListener(context) {
            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                FragmentGridMain.this.gotonextpage();
            }

            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                FragmentGridMain.this.gotoprevpage();
            }
        });

        img_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotonextpage();
            }
        });

        img_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoprevpage();
            }
        });

        ImageButton btnPrev = view.findViewById(R.id.grid_anterior);
        ImageButton btnNext = view.findViewById(R.id.grid_proximo);

        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoprevpage();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotonextpage();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Becoming the visible page restores the saved position and either draws the grid or
        // fetches cameras; before the view exists, onResume does that. Becoming hidden stops every
        // tile's playback.
        super.setUserVisibleHint(isVisibleToUser);
        
        if (isVisibleToUser) {
            canShowCameras = true;

            indexCam = CacheApi.gridIndex;
            pageAtual = CacheApi.pageAtual;
            
            // app is assigned only in onCreateView, so an earlier visibility change just records
            // the flag and position.
            if (app == null) return;
            if (app.getCameras() != null)
                loadCamGrid();
            else
                getCamerasList(true, CacheApi.client_id_selected);
        } else 
        {
            canShowCameras = false;
            // Does nothing until a grid has been drawn, since camerasToGrid starts null.
            clearGrid();
        }
    }

    @Override
    public void onPause() {
        // The position is saved before clearing so the next onResume or visibility change reopens
        // the same page.
        CacheApi.gridIndex = indexCam;
        CacheApi.pageAtual = pageAtual;
        clearGrid();
        super.onPause();
    }

    public void getCamerasList(boolean forceUpdateCameras, Long client_id_selected) {
        // Only the force flag reaches the presenter; the grid is drawn later, when the camera
        // array arrives through showCameras.
        presenter.loadCameras(forceUpdateCameras);
    }

    @Override
    public void showCameras(Camera[] cameras) {
        // A new list always restarts paging at page 0, both locally and in CacheApi, so an old
        // position cannot point past the end of a shorter list.
        app.setCameras(cameras);

        CacheApi.gridIndex = 0;
        CacheApi.pageAtual = 0;
        indexCam = 0;
        pageAtual = 0;
        endListGrid = false;
        
        loadCamGrid();
        view.invalidate();
    }

    @Override
    public void showLoading(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }
    
    /**
     * Resets only as many tiles as the last page used; tiles beyond that were already reset by an
     * earlier call or never filled.
     */
    private void clearGrid() {
        if (camerasToGrid != null) {
            for (int i = 0; i < camerasToGrid.length; i++) {
                videoViews[i].stopPlayback();

                textViewsStatus[i].setVisibility(View.GONE);

                // Clearing the tag makes taps on this tile do nothing and lets the delayed resize
                // hide its label.
                videoViews[i].setTag(null);
                // Returning true marks playback errors as handled, which keeps VideoView from
                // showing its own error dialog on a stopped tile.
                videoViews[i].setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return true;
                    }
                });
                imageViewsThumb[i].setVisibility(View.VISIBLE);
                // The placeholder drawable replaces any thumbnail Glide put in the tile.
                imageViewsThumb[i].setImageDrawable(view.getResources().getDrawable(R.drawable.fab_add));
                imageViewsThumb[i].invalidate();

                videoViews[i].invalidate();
                view.invalidate();
            }
        }
    }
    
    public void loadCamGrid() {
        // Both arrows start hidden and are shown again below only when a next or previous page
        // exists; an early return leaves them hidden.
        img_up.setVisibility(View.GONE);
        img_down.setVisibility(View.GONE);
        
        if (!canShowCameras) return;

        // Page count rounded up. Example: 17 cameras give 17 / 8 = 2, plus one for the remainder
        // of 1, so 3 pages; 16 give exactly 2.
        int pages = (app.getCameras().length / QTD_DE_QUADROS);

        if (app.getCameras().length % QTD_DE_QUADROS > 0) {
            pages++;
        }

        if (pages < 2) {
            linearLayoutCount.setVisibility(View.GONE);
        } else {
            linearLayoutCount.setVisibility(View.VISIBLE);

            img_down.setVisibility(View.VISIBLE);
        }

        // Runs before camerasToGrid is replaced, so it resets the tiles of the page being left.
        clearGrid();

        Camera[] cameraList = app.getCameras();

        // A full page when eight cameras remain from indexCam, otherwise only the remainder.
        // Example: 17 cameras with indexCam 16 gives one camera, and the down arrow is hidden.
        if (indexCam + QTD_DE_QUADROS <= cameraList.length) {
            camerasToGrid = new Camera[QTD_DE_QUADROS];
        } else {
            int validaConta = cameraList.length - indexCam;

            if (validaConta < QTD_DE_QUADROS) {
                img_down.setVisibility(View.GONE);
            }
            try {
                // Clamped to zero when indexCam has moved past the end, which leaves an empty page
                // instead of a negative array size.
                if (validaConta < 0) validaConta = 0;

                camerasToGrid = new Camera[validaConta];
            } catch (Exception ex) {
                camerasToGrid = new Camera[0];
                Obvono.Log(ex);
            }
        }

        for (int i = 0; i < camerasToGrid.length; i++) {
            // Camera i of this page is camera indexCam + i of the full list.
            int indice = indexCam + i;
            if (indice <= cameraList.length) {

                camerasToGrid[i] = cameraList[indice];
            }
        }

        if (indexCam > 0) {
            img_up.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < camerasToGrid.length; i++) 
        {
            final int index = i;
            
            if (camerasToGrid[index] != null) 
            {
                // The camera is stored on the video view so both tile click handlers and the
                // delayed resize can read it later.
                videoViews[i].setTag(camerasToGrid[index]);

                // A substring test: any status text containing ONLINE plays live video; everything
                // else shows the offline label.
                if (camerasToGrid[index].getStatus().contains("ONLINE")) 
                {
                    // A thumbnail is loaded only when its URL is longer than ten characters, and
                    // not while the activity is finishing, since Glide rejects loads for a
                    // finishing or destroyed activity.
                    if (camerasToGrid[index].getThumb_url().length() > 10) {
                        // Continua visível, até o play acontecer
                        imageViewsThumb[index].setVisibility(View.VISIBLE);
                        if (!((Activity) context).isFinishing()) {
                            Glide.with(context)
                                    .load(camerasToGrid[i].getThumb_url())
                                    .into(imageViewsThumb[i]);
                        }
                    }
                    
                    // The URI is kept per tile slot and the stream starts right away; the prepared
                    // listener then swaps the thumbnail for the video.
                    URIvideoView[index] = Uri.parse(camerasToGrid[index].getLive_url());
                    videoViews[i].setVideoURI(URIvideoView[index]);
                    videoViews[i].start();
                    videoViews[index].setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            imageViewsThumb[index].setVisibility(View.GONE);
                            videoViews[index].setBackground(null);
                        }
                    });

                } else 
                {
                    textViewsStatus[index].setVisibility(View.VISIBLE);
                    // The offline label carries the camera description so the tile still names the
                    // camera.
                    textViewsStatus[index].setText(" Offline \n " + camerasToGrid[index].getDescription());

                    imageViewsThumb[i].setVisibility(View.VISIBLE);
                    imageViewsThumb[i].setImageDrawable(view.getResources().getDrawable(R.drawable.fab_add));
                }

                // On the video itself, horizontal swipes only call the parent handler and do not
                // page; vertical swipes page and a tap opens the full player.
                videoViews[i].setOnTouchListener(new OnSwipeTouchListener(context) {
                    @Override
                    public void onSwipeRight() {
                        super.onSwipeRight();
                    }

                    @Override
                    public void onSwipeLeft() {
                        super.onSwipeLeft();
                    }

                    @Override
                    public void onSwipeUp() {
                        super.onSwipeUp();
                        FragmentGridMain.this.gotonextpage();
                    }

                    @Override
                    public void onSwipeDown() {
                        super.onSwipeDown();
                        FragmentGridMain.this.gotoprevpage();
                    }
                    
                    @Override
                    public void onClick() {
                        super.onClick();

                        // The camera is read from the tag at tap time, so a tile cleared by
                        // clearGrid opens nothing.
                        Camera camera = (Camera) videoViews[index].getTag();
                        if( camera!=null ) {
                            callPlayerFull(camera);
                        }
                    }
                });

                // On the thumbnail, both horizontal and vertical swipes page, left and up forward,
                // right and down back.
                imageViewsThumb[i].setOnTouchListener(new OnSwipeTouchListener(context) {
                    @Override
                    public void onSwipeRight() {
                        super.onSwipeRight();
                        FragmentGridMain.this.gotoprevpage();
                    }

                    @Override
                    public void onSwipeLeft() {
                        super.onSwipeLeft();
                        FragmentGridMain.this.gotonextpage();
                    }

                    @Override
                    public void onSwipeUp() {
                        super.onSwipeUp();
                        FragmentGridMain.this.gotonextpage();
                    }

                    @Override
                    public void onSwipeDown() {
                        super.onSwipeDown();
                        FragmentGridMain.this.gotoprevpage();
                    }
                    
                    @Override
                    public void onClick() {
                        super.onClick();

                        Camera camera = (Camera) videoViews[index].getTag();
                        if( camera!=null ) {
                            callPlayerFull(camera);
                        }
                    }
                });
            }
        }
    }

    private void callPlayerFull(Camera camera) {
        // An exact match is required here; a status other than ONLINE only shows a warning, and
        // the player is still opened.
        if (!camera.getStatus().equals("ONLINE")) {
            Toast.makeText(context, "A câmera selecionada não está ONLINE", Toast.LENGTH_LONG).show();
        }

        FragmentActivity activity = FragmentGridMain.this.getActivity();
        Intent screenPlayer = new Intent(activity, PlayerActivity.class);

        // The camera is handed over through the App object rather than the intent, so it must be
        // set before the activity starts.
        app.setCameraPlayer(camera);

        startActivity(screenPlayer);
    }

    public void gotonextpage() {

        if (endListGrid) {
            return;
        }
        // Forward paging stops once pageAtual reaches the last page, (cameras - 1) / 8 using integer
        // division. Example: 17 cameras gives 2, so only pages 0 and 1 can advance; 16 gives 1.
        if (pageAtual >= ((app.getCameras().length - 1) / QTD_DE_QUADROS)) {
            return;
        }

        Camera[] cameras = app.getCameras();

        // Normally advances one page. Example: 17 cameras at indexCam 8 gives 16 < 17, so indexCam
        // becomes 16 and page 2 is drawn.
        if ((indexCam + QTD_DE_QUADROS) < cameras.length) {
            indexCam += QTD_DE_QUADROS;
        } else {
            // Otherwise indexCam is moved to the list length, the end flag is set and the grid is
            // not redrawn; only the down arrow is hidden.
            indexCam += cameras.length - indexCam;
            endListGrid = true;
        }

        if (!endListGrid) {
            pageAtual += 1;
            loadCamGrid();
        } else {
            img_down.setVisibility(View.GONE);
        }
    }

    public void gotoprevpage() {
        // Steps back a full page only when more than one page lies before indexCam; otherwise it
        // resets to the first page. Example: indexCam 16 becomes 8, while 8 becomes 0 with page 0.
        if (indexCam > QTD_DE_QUADROS) {
            indexCam -= QTD_DE_QUADROS;
            pageAtual--;
            endListGrid = false;
        } else {
            indexCam = 0;
            pageAtual = 0;
        }
        // Always redraws, even when already on the first page.
        loadCamGrid();
    }
}
