/*
 * Shows municipals as rows with name, locality and asset logo, and filters them by text. The
 * constructor keeps the passed list as the full set and a separate copy as the shown list. filter
 * rebuilds the copy from the full set and posts a refresh through the current activity. Each row
 * stores its municipal as the view tag, which the ViewHolder's click handler passes to the
 * listener.
 */
package it.wind.windtalk.UI.Activity.MyTicket.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.wind.windtalk.DataModel.Municipals;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.MyTicket.TicketsListFragment;
import it.wind.windtalk.Utilities.Application;

import java.util.ArrayList;
import java.util.Locale;

public class TicketsListAdapter extends RecyclerView.Adapter<TicketsListAdapter.ViewHolder> {
    private final Context context;
    private LayoutInflater mInflater;
    private ArrayList<Municipals> listTickets;
    private String mWhat;
    /**
     * The same list object the caller passed in; filter reads from it and never changes it, while
     * listTickets is the copy that gets cleared and refilled.
     */
    private final ArrayList<Municipals> listTicketsAll;
    /**
     * Each adapter keeps its own listener, which the inner ViewHolder reaches for its rows.
     */
    private TicketsListFragment.OnTicketSelectedListener mListener = null;

    public TicketsListAdapter(Context context, ArrayList<Municipals> listTickets, int flags, TicketsListFragment.OnTicketSelectedListener mListener) {
        mInflater = LayoutInflater.from(context);
        mWhat = context.getString(R.string.what);
        this.context = context;
        this.listTicketsAll = listTickets;
        this.listTickets = new ArrayList<>();
        this.listTickets.addAll(listTickets);
        this.mListener = mListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.municipal_row, parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String name = listTickets.get(position).getNome();
        String localita = listTickets.get(position).getLocalita();
        final String bitmapFromAsset = getBitmapFromAsset(listTickets.get(position).getPathImmagineLogo());
        holder.title.setText(name);
        holder.localita.setText(localita);
        // Rows with a logo name load it through Picasso on the UI thread, with the ticket icon as
        // placeholder; this is skipped when there is no live activity. Rows without a logo name
        // get the icon directly.
        if (bitmapFromAsset != null) {
            if (Application.getInstance().getCurrentActivity() != null && !Application.getInstance().getCurrentActivity().isFinishing()) {
                Application.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override

                    public void run() {
                        Picasso.with(holder.contactImage.getContext()).load(bitmapFromAsset).placeholder(R.drawable.ic_myticket).into(holder.contactImage);
                    }
                });
            }
        } else {
            holder.contactImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_myticket));
        }
        // The municipal is stored as the tag so onClick can read it back from the clicked view.
        holder.rowView.setTag(listTickets.get(position));
    }

    // Returns the asset URI of the logo, or null when there is no name
    private String getBitmapFromAsset(String strName) {
        if (ErrorManager.check(strName != null)) {
            String pathImg = "file:///android_asset/mTicket/" + strName;
            return pathImg;
        }
        return null;
    }

    @Override
    public int getItemCount() {

        return listTickets.size();
    }

    /**
     * Refreshes only when a current activity exists and is not finishing; otherwise the shown list
     * changes without a notification.
     */
    private void notifyChanged() {
        if (Application.getInstance().getCurrentActivity() != null && !Application.getInstance().getCurrentActivity().isFinishing()) {
            Application.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TicketsListAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    // Filters the list by name or location containing charText
    public void filter(String charText) {
        if (ErrorManager.check(charText != null)) {
            // Lowercased with the default locale. Trimming happens only at comparison time, so a
            // text of spaces is not treated as empty; it then matches every row, because every
            // string contains the empty string.
            charText = charText.toLowerCase(Locale.getDefault());

            listTickets.clear();
            if (charText.length() == 0) {// empty text shows all the items
                listTickets.addAll(listTicketsAll);
            } else {
                for (Municipals it : listTicketsAll) {

                    // Case-insensitive substring match on name or locality: "rom" matches a name
                    // "Roma".
                    if ((it.getNome().toLowerCase(Locale.getDefault())).contains(charText.trim()) || (it.getLocalita().toLowerCase(Locale.getDefault())).contains(charText.trim())) {
                        listTickets.add(it);
                    }
                }
            }
            notifyChanged();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public String id;
        TextView title;
        TextView localita;
        ImageView contactImage;
        public View rowView;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.contact_row_name);
            localita = (TextView) itemView.findViewById(R.id.localita_row_name);
            contactImage = (ImageView) itemView.findViewById(R.id.contact_user_row_image);
            rowView = itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the municipal tag set in onBindViewHolder to the listener.
            mListener.onTicketSelected((Municipals) v.getTag());
        }
    }
}
