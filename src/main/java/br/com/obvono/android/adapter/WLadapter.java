/*
 * Fills a list with LoginGeneric entries, each row showing a name and a logo that Glide loads from
 * a URL. Rows are reused through a WLholder stored as the row's tag. getItemIndexById finds an
 * entry's position by its getW value.
 */
package br.com.obvono.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.obvono.android.R;
import br.com.obvono.android.domain.LoginGeneric;
import br.com.obvono.android.holder.WLholder;

import com.bumptech.glide.Glide;

public class WLadapter extends ArrayAdapter<LoginGeneric> {

    private Context context;
    private int layoutResourceId;
    private LoginGeneric loginGenerics[] = null;
    private AlertDialog alertDialog;

    public WLadapter(Context context, int layoutResourceId, LoginGeneric[] loginGenerics, AlertDialog alertDialog) {
        super(context, layoutResourceId, loginGenerics);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.loginGenerics = loginGenerics;
        this.alertDialog = alertDialog;

    }

    /**
     * Returns the position of the first entry whose getW equals id. It returns 0 both when the
     * first entry matches and when none does.
     */
    public int getItemIndexById(String id){
        int position = 0;
        for (LoginGeneric lgItem : this.loginGenerics ) {
            if(lgItem.getW().equals(id)){
                position =  this.getPosition(lgItem);
                break;
            }
        }
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        WLholder holder = null;

        // Reads the array directly; it is the same array handed to the superclass.
        LoginGeneric lGenerico = loginGenerics[position];

        if (row == null) {
            LayoutInflater inflater = null;
            try {
                inflater = LayoutInflater.from(context);
            } catch (Exception e) {
            }
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new WLholder();
            // Every holder gets the same dialog that was passed to the adapter.
            holder.alertDialog = this.alertDialog;

            holder.nomeWL = row.findViewById(R.id.wl_name);
            holder.logo = row.findViewById(R.id.wl_logo);

            row.setTag(holder);
        } else {
            holder = (WLholder) row.getTag();
        }

        // Set on every call, since a reused row still holds an earlier entry's id and name.
        holder.id = lGenerico.getW();
        holder.nomeWL.setText(lGenerico.getWlName());

        //Fazendo o download da imagem do logo
        String logoUrl = lGenerico.getLogo();
        // Loading into the same ImageView replaces any earlier request for the reused row.
        Glide.with(row)
                .load(logoUrl)
                .into(holder.logo);

        return row;
    }

}
