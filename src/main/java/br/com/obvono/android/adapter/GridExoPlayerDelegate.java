package br.com.obvono.android.adapter;

import br.com.obvono.android.domain.Camera;

/**
 * Told which camera's cell of ExoGridAdapter was tapped.
 */
public interface GridExoPlayerDelegate {
    void onClick(Camera camera);
}
