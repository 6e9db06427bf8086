/*
 * Sets up a list of places and fills it from a single request made in onCreate. The request is
 * built from the device's last known coordinates. Its callback hides the progress bar and then
 * either fills the adapter or shows a toast. Without a location, no request is made: the bar is
 * hidden and an error toast is shown. A failure while building or starting the request hides the
 * bar and goes to ErrorManager instead.
 */
package it.wind.windtalk.UI.Activity.EventPosition;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.FindPoiResponseModel;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.UI.Activity.BaseActivity;
import it.wind.windtalk.UI.Activity.EventPosition.Adapter.EventPositionAdapter;

/**
 * Lists the places around the device's last known position. Picking one returns its address to
 * CreateEventFragment (the adapter sets the result).
 */
public class EventPositionActivity extends BaseActivity {

    /**
     * Visible while the request is pending; hidden on every outcome through hideProgress() or
     * directly.
     */
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_position);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        RecyclerView poiRecyclerView = (RecyclerView) findViewById(R.id.poiRecyclerView);
        poiRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        final EventPositionAdapter adapter = new EventPositionAdapter();
        poiRecyclerView.setAdapter(adapter);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        Location location = Utils.getLastKnownLocation();
        // Without a known position there is nothing to search around, so the screen stops here
        // with an empty list.
        if (location == null) {
            progressBar.setVisibility(View.GONE);
            Utils.showToast(R.string.search_poi_error);
            return;
        }
        try {
            // Latitude, longitude, 100 and the app key string make up the request; execute() hands
            // the outcome to the callback below.
            ServerOperationsFactory.getHelperService()
                    .createFindPoiOperation(location.getLatitude(), location.getLongitude(), 100,
                            getResources().getString(R.string.app_key_server))
                    .execute(new OperationResult() {
                        @Override
                        public void onSuccess(Object obj) {
                            hideProgress();
                            FindPoiResponseModel response = (FindPoiResponseModel) obj;
                            // A null response or a null result list leaves the list empty, with no
                            // message.
                            if (response != null && response.getResults() != null)
                                adapter.setPoi(response.getResults());
                        }

                        @Override
                        public void onFail(Object obj) {
                            hideProgress();
                            // The failure object is shown as text when present, so it must be a
                            // String; null falls back to the generic search error.
                            Utils.showToast(obj != null ? (String) obj : getString(R.string.search_poi_error));
                        }
                    });
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            ErrorManager.exception(e);
        }
    }

    /**
     * Posts to the UI thread so the callbacks can hide the bar whichever thread they run on.
     */
    private void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Up closes this screen and returns to the one that opened it.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
