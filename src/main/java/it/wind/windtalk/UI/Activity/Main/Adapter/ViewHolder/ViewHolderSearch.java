/*
 * Wraps a row view for a RecyclerView and looks up its fieldTextView child once, so an adapter can
 * set the text without searching the view again.
 */
package it.wind.windtalk.UI.Activity.Main.Adapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import it.wind.windtalk.R;

public class ViewHolderSearch extends RecyclerView.ViewHolder {
    public View view;
    public TextView fieldTextView;

    public ViewHolderSearch(View v) {
        super(v);
        view = v;
        fieldTextView = (TextView) v.findViewById(R.id.fieldTextView);
    }
}
