/*
 * Holds one settings row and caches its child views in the constructor: the label, the icon, the
 * divider, the arrow container and the toggle image. The adapter's bind step can then show, hide
 * and fill them without searching the layout again.
 */
package it.wind.windtalk.UI.Activity.NotificationAndSound.Adapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.wind.windtalk.R;

public class ViewHolderNotificationAndSound extends RecyclerView.ViewHolder {
    public LinearLayout arrowSoundLinearLayout;
    public TextView itemTextView;
    public ImageView iconImageView;
    public View view;
    public View lineView;
    public ImageView notificationAndSoundSwitch;

    public ViewHolderNotificationAndSound(View view) {
        super(view);
        // The root row view is kept so the adapter can attach the whole-row click listener to it.
        this.view = view;
        this.lineView = view.findViewById(R.id.lineView);
        this.itemTextView = (TextView) view.findViewById(R.id.itemTextView);
        this.iconImageView = (ImageView) view.findViewById(R.id.iconImageView);
        this.arrowSoundLinearLayout = (LinearLayout) view.findViewById(R.id.arrowSoundLinearLayout);
        this.notificationAndSoundSwitch = (ImageView) view.findViewById(R.id.notificationAndSoundSwitch);
    }
}
