/*
 * Lists place search results in a RecyclerView and returns the tapped place to the activity that
 * opened the current screen. setPoi swaps in a new result list and posts a refresh on the current
 * activity's UI thread. onBindViewHolder then fills each row from its result. It also attaches a
 * click handler that packs the place's coordinates, name and vicinity into a result intent and
 * finishes the current activity. The result list and the current activity taken from Application
 * are the state these methods share.
 */
package it.wind.windtalk.UI.Activity.SharePosition.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.PoiResultsResponseModel;
import it.wind.windtalk.Utilities.Application;

import java.util.ArrayList;
import java.util.List;

public class SharePositionAdapter extends RecyclerView.Adapter<SharePositionAdapter.ViewHolder> {

    /**
     * Starts empty, so getItemCount returns 0 before the first setPoi; setPoi replaces this
     * reference rather than adding entries to it.
     */
    private List<PoiResultsResponseModel> poi = new ArrayList<>();

    public SharePositionAdapter() { }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_poi_list, parent, false);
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

        if (!ErrorManager.check(holder != null)) {
            return;
        }

        // Captured as final for the click handler; rebinding a holder sets a new handler, so a
        // recycled row never returns an older place.
        final PoiResultsResponseModel singlePoi = poi.get(position);

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a live, non-finishing current activity there is nowhere to deliver the
                // result, so the tap is ignored.
                if (Application.getInstance().getCurrentActivity() == null || Application.getInstance().getCurrentActivity().isFinishing()) {

                    return;
                }

                Intent returnIntent = new Intent();

                // The caller reads the extras under the keys lat, lng, title and snippet; the
                // place's vicinity travels as snippet.
                returnIntent.putExtra("lat", singlePoi.getGeometry().getLocation().getLat());
                returnIntent.putExtra("lng", singlePoi.getGeometry().getLocation().getLng());
                returnIntent.putExtra("title", singlePoi.getName());
                returnIntent.putExtra("snippet", singlePoi.getVicinity());

                // Hand the chosen place back to the calling activity
                Application.getInstance().getCurrentActivity().setResult(Activity.RESULT_OK, returnIntent);
                Application.getInstance().getCurrentActivity().finish();
            }
        });

        String url = singlePoi.getIcon();

        // Rows are recycled, so each branch sets the image. A remote icon goes through Picasso
        // with the generic place drawable shown while it loads, and a missing icon sets that
        // drawable directly instead of leaving the previous row's picture.
        if (url != null) {

            Picasso
                    .with(holder.poiImageView.getContext())
                    .load(url)
                    .placeholder(R.drawable.ic_poi_generico_posizione)
                    .into(holder.poiImageView);
        }
        else {

            holder.poiImageView.setImageResource(R.drawable.ic_poi_generico_posizione);
        }

        // Empty text for a null name or vicinity clears whatever a recycled row showed before.
        if (singlePoi.getName() != null) {

            holder.nameTextView.setText(singlePoi.getName());
        }
        else {

            holder.nameTextView.setText("");
        }

        if (singlePoi.getVicinity() != null) {

            holder.viaTextView.setText(singlePoi.getVicinity());
        }
        else {

            holder.viaTextView.setText("");
        }
    }

    @Override
    public int getItemCount() {

        return poi.size();
    }

    public void setPoi(List<PoiResultsResponseModel> newPoi) {

        this.poi = newPoi;

        notifyChanged();
    }

    /**
     * The refresh runs on the current activity's UI thread, so setPoi can be called from a
     * background thread. When there is no current activity or it is finishing, the list is still
     * replaced but no refresh is posted.
     */
    private void notifyChanged() {

        if (Application.getInstance().getCurrentActivity() == null || Application.getInstance().getCurrentActivity().isFinishing()) {

            return;
        }

        Application.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                notifyDataSetChanged();
            }
        });
    }

    /**
     * Holds the row root, which receives the click handler, and its three child views, looked up
     * once when the holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public View view;
        public ImageView poiImageView;
        public TextView nameTextView;
        public TextView viaTextView;

        public ViewHolder(View view) {
            super(view);

            this.view = view;

            this.poiImageView = (ImageView) view.findViewById(R.id.poiImageView);
            this.nameTextView = (TextView) view.findViewById(R.id.nameTextView);
            this.viaTextView = (TextView) view.findViewById(R.id.viaTextView);
        }
    }
}
