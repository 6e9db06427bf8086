/*
 * Shows one FAQ entry in FaqDetailFragment, taking the selected index and the full FAQ list from
 * the launching intent.
 */
package it.wind.windtalk.UI.Activity.FaqDetail;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

import it.wind.windtalk.DataModel.FaqModel;
import it.wind.windtalk.UI.Activity.SingleFragmentActivity;

public class FaqDetailActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        // Without the index extra, the first entry (0) is opened.
        return FaqDetailFragment.newInstance(getIntent().getIntExtra("FaqItemSelectedKey", 0),
                (ArrayList<FaqModel>) getIntent().getSerializableExtra("FaqListFaqModelKey"));
    }
}
