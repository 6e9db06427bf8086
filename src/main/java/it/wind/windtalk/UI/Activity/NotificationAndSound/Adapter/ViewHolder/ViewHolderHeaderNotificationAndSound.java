/*
 * Holds a header row and looks up its section label once in the constructor, so binding sets the
 * title directly.
 */
package it.wind.windtalk.UI.Activity.NotificationAndSound.Adapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import it.wind.windtalk.R;

public class ViewHolderHeaderNotificationAndSound extends RecyclerView.ViewHolder {
    public TextView sectionTextView;

    public ViewHolderHeaderNotificationAndSound(View viewHeader) {
        super(viewHeader);
        sectionTextView = (TextView) viewHeader.findViewById(R.id.sectionTextView);
    }
}
