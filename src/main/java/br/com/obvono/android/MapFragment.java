/*
 * Shows the user's cameras as coloured markers on a Google map held in a child SupportMapFragment,
 * and serves as the view that the camera-list presenter calls back. Cameras come from the App
 * cache when it has them. Otherwise presenter.loadCameras(true) fetches them and the result comes
 * back through showCameras, which caches the array and then calls loadMap. Loading can start from
 * setUserVisibleHint or from onViewCreated, and the canLoadMap flag links the two when visibility
 * arrives before the view exists. The client-filter menu opens ClientsListActivity, and
 * onActivityResult reloads the cameras when the selected client in CacheApi has changed.
 */
package br.com.obvono.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import br.com.obvono.android.adapter.InfoMapAdapter;
import br.com.obvono.android.domain.Camera;
import br.com.obvono.android.domain.InfoWindowData;
import br.com.obvono.android.presenter.CameraListPresenter;
import br.com.obvono.android.presenter.cameraListPresenterImpl;
import br.com.obvono.android.view.cameraListViewImpl;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

public class MapFragment extends Fragment implements cameraListViewImpl {
  private App app;
  private GoogleMap mMap;
  private View view;
  private ViewPager pager;
  private Context context;
  private ProgressBar progressBar;
  private FloatingActionButton floatingActionButton;
  private cameraListPresenterImpl presenter;
  /**
   * Set by setUserVisibleHint so that onViewCreated can start the load when the fragment became
   * visible before its view was built.
   */
  private boolean canLoadMap = false;

  /**
   * Returns this so the call can be chained. With a pager set, the floating button switches pages
   * and closeKeyboard can read the pager's window token.
   */
  public Fragment setViewPager(ViewPager pager) {
    this.pager = pager;
    return this;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    try {
      view = inflater.inflate(R.layout.fragment_map, container, false);
      setHasOptionsMenu(true);
      context = inflater.getContext();
      // A non-null app tells setUserVisibleHint that onCreateView has already run.
      app = (App) context.getApplicationContext();
      // The presenter gets this view and the context before any load, because loadCameras reports
      // back through showCameras and showLoading.
      presenter = new CameraListPresenter();
      presenter.setView(this);
      presenter.setContext(context);
      progressBar = view.findViewById(R.id.progress_mapMain);
    } catch (Exception e){
    }
    return view;

  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
      canLoadMap = true;
      // If app is still null the view isn't built yet, so only the flag is set and onViewCreated
      // performs the load.
      if(app != null) {
        Camera[] cameras = app.getCameras();
        // A null array means the cameras haven't been fetched yet. The result arrives later in
        // showCameras, which fills the cache.
        if (cameras == null)
          presenter.loadCameras(true);
        else
          loadMap(cameras);
      }
      closeKeyboard();
    }else{
      canLoadMap = false;
    }
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Covers the case where the fragment was made visible before its view existed.
    if(canLoadMap) {
      Camera[] cameras = app.getCameras();
      if (cameras == null)
        presenter.loadCameras(true);
      else
        loadMap(cameras);
    }

