/*
 * Shows the registered user's persistent contacts, minus support and service accounts, in a
 * searchable list so the user can pick group members, then hands the picked ones back to the
 * caller. The launch extras CONTACTS_FILTERED (preselected account identifiers) and
 * CONTACTS_REMOVE are read in onCreate, before onCreateView builds the adapter that needs them.
 * Each edit of the search field lowercases the text and passes it to the adapter's filter. The
 * done item puts the adapter's chosen contacts under the same CONTACTS_FILTERED key in a RESULT_OK
 * intent and finishes the host activity.
 */
package it.wind.windtalk.UI.Activity.CreateGroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.UtilsContact;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.BaseFragment;
import it.wind.windtalk.UI.Activity.CreateGroup.adapter.ChooseContactsAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ChooseContactsFragment extends BaseFragment implements TextWatcher {

    public static final String TAG = ChooseContactsFragment.class.getSimpleName();

    /**
     * One key serves both ways: the caller sends preselected identifiers under it and reads the
     * chosen identifiers back under it.
     */
    public static final String CONTACTS_FILTERED = "contacts_filtered";
    /**
     * Boolean extra forwarded untouched to the adapter; CreateGroupFragment always sets it to
     * true.
     */
    public static final String CONTACTS_REMOVE = "contacts_remove";

    // Data.
    private View view;

    private EditText inputSearchEditText;
    private RecyclerView chooseContactsRecyclerView;
    private RecyclerView.Adapter chooseContactsAdapter;
    private LinearLayoutManager layoutManager;

    /**
     * Stays null when the activity was started without extras, and is passed to the adapter as
     * null in that case.
     */
    private ArrayList<String> accountIdentifiersSelected;
    private boolean contactRemove;

    public static ChooseContactsFragment newInstance() {
        ChooseContactsFragment fragment = new ChooseContactsFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    // Constructor.

    /**
     * Constructor.
     */
    public ChooseContactsFragment()
    {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Reads the host activity's intent, not the fragment arguments, because newInstance leaves
        // the arguments bundle empty.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            accountIdentifiersSelected = extras.getStringArrayList(CONTACTS_FILTERED);
            // getBoolean gives false when the key is absent.
            contactRemove = extras.getBoolean(CONTACTS_REMOVE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With a null inflater no view is built and null is returned, so initializeElements never
        // runs.
        if (ErrorManager.check(inflater != null)) {
            this.view = inflater.inflate(R.layout.fragment_choose_contacts, container, false);
            initializeElements();
            return view;
        }

        return null;
    }

    private void initializeElements() {

        inputSearchEditText = (EditText) view.findViewById(R.id.inputSearchEditText);
        inputSearchEditText.addTextChangedListener(this);

        chooseContactsRecyclerView = (RecyclerView) view.findViewById(R.id.chooseContactsRecyclerView);
        chooseContactsRecyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        chooseContactsRecyclerView.setLayoutManager(layoutManager);

        // Remove the support and service contacts from the list
        List<Contact> contacts = new ArrayList<Contact>(User.getRegisteredUser().getContactBook().getPersistentContacts());
        // The list is a new ArrayList over the persistent contacts, so removing entries here
        // leaves the contact book's own collection untouched; the iterator's remove avoids a
        // ConcurrentModificationException.
        Iterator<Contact> iterator = contacts.iterator();
        while(iterator.hasNext()) {
            Contact contact = iterator.next();
            // A contact is dropped when isSupport accepts its account identifier or the identifier
            // equals any of five service account strings; CreateGroupFragment applies the same
            // test.
            if(UtilsContact.isSupport(contact.getAccountIdentifier()) ||
                    contact.getAccountIdentifier().equals(getActivity().getResources().getString(R.string.my_ticket_account_identifier)) ||
                    contact.getAccountIdentifier().equals(getActivity().getResources().getString(R.string.feedback_account_identifier)) ||
                    contact.getAccountIdentifier().equals(getActivity().getResources().getString(R.string.gamification_account_identifier)) ||
                    contact.getAccountIdentifier().equals(getActivity().getResources().getString(R.string.negozi_wind_account_identifier)) ||
                    contact.getAccountIdentifier().equals(getActivity().getResources().getString(R.string.invita_amici_account_identifier))
                    ) {
                iterator.remove();
            }
        }

        // The adapter receives the filtered contacts, the preselected identifiers (possibly null)
        // and the remove flag.
        chooseContactsAdapter = new ChooseContactsAdapter(contacts,
                accountIdentifiersSelected, contactRemove);
        chooseContactsRecyclerView.setAdapter(chooseContactsAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The host activity inflates menu_choose_contacts, which supplies action_done, so the
        // fragment adds no items here.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = false;
        if(ErrorManager.check(item != null)) {
            switch(item.getItemId()) {
                case R.id.action_done:
                    final Intent returnIntent = new Intent();
                    // CreateGroupFragment reads this extra with getStringArrayListExtra and
                    // matches each entry against contact account identifiers.
                    returnIntent.putExtra(CONTACTS_FILTERED,
                            ((ChooseContactsAdapter) chooseContactsAdapter).getChosenContacts());
                    // The result is set before finish so it is delivered to the activity that
                    // started this one.
                    getActivity().setResult(Activity.RESULT_OK,returnIntent);
                    getActivity().finish();
                    retValue = true;
                    break;
            }
        }
        return retValue;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Lowercased with the default locale before filtering, so the query is case-folded before
        // it reaches the adapter.
        String text = inputSearchEditText.getText().toString().toLowerCase(Locale.getDefault());
        ((ChooseContactsAdapter) chooseContactsAdapter).filter(text);
    }


}
