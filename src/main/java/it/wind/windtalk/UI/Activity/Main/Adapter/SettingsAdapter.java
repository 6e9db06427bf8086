/*
 * Backs a RecyclerView of settings rows, pairing each label in itemsList with the icon at the same
 * index of iconsList. onCreateViewHolder inflates the row layout and wraps it in a ViewHolder that
 * caches the text and icon views. onBindViewHolder fills those views and sets a click listener
 * that opens a screen chosen only by the row's position. Navigation runs through the activity the
 * Application reports as current.
 */
package it.wind.windtalk.UI.Activity.Main.Adapter;

import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.BaseFragment;
import it.wind.windtalk.UI.Activity.Faq.FaqActivity;
import it.wind.windtalk.UI.Activity.InviteFriends.InviteFriendsActivity;
import it.wind.windtalk.UI.Activity.NotificationAndSound.NotificationAndSoundActivity;
import it.wind.windtalk.UI.Activity.Privacy.PrivacyActivity;
import it.wind.windtalk.UI.Activity.Profile.ProfileActivity;
import it.wind.windtalk.Utilities.Application;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.ViewHolder> {

    private String[] itemsList;
    private TypedArray iconsList;
    private BaseFragment fragment;

    /**
     * Keeps the row root, which receives the click listener, and its label and icon children,
     * looked up once so binding does not search the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView itemTextView;
        public ImageView iconImageView;

        public ViewHolder(View v) {
            super(v);
            view = v;
            itemTextView = (TextView) v.findViewById(R.id.itemTextView);
            iconImageView = (ImageView) v.findViewById(R.id.iconImageView);
        }
    }

    public SettingsAdapter(BaseFragment fragment, String[] itemsList, TypedArray iconsList) {
        this.fragment = fragment;
        this.itemsList = itemsList;
        this.iconsList = iconsList;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public SettingsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_settings_list, parent, false);
        // This listener does nothing; onBindViewHolder replaces it each time the holder is bound.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.itemTextView.setText(itemsList[position]);

        // The icon comes from the same position as the label; an entry with no resource yields -1
        // as the id passed to Picasso.
        Picasso.with(holder.iconImageView.getContext())
                .load(iconsList.getResourceId(position, -1))
                .into(holder.iconImageView);

        // The listener captures the position given at bind time, and each rebind installs a new
        // listener. A recycled view therefore always acts on its latest position.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Positions 0 to 4 map in order to profile, privacy, notification-and-sound,
                // invite-friends and FAQ, so the order of itemsList must follow these cases. For
                // example, the fourth row (position 3) opens InviteFriendsActivity.
                switch (position) {
                    case 0:
                        Utils.goTo(Application.getInstance().getCurrentActivity(), ProfileActivity.class);
                        break;
                    case 1:
                        Utils.goTo(Application.getInstance().getCurrentActivity(), PrivacyActivity.class);
                        break;
                    case 2:
                        Utils.goTo(Application.getInstance().getCurrentActivity(), NotificationAndSoundActivity.class);
                        break;
                    case 3:
                        Utils.goTo(Application.getInstance().getCurrentActivity(), InviteFriendsActivity.class);
                        break;
                    case 4:
                        Utils.goTo(Application.getInstance().getCurrentActivity(), FaqActivity.class);
                        break;
                    // Any row past the fifth, such as position 5, only shows a not-implemented
                    // toast.
                    default:
                        Utils.showToast(R.string.not_implemented);
                }
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The row count comes from the labels alone; iconsList is read at the same positions.
        return itemsList.length;
    }
}