    floatingActionButton = view.findViewById(R.id.map_back);
    // Without a pager the back button has nowhere to go, so it is hidden.
    if (pager != null) {
      floatingActionButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Moves to page index 1 with a smooth scroll.
          pager.setCurrentItem(1, true);
        }
      });
      floatingActionButton.show();
    }else{
      floatingActionButton.hide();
    }
  }

  private void closeKeyboard(){
    try {
      // Uses the pager's window token. If there is no activity or no pager, the exception is
      // printed and the keyboard stays as it is.
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(pager.getWindowToken(), 0);
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  /**
   * Map setup is asynchronous, so markers are added later in onMapReady. Exceptions are reported
   * through Obvono.Log, not thrown.
   */
  private void loadMap(final Camera[] cameras) {
    try {
      // Get the SupportMapFragment and request notification
      // when the map is ready to be used.
      SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
              .findFragmentById(R.id.mapMain);
      // The callback keeps the cameras array and runs only once the map is ready, so a fragment
      // without the mapMain child fails here and the failure goes to the outer catch.
      mapFragment.getMapAsync(new OnMapReadyCallback() {

        @Override
        public void onMapReady(GoogleMap googleMap) {

          mMap = googleMap;
          // Clearing first keeps a reload from stacking new markers on top of the old ones.
          mMap.clear();
          if (cameras == null || cameras.length < 1)
            return;

          // The flag is held on App. Pressing OK clears it, so the notice is not shown again while
          // App keeps that value.
          if (app.show_alert_cameras_no_mapa) {
            final Snackbar snackbar = Snackbar.make(view, "Câmeras sem endereço não estarão disponíveis no mapa.", Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("OK", new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                snackbar.dismiss();
                app.show_alert_cameras_no_mapa = false;
              }
            });

            snackbar.show();
          }

          for (int i = 0; i < cameras.length; i++) {
            Camera camera = cameras[i];

            // Both start at 0.0 and are replaced one at a time. If only the longitude text fails
            // to parse, the marker goes to the parsed latitude and longitude 0.0.
            Double Latitude = 0.0, Longitude = 0.0;
            // Cameras without a location get no marker.
            if(camera.getCamera_location() != null) {
              try {
                Latitude    = Double.parseDouble(camera.getCamera_location().getLatitude());
                Longitude   = Double.parseDouble(camera.getCamera_location().getLongitude());
              }catch (Exception e){
                Obvono.Log(e);
              }

              LatLng latLng = new LatLng(Latitude, Longitude);

              MarkerOptions markerOptions = new MarkerOptions();
              markerOptions.position(latLng);
              markerOptions.title(camera.getDescription());

              // The match is case-sensitive: a status containing "online" or "ONLINE" gets the
              // first hue, while "Online" gets the second.
              if (camera.getStatus().contains("online") ||
                      camera.getStatus().contains("ONLINE"))
                markerOptions.icon(getMarkerIcon("#6ed87b"));
              else
                markerOptions.icon(getMarkerIcon("#FF6C60"));

              InfoWindowData infoWindowData = new InfoWindowData();
              infoWindowData.setCamera(camera);

              // The adapter and the click listener are set again for every located camera, and
              // each call replaces the last one. All of them behave the same.
              InfoMapAdapter customInfoWindow = new InfoMapAdapter(context);
              mMap.setInfoWindowAdapter(customInfoWindow);

              mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                  // The tag is attached when the marker is added below. The camera is stored on
                  // App before the player opens, and a camera without viewing permission shows a
                  // toast instead.
                  InfoWindowData infoWindowData = (InfoWindowData) marker.getTag();
                  app.setCameraPlayer(infoWindowData.getCamera());
                  Intent intentPlayer = new Intent(context, PlayerActivityBKP.class);
                  if (infoWindowData.getCamera().isCan_see_camera()) {
                    startActivity(intentPlayer);
                  } else {
                    Toast.makeText(context, "Sem permissão", Toast.LENGTH_LONG).show();
                  }
                }
              });

              view.invalidate();

              Marker m = mMap.addMarker(markerOptions);
              // The tag ties the marker to its camera for the info-window click handler.
              m.setTag(infoWindowData);
              // The camera moves to each marker in turn, so the map ends up centred on the last
              // located camera and then animates to zoom 5 over 1000 ms.
              mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
              mMap.animateCamera(CameraUpdateFactory.zoomTo(5), 1000, null);
            }
          }
        }
      });
    } catch (Exception e) {
      Obvono.Log(e);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menuTools, MenuInflater menuInflater) {
    // Clears any items left by earlier menus. The client filter item appears only when
    // CacheApi.tem_clients is set.
    menuTools.clear();
    if(CacheApi.tem_clients)
      menuInflater.inflate(R.menu.client_filter_act_menu, menuTools);

    super.onCreateOptionsMenu(menuTools, menuInflater);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 876 is the request code used when ClientsListActivity is started from the filter item.
    if(requestCode == 876) {
      // Compares the long values rather than the Long references. The old id is updated first, so
      // a second result with the same client does not trigger another reload.
      if(CacheApi.client_id_selected.longValue() != CacheApi.client_id_selected_old.longValue()){
        CacheApi.client_id_selected_old = CacheApi.client_id_selected;
        // The map may not be ready yet; onMapReady clears it anyway.
        if(mMap != null) mMap.clear();
        presenter.loadCameras(true);
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_cam_list_client) {
      Intent intent = new Intent(context, ClientsListActivity.class);
      // The chosen client comes back through CacheApi, which onActivityResult checks.
      startActivityForResult(intent, 876);

    }
    return super.onOptionsItemSelected(item);
  }
  /**
   * Only the hue of the colour is kept, because defaultMarker takes a hue alone. For example,
   * "#00FF00" gives an HSV hue of 120, and its saturation and value are dropped.
   */
  public BitmapDescriptor getMarkerIcon(String color) {
    float[] hsv = new float[3];
    Color.colorToHSV(Color.parseColor(color), hsv);
    return BitmapDescriptorFactory.defaultMarker(hsv[0]);
  }

  @Override
  public void showMessageError() {
  }

  @Override
  public void showCameras(Camera[] cameras) {
    // Caching on App lets later visibility changes draw the map without fetching again.
    app.setCameras(cameras);
    loadMap(cameras);
  }

  @Override
  public void showLoading(boolean isLoading) {
    // The bar is removed from layout with GONE rather than just hidden.
    if(isLoading)
      progressBar.setVisibility(View.VISIBLE);
    else
      progressBar.setVisibility(View.GONE);
  }

}
