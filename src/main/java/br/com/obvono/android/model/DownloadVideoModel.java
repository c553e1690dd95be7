/*
 * A recording entry filled from JSON and read through getters only.
 */
package br.com.obvono.android.model;

/**
 * A recording that can be downloaded; times are in seconds.
 */
public class DownloadVideoModel {
    private long id;
    private String description;
    private String cameraName;
    /**
     * Example: 1600000000 seconds shows as 13/09/2020 12:26:40 in UTC.
     */
    private long startTS;
    private long endTS;
    private String lastThumb;
    /**
     * In the download list, status 0 disables the row and hides its download icon, while status 1
     * enables both.
     */
    private int status;
    private String url;

    public long getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getCameraName() {
        return cameraName;
    }

    public long getStartTS() {
        return startTS;
    }

    public long getEndTS() {
        return endTS;
    }

    public String getLastThumb() {
        return lastThumb;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }
}
