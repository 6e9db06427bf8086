/*
 * Shows one row per FAQ section, pairing each section name with the icon at the same index of a
 * typed array, and opens FaqDetailActivity for the tapped section. The name, id and icon arrays
 * are parallel and indexed by adapter position; the row count comes from the name array, so the id
 * and icon arrays must be at least as long. The filtered model list is handed unchanged to the
 * detail screen.
 */
package it.wind.windtalk.UI.Activity.Faq.Adapter;

import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.wind.windtalk.DataModel.FaqModel;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.FaqDetail.FaqDetailActivity;
import it.wind.windtalk.Utilities.Application;

import java.util.ArrayList;

public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.ViewHolder> {
    private TypedArray iconsList;
    private String[] itemsListName;
    private int itemsListId[];
    /**
     * Holds every FAQ entry that passed the caller's filter, across all sections, not just the
     * entries of one section.
     */
    private ArrayList<FaqModel> faqModelsListFilter;

    public FaqAdapter(String[] itemsListName, int itemsListId[], TypedArray iconsList, ArrayList<FaqModel> faqModelsListFilter) {
        this.faqModelsListFilter = faqModelsListFilter;
        this.itemsListName = itemsListName;
        this.itemsListId = itemsListId;
        this.iconsList = iconsList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // utility class to inflate xml views
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // inflate the custom layout
        View v = inflater.inflate(R.layout.row_faq_list, parent, false);

        // add the click listener
        v.setOnClickListener(new View.OnClickListener() {

            // Placeholder listener; onBindViewHolder replaces it with one that knows the row's
            // section, since a view keeps a single click listener.
            @Override
            public void onClick(View view) {
            }

        });

        ViewHolder vh = new ViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.itemTextView.setText(itemsListName[position]);
        // getResourceId returns the -1 default when the typed array has no resource at this
        // position.
        Picasso.with(holder.iconImageView.getContext()).load(iconsList.getResourceId(position, -1)).into(holder.iconImageView);
        // set the click listener, for item detail
        holder.view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Sends the section id of this row rather than its position, so a row at position
                // 1 with id 5 opens with 5; the key strings match those FaqDetailFragment reads
                // from its arguments.
                Utils.goTo(Application.getInstance().getCurrentActivity(), FaqDetailActivity.class, "FaqItemSelectedKey", itemsListId[position],
                        "FaqListFaqModelKey", faqModelsListFilter);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The names array drives the count; ids and icons are read at the same positions.
        return itemsListName.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        // the base view for this adapter
        public View view;

        public TextView itemTextView;
        public ImageView iconImageView;

        public ViewHolder(View v) {
            super(v);
            // keep a pointer to the base layout
            view = v;

            itemTextView = (TextView) v.findViewById(R.id.itemTextView);
            iconImageView = (ImageView) v.findViewById(R.id.iconImageView);
        }
    }
}
