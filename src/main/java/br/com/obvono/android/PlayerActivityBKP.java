package br.com.obvono.android;

/**
 * The full-screen player under the name that the map opens.
 */
public class PlayerActivityBKP extends PlayerActivity {
}
