/*
 * Shows the address-book contacts in a RecyclerView so the user can tick the ones to invite. The
 * full list passed to setAppContacts is kept, and filter copies matching contacts from it into
 * appContacts, which drives binding and the row count. Binding loads each avatar on a background
 * thread and toggles a selection mark when the row is tapped. Selected account identifiers build
 * up in contactsChosen, and every tap reports their count to the InviteFriendsFragment of the
 * current activity, if one is found.
 */
package it.wind.windtalk.UI.Activity.InviteFriends.Adapter;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.InviteFriends.Adapter.ViewHolder.ViewHolderInviteFriends;
import it.wind.windtalk.UI.Activity.InviteFriends.InviteFriendsActivity;
import it.wind.windtalk.UI.Activity.InviteFriends.InviteFriendsFragment;
import it.wind.windtalk.Utilities.Application;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for the InviteFriends.
 */
public class InviteFriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The only view type. getItemViewType returns it for every position, so the check in
     * onCreateViewHolder always passes.
     */
    private static final int INVITE_FRIENDS = 0;

    /**
     * contacts is the unfiltered source list. appContacts is the visible subset, which filter
     * rebuilds and which getItemCount and onBindViewHolder index by adapter position.
     */
    private List<Contact> contacts;
    private List<Contact> appContacts;
    private int colorSelect, colorNormal;
    /**
     * Holds account identifiers, not positions, so a selection survives filtering. setAppContacts
     * replaces it with a new empty list.
     */
    private ArrayList<String> contactsChosen;

    public InviteFriendsAdapter() {
        contacts = new ArrayList<>();
        appContacts = new ArrayList<>();
        appContacts.addAll(contacts);
        contactsChosen = new ArrayList<>();
        // Both colors are resolved once from the application resources and reused on every bind
        // and tap.
        Resources resources = Application.getInstance().getResources();
        colorSelect = resources.getColor(R.color.green_select_contact);
        colorNormal = resources.getColor(R.color.black);
    }

    @Override
    public int getItemViewType(int position) {
        return INVITE_FRIENDS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == INVITE_FRIENDS) {
            int inviteFriendsRowResId = R.layout.row_invite_friends;
            View view = LayoutInflater.from(parent.getContext()).inflate(inviteFriendsRowResId, parent, false);
            viewHolder = new ViewHolderInviteFriends(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (!ErrorManager.check(holder != null)) {
            return;
        }

        if (holder instanceof ViewHolderInviteFriends) {
            final ViewHolderInviteFriends viewHolderInviteFriends = (ViewHolderInviteFriends) holder;

            // Nickname
            viewHolderInviteFriends.nicknameTextView.setText(appContacts.get(position).getAddressBookNickname());

            // Phone Number
            String phoneNumber = appContacts.get(position).getAccountIdentifier();

            // Rewrites the 00 international prefix as a plus sign, e.g. "0039123" becomes "+39123"
            // because substring(2) drops the two leading zeros.
            if (phoneNumber.startsWith("0039") && phoneNumber.length() > 2) {
                phoneNumber = "+" + phoneNumber.substring(2);
            }
            viewHolderInviteFriends.phoneNumberTextView.setText(phoneNumber);

            // Avatar
            // Check if contact avatar file exists and set it
            final Contact contact = appContacts.get(position);
            // The tag marks which contact this holder currently shows, so onPostExecute can tell
            // whether the holder was rebound while the file lookup ran.
            viewHolderInviteFriends.avatarImageView.setTag(contact);
            new AsyncTask<Void, Void, Void>() {
                File fileAvatar = null;

                @Override
                protected Void doInBackground(Void... params) {
                    // The list may have been filtered or replaced before this runs, so the
                    // contact captured at bind time is used.
                    fileAvatar = contact.getThumbAvatarFile();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    // Identity comparison: if a recycled holder now shows another contact, this
                    // stale result is dropped instead of overwriting the newer avatar.
                    if (viewHolderInviteFriends.avatarImageView.getTag() != contact)
                        return;

                    if (fileAvatar != null) {
                        // Show the avatar
                        Picasso.with(viewHolderInviteFriends.avatarImageView.getContext())
                                .load(fileAvatar)
                                .resizeDimen(R.dimen.image_avatar_preview_width, R.dimen.image_avatar_preview_height)
                                .centerCrop()
                                .placeholder(R.drawable.img_wizard_photo)
                                .into(viewHolderInviteFriends.avatarImageView);
                    } else {
                        viewHolderInviteFriends.avatarImageView.setImageResource(R.drawable.img_wizard_photo);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // The mark and the text color are restored from contactsChosen on every bind, because
            // recycled holders keep the previous row's visibility and color.
            if (contactsChosen.contains(appContacts.get(position).getAccountIdentifier().toString())) {
                // Show selection mark.

                viewHolderInviteFriends.avatarImageViewSelected.setVisibility(View.VISIBLE);
                viewHolderInviteFriends.nicknameTextView.setTextColor(colorSelect);

            } else {
                // Hide selection mark.

                viewHolderInviteFriends.avatarImageViewSelected.setVisibility(View.GONE);
                viewHolderInviteFriends.nicknameTextView.setTextColor(colorNormal);

            }

            // ------------------------- Click -----------------------------
            viewHolderInviteFriends.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Save number.
                    if (viewHolderInviteFriends.avatarImageViewSelected.getVisibility() == View.VISIBLE) {

                        // Un-Selected.

                        contactsChosen.remove(appContacts.get(position).getAccountIdentifier().toString());
                        viewHolderInviteFriends.avatarImageViewSelected.setVisibility(View.GONE);
                        viewHolderInviteFriends.nicknameTextView.setTextColor(colorNormal);

                    } else {

                        // Selected

                        contactsChosen.add(appContacts.get(position).getAccountIdentifier().toString());
                        viewHolderInviteFriends.avatarImageViewSelected.setVisibility(View.VISIBLE);
                        viewHolderInviteFriends.nicknameTextView.setTextColor(colorSelect);

                    }

                    // Notify the Fragment.
                    if (Application.getInstance().getCurrentActivity() != null && Application.getInstance().getCurrentActivity() instanceof InviteFriendsActivity) {
                        // The fragment is looked up by its TAG on each tap and given the new
                        // selection count. Nothing is reported when the current activity is not an
                        // InviteFriendsActivity.
                        InviteFriendsFragment inviteFriendsFragment = (InviteFriendsFragment) Application.getInstance().getCurrentActivity().getSupportFragmentManager().findFragmentByTag(InviteFriendsFragment.TAG);
                        if (inviteFriendsFragment != null) {
                            inviteFriendsFragment.refreshButtonInviteFriends(contactsChosen.size());
                        }
                    }

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so the row count shrinks while a search is active.
        return appContacts.size();
    }

    // Helpers
    // -----------------------------------------

    public void setAppContacts(List<Contact> contacts) {
        // The caller's list itself becomes the filter source. Only appContacts gets its own copy.
        this.contacts = contacts;

        if (this.appContacts == null)
            this.appContacts = new ArrayList<>();

        this.appContacts.clear();
        this.appContacts.addAll(contacts);
        // Selections are dropped on every reload, and a list got earlier from getChosenContacts
        // stops receiving later choices.
        contactsChosen = new ArrayList<>();

        // The refresh is posted to the UI thread because this may be called from a background
        // thread. It is skipped when there is no current activity or it is finishing.
        if ((Application.getInstance().getCurrentActivity() != null) && (!Application.getInstance().getCurrentActivity().isFinishing())) {
            Application.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    public void filter(String charText) {

        if (!ErrorManager.check(charText != null))
            return;

        // Both the query and the compared fields are lowercased with the default locale, making
        // the match case-insensitive.
        charText = charText.toLowerCase(Locale.getDefault());
        appContacts.clear();
        // An empty query restores every contact.
        if (charText.length() == 0) {
            appContacts.addAll(contacts);
        } else {
            for (Contact contact : contacts) {
                // Substring match on nickname or identifier, e.g. "39" keeps any contact whose
                // account identifier contains those digits.
                if (contact.getAddressBookNickname().toLowerCase(Locale.getDefault()).contains(charText) ||
                        contact.getAccountIdentifier().toLowerCase(Locale.getDefault()).contains(charText)) {
                    appContacts.add(contact);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so callers see later taps until setAppContacts replaces it.
     */
    public ArrayList<String> getChosenContacts() {
        return contactsChosen;
    }

}
