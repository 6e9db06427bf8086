/*
 * Shows the filtered FAQ entries in a RecyclerView with sticky headers and scrolls to the chosen
 * section. newInstance stores the section id and the list in the arguments, onCreate reads them
 * back, and onCreateView builds the list from them, so the arguments must be set before the
 * fragment is created.
 */
package it.wind.windtalk.UI.Activity.FaqDetail;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import it.wind.windtalk.DataModel.FaqModel;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.BaseFragment;
import it.wind.windtalk.UI.Activity.FaqDetail.Adapter.FaqDetailAdapter;

import java.util.ArrayList;

public class FaqDetailFragment extends BaseFragment {

    public static final String TAG = FaqDetailFragment.class.getSimpleName();

    private View view;
    /**
     * Holds the section id to scroll to, as sent by FaqAdapter; it stays 0 when the argument is
     * absent.
     */
    private int position = 0;
    private ArrayList<FaqModel> faqModelsListFilter = null;

    public static FaqDetailFragment newInstance(int position, ArrayList<FaqModel>  faqModelsListFilter) {
        FaqDetailFragment faqDetailFragment = new FaqDetailFragment();
        Bundle args = new Bundle();
        args.putInt("FaqItemSelectedKey", position);
        args.putSerializable("FaqListFaqModelKey", faqModelsListFilter);
        faqDetailFragment.setArguments(args);
        return faqDetailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        if (bundle != null) {
            if (bundle.containsKey("FaqItemSelectedKey"))
                position = bundle.getInt("FaqItemSelectedKey");
            if (bundle.containsKey("FaqListFaqModelKey"))
                faqModelsListFilter = ((ArrayList<FaqModel>) bundle.getSerializable("FaqListFaqModelKey"));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_faq_detail, container, false);

        initializeElements();

        return view;
    }

    private void initializeElements() {

        // recycle list
        RecyclerView faqDetailRecyclerView = (RecyclerView) view.findViewById(R.id.faqDetailRecyclerView);
        // fixed size
        faqDetailRecyclerView.setHasFixedSize(true);
        // layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        faqDetailRecyclerView.setLayoutManager(layoutManager);
        // adapter
        FaqDetailAdapter faqDetailAdapter = new FaqDetailAdapter(faqModelsListFilter);
        faqDetailRecyclerView.setAdapter(faqDetailAdapter);

        // sticky header decoration
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(faqDetailAdapter);
        faqDetailRecyclerView.addItemDecoration(headersDecor);

        int positionToScroll = 0;
        // Walks adapter positions at twice the model index: i/2 maps both 2k and 2k+1 to model k,
        // so the first match is the even position 2k. With sections [4, 4, 7] and id 7, model 2
        // matches and the position is 4; with no match the scroll target stays 0.
        for (int i = 0; i < faqModelsListFilter.size() * 2; i++) {

            if(faqModelsListFilter.get(i / 2).getSectionId() == position){
                positionToScroll = i;
                break;
            }

        }
        // An offset of 0 puts the found row at the top edge of the list.
        layoutManager.scrollToPositionWithOffset(positionToScroll, 0);

    }

}
