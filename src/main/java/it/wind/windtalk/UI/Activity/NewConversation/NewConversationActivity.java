/*
 * Hosts NewConversationFragment as the contact picker for a new talk, with a toolbar that has an
 * up arrow and a title in a custom typeface. The menu adds a SearchView, and each change to its
 * text is passed to the fragment's ContactsAdapter. The fragment is found by its TAG, so filtering
 * does nothing until the fragment and its adapter exist.
 */
package it.wind.windtalk.UI.Activity.NewConversation;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.BaseActivity;
import it.wind.windtalk.Utilities.CustomTypefaceSpan;

public class NewConversationActivity extends BaseActivity implements SearchView.OnQueryTextListener {

    private SearchView searchView;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the reference to the menu's SearchView once the activity is destroyed.
        searchView = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_conversation);

        // The fragment is shown under NewConversationFragment.TAG, the same tag that
        // onQueryTextChange looks up.
        Utils.showNewFragment(NewConversationFragment.newInstance(1), false, NewConversationFragment.TAG);

        //custom toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // Turns on the up arrow that onOptionsItemSelected handles as android.R.id.home.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // set title
        SpannableString s = new SpannableString("Nuova talk con:");
        s.setSpan(new CustomTypefaceSpan(), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new_conversation, menu);

        //searchbar
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        // The activity receives every query change through onQueryTextChange.
        searchView.setOnQueryTextListener(this);

        //hint
        searchView.setQueryHint("Cerca...");

        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;

        // If ErrorManager.check rejects a null item, the method returns false.
        if (ErrorManager.check(null != item)) {
            if (item.getItemId() == android.R.id.home) {
                // The up arrow closes this screen rather than moving to a parent activity.
                finish();
                returnValue = true;
            }
            else {
                returnValue = super.onOptionsItemSelected(item);
            }
        }

        return returnValue;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to the SearchView's default handling; filtering happens
        // only as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Filters on every keystroke, including when the text is cleared to an empty string.
        if (ErrorManager.check(null != s)) {
            NewConversationFragment newConversationFragment = (NewConversationFragment) getSupportFragmentManager().findFragmentByTag(NewConversationFragment.TAG);
            // The adapter is null until the fragment's onCreateView has run.
            if (null != newConversationFragment && null != newConversationFragment.getContactAdapter()) {
                newConversationFragment.getContactAdapter().filter(s);
            }
        }

        return false;
    }
}
