/*
 * Supplies the rows of a list-style drawer from two parallel resources: a string array of labels
 * and a typed array of icon drawables, matched by index. Each getView call inflates a new row from
 * the given layout, sets the label at that position and has Picasso load the icon resource at the
 * same position.
 */
package it.wind.windtalk.UI.Activity.Main.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.wind.windtalk.R;

public class DrawerAdapter extends BaseAdapter {
    private static String TAG = DrawerAdapter.class.getSimpleName();

    private String[] itemsList;
    private TypedArray iconsList;
    private int resource;
    private LayoutInflater layout;

    /**
     * These are overwritten on every getView call, so they only ever refer to the most recently
     * built row.
     */
    private TextView itemNameTextView;
    private ImageView iconImageView;

    /**
     * The icons array is read at the same positions as itemsList, so each label needs a matching
     * icon entry.
     */
    public DrawerAdapter(String[] itemsList, TypedArray iconsList, int resource, Activity activity) {
        this.itemsList = itemsList;
        this.iconsList = iconsList;
        this.resource = resource;
        this.layout = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return itemsList.length;
    }

    @Override
    public String getItem(int position) {
        return itemsList[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not used; each call inflates a fresh row with no parent.
        @SuppressLint("ViewHolder") View v = layout.inflate(resource, null);

        itemNameTextView = (TextView) v.findViewById(R.id.itemNameTextView);
        iconImageView = (ImageView) v.findViewById(R.id.iconImageView);

        itemNameTextView.setText(getItem(position));

        // For an entry that holds no resource, getResourceId returns -1 and that value is passed
        // to Picasso.
        Picasso.with(iconImageView.getContext())
                .load(iconsList.getResourceId(position, -1))
                .into(iconImageView);

        return v;
    }
}
