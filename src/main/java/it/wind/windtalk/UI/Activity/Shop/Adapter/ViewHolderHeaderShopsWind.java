/*
 * Holds the title text and heart icon of a shop section header. They are looked up once so
 * ShopsWindAdapter's onBindHeaderViewHolder can set the favourites or nearest title and show the
 * heart only for favourites.
 */
package it.wind.windtalk.UI.Activity.Shop.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.wind.windtalk.R;

public class ViewHolderHeaderShopsWind extends RecyclerView.ViewHolder {
    public TextView nameListShopsTextView;
    public ImageView heartImageView;

    public ViewHolderHeaderShopsWind(View view) {
        super(view);

        this.nameListShopsTextView = (TextView) view.findViewById(R.id.headerShopsWind);
        this.heartImageView = (ImageView) view.findViewById(R.id.heart);

    }
}
