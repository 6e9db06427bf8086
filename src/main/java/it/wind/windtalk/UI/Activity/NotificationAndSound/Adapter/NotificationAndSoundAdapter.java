/*
 * Shows a fixed list of notification settings as RecyclerView rows, grouped under sticky section
 * headers. Rows 0, 1, 3 and 4 show a toggle that reads and writes a boolean through
 * SharedPreferencesUtils. Rows 2 and 5 hide the toggle, show an arrow, and rely on the row click
 * that goes to the OnItemClickListener. Labels come from itemsList and icons from iconsList at the
 * same index. The header id is the row position divided by three, which splits rows 0–2 and 3–5
 * into two sections, each with its own title.
 */
package it.wind.windtalk.UI.Activity.NotificationAndSound.Adapter;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.NotificationAndSound.Adapter.ViewHolder.ViewHolderHeaderNotificationAndSound;
import it.wind.windtalk.UI.Activity.NotificationAndSound.Adapter.ViewHolder.ViewHolderNotificationAndSound;
import it.wind.windtalk.UI.View.events.OnItemClickListener;
import it.wind.windtalk.Utilities.Application;

public class NotificationAndSoundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter {

    /**
     * This is the only view type: getItemViewType returns it for every position, so
     * onCreateViewHolder always takes the inflating branch.
     */
    private static final int NOTIFICATION_AND_SOUND = 0;

    private String[] itemsList;
    /**
     * Icon resource ids are read by row position, parallel to itemsList, so this array needs at
     * least as many entries as there are labels.
     */
    private TypedArray iconsList;
    /**
     * This can be null, in which case row clicks are ignored.
     */
    private OnItemClickListener onItemClickListener;

    public NotificationAndSoundAdapter(
            String[] itemsList,
            TypedArray iconList,
            OnItemClickListener onItemClickListener) {

        this.itemsList = itemsList;
        this.iconsList = iconList;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = NOTIFICATION_AND_SOUND;
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh = null;
        if (viewType == NOTIFICATION_AND_SOUND) {
            int notificationAndSoundRowResId = R.layout.row_notification_and_sound_list;
            View v = LayoutInflater.from(parent.getContext()).inflate(notificationAndSoundRowResId, parent, false);
            vh = new ViewHolderNotificationAndSound(v);
        }


        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ViewHolderNotificationAndSound) {
            ViewHolderNotificationAndSound vh = (ViewHolderNotificationAndSound) holder;

            vh.itemTextView.setText(itemsList[position]);

            // The icon entry at the same index as the label is loaded into the row's icon.
            Picasso.with(vh.iconImageView.getContext()).load(iconsList.getResourceId(position, -1)).into(vh.iconImageView);


            // tone rows (2 and 5) hide the line and switch and show the arrow instead
            vh.lineView.setVisibility(position != 2 && position != 5 ? View.VISIBLE : View.GONE);
            vh.arrowSoundLinearLayout.setVisibility(position == 2 || position == 5 ? View.VISIBLE : View.GONE);


            vh.notificationAndSoundSwitch.setVisibility(position == 2 || position == 5 ? View.GONE : View.VISIBLE);

            // Positions 2 and 5 match no case below, so their toggle, which is hidden anyway,
            // stays not activated.
            boolean isActivated = false;

            switch (position) {
                case 0:
                    isActivated = SharedPreferencesUtils.getInstance().getConversationNotification();
                    break;
                case 1:
                    isActivated = SharedPreferencesUtils.getInstance().getConversationPreviewMessagge();
                    break;
                case 3:
                    isActivated = SharedPreferencesUtils.getInstance().getGroupNotification();
                    break;
                case 4:
                    isActivated = SharedPreferencesUtils.getInstance().getGroupPreviewMessagge();
                    break;
            }

            // The toggle is an ImageView, and its activated flag stands for on or off.
            vh.notificationAndSoundSwitch.setActivated(isActivated);

            vh.notificationAndSoundSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The flag is flipped before the switch below because each setter saves
                    // v.isActivated(), which must already hold the new value.
                    v.setActivated(!v.isActivated());

                    switch (position) {
                        case 0:
                            SharedPreferencesUtils.getInstance().setConversationNotification(v.isActivated());
                            break;
                        case 1:
                            SharedPreferencesUtils.getInstance().setConversationPreviewMessagge(v.isActivated());
                            break;
                        case 3:
                            SharedPreferencesUtils.getInstance().setGroupNotification(v.isActivated());
                            break;
                        case 4:
                            SharedPreferencesUtils.getInstance().setGroupPreviewMessagge(v.isActivated());
                            break;
                    }


                }
            });

            // Every row forwards its position to the listener, including toggle rows, and the
            // listener decides which positions it acts on.
            vh.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    @Override
    public long getHeaderId(int i) {
        // Integer division groups three rows per header, so rows 0–2 get id 0 and rows 3–5 get id
        // 1, for example 4 / 3 = 1.
        return i / 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_notification_and_sound_header, viewGroup, false);
        return new ViewHolderHeaderNotificationAndSound(v) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        if (viewHolder instanceof ViewHolderHeaderNotificationAndSound) {

            TextView textView = ((ViewHolderHeaderNotificationAndSound) viewHolder).sectionTextView;

            Resources res = Application.getInstance().getResources();

            // Only i == 0 selects the first title, and any other value selects the second.
            String header = i == 0 ? res.getString(R.string.talk_singola_title) : res.getString(R.string.talk_gruppo_title);
            textView.setText(header.toString());
            textView.setText(header.toString());
        }
    }


    @Override
    public int getItemCount() {
        // The number of labels sets the row count, and both the icons and the fixed positions used
        // in binding follow it.
        return itemsList.length;
    }
}
