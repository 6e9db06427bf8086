/*
 * Shows the shop list screen. onCreateView queues a screen-view tracking event, inflates the
 * layout, and wires a RecyclerView with a linear layout, a ShopsWindAdapter and a sticky header
 * decoration built on that adapter. Shop data comes from ShopsWind.getShopsWind(): the favourites
 * split is read at setup, and the full list is handed to the adapter on every onResume. The
 * adapter created during onCreateView must exist before onResume uses it, which the fragment
 * lifecycle order provides.
 */
package it.wind.windtalk.UI.Activity.Shop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import it.wind.windtalk.DataModel.Shop;
import it.wind.windtalk.DataModel.ShopsWind;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Execution.Queue.DirectAsyncOperation;
import it.wind.windtalk.Foundations.TrackerHelper;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.UI.Activity.BaseFragment;
import it.wind.windtalk.UI.Activity.Shop.Adapter.ShopsWindAdapter;

import java.util.List;

public class ShopWindFragment extends BaseFragment {

    private ShopsWindAdapter shopsWindAdapter;

    public static final String TAG = ShopWindFragment.class.getSimpleName();

    private RecyclerView shopsWindListViewRecycleView;

    public static ShopWindFragment newInstance() {
        ShopWindFragment fragment = new ShopWindFragment();

        // The arguments bundle is empty; nothing is read back from it.
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null inflater returns no view, leaving the fragment without a layout.
        if (!ErrorManager.check(inflater != null)) {
            return null;
        }

        // Screen tracking runs as an operation queued on the auxiliary queue rather than as a
        // direct call here.
        QueueCenter.auxQueue.enqueue(new DirectAsyncOperation() {

            @Override
            public void onExecute() {
                TrackerHelper.sendScreen(TrackerHelper.ScreenName.SHOP_WIND.getScreenName(),getActivity());
            }

        });

        View view = inflater.inflate(R.layout.fragment_shop_wind, container, false);

        initializeElements(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initializeElements(View view) {
        shopsWindListViewRecycleView = (RecyclerView) view.findViewById(R.id.shopsWindRecyclerView);


        // Tells RecyclerView its own size doesn't depend on the adapter contents, so data changes
        // don't force it to re-measure itself.
        shopsWindListViewRecycleView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        shopsWindListViewRecycleView.setLayoutManager(layoutManager);


        initializeShopsList();

    }

    @Override
    public void onResume() {

        // Reloads the full list each time the fragment resumes, so returning to the screen shows
        // the current shops.
        setShopsListView();

        super.onResume();
    }

    private void setShopsListView() {
        shopsWindAdapter.setShopsWind(ShopsWind.getShopsWind().getShopsWindList());
    }

    private void initializeShopsList() {
        List<Shop> favouriteList = ShopsWind.getShopsWind().getShopsWindSplit().get(ShopsWind.TALKSHOPFAVOURITES);
        // True when the favourites list holds at least one shop.
        boolean isEmpty = favouriteList.size() > 0;
        shopsWindAdapter = new ShopsWindAdapter(isEmpty);
        shopsWindListViewRecycleView.setAdapter(shopsWindAdapter);

        // The decoration reads header ids and header views from this same adapter, so it is added
        // only after the adapter is set.
        shopsWindListViewRecycleView.addItemDecoration(new StickyRecyclerHeadersDecoration(shopsWindAdapter));
    }

}
