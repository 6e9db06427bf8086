/*
 * Hosts InviteFriendsFragment under a styled toolbar and forwards search text to it. onCreate
 * shows the fragment under its TAG. onQueryTextChange looks the fragment up by that same tag and
 * filters its adapter on every change of the query.
 */
package it.wind.windtalk.UI.Activity.InviteFriends;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.BaseActivity;
import it.wind.windtalk.Utilities.Application;
import it.wind.windtalk.Utilities.CustomTypefaceSpan;

public class InviteFriendsActivity extends BaseActivity implements SearchView.OnQueryTextListener
{
    public static final String TAG = InviteFriendsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);

        Utils.showNewFragment(InviteFriendsFragment.newInstance(), false, InviteFriendsFragment.TAG);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        SpannableString s = new SpannableString(getResources().getString(R.string.title_activity_invite_friends));
        // The custom typeface span covers the whole title, from index 0 to its length.
        s.setSpan(new CustomTypefaceSpan(), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // A null item is rejected with false. The up arrow finishes the activity, and the item is
        // still passed to the superclass.
        if (!ErrorManager.check(item != null))
            return false;
        else if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (!ErrorManager.check(menu != null))
            return false;

        // Inflates the search menu and makes this activity the SearchView's query listener, so
        // typing reaches onQueryTextChange.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);

        searchView.setQueryHint(Application.getInstance().getResources().getString(R.string.action_search_title));
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        if (!ErrorManager.check(newText != null))
            return false;

        InviteFriendsFragment inviteFriendsFragment = (InviteFriendsFragment) getSupportFragmentManager().findFragmentByTag(InviteFriendsFragment.TAG);
        // Filtering is skipped while the fragment or its adapter is not there yet; returning false
        // leaves the SearchView's default handling in place.
        if (inviteFriendsFragment != null && inviteFriendsFragment.getInviteFriendsAdapter() != null)
            inviteFriendsFragment.getInviteFriendsAdapter().filter(newText);

        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // Submit does nothing extra, since filtering already follows each text change.
        return false;
    }
}
