/*
 * Lists downloadable videos in a RecyclerView, filters them by description or camera name, and
 * downloads a chosen one through the system DownloadManager. onBindViewHolder fills a row from the
 * filtered list and picks its click action. If a file named from the description and id already
 * exists in the public Downloads folder, a click opens the downloads screen; otherwise a
 * confirmation dialog leads to startDownload. Each download starts a DownloadProgressCounter
 * thread that polls the manager to drive the row's progress bar, and its own broadcast receiver
 * marks the row done on success. The progress bar's tag holds the row's bound video, so the thread
 * and receiver can skip rows recycled for another video.
 */
package br.com.obvono.android.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.obvono.android.R;
import br.com.obvono.android.model.DownloadVideoModel;

import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;
import com.bumptech.glide.Glide;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DownloadVideoListAdapter extends RecyclerView.Adapter<DownloadVideoListAdapter.ViewHolder> {
    private static final String TAG = "DownloadVideoAdapter";
    /**
     * The full, unfiltered list; filtering always reads from this one.
     */
    private List<DownloadVideoModel> mVideos;
    /**
     * The list actually shown: getItemCount and onBindViewHolder read only this one. It starts as
     * the same list object as mVideos and is replaced by each filter result.
     */
    private List<DownloadVideoModel> mVideosFiltred;

    private Context context;

    private DownloadManager downloadManager;

    /**
     * The context must be an Activity, because openVideoGallery and DownloadProgressCounter cast
     * it to one. The raw ArrayList is stored as the model list without a check.
     */
    public DownloadVideoListAdapter(Context context, ArrayList videos) {
        this.context =context;
        this.mVideos = videos;
        this.mVideosFiltred = videos;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download_video_list,parent,false);
        return new ViewHolder(view);
    }
    @NonNull
    public Filter getFilter() {
        // Builds a new Filter on each call. Matching is a case-insensitive substring test on
        // description or camera name, so the text "cam" keeps a video whose camera is named
        // "Camera 2".
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String str = charSequence.toString();
                // This runs off the UI thread, so the shown list is swapped only in publishResults.
                List<DownloadVideoModel> videosFiltred;
                if(str.isEmpty()){
                    // Empty text gives back the full list object itself, not a copy.
                    videosFiltred = mVideos;
                }else {
                    List<DownloadVideoModel> filtredList = new ArrayList<>();
                    for(DownloadVideoModel video : mVideos){
                        if((video.getDescription().toLowerCase().contains(str.toLowerCase())) ||
                                (video.getCameraName().toLowerCase().contains(str.toLowerCase()))){
                            filtredList.add(video);
                        }
                    }
                    videosFiltred = filtredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = videosFiltred;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread, so the shown list is swapped and the rows redrawn there.
                mVideosFiltred = (List<DownloadVideoModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The position indexes the filtered list, which can be shorter than mVideos.
        DownloadVideoModel video = mVideosFiltred.get(position);
        // Looks for the downloaded file on disk on every bind.
        boolean exists  = checkFileExist(video);

        holder.camera_name.setText(video.getCameraName());
        holder.description.setText(video.getDescription());

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        sdf.setTimeZone(TimeZone.getDefault());

       // Start and end are seconds since the epoch; multiplying by 1000L gives milliseconds as a
       // long, so 1,700,000,000 becomes 1,700,000,000,000 without int overflow.
       Date startDate= new Date(video.getStartTS()*1000L);
       Date endDate= new Date(video.getEndTS()*1000L);

        String camera_time = sdf.format(startDate)+" - "+sdf.format(endDate);

        holder.video_time.setText(camera_time);

        String videoThumb = video.getLastThumb();
        // Only the empty string clears the image, so a recycled row loses the previous thumbnail.
        // Any other value, null included, is handed to Glide.
        if(!"".equals(videoThumb)) {
            try {
                Glide.with(context)
                        .load(videoThumb)
                        .into(holder.camera_thumb);
            }catch (Exception e){
                Log.e(TAG,"ERRRO_THUMB: "+e.getMessage());
            }
        } else {
            Glide.with(context).clear(holder.camera_thumb);
        }

        // Only status 1 keeps the row enabled with its download icon. A recycled row is set
        // both ways.
        if(video.getStatus() != 1){
            holder.line_container.setEnabled(false);
            holder.download_video_image.setVisibility(View.INVISIBLE);
        } else {
            holder.line_container.setEnabled(true);
            holder.download_video_image.setVisibility(View.VISIBLE);
        }

        // The bar shows another video's download only until the row is bound to a new video.
        if(holder.progressBar.getTag() != video){
            holder.progressBar.setVisibility(View.GONE);
        }
        // Set after the check above, so the next bind of this row can tell whether it still shows
        // the same video.
        holder.progressBar.setTag(video);

        //add position click listner on item for download file
        holder.line_container.setOnClickListener(v -> confirmDownloadVideo(video,holder));

        //if file exist so check the download button and visualize the file onClick.
        if(exists){
            // Replaces the confirm-download listener set just before, so an already downloaded
            // video opens the downloads screen instead.
            holder.line_container.setOnClickListener(v -> openVideoGallery(video));
            holder.download_video_image.setImageResource(R.drawable.ic_check);
        } else {
            holder.download_video_image.setImageResource(android.R.drawable.stat_sys_download);
        }

    }

    @Override
    public int getItemCount() {
       // A null list counts as zero rows.
       return mVideosFiltred != null ? mVideosFiltred.size() : 0;
    }

    /**
     * The positive button starts the download with the same holder, so progress and completion
     * land on the row that was tapped; the negative button only closes the dialog.
     */
    private void confirmDownloadVideo(final DownloadVideoModel video,final ViewHolder holder) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(context,R.style.AppTheme));
        alertDialog.setTitle("Deseja baixar esse vídeo?");
        alertDialog.setPositiveButton("Sim",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {

                        startDownload(video,holder);

                    }
                });

        alertDialog.setNegativeButton("Não",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.cancel();
                    }
                });

        alertDialog.show();
    }

    /**
     * Opens the system's downloads screen in general, not this video's file.
     */
    final void openVideoGallery(DownloadVideoModel video){
        Activity activity = (Activity) context;
        Intent downloadIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
        activity.startActivity(downloadIntent);
    }
    private void startDownload(DownloadVideoModel video,ViewHolder holder) {
        //get url of video on server
        String url = video.getUrl();

        //create request for android download manager
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        // Allows the download over either Wi-Fi or mobile data.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

        request.setTitle(video.getDescription());
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // Must match the name built in checkFileExist exactly, or a finished download is never
        // shown as present. For example, description "Front" with id 7 gives "Front_7.mp4".
        String filename = video.getDescription()+"_"+video.getId()+".mp4";
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,filename);

        
        //get download service and enqueue file
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // The returned id is what both the progress thread and the completion receiver match
        // against.
        final long enqueue = downloadManager.enqueue(request);

        // Built here on the UI thread: the constructor reads the bar's tag as the video to follow
        // and makes the bar visible.
        DownloadProgressCounter downloadProgressCounter = new DownloadProgressCounter(enqueue,holder.progressBar,downloadManager,context);
        downloadProgressCounter.start();

        //set BroadcastReceiver to receive notification when the download complete
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        // The onReceive parameter shadows the adapter's context, so unregistering below names the
        // adapter's context, the one the receiver was registered on.
        BroadcastReceiver downloadComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Uses -1 when the broadcast carries no download id.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,-1);
                if(enqueue ==  id){
                    // This download is over, so its receiver goes.
                    DownloadVideoListAdapter.this.context.unregisterReceiver(this);
                    // The broadcast comes for a failed download too; only a successful one is shown as done.
                    Cursor result = downloadManager.query(new DownloadManager.Query().setFilterById(id));
                    // A download whose row is gone makes moveToFirst false, which counts as not
                    // successful.
                    boolean successful = result.moveToFirst() && result.getInt(result.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
                    result.close();
                    if(!successful) return;
                    // A row since bound to another video is left alone; its next bind shows the file.
                    if(holder.progressBar.getTag() == video){
                        holder.download_video_image.setImageResource(R.drawable.ic_check);
                        holder.line_container.setOnClickListener(v -> openVideoGallery(video));
                    }
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(context,R.style.AppTheme));
                    builder.setTitle("Vídeo baixado com sucesso.")
                            .setMessage("Veja a área de fotos e vídeos do seu celular para acessá-lo.")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    androidx.appcompat.app.AlertDialog alert = builder.create();
                    alert.show();


                }
            }
        };

        // Each call registers its own receiver, one per started download, until it completes.
        context.registerReceiver(downloadComplete,intentFilter);

    }

    /**
     * Uses the same folder and file name as startDownload. Any exception while building the path
     * or checking the file counts as not present.
     */
    private boolean checkFileExist(DownloadVideoModel video) {
        boolean exists = false;
        try {
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
            String fname = video.getDescription()+"_"+video.getId()+".mp4";
            File file = new File (path, fname);
            if (file.exists ()) exists = true;
        }
        catch (Exception e) { exists = false; }

        return exists;
    }

    /**
     * Runs on its own thread. Every 500 ms it queries the manager for one download and posts
     * progress or hiding of the bar to the UI thread. It stops when all bytes have arrived, when
     * the download fails, when its row is gone, or when an exception is thrown.
     */
    class DownloadProgressCounter extends Thread {
        private final long downloadId;
        private ProgressBar mProgressBar;
        private final DownloadManager.Query query;
        private Cursor cursor;
        private DownloadManager downloadManager;
        private Context context;
        /**
         * Stays at or below zero until the manager reports a size; the manager gives -1 while the
         * size is unknown, so it is read again on each pass until positive.
         */
        private double totalBytes = 0;
        // The video that the bar showed when the download started.
        private final Object video;

        private static final String TAG = "DownloadProgressCounter";

        public DownloadProgressCounter(long downloadId, ProgressBar mProgressBar,DownloadManager downloadManager,Context context) {
            this.context = context;
            this.downloadManager = downloadManager;
            this.downloadId = downloadId;
            this.mProgressBar = mProgressBar;
            // Captures the video bound to the row at start; later checks compare the bar's current
            // tag against it.
            this.video = mProgressBar.getTag();
            query = new DownloadManager.Query();
            query.setFilterById(this.downloadId);

            // Safe here because the constructor is called on the UI thread, unlike run.
            this.mProgressBar.setVisibility(View.VISIBLE);
        }
        @Override public void run(){
            try {
                // downloadId never changes, so the loop ends only through the breaks below or an
                // exception.
                while(this.downloadId>0){
                  // Waits before the first query, so the first update comes after half a second.
                  sleep(500);
                  this.cursor = this.downloadManager.query(query);
                  if(cursor.moveToFirst()){
                        if(totalBytes <= 0){
                            // Read once it is positive and then kept for every later percentage.
                            totalBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        }
                        // Bytes received so far, compared with the total to detect the end.
                        final double bytesDownloadedSoFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                       //if download finished or failed so stop.
                      if((bytesDownloadedSoFar == totalBytes && totalBytes > 0)
                              || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED){
                          // Views are touched on the UI thread only.
                          ((Activity) this.context).runOnUiThread(() -> mProgressBar.setVisibility(View.INVISIBLE));
                          // Closed here because the break skips the close at the end of the loop
                          // body.
                          cursor.close();
                          break;
                      } else {
                          ((Activity) this.context).runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  // E.g. 2,500,000 of 10,000,000 bytes gives 25. A bar since
                                  // bound to another video is left alone.
                                  double progress = ((bytesDownloadedSoFar * 100.0) / totalBytes);
                                  // The tag is compared on the UI thread at the moment of the
                                  // update, so a row rebound while the update waited is not
                                  // changed.
                                  if(mProgressBar.getTag() == video) mProgressBar.setProgress((int)progress);
                              }
                          });
                      }
                  } else {
                      // A cancelled or removed download has no row left.
                      ((Activity) this.context).runOnUiThread(() -> mProgressBar.setVisibility(View.INVISIBLE));
                      cursor.close();
                      break;
                  }
                  // Each pass opens a new cursor, so each is closed before the next sleep.
                  cursor.close();
                }
            } catch (Exception e) {
                // The field holds the last queried cursor, which may already have been closed on
                // an earlier pass.
                if(cursor != null) cursor.close();
                ((Activity) this.context).runOnUiThread(() -> mProgressBar.setVisibility(View.INVISIBLE));
                Log.e(TAG,e.getMessage());
                // Clears the thread's interrupt flag; run then returns and the thread ends.
                Thread.interrupted();
            }
        }
    }
    /**
     * Looks up each view once per inflated row. The fields are public so that the bind code, the
     * click lambdas and the completion receiver can reach them; the progress bar's tag carries the
     * bound video.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout line_container;
        public TextView camera_name;
        public TextView description;
        public TextView video_time;
        public ImageView download_video_image;
        public ProgressBar progressBar;
        public BootstrapCircleThumbnail camera_thumb;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            line_container = itemView.findViewById(R.id.line_container);
            camera_name = itemView.findViewById(R.id.camera_name);
            description = itemView.findViewById(R.id.video_description);
            video_time = itemView.findViewById(R.id.video_time);
            download_video_image = itemView.findViewById(R.id.download_video_image);
            progressBar = itemView.findViewById(R.id.progress_bar_download);
            camera_thumb = itemView.findViewById(R.id.camera_thumbnail);

        }
    }
}
