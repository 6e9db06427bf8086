/*
 * Holds one invite row's views, looked up once by id when the row is inflated. The adapter reads
 * these public fields on every bind instead of searching the layout again. view is the row root,
 * which receives the click listener.
 */
package it.wind.windtalk.UI.Activity.InviteFriends.Adapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.wind.windtalk.R;

public class ViewHolderInviteFriends extends RecyclerView.ViewHolder {

    public View view;
    public TextView nicknameTextView;
    public TextView phoneNumberTextView;
    public ImageView avatarImageView;
    public ImageView avatarImageViewSelected;

    public ViewHolderInviteFriends(View v) {
        super(v);
        view = v;
        nicknameTextView = (TextView) v.findViewById(R.id.nicknameTextView);
        phoneNumberTextView = (TextView) v.findViewById(R.id.phoneNumberTextView);
        avatarImageView = (ImageView) v.findViewById(R.id.avatarImageView);
        avatarImageViewSelected = (ImageView) v.findViewById(R.id.avatarImageViewSelected);
    }

}
