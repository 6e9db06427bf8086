/*
 * Hosts SeguimiMapFragment for a shared position message, reading the sender and user identifiers,
 * expiry and send dates, location and an optional server message id from the launching intent. It
 * checks whether the registered user is the sender and shows the fragment with a toolbar title
 * naming the contact, prefixed by a shared-with text when the message is the user's own. When the
 * extras or any required key are missing, it reports an error and finishes. The public constants
 * are the request code and extra keys that callers use.
 */
package it.wind.windtalk.UI.Activity.Seguimi;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.model.LatLng;

import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.BaseActivity;
import it.wind.windtalk.Utilities.CustomTypefaceSpan;

import java.util.Date;

public class SeguimiMapActivity extends BaseActivity {
    public static final int REQUEST_CODE = 88;
    public static final String IS_MINE = "IS_MINE";
    public static final String LOCATION = "LOCATION";
    public static final String EXPIRED_DATE = "EXPIRED_DATE";
    public static final String SENDER_ACCOUNT_IDENTIFIER = "SENDER_ACCOUNT_IDENTIFIER";
    public static final String USER_ACCOUNT_IDENTIFIER = "USER_ACCOUNT_IDENTIFIER";
    public static final String SEND_DATE = "SEND_DATE";
    public static final String SERVER_MESSAGE_ID = "SERVER_MESSAGE_ID";
    public static final String STATUS_SEGUIMI = "STATUS_SEGUIMI";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seguimi_map);
        initToolbar();
        // Follows initToolbar because setCustomTitleToolbar needs the support action bar that
        // initToolbar installs.
        initFragment(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_default, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (!ErrorManager.check(item != null)) {
            return result;
        }
        int id = item.getItemId();
        // The toolbar's up arrow simply closes the activity.
        if (id == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void initToolbar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (myToolbar != null) {
            setSupportActionBar(myToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setCustomTitleToolbar(String customTitle){
        SpannableString s = new SpannableString(customTitle);
        // The custom typeface span covers the whole title.
        s.setSpan(new CustomTypefaceSpan(), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);
    }

    private void initFragment(Bundle savedInstanceState) {
        Bundle b = getIntent().getExtras();
        // Five keys are required; SERVER_MESSAGE_ID is not checked, so when absent serverMessageId
        // is null.
        if(b != null && b.containsKey(SENDER_ACCOUNT_IDENTIFIER) && b.containsKey(USER_ACCOUNT_IDENTIFIER) && b.containsKey(EXPIRED_DATE)
                && b.containsKey(SEND_DATE) && b.containsKey(LOCATION) ) {
            String senderAccountIdentifier = b.getString(SENDER_ACCOUNT_IDENTIFIER);
            String userAccountIdentifier = b.getString(USER_ACCOUNT_IDENTIFIER);
            Date expiredDate = (Date) b.getSerializable(EXPIRED_DATE);
            Date sendDate = (Date) b.getSerializable(SEND_DATE);
            LatLng location = b.getParcelable(LOCATION);
            String serverMessageId = b.getString(SERVER_MESSAGE_ID);

            // Mine when the sender matches the registered user's account identifier.
            boolean isMine = senderAccountIdentifier.equals(User.getRegisteredUser().getAccountIdentifier()) ? true : false;
            // The title uses the address book nickname of the contact found by the user account
            // identifier.
            String s = User.getRegisteredUser().getContactBook().getContact(userAccountIdentifier).getAddressBookNickname();
            String title = isMine ? String.format(getString(R.string.condiviso_con), s) : s;

            // On recreation after a saved state, the fragment is not added again and the title is
            // not reset.
            if (savedInstanceState == null) {
                Utils.showNewFragment(SeguimiMapFragment.newInstance(isMine, userAccountIdentifier, expiredDate, sendDate, location, serverMessageId), false, SeguimiMapFragment.TAG);
                setCustomTitleToolbar(title);
            }
        } else {
            ErrorManager.error("Seguimi Map Activity -> EXTRAS NULL");
            finish();
        }
    }
}
