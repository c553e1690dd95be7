/*
 * Shows a grid of camera cells, each playing a live stream through a PlayerMain held in a
 * caller-supplied array that runs parallel to the cameras. onBindViewHolder creates the player for
 * a position on first use, shows a label for offline cameras or missing permission, and otherwise
 * attaches the cell's player view and starts playback. setHeight resizes every cell by rebinding.
 * A click on a cell passes its camera to the delegate set through setDelegate.
 */
package br.com.obvono.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.obvono.android.PlayerExo.PlayerMain;
import br.com.obvono.android.R;
import br.com.obvono.android.ZoomableExoPlayerView;
import br.com.obvono.android.domain.Camera;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

public class ExoGridAdapter extends RecyclerView.Adapter<ExoGridAdapter.ViewHolder> {

    private Camera[] cameras;
    /**
     * Filled in place by onBindViewHolder, so the caller's array ends up holding the created
     * players; it is indexed by the same position as cameras.
     */
    private PlayerMain[] playerMains;
    private Context context;
    private GridExoPlayerDelegate delegate;
    /**
     * Pixel height given to each cell's layout; the constructor always replaces the default 100.
     */
    private Integer height = 100;

    public ExoGridAdapter(Context context, final Camera[] cameras, final PlayerMain[] playerMains, final Integer height) {
        this.cameras = cameras;
        this.context = context;
        this.playerMains = playerMains;
        this.height = height;
    }

    public void setDelegate(GridExoPlayerDelegate delegate){
        this.delegate = delegate;
    }

    public void setHeight(final Integer height){
        this.height = height;
        // Rebinds every cell, which also calls Play again for each visible online camera with
        // permission.
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Create a new view.
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        final View gridCell = layoutInflater.inflate(R.layout.grid_video_item_exo, parent, false);
        return new ViewHolder(gridCell);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder,final int pos) {

        // A null camera returns before any view is set.
        if (cameras[pos] == null) return;
        // Status is matched by case-insensitive substring, so both "online" and "Camera ONLINE"
        // count as online.
        if(!cameras[pos].getStatus().toUpperCase().contains("ONLINE")){
            holder.cam_name.setText(cameras[pos].getDescription());
            holder.cam_name.setVisibility(View.VISIBLE);
            holder.status_cam.setVisibility(View.VISIBLE);
        }else {
            holder.cam_name.setVisibility(View.GONE);
            holder.status_cam.setVisibility(View.GONE);
        }

        if (playerMains[pos] == null) {
            // Created once per position and kept across rebinds and recycling.
            playerMains[pos] = new PlayerMain(context);
        }
        // Live-video permission is checked before camera permission; the player is attached and
        // started only when both hold.
        // A recycled cell drops the player of the camera it showed before.
        holder.exo_player.setPlayer(null);
        if (cameras[pos].getStatus().toUpperCase().contains("ONLINE")) {
            if (!cameras[pos].isCan_see_live_video()) {
                holder.cam_name.setText("Ops...Nesse momento, essa câmera não está disponível para acesso.");
                holder.cam_name.setVisibility(View.VISIBLE);
            } else if (!cameras[pos].isCan_see_camera()) {
                holder.cam_name.setText("Sem permissão");
                holder.cam_name.setVisibility(View.VISIBLE);
            } else {
                // Binds this player to the cell's view before starting playback, since
                // setPlayer(null) above detached whatever it showed.
                this.playerMains[pos].setZoomableExoPlayerView(holder.exo_player);
                this.playerMains[pos].Play(this.cameras[pos], false);
            }
        }
        final ViewGroup.LayoutParams params = holder.relativeLayout.getLayoutParams();
        params.height = height;
        holder.relativeLayout.setLayoutParams(params);
        holder.exo_player.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        // The listener uses the position from this bind to pick the camera passed to the delegate.
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(delegate!=null){
                    delegate.onClick(cameras[pos]);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return cameras.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private RelativeLayout relativeLayout;
        private TextView cam_name;
        private ZoomableExoPlayerView exo_player;
        private CardView status_cam;

        public ViewHolder(View itemView) {
            super(itemView);
            relativeLayout = itemView.findViewById(R.id.grid_relativelayout_exo);
            cam_name = itemView.findViewById(R.id.grid_exo_cam_name);
            exo_player = itemView.findViewById(R.id.grid_exo_player);
            status_cam = itemView.findViewById(R.id.grid_exo_status);
        }
    }
}
