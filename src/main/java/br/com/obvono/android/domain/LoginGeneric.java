package br.com.obvono.android.domain;

/**
 * A white label: its id (w), name and logo.
 */
public class LoginGeneric {
    private String w;
    private String wlName;
    private String logo;

    public String getW() {
        return w;
    }

    public String getWlName() {
        return wlName;
    }

    public String getLogo() {
        return logo;
    }
}
