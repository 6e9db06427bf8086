package it.wind.windtalk.UI.Activity.CreateGroup;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.BaseActivity;

/**
 * Activity for choosing the contacts for the creation of a group and for adding contacts in a group.
 */

public class ChooseContactsActivity extends BaseActivity
{

    // Constructor.

    /**
     * Main constructor.
     */
    public ChooseContactsActivity()
    {
        // Nothing is set up here; the toolbar and fragment are prepared in onCreate.
        super();
    }

    // Activity flow.

    /**
     * Called by the system when the activity is being created.
     * @param savedInstanceState   The bundle provided when the activity is being re-created after being recently closed
     *                             (typically because of a configuration change), or <code>null</code> if the activity is
     *                             being created for the first time.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set the content view for this activity.
        setContentView(R.layout.activity_choose_contacts);

        // Check the saved instance state to see whether this is the first creation or a re-creation.
        if (savedInstanceState == null)
        {
            // First creation.

            // Instantiate the main fragment for this activity.
            Utils.showNewFragment(ChooseContactsFragment.newInstance(), false, ChooseContactsFragment.TAG);
        }

        // Initialize this activity's top bar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The layout may lack a toolbar view, in which case no action bar or up arrow is
        // installed.
        if(toolbar != null)
        {
            setSupportActionBar(toolbar);
            // Non-null here because a toolbar was just installed; the up arrow it shows is handled
            // below by finishing.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Called by the system when a new contextual menu should be shown, providing access to the activity's contextual
     * menu items.
     * @param menu  The contextual menu to show.
     * @return true if the menu should be displayed, false otherwise.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Supplies the done action that ChooseContactsFragment handles; the fragment adds no items
        // of its own.
        getMenuInflater().inflate(R.menu.menu_choose_contacts, menu);
        return true;
    }

    /**
     * Called by the system when an option is selected from the activity's contextual menu.
     * @param item  The option selected from the contextual menu.
     * @return true if the contextual menu option selection has been correctly managed, false otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean retValue = false;

        if(ErrorManager.check(item != null))
        {
            // Dispatch the event to the specific handler depending on the identifier of the item.
            switch(item.getItemId())
            {
                // Finishing without setResult hands the caller RESULT_CANCELED, so its member list
                // stays unchanged.
                case android.R.id.home: finish(); retValue = true; break;
            }
        }

        // Returning false for other items, such as action_done, lets the fragment handle them.
        return retValue;
    }
}
