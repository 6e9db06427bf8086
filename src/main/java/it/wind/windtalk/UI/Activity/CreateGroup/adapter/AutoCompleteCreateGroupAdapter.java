/*
 * Supplies nickname suggestions for an auto-complete field from a private copy of a contact list.
 * The filter matches nicknames on a worker thread, and publishResults then replaces both
 * suggestions and the ArrayAdapter's own contents on the main thread. getCount and getItem read
 * only from suggestions, so the dropdown stays empty until a filter result has been published.
 * Each row shows the nickname at once, while the avatar file is looked up on a background thread
 * and then loaded with Picasso.
 */
package it.wind.windtalk.UI.Activity.CreateGroup.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// Adapter definition
public class AutoCompleteCreateGroupAdapter extends ArrayAdapter<Contact> implements Filterable {

    private static final String TAG = AutoCompleteCreateGroupAdapter.class.getSimpleName();


    /**
     * Copy of the constructor list taken once, so later changes to the caller's list are not seen;
     * every filter pass searches this full set.
     */
    private List<Contact> itemsAll;
    /**
     * Current matches and the only source for getCount and getItem; empty until the first filter
     * result is published.
     */
    private List<Contact> suggestions;
    /**
     * Layout id inflated for every suggestion row.
     */
    private int resource;

    private LayoutInflater inflater;


    /**
     * The super call passes no items, so the ArrayAdapter's internal list starts empty and is
     * filled only by publishResults; a null items list throws from the ArrayList copy constructor.
     */
    public AutoCompleteCreateGroupAdapter(Context context, int viewResourceId, List<Contact> items) {
        super(context, viewResourceId);
        this.itemsAll = new ArrayList<>(items);
        this.suggestions = new ArrayList<>();
        this.resource = viewResourceId;
        inflater = LayoutInflater.from(context);
    }
    /**
     * Sized from suggestions rather than the ArrayAdapter's internal list, so the dropdown follows
     * the last published filter.
     */
    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public Contact getItem(int position) {
        return suggestions.get(position);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        View view = inflater.inflate(resource, null);
        final Contact contact = getItem(position);
        if (contact != null) {
            final TextView nicknameTextView = (TextView) view.findViewById(R.id.nicknameTextView);
            final ImageView avatarImageView = (ImageView) view.findViewById(R.id.avatarImageView);
            nicknameTextView.setText(getItem(position).getAddressBookNickname());
            // The thumbnail lookup runs on the thread pool executor, so several rows can resolve
            // their files in parallel instead of queuing on the default serial executor; Picasso
            // is started from onPostExecute on the main thread.
            new AsyncTask<Void, Void, Void>() {
                File fileAvatar = null;

                @Override
                protected Void doInBackground(Void... params) {
                    fileAvatar = contact.getThumbAvatarFile();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // With no thumbnail file, nothing is loaded and the image view keeps whatever
                    // the layout gives it.
                    if (fileAvatar != null) {
                        Picasso.with(avatarImageView.getContext()).load(fileAvatar)
                                .resizeDimen(R.dimen.image_avatar_preview_width, R.dimen.image_avatar_preview_height)
                                .centerCrop()
                                .placeholder(R.drawable.img_wizard_photo)
                                .into(avatarImageView);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return view;
    }

    /*nameFilter - filter function */

    Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // The nickname is the text placed in the input field when a suggestion is picked.
            String str = ((Contact)(resultValue)).getAddressBookNickname().toString();
            return str;
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            synchronized (filterResults) {
                if (constraint != null) {
                    ArrayList<Contact> matches = new ArrayList<>();
                    for (Contact contact : itemsAll) {
                        // Case-insensitive substring match in the default locale: the constraint
                        // "mar" keeps "Maria" and "Omar". An empty constraint keeps every contact,
                        // because any string contains "".
                        if (contact.getAddressBookNickname().toLowerCase().contains((constraint.toString()).toLowerCase())) {
                            matches.add(contact);
                        }
                    }

                    // The result holds a new list; suggestions is updated on the main thread.
                    filterResults.values = matches;
                    filterResults.count = matches.size();

                }
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, final FilterResults results) {
            ArrayList<Contact> filteredList = (ArrayList<Contact>) results.values;
            // A null constraint leaves the adapter as it is; any other result, even empty, replaces suggestions.
            if (results != null && results.values != null) {
                suggestions.clear();
                suggestions.addAll(filteredList);
                // clear() and add() keep the ArrayAdapter's own list in step with suggestions,
                // even though getCount and getItem do not read it.
                clear();
                for (Contact c : filteredList) {
                    add(c);
                }
                notifyDataSetChanged();
            }
        }
    };


    /**
     * The same Filter instance is returned each time, so every request from the auto-complete view
     * goes through nameFilter.
     */
    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    /**
     * Returns the live list rather than a copy, so its contents change when the next filter result
     * is published.
     */
    public List<Contact> getSuggestList(){
        return suggestions;
    }
}
