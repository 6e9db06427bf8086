/*
 * Hosts the credit transfer screen. It reads the recipient's account identifier from the intent
 * extras and adds CreditTransferFragment only on the first creation. It also sets up the toolbar
 * with an up arrow and exposes setActionBar so the fragment can set a styled title.
 */
package it.wind.windtalk.UI.Activity.CreditTransfer;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.BaseActivity;
import it.wind.windtalk.Utilities.CustomTypefaceSpan;

public class CreditTransferActivity extends BaseActivity {

    public CreditTransferActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_transfer);
        Bundle bundle = getIntent().getExtras();
        String accountIdentifier = null;

        if (bundle != null) {
            // Only the first element of the string array is used as the recipient identifier.
            accountIdentifier = bundle.getStringArray("AccountIdentifierKey")[0];
        }

        // On recreation the fragment is restored by the framework, so adding it again here would
        // duplicate it.
        if (savedInstanceState == null) {
            Utils.showNewFragment(CreditTransferFragment.newInstance(accountIdentifier), false,
                    CreditTransferFragment.TAG);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Called from CreditTransferFragment.initializeElements; the custom typeface span covers the
     * whole title, from 0 to its length.
     */
    public void setActionBar(String actionbarTitle) {
        if (ErrorManager.check(actionbarTitle != null)) {
            SpannableString spannable = new SpannableString(actionbarTitle);
            spannable.setSpan(
                    new CustomTypefaceSpan(),
                    0,
                    spannable.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            getSupportActionBar().setTitle(spannable);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returning true makes the inflated default menu visible.
        getMenuInflater().inflate(R.menu.menu_default, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean value;

        // The up arrow simply finishes this activity; every other item is left to the superclass.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            value = true;
        } else {
            value = super.onOptionsItemSelected(item);
        }
        return value;
    }

}
