// Stand-in for Intercom (the support-chat service): only the sign-out call that logout makes.
package io.intercom.android.sdk;

public class Intercom {

    private static final Intercom CLIENT = new Intercom();

    public static Intercom client() {
        return CLIENT;
    }

    public void logout() {
    }
}
