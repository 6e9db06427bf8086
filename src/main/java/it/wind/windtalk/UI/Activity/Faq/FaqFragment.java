/*
 * Builds the FAQ section list: onCreateView inflates the layout, queues a screen-tracking call,
 * then reads the bundled faq.json asset, keeps the entries matching the system bit and the current
 * user kind, and feeds the distinct section names and ids to a FaqAdapter. getItemsList must run
 * before the adapter is built because it fills the arrays and the filtered list the adapter holds.
 * The icon TypedArray obtained for the adapter is recycled when the view is destroyed.
 */
package it.wind.windtalk.UI.Activity.Faq;

import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import it.wind.windtalk.DataModel.FaqModel;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Execution.Queue.DirectAsyncOperation;
import it.wind.windtalk.Foundations.TrackerHelper;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.Foundations.Utils.StringDeserializer;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.UI.Activity.BaseFragment;
import it.wind.windtalk.UI.Activity.Faq.Adapter.FaqAdapter;
import it.wind.windtalk.Utilities.Application;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FaqFragment extends BaseFragment {

    public static final String TAG = FaqFragment.class.getSimpleName();

    private ArrayList<FaqModel> faqModelsListFilter;
    private int[] itemsListId;
    private String[] itemsListName;
    private View view;
    private TypedArray iconsList;


    public static FaqFragment newInstance() {
        FaqFragment faqDetailFragment = new FaqFragment();
        Bundle args = new Bundle();
        faqDetailFragment.setArguments(args);
        return faqDetailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_faq, container, false);

        // fire the tracker
        QueueCenter.auxQueue.enqueue(new DirectAsyncOperation() {

            @Override
            public void onExecute() {

                TrackerHelper.sendScreen(TrackerHelper.ScreenName.FAQ.getScreenName(), getActivity());

            }

        });

        initializeElements();

        return view;
    }

    private void initializeElements() {
        // icon list
        iconsList = getResources().obtainTypedArray(R.array.faq_icons);
        // text list
        getItemsList();
        // recycle list
        RecyclerView faqRecyclerView = (RecyclerView) view.findViewById(R.id.faqRecyclerView);
        // fixed size
        faqRecyclerView.setHasFixedSize(true);
        // layout manager
        RecyclerView.LayoutManager branchesLayoutManager = new LinearLayoutManager(getActivity());
        faqRecyclerView.setLayoutManager(branchesLayoutManager);
        // adapter
        RecyclerView.Adapter faqAdapter = new FaqAdapter(itemsListName, itemsListId, iconsList, faqModelsListFilter);
        faqRecyclerView.setAdapter(faqAdapter);

    }

    @Override
    public void onDestroyView() {
        // Recycling releases the typed array; clearing the field keeps a later onDestroyView from
        // recycling it a second time, which TypedArray rejects.
        if (iconsList != null) {
            iconsList.recycle();
            iconsList = null;
        }
        super.onDestroyView();
    }


    private void getItemsList() {

        byte[] buffer = null;

        try {
            AssetManager aAssetManager = Application.getInstance().getAssets();
            InputStream is = aAssetManager.open("faq.json");
            int size = is.available();
            buffer = new byte[size];
            is.read(buffer);
            is.close();
        } catch (Exception ex) {
            ErrorManager.exception(ex);
        }

        List<FaqModel> faqModels = null;

        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Registering StringDeserializer for String makes every String field of FaqModel go
            // through it during parsing.
            gsonBuilder.registerTypeAdapter(String.class, new StringDeserializer());
            Gson gson = gsonBuilder.create();
            // The anonymous TypeToken subclass carries the generic List<FaqModel> type, which Gson
            // needs to build FaqModel elements instead of generic maps.
            Type listType = new TypeToken<List<FaqModel>>() {
            }.getType();
            faqModels = gson.fromJson(new String(buffer), listType);
        } catch (Exception ex) {
            ErrorManager.exception(ex);
        }

        boolean isBusiness = SharedPreferencesUtils.getInstance().isBusiness();
        LinkedHashMap<String, Integer> faqModelsFilter = new LinkedHashMap<>();
        faqModelsListFilter = new ArrayList<>();

        for (FaqModel faq : faqModels) {

            if (faq != null) {
                // An entry passes only if bit value 2 is set in its system type and its user type
                // has bit 2 for business users or bit 1 otherwise; a user type of 3 passes for
                // both kinds, 1 only for non-business users.
                boolean okSystem = (faq.getSystemType() & 2) != 0;
                boolean okType = (faq.getUserType() & (isBusiness ? 2 : 1)) != 0;

                if (okSystem && okType) {

                    faqModelsListFilter.add(faq);
                    // The LinkedHashMap keeps sections in first-seen file order and, since an
                    // existing key is never overwritten, keeps the id of the first entry of each
                    // section name: entries in sections X(3), X(3), Y(5) give names [X, Y] and ids
                    // [3, 5].
                    if(!faqModelsFilter.containsKey(faq.getSectionName())){
                        faqModelsFilter.put(faq.getSectionName(), faq.getSectionId());
                    }

                }
            }
        }

        // Both arrays are filled in the same map order, so index i of names and ids refers to the
        // same section, matching FaqAdapter's parallel indexing.
        itemsListName = new String[faqModelsFilter.size()];
        itemsListId = new int[faqModelsFilter.size()];

        int i = 0;

        for (Map.Entry<String, Integer> entry : faqModelsFilter.entrySet()) {
            itemsListName[i] = entry.getKey();
            itemsListId[i] = entry.getValue();
            i++;
        }

    }
}
