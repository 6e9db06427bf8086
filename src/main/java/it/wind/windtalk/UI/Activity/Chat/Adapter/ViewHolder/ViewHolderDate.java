/*
 * Date separator row holder with one date label; it extends RecyclerView.ViewHolder directly, so
 * it has none of the base message views.
 */
package it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import it.wind.windtalk.R;

public class ViewHolderDate extends RecyclerView.ViewHolder {

    public TextView dateTextView;

    public ViewHolderDate(View viewHeader) {
        super(viewHeader);
        dateTextView = (TextView) viewHeader.findViewById(R.id.dateTextView);
    }

}
