/*
 * Shows the stickers of one set as fixed-size square images in four columns and passes a tapped
 * sticker to an optional listener. The inline adapter reads the stickers field on every call.
 * setStickersSet therefore only swaps that list and tells the adapter to refresh, and taps look up
 * the same list by position.
 */
package it.wind.windtalk.UI.View.Stickers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import it.wind.windtalk.DataModel.StickerObject;
import it.wind.windtalk.DataModel.StickersSetClass;

/**
 * The stickers of one set, as a grid. A tap reports the sticker to the listener.
 */
public class StickersGridView extends GridView {

    public interface OnStickerClickedListener {
        void onStickerClicked(StickerObject sticker);
    }

    /**
     * Starts empty, so the adapter reports zero items until a set is given.
     */
    private ArrayList<StickerObject> stickers = new ArrayList<>();
    private OnStickerClickedListener listener;

    public StickersGridView(Context context) {
        super(context);
        setNumColumns(4);
        // 72 density-independent pixels in device pixels; for example, 144 on a screen of density
        // 2.
        final int size = (int) (72 * context.getResources().getDisplayMetrics().density);
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return stickers.size();
            }

            @Override
            public Object getItem(int position) {
                return stickers.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The cast is sound because this adapter only ever creates ImageViews; a recycled
                // one gets its size reset and a new image loaded.
                ImageView imageView = convertView != null ? (ImageView) convertView : new ImageView(parent.getContext());
                imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                StickerObject sticker = stickers.get(position);
                // Stickers are PNGs bundled in assets under stickers/<setId>/<stickerId>.png.
                Picasso.with(parent.getContext())
                        .load("file:///android_asset/stickers/" + sticker.getStickerSetId() + "/" + sticker.getStickerId() + ".png")
                        .into(imageView);
                return imageView;
            }
        });
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while no listener is set.
                if (listener != null)
                    listener.onStickerClicked(stickers.get(position));
            }
        });
    }

    public void setStickersSet(StickersSetClass stickersSet) {
        // A set whose sticker list is null shows an empty grid instead of failing in getCount.
        // Otherwise the set's own list is held, not copied, so later changes to it show up on the
        // next refresh.
        stickers = stickersSet.getStickers() != null ? stickersSet.getStickers() : new ArrayList<StickerObject>();
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    public void setOnStickerClickedListener(OnStickerClickedListener listener) {
        this.listener = listener;
    }
}
