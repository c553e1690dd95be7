package br.com.obvono.android;

import android.content.Context;

/**
 * Choices kept while the process lives: the client filter and the grid position.
 */
public class CacheApi {

    public static boolean tem_clients = false;
    /**
     * 0 is "all clients".
     */
    public static Long client_id_selected = 0L;
    public static Long client_id_selected_old = 0L;
    public static int gridIndex = 0;
    public static int pageAtual = 0;

    public static void clearCache(Context context) {
        tem_clients = false;
        client_id_selected = 0L;
        client_id_selected_old = 0L;
        gridIndex = 0;
        pageAtual = 0;
    }
}
