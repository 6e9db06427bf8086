/*
 * Binds one municipal's tickets to a chat-style RecyclerView. For each position it picks one of
 * three rows: a "load older" header, a text bubble for tickets whose isMsgRecived flag is set, or
 * a full ticket card with a tappable barcode. getItemViewType decides the row kind from the total
 * count kept by Services and the current list size, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills it. The header's button asks Services for a wider slice of
 * tickets and passes it to setTicketList, which raises currentMessagesCount by 20 and refreshes on
 * the UI thread of Application's current activity. Selection is kept per position in a
 * SparseBooleanArray, and removal goes through Services before the local list.
 */
package it.wind.windtalk.UI.Activity.MyTicket.Adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import it.wind.windtalk.DataModel.Municipals;
import it.wind.windtalk.DataModel.Services;
import it.wind.windtalk.DataModel.Tickets;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.UtilsBarcode;
import it.wind.windtalk.Foundations.Utils.UtilsTicket;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder.BaseViewHolder;
import it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder.ViewHolderHeader;
import it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder.ViewHolderText;
import it.wind.windtalk.UI.Activity.MyTicket.TicketFragment;
import it.wind.windtalk.UI.Dialog.BarcodeDialog;
import it.wind.windtalk.Utilities.Application;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TicketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; any value
     * other than 0 or 2 inflates the ticket card.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_TICKET = 1;
    private static final int TYPE_MSG_TICKET = 2;
    private final Context context;
    private final Municipals mMunicipal;
    private List<Tickets> tickets;

    private BarcodeDialog barcodeDialog = null;
    /**
     * Window size the header button uses to compute the start index of the slice to load; it
     * starts at 20 and each setTicketList call adds 20, so after two loads it is 60.
     */
    private int currentMessagesCount = 20;
    /**
     * Recomputed in every getItemViewType call from the Services count; the header click also sets
     * it to false.
     */
    private boolean ShowButton = true;
    /**
     * Set once the header click finds the full list loaded; after that the header's
     * hide-and-refresh step does not run again.
     */
    private boolean isRemoved = false;
    private int textRowResId = R.layout.row_messages_text;
    private int headerRowResId = R.layout.other_messages_row;
    /**
     * Holds the selection status of each item the Adapter manages.
     */
    private SparseBooleanArray selectedItems;

    /**
     * The list is kept by reference, so removeTicket removes from the same list the caller passed
     * in; mMunicipal supplies the logo, company name and VAT number for every ticket card.
     */
    public TicketAdapter(List<Tickets> tickets, Context context, Municipals mMunicipal) {
        this.tickets = tickets;
        this.context = context;
        this.mMunicipal = mMunicipal;
        selectedItems = new SparseBooleanArray();
    }

    public List<Tickets> getTickets() {
        return tickets;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Header and text rows reuse the chat layouts and view holders; every other type gets the
        // ticket card.
        if (viewType == TYPE_MSG_TICKET) {
            View view = LayoutInflater.from(parent.getContext()).inflate(textRowResId, parent, false);
            holder = new ViewHolderText(view);
        } else if (viewType == TYPE_HEADER) {
            View viewHeader = LayoutInflater.from(parent.getContext()).inflate(headerRowResId, parent, false);
            ViewHolderHeader viewHolderHeader = new ViewHolderHeader(viewHeader);
            holder = viewHolderHeader;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_message_ticket, parent, false);
            holder = new ViewHolder(view);
        }

        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (ErrorManager.check(holder != null)) {
            // Only BaseViewHolder rows show selection, read from selectedItems with false as the
            // default.
            if (holder instanceof BaseViewHolder) {
                ((BaseViewHolder) holder).rowMessage.setActivated(selectedItems.get(position, false));
            }
            if (holder instanceof ViewHolder) {
                setViewForVASTicketType((ViewHolder) holder, position);
            } else if (holder instanceof ViewHolderText) {
                // Text rows show a waiting message until the ticket has a non-empty sms value,
                // which is then formatted into the link string.
                String text;
                String sms = tickets.get(position).getSms();

                text = context.getString(R.string.waitTicketMsg);

                if (sms != null && !sms.isEmpty())
                    text = String.format(context.getString(R.string.myticket_link_text), sms);
                ((ViewHolderText) holder).messageTextView.setText(text);
                ((ViewHolderText) holder).wrapperLayout.setBackgroundResource(R.drawable.chat_sx2);
                ((ViewHolderText) holder).layoutMessage.setGravity(Gravity.LEFT);
                ((ViewHolderText) holder).dateTextView.setText(getDateString(position));
                ((ViewHolderText) holder).checkMarkImageView.setVisibility(View.GONE);

                // An 80dp right margin converted to pixels with the app's display metrics; at a
                // density of 2.0 this gives 160px, keeping the left-aligned bubble away from the
                // right edge.
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, Application.getInstance().getResources().getDisplayMetrics());
                RecyclerView.LayoutParams mess_params = (RecyclerView.LayoutParams) ((ViewHolderText) holder).layoutMessage.getLayoutParams();
                mess_params.setMargins(0, 0, px, 0);
                ((ViewHolderText) holder).layoutMessage.setLayoutParams(mess_params);
            } else if (holder instanceof ViewHolderHeader) {
                ViewHolderHeader vhh = (ViewHolderHeader) holder;
                vhh.othersMessagesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The municipal is taken from the first ticket, so the list must be
                        // non-empty when the button is tapped.
                        String municipalName = tickets.get(0).getMunicipal();
                        Services services = Services.getInstance();
                        int ticketsCount = services.getTicketsCount(municipalName);
                        // The start index is the total minus the window, floored at 0: with 30
                        // tickets and a window of 20 the slice starts at 10; with a window of 40
                        // it starts at 0.
                        int fromIndex = 0;
                        // Default scroll target handed to setTicketList after the reload.
                        int position = 21;
                        if (ticketsCount - currentMessagesCount >= 0) {
                            fromIndex = ticketsCount - currentMessagesCount;
                        }
                        List<Tickets> newTickets = services.getTicketsFilter(municipalName, ticketsCount, fromIndex);
                        // When the returned slice covers the whole count, the header is hidden and
                        // row 0 refreshed; isRemoved lets this happen at most once per adapter.
                        if (newTickets.size() >= ticketsCount && !isRemoved) {

                            ShowButton = false;
                            Application.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // If the position no longer matches the adapter's state, the
                                        // IndexOutOfBoundsException falls back to a full refresh.
                                        notifyItemChanged(0);
                                    } catch (IndexOutOfBoundsException e) {
                                        notifyDataSetChanged();
                                        Logger.printStackTrace(e);
                                    }
                                    isRemoved = true;
                                }
                            });
                        }
                        // The scroll target shrinks by the amount the window exceeds the total:
                        // with 30 tickets and a window of 40 it becomes 21 - 10 = 11.
                        if (currentMessagesCount > ticketsCount)
                            position -= (currentMessagesCount - ticketsCount);

                        // setTicketList also widens the window by 20 for the next tap.
                        setTicketList(newTickets, position);
                    }
                });

            }
        }
    }

    /**
     * Formats the ticket's send time as 24-hour hours and minutes, for example 14:05; the send
     * date must be non-null.
     */
    private String getDateString(int position) {
        Date sendDate = tickets.get(position).getDateMsgSend();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(sendDate);
        SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm");
        return formatterTime.format(calendar.getTime());
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With a null or empty list, every position is a ticket card.
        int type = 0;
        if (tickets != null && tickets.size() > 0) {
            // The header is wanted only when the municipal has more than 20 stored tickets and the
            // adapter does not already hold all of them, for example 35 stored with 20 loaded.
            if (Services.getInstance().getTicketsCount(tickets.get(0).getMunicipal()) > 20 && Services.getInstance().getTicketsCount(tickets.get(0).getMunicipal()) != TicketAdapter.this.getItemCount()) {
                ShowButton = true;
            } else {
                ShowButton = false;
            }
            // The header takes position 0, so the ticket at index 0 is not bound while the header
            // shows.
            if (isPositionHeader(position) && ShowButton) {
                type = TYPE_HEADER;
            } else {
                boolean msgReceived = tickets.get(position).isMsgRecived();
                if (msgReceived)
                    type = TYPE_MSG_TICKET;
                else
                    type = TYPE_TICKET;
            }
        } else
            type = TYPE_TICKET;

        return type;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    private void setViewForVASTicketType(ViewHolder holder, final int position) {
        if (ErrorManager.check(holder != null)) {
            // DATA
            final String codiceDiVerifica = tickets.get(position).getCodiceDiVerifica();
            // Tapping the card encodes the verification code as a 600x300 CODE_128 bitmap and
            // shows it in a barcode dialog over the current activity.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String barcodeData = codiceDiVerifica;
                    try {
                        // codice 128
                        Bitmap bitmap = UtilsBarcode.encodeAsBitmap(barcodeData, BarcodeFormat.CODE_128, 600, 300);
                        // The dialog is shown only when a live activity exists; an encoding
                        // failure is only logged, and no dialog appears.
                        if (Application.getInstance().getCurrentActivity() != null && !Application.getInstance().getCurrentActivity().isFinishing()) {
                            // Any dialog still showing is dismissed first, so only one barcode is
                            // on screen.
                            if (barcodeDialog != null && barcodeDialog.isShowing())
                                barcodeDialog.dismiss();
                            barcodeDialog = new BarcodeDialog(true, true, bitmap, codiceDiVerifica, Application.getInstance().getCurrentActivity(), BarcodeDialog.DIALOG_TYPE.SHOW_BARCODE);
                            barcodeDialog.showOnlyOnce(Application.getInstance().getCurrentActivity().getSupportFragmentManager(), BarcodeDialog.TAG);
                        }
                    } catch (WriterException e) {
                        Logger.printStackTrace(e);
                    }
                }
            });

            // Company name and VAT number are written only when both are non-empty; otherwise the
            // field is left as it was.
            if (mMunicipal.getRagioneSociale() != null && mMunicipal.getRagioneSociale().length() > 0) {
                if (mMunicipal.getPartitaIva() != null && mMunicipal.getPartitaIva().length() > 0) {
                    holder.municipalInfo.setText(mMunicipal.getRagioneSociale() + " - PI " + mMunicipal.getPartitaIva());
                }
            }
            String sequenza = tickets.get(position).getSequenza();
            // With a sequence, the code line reads sequence | sender | code, for example "12 | A |
            // X9"; without one it is just the code.
            if (sequenza != null && sequenza.length() > 0) {
                holder.codeView.setText(sequenza + " | " + tickets.get(position).getSender() + " | " + codiceDiVerifica);
            } else {
                holder.codeView.setText(codiceDiVerifica);
            }
            String pathTicket = tickets.get(position).getColore();
            // The logo is decoded from assets on every bind.
            holder.logoView.setImageBitmap(getBitmapFromAsset(mMunicipal.getPathImmagineLogo()));
            String note = tickets.get(position).getNote();
            if (note != null && note.length() > 0) {
                holder.noteView.setText(note);
            } else {
                holder.noteView.setText("");
            }

            // A missing colour falls back to the white ticket background name; a drawable id of 0
            // leaves the current background in place.
            if (TextUtils.isEmpty(pathTicket)) {
                pathTicket = "bianco";
            }

            int drawable = UtilsTicket.getDrawableTicket(pathTicket);
            if (drawable != 0)
                holder.messageContainer.setBackgroundResource(drawable);

            String name = tickets.get(position).getNome();
            if (name != null && !name.isEmpty()) {
                holder.nameView.setText(name);
            } else {
                holder.nameView.setText("");
            }

            String price = tickets.get(position).getPrezzo();
            // An empty price defaults to "1,50"; the price must be non-null for the equals call.
            if (price.equals("")) {
                price = "1,50";
            }
            holder.priceView.setText(price);

            String txtDate = tickets.get(position).getData();
            String deliverTime = tickets.get(position).getOrario();

            // The label puts HTML bold around the date and the time; the line is hidden if either
            // is empty.
            String dateLabel = context.getString(R.string.delivered) + " <b>" + txtDate + "</b> " + context.getString(R.string.at_time) + " <b>" + deliverTime + "</b>";

            holder.dateView.setText(Html.fromHtml(dateLabel));
            if (txtDate.isEmpty() || deliverTime.isEmpty()) {
                holder.dateView.setVisibility(View.GONE);
            } else {
                holder.dateView.setVisibility(View.VISIBLE);
            }

            String va = tickets.get(position).getValiditaValore();
            String vt = tickets.get(position).getValiditaUnita();
            holder.validityView.setText(va);
            holder.validityUnitView.setText(" " + vt);

            // Card margins are set in raw pixels: 10 on the left, top and right, 0 at the bottom.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 10, 10, 0);
            holder.messageContainer.setGravity(Gravity.CENTER_HORIZONTAL);
            holder.messageContainer.setLayoutParams(params);
        }
    }

    /**
     * Loads an image from the mTicket assets folder. An open failure is reported through
     * ErrorManager and the null stream is still passed to the decoder; the stream is closed
     * afterward when it was opened.
     */
    private Bitmap getBitmapFromAsset(String strName) {
        final AssetManager assetManager = context.getAssets();
        InputStream istr = null;
        try {
            istr = assetManager.open("mTicket/" + strName);
        } catch (IOException e) {
            ErrorManager.exception(e);
        }
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        if (istr != null) {
            try {
                istr.close();
            } catch (IOException e) {
                Logger.printStackTrace(e);
            }
        }

        return bitmap;
    }

    /**
     * Replaces the list, widens the window by 20 and, on the UI thread, scrolls the fragment's
     * list to the last row before a full refresh; if there is no current activity, nothing is
     * refreshed.
     */
    public void setTicketList(List<Tickets> newTickets) {
        currentMessagesCount = currentMessagesCount + 20;
        tickets = newTickets;
        if (Application.getInstance().getCurrentActivity() != null)
            Application.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TicketFragment.mList != null) {
                        TicketFragment.mList.scrollToPosition(tickets.size() - 1);

                    }
                    notifyDataSetChanged();
                }
            });
    }


    /**
     * Works like the one-argument form but scrolls to the given position; the header button calls
     * it.
     */
    public void setTicketList(List<Tickets> newTickets, int position) {
        currentMessagesCount = currentMessagesCount + 20;
        tickets = newTickets;
        if (Application.getInstance().getCurrentActivity() != null)
            Application.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TicketFragment.mList != null) {
                        TicketFragment.mList.scrollToPosition(position);

                    }
                    notifyDataSetChanged();
                }
            });
    }

    /**
     * Toggles the selection state of the item at the given position.
     */
    public void toggleSelection(int pos) {
        // Only selected positions are stored; deselecting deletes the key, so the size counts
        // selected items.
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    /**
     * Clears all selections in the RecyclerView.
     */
    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the positions of the selected items.
     */
    public List<Integer> getSelectedItems() {
        // Keys come out in ascending position order, because SparseBooleanArray keeps them sorted.
        List<Integer> items = new ArrayList<Integer>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); ++i) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    /**
     * Runs on the UI thread. It removes the ticket from the Services store by municipal and index,
     * then from the local list, then refreshes; any exception, such as an index no longer in
     * range, is reported through ErrorManager.
     */
    public void removeTicket(final int currPos) {
        Application.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Services.getInstance().removeSingleTicket(tickets.get(currPos).getMunicipal(), currPos);
                    tickets.remove(currPos);
                    notifyDataSetChanged();
                } catch (Exception e) {
                    ErrorManager.exception(e);
                }
            }
        });

    }

    /**
     * Removes only tickets whose received-message flag is set; other tickets are kept.
     */
    public void removeTicket(final int currPos, boolean automatic) {
        if (tickets.get(currPos).isMsgRecived())
            removeTicket(currPos);
    }

    /**
     * Holds the views of the chat_message_ticket card, looked up once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView priceView;
        public TextView dateView;
        public TextView validityView;
        public TextView validityUnitView;
        public TextView municipalInfo;
        public TextView codeView;
        public TextView noteView;
        public ImageView logoView;
        public View view;
        public LinearLayout messageContainer;

        public ViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.nameText);
            priceView = (TextView) v.findViewById(R.id.priceText);
            dateView = (TextView) v.findViewById(R.id.dateText);
            validityView = (TextView) v.findViewById(R.id.validityText);
            validityUnitView = (TextView) v.findViewById(R.id.validityUnitTimeText);
            municipalInfo = (TextView) v.findViewById(R.id.municipalInfo);
            codeView = (TextView) v.findViewById(R.id.codeText);
            noteView = (TextView) v.findViewById(R.id.noteText);
            logoView = (ImageView) v.findViewById(R.id.ticketLogo);
            messageContainer = (LinearLayout) v.findViewById(R.id.message_container);
            view = v;
        }

    }

}
