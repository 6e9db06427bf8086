/*
 * Shows the intent's media list as a grid of square thumbnails, COLUMNS per row, loaded with
 * Picasso. A tap starts MediaPagerActivity with the same list, the tapped position and the toolbar
 * title. Each item is a map read by key: an image path, or a video thumbnail path when there is no
 * image. Up finishes the screen.
 */
package it.wind.windtalk.UI.Activity.MediaActivity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.BaseActivity;

/**
 * A grid of a chat's or contact's media. A tap opens the pager at that item.
 */
public class MediaGridActivity extends BaseActivity {

    /**
     * Intent key for the toolbar title; the same value is passed on to the pager under "TITLE".
     */
    public static final String TITLE = "TITLE";

    /**
     * Also sets the cell size, so the grid is always as wide as the screen.
     */
    private static final int COLUMNS = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_grid);
        final String title = getIntent().getStringExtra(TITLE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(title);
        }
        // A missing "MEDIA" extra gives null, which getItemCount() treats as an empty grid.
        final ArrayList<HashMap<String, Object>> media = (ArrayList<HashMap<String, Object>>) getIntent().getSerializableExtra("MEDIA");
        // For example, a 1080-pixel-wide screen gives 1080 / 3 = 360-pixel square cells.
        final int size = getResources().getDisplayMetrics().widthPixels / COLUMNS;

        RecyclerView mediaRecyclerView = (RecyclerView) findViewById(R.id.mediaRecyclerView);
        mediaRecyclerView.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        mediaRecyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // The cell is a bare ImageView sized to size × size, so the layout manager lays
                // out squares.
                ImageView imageView = new ImageView(parent.getContext());
                imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return new RecyclerView.ViewHolder(imageView) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                // Videos show their thumbnail. Paths are "file://" URIs, as the pager's image loader takes them.
                HashMap<String, Object> item = media.get(position);
                // The image path wins when both are present; an item with neither is bound without
                // loading anything.
                Object path = item.get("IMAGE_MEDIA") != null ? item.get("IMAGE_MEDIA") : item.get("VIDEO_THUMB_MEDIA");
                if (path != null)
                    Picasso.with(MediaGridActivity.this).load((String) path).resize(size, size).centerCrop().into((ImageView) holder.itemView);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition() is read at click time, so the pager opens at the
                        // item's current position rather than the one it had when bound.
                        Utils.goTo(MediaGridActivity.this, MediaPagerActivity.class, "MEDIA", "POSITION", "TITLE", media, holder.getAdapterPosition(), title);
                    }
                });
            }

            @Override
            public int getItemCount() {
                // Null-safe, because the list comes straight from the intent.
                return media == null ? 0 : media.size();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
