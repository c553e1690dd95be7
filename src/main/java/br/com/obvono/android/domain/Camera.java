/*
 * Data holder whose field names match the API's JSON keys. It has only getters, so its values come
 * from deserialization, as the tests do with Gson.
 */
package br.com.obvono.android.domain;

/**
 * A camera as the API lists it.
 */
public class Camera {
    private long client_id;
    private String description;
    private String status;
    private String live_url;
    private String thumb_url;
    /**
     * In the grid, a false can_see_camera shows "Sem permissão", and a false can_see_live_video
     * shows an unavailable message instead of video.
     */
    private boolean can_see_camera;
    private boolean can_see_live_video;
    private CameraLocation camera_location;

    public long getClient_id() {
        return client_id;
    }

    public String getDescription() {
        return description;
    }

    public String getStatus() {
        return status;
    }

    public String getLive_url() {
        return live_url;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public boolean isCan_see_camera() {
        return can_see_camera;
    }

    public boolean isCan_see_live_video() {
        return can_see_live_video;
    }

    public CameraLocation getCamera_location() {
        return camera_location;
    }
}
