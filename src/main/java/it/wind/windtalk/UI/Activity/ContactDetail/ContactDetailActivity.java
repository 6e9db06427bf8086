/*
 * Shows the detail fragment for one contact, whose identifier is read from the launching intent,
 * and lets code outside the activity change the toolbar title.
 */
package it.wind.windtalk.UI.Activity.ContactDetail;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import it.wind.windtalk.UI.Activity.SingleFragmentActivity;

public class ContactDetailActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        // ChatActivity passes the contact as the first element of a string array.
        Bundle bundle = getIntent().getExtras();
        // With no extras at all, the fragment receives a null identifier.
        String accountIdentifier = bundle != null ? bundle.getStringArray("AccountIdentifierKey")[0] : null;
        return ContactDetailFragment.newInstance(accountIdentifier);
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }
}
