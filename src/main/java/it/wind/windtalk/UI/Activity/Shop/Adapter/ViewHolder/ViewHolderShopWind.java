/*
 * Holds the views of one shop row, looked up once from the inflated layout so ShopsWindAdapter can
 * fill them on each bind without searching the view tree again. view keeps the whole row, which
 * the adapter uses as the tap target, and line is the divider the adapter shows or hides.
 */
package it.wind.windtalk.UI.Activity.Shop.Adapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.wind.windtalk.R;

public class ViewHolderShopWind extends RecyclerView.ViewHolder {

    public TextView nameShopWindTextView;
    public TextView addressShopWindTextView;
    public TextView distanceShopWindTextView;
    public ImageView avatarImageView;
    public View view;
    public View line;

    public ViewHolderShopWind(View itemView) {
        super(itemView);
        this.view = itemView;

        this.nameShopWindTextView = (TextView) itemView.findViewById(R.id.nameShopWindTextView);
        this.addressShopWindTextView = (TextView) itemView.findViewById(R.id.addressShopWindTextView);
        this.avatarImageView = (ImageView)itemView.findViewById(R.id.avatarImageView);
        this.distanceShopWindTextView = (TextView) itemView.findViewById(R.id.distanceShopWindTextView);

        line = itemView.findViewById(R.id.line);
    }
}
