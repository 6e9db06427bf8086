/*
 * Shows contacts in a RecyclerView and lets the user tick them on and off, with each selection
 * stored as an account identifier string in contactsChosen. appContacts is the visible subset of
 * contacts: filter rebuilds it, and onBindViewHolder and getItemCount index it by position.
 * Because selections are stored by identifier rather than by position, they survive filtering.
 * Identifiers preselected through the three-argument constructor can be locked so their rows
 * cannot be toggled. getChosenContacts hands out the live selection list.
 */
package it.wind.windtalk.UI.Activity.CreateGroup.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.R;
import it.wind.windtalk.Utilities.Application;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChooseContactsAdapter extends RecyclerView.Adapter<ChooseContactsAdapter.ViewHolder> {
    /**
     * Full list held by reference to the caller's list; filter always rebuilds the visible rows
     * from it.
     */
    private List<Contact> contacts;
    /**
     * Rows currently shown; each adapter position is an index into this list.
     */
    private List<Contact> appContacts;
    /**
     * When a non-null selected list is passed in, the caller's own list is used here, so toggling
     * a row changes that list directly.
     */
    private ArrayList<String> contactsChosen;
    /**
     * Identifiers whose rows cannot be toggled while contact_remove is false.
     */
    private ArrayList<String> contactsChosenActive;
    private int colorSelect;
    private int colorNormal;
    /**
     * Stays false in the other two constructors.
     */
    private boolean contact_remove;

    /**
     * Nothing is preselected, so every row can be toggled.
     */
    public ChooseContactsAdapter(List<Contact> contacts) {
        this.contacts = contacts;
        appContacts = new ArrayList<>();
        appContacts.addAll(contacts);
        contactsChosen = new ArrayList<>();
        contactsChosenActive = new ArrayList<>();
        Resources r= Application.getInstance().getResources();
        colorSelect= r.getColor(R.color.green_select_contact);
        colorNormal = r.getColor(R.color.black);

    }

    /**
     * selected is shown as chosen, and a shallow clone of it becomes the locked set. Later ticks
     * therefore do not lock further rows. Passing contact_remove true keeps preselected rows
     * toggleable.
     */
    public ChooseContactsAdapter(List<Contact> contacts, ArrayList<String> selected, boolean contact_remove) {
        this.contacts = contacts;
        this.contact_remove = contact_remove;
        appContacts = new ArrayList<>();
        appContacts.addAll(contacts);
        if (selected!=null) {
            contactsChosen = selected;
            contactsChosenActive = (ArrayList) selected.clone();
        }else {
            contactsChosen = new ArrayList<>();
            contactsChosenActive = new ArrayList<>();
        }
        Resources r= Application.getInstance().getResources();
        colorSelect= r.getColor(R.color.green_select_contact);
        colorNormal = r.getColor(R.color.black);

    }


    /**
     * Preselected identifiers are shown as chosen, but the locked set stays empty, so every row,
     * including preselected ones, can be toggled.
     */
    public ChooseContactsAdapter(List<Contact> contacts, ArrayList<String> selected) {
        this.contacts = contacts;
        appContacts = new ArrayList<>();
        appContacts.addAll(contacts);
        if (selected!=null) {
            contactsChosen = selected;
        }else {
            contactsChosen = new ArrayList<>();
        }
        contactsChosenActive = new ArrayList<>();
        Resources r= Application.getInstance().getResources();
        colorSelect= r.getColor(R.color.green_select_contact);
        colorNormal = r.getColor(R.color.black);

    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_choose_contacts_list, parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            }
        });
        final ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (ErrorManager.check(holder != null)) {

            holder.nicknameTextView.setText(appContacts.get(position).getAddressBookNickname());

            // With no thumbnail file, the placeholder is set explicitly so a recycled row does not
            // keep the previous contact's picture.
            final File fileAvatar = appContacts.get(position).getThumbAvatarFile();
            if (fileAvatar != null) {
                Picasso.with(holder.avatarImageView.getContext()).load(fileAvatar)
                        .resizeDimen(R.dimen.image_avatar_preview_width, R.dimen.image_avatar_preview_height)
                        .centerCrop()
                        .placeholder(R.drawable.img_wizard_photo)
                        .into(holder.avatarImageView);
            } else {
                holder.avatarImageView.setImageResource(R.drawable.img_wizard_photo);
            }

            // True means the row gets a toggle listener. It is false only when the identifier is
            // in contactsChosenActive and contact_remove is false: with selected ["a"] and
            // contact_remove false, row "a" is locked.
            boolean isRemoved = true;
            if (contactsChosenActive.contains(appContacts.get(position).getAccountIdentifier().toString()) && !contact_remove){
                isRemoved = false;
            }

            // The tick and text colour are reset on every bind from contactsChosen, so recycled
            // rows always reflect the current selection.
            if (contactsChosen.contains(appContacts.get(position).getAccountIdentifier().toString())){
                holder.avatarImageViewSelected.setVisibility(View.VISIBLE);
                holder.nicknameTextView.setTextColor(colorSelect);
            }else {
                holder.avatarImageViewSelected.setVisibility(View.GONE);
                holder.nicknameTextView.setTextColor(colorNormal);
            }


            if (isRemoved){

            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tick's visibility is used as the current state; it agrees with
                    // contactsChosen because the bind above sets it from that list.
                    if (holder.avatarImageViewSelected.getVisibility() == View.VISIBLE) {
                        contactsChosen.remove(appContacts.get(position).getAccountIdentifier().toString());
                        holder.avatarImageViewSelected.setVisibility(View.GONE);
                        holder.nicknameTextView.setTextColor(colorNormal);
                    } else {
                        contactsChosen.add(appContacts.get(position).getAccountIdentifier().toString());
                        holder.avatarImageViewSelected.setVisibility(View.VISIBLE);
                        holder.nicknameTextView.setTextColor(colorSelect);
                    }
                }
            });
        } else {
            // Recycled rows must not keep a listener bound to another contact
            holder.view.setOnClickListener(null);
        }
        }
    }

    /**
     * Follows the filtered list, not the full contact list.
     */
    @Override
    public int getItemCount() {
        return appContacts.size();
    }

    /**
     * Holds the row's views; view is the inner container layout that receives the toggle clicks,
     * not the row root.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nicknameTextView;
        public ImageView avatarImageView;
        public ImageView avatarImageViewSelected;
        private RelativeLayout view;

        public ViewHolder(View v) {
            super(v);
            nicknameTextView = (TextView) v.findViewById(R.id.nicknameTextView);
            avatarImageView = (ImageView) v.findViewById(R.id.avatarImageView);
            avatarImageViewSelected = (ImageView) v.findViewById(R.id.avatarImageViewSelected);
            view = (RelativeLayout) v.findViewById(R.id.containerRelativeLayout);
        }
    }


    /**
     * Matching is a lower-case substring test in the default locale, so "an" keeps "Anna" and
     * "Dan"; an empty string restores the full list. Selections are left untouched because they
     * are stored by identifier.
     */
    public void filter(String charText) {
        if (ErrorManager.check(charText != null)) {
            charText = charText.toLowerCase(Locale.getDefault());
            appContacts.clear();
            if (charText.length() == 0) {
                appContacts.addAll(contacts);
            } else {
                for (Contact contact : contacts) {
                    if (contact.getAddressBookNickname().toLowerCase(Locale.getDefault()).contains(charText)) {
                        appContacts.add(contact);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, which may be the same list the caller passed to the constructor.
     */
    public ArrayList<String> getChosenContacts(){
        return contactsChosen;
    }


}
