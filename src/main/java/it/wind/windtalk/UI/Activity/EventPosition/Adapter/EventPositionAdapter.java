package it.wind.windtalk.UI.Activity.EventPosition.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.PoiResultsResponseModel;
import it.wind.windtalk.Utilities.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class for the pois list
 */
public class EventPositionAdapter extends RecyclerView.Adapter<EventPositionAdapter.ViewHolder> {

    /**
     * Holds the list given to setPoi itself, not a copy; it starts empty so getItemCount is 0
     * before any data arrives.
     */
    private List<PoiResultsResponseModel> poi;   // the models to display

    public EventPositionAdapter() {

        poi = new ArrayList<>();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // utility class to inflate xml views
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // inflate the custom layout
        View v = inflater.inflate(R.layout.row_poi_list, parent, false);
        // add the onclick listener
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

            }

        });
        // a view holder instance to cache the inflated xml objects
        ViewHolder vh = new ViewHolder(v);

        return vh;

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Binding is skipped entirely when the holder is null.
        if (ErrorManager.check(holder != null)) {

            // the model associated with this line
            final PoiResultsResponseModel singlePoi = poi.get(position);

            // set the click listener
            holder.view.setOnClickListener(new View.OnClickListener() {

                // Picking a row returns the POI's vicinity under the "location" extra with
                // RESULT_OK and closes the current activity; nothing happens if no activity is
                // current or it is already finishing.
                @Override
                public void onClick(View view) {
                    // check if the current activity is valid
                    if ((Application.getInstance().getCurrentActivity() != null) && !Application.getInstance().getCurrentActivity().isFinishing()) {

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("location", singlePoi.getVicinity());
                        Application.getInstance().getCurrentActivity().setResult(Activity.RESULT_OK, returnIntent);
                        Application.getInstance().getCurrentActivity().finish();
                    }

                }

            });

            // Every row shows the same fixed icon.
            holder.poiImageView.setImageResource(R.drawable.ic_posizione_allegati);

            // A null name or vicinity is shown as empty text.
            if (singlePoi.getName() != null)
                holder.nameTextView.setText(singlePoi.getName());
            else
                holder.nameTextView.setText("");

            if (singlePoi.getVicinity() != null)
                holder.viaTextView.setText(singlePoi.getVicinity());
            else
                holder.viaTextView.setText("");

        }

    }

    @Override
    public int getItemCount() {
        return poi.size();
    }

    public void setPoi(List<PoiResultsResponseModel> poi) {
        // The new list replaces the old one by reference.
        this.poi = poi;

        // notify the UI of the new content
        notifyChanged();
    }


    /**
     * Notifies the UI of changes to the content
     */
    private void notifyChanged() {

        // check if the current activity is valid
        if ((Application.getInstance().getCurrentActivity() != null) && !Application.getInstance().getCurrentActivity().isFinishing()) {

            // notify the container on the UI thread
            Application.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // RecyclerView must be notified on the UI thread, so the call is posted
                    // through the current activity.
                    notifyDataSetChanged();
                }

            });

        }

    }

    /**
     * It is used to cache the inflated xml adapter resources, to improve the performances
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        // the base view for this adapter
        public View view;

        public ImageView poiImageView;
        public TextView nameTextView;
        public TextView viaTextView;

        public ViewHolder(View v) {

            super(v);

            // keep a pointer to the base layout
            view = v;
            // cache views
            poiImageView = (ImageView) v.findViewById(R.id.poiImageView);
            nameTextView = (TextView) v.findViewById(R.id.nameTextView);
            viaTextView = (TextView) v.findViewById(R.id.viaTextView);

        }

    }

}
