package it.wind.windtalk.UI.Activity.Forward;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.BaseActivity;
import it.wind.windtalk.UI.Activity.Main.ContactsFragment;
import it.wind.windtalk.UI.Activity.Main.ThreadsFragment;

/**
 * Lets the user pick a thread or contact as the forward target. The message being forwarded is
 * exposed through the getters below.
 */
public class ForwardActivity extends BaseActivity implements View.OnClickListener, SearchView.OnQueryTextListener {

    public static final String TAG                    = ForwardActivity.class.getSimpleName();

    private ImageView tabThreadsImageView;
    private ImageView tabContactsImageView;

    /**
     * -1 and null mean no message of that kind was passed.
     */
    private int threadId                              = -1;
    /**
     * Starts at -1 so the first tabSelected(0) is never skipped as a repeat.
     */
    private int currentPosition                       = -1;
    private String externalMessage                    = null;
    private String serverMessageId                    = null;
    private String externalMessageType                = null;
    private String externalMessageMediaText            = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The two extras are exclusive. An in-app message gives [threadId, serverMessageId],
            // and an external one gives [text, type, media text]. With neither extra, all fields
            // keep their defaults.
            if (bundle.containsKey("ForwardMessageKey")) {
                // The thread id arrives as a string and is converted here.
                threadId    = Utils.stringToInt(bundle.getStringArray("ForwardMessageKey")[0]);
                serverMessageId = bundle.getStringArray("ForwardMessageKey")[1];
            } else if (bundle.containsKey("ForwardExternalMessageKey")) {
                externalMessage         = bundle.getStringArray("ForwardExternalMessageKey")[0];
                externalMessageType     = bundle.getStringArray("ForwardExternalMessageKey")[1];
                externalMessageMediaText = bundle.getStringArray("ForwardExternalMessageKey")[2];
            }
        }

        // Must follow setContentView, since it looks up the tab views; it also opens the threads
        // tab.
        initializeElements();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initializeElements() {
        tabThreadsImageView = (ImageView) findViewById(R.id.tabThreadsImageView);
        tabContactsImageView = (ImageView) findViewById(R.id.tabContactsImageView);

        tabThreadsImageView.setOnClickListener(this);
        tabContactsImageView.setOnClickListener(this);

        tabSelected(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(ErrorManager.check(menu != null)) {
            getMenuInflater().inflate(R.menu.menu_forward, menu);
            SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            searchView.setOnQueryTextListener(this);
            searchView.setQueryHint("Cerca...");
            return true;
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(!ErrorManager.check(item != null)) {
            return false;
        }

        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Returning false leaves submit handling to the SearchView.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
    	// The query filters whichever list is showing: the contacts fragment when it is found by
    	// tag, otherwise the threads fragment.
    	if(ErrorManager.check(newText != null)) {
            ContactsFragment contactsFragment                       = (ContactsFragment) getSupportFragmentManager().findFragmentByTag(ContactsFragment.TAG);
            if (contactsFragment != null) {
                if (contactsFragment.getContactAdapter() != null)
                    contactsFragment.getContactAdapter().filter(newText);
            } else {
                ThreadsFragment threadsFragment                     = (ThreadsFragment) getSupportFragmentManager().findFragmentByTag(ThreadsFragment.TAG);
                if(threadsFragment != null && threadsFragment.getThreadsAdapter() != null)
                    threadsFragment.getThreadsAdapter().filter(newText);
            }
    	}

        return false;
    }

    public void tabSelected(int position) {
        // Re-selecting the current tab does nothing, so its fragment is not replaced.
        if (position == currentPosition) return;

        // Positions other than 0 and 1 leave the tabs and currentPosition unchanged.
        switch (position) {
            case 0 :
                tabThreadsImageView.setActivated(true);
                tabContactsImageView.setActivated(false);
                // Each tab swaps in a new fragment under its TAG, which onQueryTextChange uses to
                // find it.
                Utils.showNewFragment(ThreadsFragment.newInstance(0), false, ThreadsFragment.TAG);
                currentPosition = 0;
                break;

            case 1 :
                tabThreadsImageView.setActivated(false);
                tabContactsImageView.setActivated(true);
                Utils.showNewFragment(ContactsFragment.newInstance(1), false, ContactsFragment.TAG);
                currentPosition = 1;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if(!ErrorManager.check(v != null)) {
            return;
        }

        switch(v.getId()) {

            case R.id.tabThreadsImageView:
                tabSelected(0);
                break;

            case R.id.tabContactsImageView:
                tabSelected(1);
                break;
        }
    }


    public String getServerMessageId() {
        return serverMessageId;
    }

    public int getThreadId() {
        return threadId;
    }

    public String getExternalMessage() {
        return externalMessage;
    }

    public String getExternalMessageType() {
        return externalMessageType;
    }

    public String getExternalMessageMediaText() {
        return externalMessageMediaText;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read in onRestoreInstanceState.
        outState.putInt("threadId", threadId);
        outState.putString("serverMessageId", serverMessageId);
        outState.putString("externalMessage", externalMessage);
        outState.putString("externalMessageType", externalMessageType);
        outState.putString("externalMessageMediaText", externalMessageMediaText);
    }

    /**
     * Conservo le informazioni relative al messaggio da inoltrare
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

        // These keys must match the ones read in onRestoreInstanceState.
        outState.putInt("threadId", threadId);
        outState.putString("serverMessageId", serverMessageId);
        outState.putString("externalMessage", externalMessage);
        outState.putString("externalMessageType", externalMessageType);
        outState.putString("externalMessageMediaText", externalMessageMediaText);
    }


    /**
     * Riprisitno i dati relativi al messaggio da inoltrare
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if(ErrorManager.check(savedInstanceState != null))
        {
            // A missing threadId key reads as 0, not -1.
            threadId = savedInstanceState.getInt("threadId");
            serverMessageId = savedInstanceState.getString("serverMessageId");
            externalMessage = savedInstanceState.getString("externalMessage");
            externalMessageType = savedInstanceState.getString("externalMessageType");
            externalMessageMediaText = savedInstanceState.getString("externalMessageMediaText");
        }
    }
}
