/*
 * Fills a fixed list of detail rows for one contact, one row per entry of a string array, each
 * with an icon from a matching icon array, and turns a tap on a row into an action chosen by its
 * position. The contact's conversation media are fetched once in the constructor. The same media
 * list feeds both the row 0 text and the row 0 click. Positions 0 to 3 are hard-wired in the click
 * switch: media grid, close, call and credit transfer.
 */
package it.wind.windtalk.UI.Activity.ContactDetail.Adapter;

import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.CreditTransfer.CreditTransferActivity;
import it.wind.windtalk.UI.Activity.MediaActivity.MediaGridActivity;
import it.wind.windtalk.Utilities.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactDetailAdapter extends RecyclerView.Adapter<ContactDetailAdapter.ViewHolder>{


    /**
     * Row texts indexed by position; entries 0 and 2 are format strings, filled with the media
     * count and the stripped identifier respectively.
     */
    private String[] itemsList;
    /**
     * Icons are read by the same position as itemsList, so this array needs at least as many
     * entries.
     */
    private TypedArray iconsList;
    private Contact contact;
    /**
     * Media entries of the contact's conversation, or null when no conversation exists; binding
     * row 0 replaces null with an empty list.
     */
    private List<HashMap<String, Object>> listMedia;

    public class ViewHolder extends RecyclerView.ViewHolder {

        public View view;

        public TextView contentTextView;

        public TextView subContentTextView;

        public ImageView iconImageView;


        public ViewHolder(View view){

            super(view);

            this.view = view;

            contentTextView = (TextView) view.findViewById(R.id.contentTextView);
            subContentTextView = (TextView) view.findViewById(R.id.subContentTextView);
            iconImageView = (ImageView) view.findViewById(R.id.iconImageView);
        }
    }

    public ContactDetailAdapter(String[] itemsList, TypedArray iconsList, Contact contact) {

        this.itemsList = itemsList;
        this.iconsList = iconsList;
        this.contact = contact;

        // Fetched once at construction; binding and clicks read this field rather than asking the
        // thread manager again.
        this.listMedia = getMedia();
    }

    @Override
    public ContactDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        if(!ErrorManager.check(viewGroup!= null))
            return null;

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_contact_detail, viewGroup, false);

        ViewHolder vh = new ViewHolder(v);

        // Placeholder listener; onBindViewHolder sets the real per-position listener on the same
        // view, which replaces this one.
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {

        if(!ErrorManager.check(viewHolder!= null))
            return;

        // Only a leading 0039 is removed, e.g. 00393331234567 becomes 3331234567; an identifier
        // without that prefix is kept as is. This stripped form is shown in row 2 and dialled.
        final String identifier = contact.getAccountIdentifier().replaceFirst("^0039","");

        if (i == 0) {

            // Makes listMedia non-null once row 0 has been bound, so the count below and the size
            // check in the click handler can read it.
            if(listMedia == null)
                listMedia = new ArrayList<>();

            String testMediaString = String.format(itemsList[i], listMedia.size());
            viewHolder.contentTextView.setText(testMediaString);
        }else if(i == 2){
            String testString = String.format(itemsList[i], identifier);
           viewHolder.contentTextView.setText(testString);
        } else {

            viewHolder.contentTextView.setText(itemsList[i]);
        }

        // Only row 3 shows the secondary line; every other row sets GONE explicitly because a
        // recycled holder may come from row 3 with it visible.
        if (i == 3) viewHolder.subContentTextView.setVisibility(View.VISIBLE);
        else viewHolder.subContentTextView.setVisibility(View.GONE);

        // -1 is the fallback that getResourceId returns when the entry at i is not a resource.
        viewHolder.iconImageView.setImageResource(iconsList.getResourceId(i,-1));
        // The captured position i picks the action; the current activity is looked up at tap time,
        // and a tap with no current activity does nothing.
        viewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity currentActivity = Application.getInstance().getCurrentActivity();

                if (currentActivity == null)
                    return;

                switch(i){

                    case 0:


                        // With no media a toast is shown instead; otherwise the grid gets file
                        // paths resolved from the media entries, starts at index 0 and is titled
                        // with the contact's nickname.
                        if(listMedia.size() > 0)

                            Utils.goTo(currentActivity, MediaGridActivity.class, "MEDIA", "Position", MediaGridActivity.TITLE, StorageUtility.getInstance().loadPathsByFileNameList(Application.getInstance(), listMedia), 0, contact.getAddressBookNickname());

                        else

                            Utils.showToast("Nessun media condiviso");

                        break;
                    case 1:
                        try {
                            // Row 1 closes whichever activity is current; any exception is passed
                            // to ErrorManager instead of propagating.
                            currentActivity.finish();
                        } catch (Exception e){
                            ErrorManager.exception(e);
                        }
                        break;
                    case 2:
                        // Calls directly with ACTION_CALL only if the call permission check
                        // passes; otherwise the tap has no effect.
                        if(Utils.checkSelfPermission_CALL_PHONE()) {
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:"+identifier));
                            currentActivity.startActivity(callIntent);
                        }
                        break;
                    case 3:
                        // The full identifier is passed here, not the stripped one, as the one
                        // element of the string array CreditTransferActivity reads.
                        Utils.goTo(currentActivity, CreditTransferActivity.class, "AccountIdentifierKey", new String[] {contact.getAccountIdentifier()});
                        break;
                }
            }
        });
    }

    // ---------------------------------
    //            PRIVATE
    // ---------------------------------

    private List<HashMap<String, Object>> getMedia(){

        // Conversations are looked up by the full account identifier, not the stripped one.
        it.wind.windtalk.DataModel.Thread conversation = User.getRegisteredUser().getThreadManager().getConversation(contact.getAccountIdentifier());

        if(conversation != null)
            return conversation.getMedia();
        else
            return null;
    }


    @Override
    public int getItemCount() {
        // Row count comes from itemsList alone.
        return itemsList.length;
    }
}
