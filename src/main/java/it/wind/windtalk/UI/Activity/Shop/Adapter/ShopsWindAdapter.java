/*
 * Feeds a list of shops into a RecyclerView that has sticky section headers. Each shop gets one
 * row, and each run of shops with the same favourite flag gets one header. setShopsWind replaces
 * the backing list. onBindViewHolder reads that list for each row's address, distance and divider.
 * getHeaderId and onBindHeaderViewHolder read each shop's favourite flag to put rows under a
 * favourites or nearest header. Tapping a row opens a chat with the contact whose account
 * identifier matches the shop's, if the registered user's contact book holds one.
 */
package it.wind.windtalk.UI.Activity.Shop.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.Shop;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.Chat.ChatActivity;
import it.wind.windtalk.UI.Activity.Shop.Adapter.ViewHolder.ViewHolderShopWind;
import it.wind.windtalk.Utilities.Application;

import java.util.ArrayList;
import java.util.List;

public class ShopsWindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter {

    /**
     * Starts empty, so the list shows zero rows until setShopsWind is called; the shown code only
     * ever replaces it whole.
     */
    private List<Shop> shops = new ArrayList<>();
    private static final int SHOP_WIND = 0;

    public ShopsWindAdapter(boolean favorite) {

    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the single shop layout, and 0 equals SHOP_WIND, which onCreateViewHolder
        // checks before inflating.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder=null;
        View view;
        if(viewType == SHOP_WIND) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_shop_wind, parent, false);
            viewHolder = new ViewHolderShopWind(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!ErrorManager.check(holder != null)) {
            return;
        }
        if(holder instanceof ViewHolderShopWind){
            ViewHolderShopWind viewHolderShopWind = (ViewHolderShopWind) holder;
            viewHolderShopWind.nameShopWindTextView.setText(Application.getInstance().getResources().getString(R.string.negozio_wind));
            // Read at bind time so the click listener below opens the shop bound to this row now,
            // not whatever sits at this position when tapped.
            final String accountIdentifier = shops.get(position).getAccountIdentifier();
            viewHolderShopWind.addressShopWindTextView.setText(shops.get(position).getAddress());
            viewHolderShopWind.distanceShopWindTextView.setText(shops.get(position).getDistanceString());

            // No divider after the last row or between the last favourite and the first nearby shop
            if (position == shops.size() - 1 || (position != shops.size() -1 && !(shops.get(position + 1).isFavorite() || !shops.get(position).isFavorite()))) {
                viewHolderShopWind.line.setVisibility(View.GONE);

            }else
            {
                viewHolderShopWind.line.setVisibility(View.VISIBLE);
            }
            viewHolderShopWind.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Contact contact = User.getRegisteredUser().getContactBook().getContact(accountIdentifier);
                    // A shop with no matching contact makes the tap do nothing.
                    if (contact != null) {
                        Utils.goTo(Application.getInstance().getCurrentActivity(), ChatActivity.class, "IDENTIFIER_PARAM", contact.getAccountIdentifier());
                    }
                }
            });
        }
    }


    @Override
    public long getHeaderId(int position) {
        // The sticky header library draws one header per run of adjacent rows with equal ids.
        // Favourites (1) and nearby shops (0) each get one header as long as each group is
        // contiguous in the list.
        return shops.get(position).isFavorite() ? 1L:0L;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.header_shops, parent, false);
        final RecyclerView.ViewHolder viewHolder = new ViewHolderHeaderShopsWind(itemView){};
        return viewHolder;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(!(holder instanceof ViewHolderHeaderShopsWind))
            return;

        TextView textView = ((ViewHolderHeaderShopsWind) holder).nameListShopsTextView;
        ((ViewHolderHeaderShopsWind) holder).heartImageView.setVisibility(shops.get(position).isFavorite()?View.VISIBLE:View.GONE);

        textView.setText(shops.get(position).isFavorite() ? Application.getInstance().getString(R.string.negozi_preferiti) : Application.getInstance().getString(R.string.negozi_piu_vicini));
    }

    @Override
    public int getItemCount() {
        return shops.size();
    }

    public void setShopsWind(List<Shop> shopsWind) {
        if (shops == null) {
            shops = new ArrayList<>();
        }

        // Copies the caller's list so later changes to it don't reach the adapter; a null argument
        // throws here.
        final List<Shop> newShops = new ArrayList<>(shopsWind);


        // With a live activity, the swap and notifyDataSetChanged run together on the UI thread,
        // keeping the list and the RecyclerView in step. Otherwise the list is only replaced, with
        // no refresh.
        if(Application.getInstance().getCurrentActivity() != null && !Application.getInstance().getCurrentActivity().isFinishing())
            Application.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shops = newShops;
                    notifyDataSetChanged();
                }
            });
        else
            shops = newShops;
    }

}
