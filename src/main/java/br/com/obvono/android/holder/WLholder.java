package br.com.obvono.android.holder;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * The views of a white-label row, kept in the row's tag.
 */
public class WLholder {
    public AlertDialog alertDialog;
    public TextView nomeWL;
    public ImageView logo;
    public String id;
}
