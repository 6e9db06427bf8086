package it.wind.windtalk.UI.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;

/**
 * A screen that hosts one fragment under a toolbar with up navigation, the way
 * CreditTransferActivity hosts its fragment.
 */
public abstract class SingleFragmentActivity extends BaseActivity {

    /**
     * The fragment to show, built from the intent's extras.
     */
    protected abstract Fragment createFragment();

    /**
     * The screen's layout: a toolbar and the fragment's container.
     */
    protected int getLayoutId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        // Added only on first creation: after a recreation the restored fragment is reused.
        if (savedInstanceState == null) {
            Fragment fragment = createFragment();
            Utils.showNewFragment(fragment, false, fragment.getClass().getSimpleName());
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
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
