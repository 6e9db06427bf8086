/*
 * Shows the registered user's blocked contacts as rows and lets the user block contacts, either
 * one picked in an autocomplete field or several chosen in ChooseContactsActivity, and unblock one
 * through a row's cancel button. After the view is created, a background thread refreshes the
 * blocked users and then rebuilds every row on the UI thread through refreshBlockedList. Each
 * action first opens an AddContactDialog. Its confirm button calls blockUserList, which sends the
 * account identifiers to the chat server and sets each contact's blocked flag on success. The
 * callers' callbacks then add or remove rows on the UI thread. contactsBlocked records which
 * contacts already have a row.
 */
package it.wind.windtalk.UI.Activity.BlockContacts;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Execution.Queue.DirectAsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.TrackerHelper;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.UI.Activity.BaseFragment;
import it.wind.windtalk.UI.Activity.CreateGroup.adapter.AutoCompleteCreateGroupAdapter;
import it.wind.windtalk.UI.Activity.CreateGroup.ChooseContactsActivity;
import it.wind.windtalk.UI.Dialog.AddContactDialog;
import it.wind.windtalk.Utilities.Application;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class BlockContactsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String TAG = BlockContactsFragment.class.getSimpleName();

    /**
     * Root view inflated in onCreateView; initializeElements looks its children up here, and
     * addContacts declares a local of the same name that shadows it.
     */
    private View view;

    private AutoCompleteTextView contactNameAutoCompleteTextView;
    /**
     * Built from the filtered contact list; onItemClick recovers the picked contact through
     * getSuggestList().get(position).
     */
    private AutoCompleteCreateGroupAdapter autoCompleteBlockContactsAdapter;
    private Button addParticipantsButton;
    private LinearLayout itemsContainerLinearLayout;
    /**
     * Contacts that already have a row, used to skip duplicates in addContacts and to tell
     * ChooseContactsActivity which identifiers to exclude; replaced by a fresh list whenever
     * addContacts runs with needFilter false.
     */
    private List<Contact> contactsBlocked;
    /**
     * Measured height of the first row that reports a positive height, written from the global
     * layout listener set up in addContacts.
     */
    private int item_height = 0;
    /**
     * One dialog reference shared by the block, unblock and multi-block flows; opening a new one
     * dismisses the previous if it is showing, and every button listener dismisses through this
     * field, so it acts on whichever dialog the field holds at click time.
     */
    private AddContactDialog addContactDialog;


    /**
     * The arguments bundle stays empty; the fragment reads all its data from the registered user's
     * contact book.
     */
    public static BlockContactsFragment newInstance() {
        BlockContactsFragment fragment = new BlockContactsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If ErrorManager.check returns false for a null inflater, no view is built and null is
        // returned.
        if (!ErrorManager.check(inflater != null)) return null;

        view = inflater.inflate(R.layout.fragment_block_contacts, container, false);

        // Screen tracking is handed to the auxiliary queue rather than sent inline; getActivity()
        // is read only when the queued operation executes.
        QueueCenter.auxQueue.enqueue(new DirectAsyncOperation() {
            @Override
            public void onExecute() {
                TrackerHelper.sendScreen(TrackerHelper.ScreenName.BLOCCA_CONTATTI.getScreenName(), getActivity());
            }
        });

        // Must run after the inflation above, because every lookup in initializeElements goes
        // through the view field.
        initializeElements();
        return view;
    }

    /**
     * Finds the widgets and builds the autocomplete source from the persistent contacts, minus the
     * reserved service accounts. It also wires the item-click and button listeners to this
     * fragment.
     */
    private void initializeElements() {
        contactNameAutoCompleteTextView = (AutoCompleteTextView) view.findViewById(R.id.contactNameAutoCompleteTextView);
        itemsContainerLinearLayout = (LinearLayout) view.findViewById(R.id.itemsContainerLinearLayout);

        // Starts empty; rows and entries arrive only when refreshBlockedList or a block callback
        // calls addContacts.
        contactsBlocked = new ArrayList<>();

        // Copied into a new list so the removals below change only this list and never the contact
        // book's own collection.
        List<Contact> contacts = new ArrayList<>(User.getRegisteredUser().getContactBook().getPersistentContacts());

        // An explicit iterator lets it.remove() drop entries during the traversal without a
        // ConcurrentModificationException.
        Iterator<Contact> it = contacts.iterator();

        while (it.hasNext()) {
            Contact contact = it.next();

            // Each contact's account identifier is compared with seven string resources, read
            // again for every contact, and a match removes that contact from the suggestions.
            // getActivity() must be non-null at this point.
            if (
                    contact.getAccountIdentifier().equals(getActivity().getResources().getString(R.string.assistenza_account_identifier)) ||
                            contact.getAccountIdentifier().equals(getActivity().getResources().getString(R.string.assistenza_business_account_identifier)) ||
                            contact.getAccountIdentifier().equals(getActivity().getResources().getString(R.string.my_ticket_account_identifier)) ||
                            contact.getAccountIdentifier().equals(getActivity().getResources().getString(R.string.feedback_account_identifier)) ||
                            contact.getAccountIdentifier().equals(getActivity().getResources().getString(R.string.gamification_account_identifier)) ||
                            contact.getAccountIdentifier().equals(getActivity().getResources().getString(R.string.negozi_wind_account_identifier)) ||
                            contact.getAccountIdentifier().equals(getActivity().getResources().getString(R.string.invita_amici_account_identifier))
                    ) {
                //non si può bloccare i bootReserved
                it.remove();
            }
        }

        autoCompleteBlockContactsAdapter = new AutoCompleteCreateGroupAdapter(getActivity(), R.layout.autocomplete_textview_dropdown_item, contacts);
        contactNameAutoCompleteTextView.setAdapter(autoCompleteBlockContactsAdapter);
        // A suggestion click goes to onItemClick, which opens the block confirmation.
        contactNameAutoCompleteTextView.setOnItemClickListener(this);

        addParticipantsButton = (Button) view.findViewById(R.id.addParticipantsButton);
        addParticipantsButton.setOnClickListener(this);
    }

    /**
     * Starts a thread named "BlockedContacts" that asks the contact book to update the blocked
     * users. Both onSuccess and onFail post refreshBlockedList, so the rows show whatever blocked
     * contacts the book holds even when the update fails.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //aggiorno la lista dei contatti bloccati
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                User.getRegisteredUser().getContactBook().updateBlockedUsers(new OperationResult() {
                    @Override
                    public void onSuccess(Object result) {
                        try {
                            // Posts through Application's current activity instead of
                            // getActivity(); any Throwable, such as having no current activity, is
                            // only logged, and the rows are then not rebuilt.
                            Application.getInstance().getCurrentActivity().runOnUiThread(refreshBlockedList);
                        } catch (Throwable t) {
                            Logger.printStackTrace(t);
                        }
                    }

                    @Override
                    public void onFail(Object error) {
                        try {
                            Application.getInstance().getCurrentActivity().runOnUiThread(refreshBlockedList);
                        } catch (Throwable t) {
                            Logger.printStackTrace(t);
                        }
                    }
                });
            }
        };

        Thread thread = new Thread(null, runnable, "BlockedContacts");
        thread.start();
    }

    /**
     * Rebuilds the whole list: needFilter false makes addContacts clear the existing rows and
     * contactsBlocked before adding the book's blocked contacts.
     */
    Runnable refreshBlockedList = new Runnable() {
        @Override
        public void run() {
            addContacts(User.getRegisteredUser().getContactBook().getBlockedContacts(), false);
        }
    };


    /**
     * With needFilter false the container and contactsBlocked are cleared first; with true,
     * contacts already in contactsBlocked are skipped. Example: with rows for A and B, a call with
     * [B, C] and true appends only C, while a call with [C] and false leaves only C. Each new
     * contact gets a row with nickname, avatar, an unblock handler and a Contact tag, and the row
     * is attached through a posted message.
     */
    private void addContacts(List<Contact> newContacts, boolean needFilter) {
        // Stops on a null list or a missing or finishing activity, because the rows are inflated
        // from getActivity().
        if (!ErrorManager.check(newContacts != null) || getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (!needFilter) {
            itemsContainerLinearLayout.removeAllViews();
            contactsBlocked = new ArrayList<>();
        }

        for (Contact contact : newContacts) {
            // Duplicate detection relies on Contact's equals.
            if (contactsBlocked.contains(contact)) {
                continue;
            }

            contactsBlocked.add(contact);

            // Inflated without a parent, so the row's root layout_* attributes are not applied
            // when it is attached to the container.
            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.row_block_list, null, false);

            TextView nicknameTextView = (TextView) view.findViewById(R.id.nicknameTextView);
            final ImageView avatarImageView = (ImageView) view.findViewById(R.id.avatarImageView);
            Button cancelButton = (Button) view.findViewById(R.id.cancelButton);

            nicknameTextView.setText(contact.getAddressBookNickname());
            File fileAvatar = contact.getThumbAvatarFile();

            // Picasso loads the thumbnail resized to the avatar preview dimensions and
            // center-cropped, showing the placeholder while loading; without a file, the
            // placeholder drawable is set directly.
            if (fileAvatar != null) {
                Picasso.with(avatarImageView.getContext())
                        .load(fileAvatar)
                        .resizeDimen(R.dimen.image_avatar_preview_width, R.dimen.image_avatar_preview_height)
                        .centerCrop()
                        .placeholder(R.drawable.img_wizard_photo)
                        .into(avatarImageView);
            } else {
                avatarImageView.setImageResource(R.drawable.img_wizard_photo);
            }

            // Unblock flow: stops if there is no usable current activity, dismisses any dialog
            // already showing, and opens an unblock confirmation whose confirm action works on the
            // contact tagged on this button.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Application.getInstance().getCurrentActivity() == null || Application.getInstance().getCurrentActivity().isFinishing()) {
                        return;
                    }

                    if (addContactDialog != null && addContactDialog.isShowing()) {
                        addContactDialog.dismiss();
                    }

                    addContactDialog = new AddContactDialog(true, true, Application.getInstance().getResources().getString(R.string.title_unblock_contact),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // v is the cancel button that was clicked, tagged with its
                                    // contact further down; without a Contact tag the dialog is
                                    // just closed.
                                    if (v == null || !(v.getTag() instanceof Contact)) {
                                        addContactDialog.dismiss();
                                        return;
                                    }

                                    Contact filteredContact;
                                    Contact contactToBeRemoved = (Contact) v.getTag();
                                    // Scans the rows for the one whose tagged contact has the same
                                    // account identifier, ignoring case. The loop index is
                                    // captured as position so the success callback can remove that
                                    // row.
                                    for (int i =0;i<itemsContainerLinearLayout.getChildCount();i++){
                                        final int position=i;
                                        if (itemsContainerLinearLayout.getChildAt(i) != null && itemsContainerLinearLayout.getChildAt(i).getTag() != null && itemsContainerLinearLayout.getChildAt(i).getTag() instanceof Contact)

                                        {
                                            filteredContact = (Contact) itemsContainerLinearLayout.getChildAt(i).getTag();

                                            if (contactToBeRemoved.getAccountIdentifier().equalsIgnoreCase(filteredContact.getAccountIdentifier())) {

                                                final Contact finalFilteredContact = filteredContact;
                                                List<Contact> contactList = new ArrayList<>();
                                                contactList.add(filteredContact);
                                                // Sends an unblock request (toBlock false) for that
                                                // one contact. On success, the UI thread drops it
                                                // from contactsBlocked and removes the row at the
                                                // index found during the scan.
                                                blockUserList(contactList, false, new OperationResult() {
                                                    @Override
                                                    public void onSuccess(Object result) {
                                                        final Activity activity = getActivity();
                                                        if (activity == null || activity.isFinishing()) {
                                                            return;
                                                        }

                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {

                                                                contactsBlocked.remove(finalFilteredContact);
                                                                itemsContainerLinearLayout.removeViewAt(position);
                                                                itemsContainerLinearLayout.invalidate();
                                                            }
                                                        });
                                                    }

                                                    // blockUserList has already shown the unblock error
                                                    // toast, so the rows are left unchanged.
                                                    @Override
                                                    public void onFail(Object error) {
                                                    }
                                                });
                                            }
                                        }
                                    }

                                    // Closes the dialog as soon as the request is sent, without
                                    // waiting for the server's answer.
                                    addContactDialog.dismiss();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    addContactDialog.dismiss();
                                }
                            },
                            Application.getInstance().getCurrentActivity(),
                            AddContactDialog.DIALOG_TYPE.BLOCK_CONTACTS);
                    addContactDialog.showOnlyOnce(Application.getInstance().getCurrentActivity().getSupportFragmentManager(), "AddContactDialog");
                }
            });
            // Both tags carry the contact: the button's tag feeds the unblock confirmation, and
            // the row's tag is matched by its scan.
            cancelButton.setTag(contact);
            view.setTag(contact);


            // new Handler() binds to the calling thread's looper; addContacts is reached from
            // runOnUiThread here, so the row is added on the main thread in a later message, after
            // contactsBlocked already lists the contact.
            Handler mainHandler = new Handler();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    itemsContainerLinearLayout.addView(view);

                    ViewTreeObserver vto = itemsContainerLinearLayout.getViewTreeObserver();
                    // Reads the new row's measured height after a layout pass; the listener stays
                    // registered and re-checks until a positive height is seen.
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The layout listener is removed once a positive row height is known.
                            // This guard keeps the first positive row height measured.
                            if (item_height <= 0) {
                                item_height = view.getMeasuredHeight();
                            }
                            if (item_height > 0) {
                                itemsContainerLinearLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Only addParticipantsButton is handled: it opens ChooseContactsActivity with request code 99,
     * passing the already-blocked identifiers under "contacts_filtered" and "contacts_remove" set
     * to false.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.addParticipantsButton:
                Intent i = new Intent(getActivity(), ChooseContactsActivity.class);
                Bundle mBundle = new Bundle();
                ArrayList<String> accountIdentifiers = new ArrayList<>(contactsBlocked.size());
                for (Contact contact : contactsBlocked) {
                    accountIdentifiers.add(contact.getAccountIdentifier().toString());
                }
                mBundle.putStringArrayList("contacts_filtered", accountIdentifiers);
                mBundle.putBoolean("contacts_remove", false);
                i.putExtras(mBundle);
                // Request code 99 is the value onActivityResult checks before reading the chosen
                // identifiers.
                startActivityForResult(i, 99);

                break;
        }
    }

    /**
     * Clears the typed text and opens the block confirmation. The clicked position is captured now
     * but is resolved against the adapter's suggest list only when the user confirms.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        contactNameAutoCompleteTextView.setText("");

        if (Application.getInstance().getCurrentActivity() == null || Application.getInstance().getCurrentActivity().isFinishing()) {
            return;
        }

        if (addContactDialog != null && addContactDialog.isShowing()) {
            addContactDialog.dismiss();
        }

        addContactDialog = new AddContactDialog(true, true, Application.getInstance().getResources().getString(R.string.title_block_contact),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Contact contact = null;
                        try {
                            // An exception, such as a position outside the current suggest list,
                            // is reported and leaves contact null. The list then stays empty, and
                            // blockUserList returns without any request.
                            contact = autoCompleteBlockContactsAdapter.getSuggestList().get(position);

                        } catch (Exception e) {
                            ErrorManager.exception(e);
                        }
                        List<Contact> contactList = new ArrayList<>();
                        if (contact != null) {
                            contactList.add(contact);
                        }
                        // Blocks the single contact; on success it is appended with needFilter
                        // true, so a contact that already has a row is not added twice.
                        blockUserList(contactList, true, new OperationResult() {
                            @Override
                            public void onSuccess(Object result) {
                                final Activity activity = getActivity();
                                if (activity == null || activity.isFinishing()) {
                                    return;
                                }

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        addContacts(contactList, true);
                                    }
                                });
                            }

                            @Override
                            public void onFail(Object error) {
                            }
                        });
                        // Dismissed immediately; the row appears only if the server call succeeds.
                        addContactDialog.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addContactDialog.dismiss();
                    }
                },
                Application.getInstance().getCurrentActivity(),
                AddContactDialog.DIALOG_TYPE.BLOCK_CONTACTS);
        addContactDialog.showOnlyOnce(Application.getInstance().getCurrentActivity().getSupportFragmentManager(), "AddContactDialog");
    }

    /**
     * An empty list returns at once, so there is no progress dialog, no server call and no
     * callback. Otherwise a progress dialog is shown and the account identifiers are sent with the
     * toBlock flag. On success each contact's blocked flag is set to toBlock and result.succeded
     * is called. On failure a block or unblock error toast is shown and result.failed is called.
     * result may be null.
     */
    private void blockUserList(final List<Contact> contactList, final boolean toBlock, final OperationResult result) {

        if (contactList.size() == 0) {
            return;
        }

        //chiamata al server
        Utils.showProgressDialog(R.string.loading, getActivity());

        ArrayList<String> contacts = new ArrayList<>();
        for (Contact c : contactList) {
            contacts.add(c.getAccountIdentifier());
        }

        ServerOperationsFactory.getChatServerService().blockContacts(contacts, toBlock).execute(new OperationResult() {
            @Override
            public void onSuccess(Object obj) {
                Utils.dismissProgressDialog();
                // Updates the in-memory Contact objects that were passed in, so the change is
                // visible to anything else holding the same instances.
                for (Contact c : contactList) {
                    c.setBlocked(toBlock);
                }

                if (result != null) {
                    result.succeded(obj);
                }
            }

            @Override
            public void onFail(Object error) {
                Utils.dismissProgressDialog();

                Resources res = Application.getInstance().getResources();
                // The toast text depends on the direction of the request: block_user_error when
                // blocking, unblock_user_error when unblocking.
                Utils.showToast(toBlock ? res.getString(R.string.block_user_error) : res.getString(R.string.unblock_user_error));

                if (result != null) {
                    result.failed(error);
                }
            }
        });

    }

    /**
     * Handles request 99 with RESULT_OK and a non-empty "contacts_filtered" list by opening a
     * confirmation for blocking all chosen contacts; any other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 99) {
            if (resultCode == Activity.RESULT_OK) {
                final List<String> accountIdentifiers = data.getStringArrayListExtra("contacts_filtered");

                if (accountIdentifiers != null && !accountIdentifiers.isEmpty()) {

                    if (Application.getInstance().getCurrentActivity() == null || Application.getInstance().getCurrentActivity().isFinishing()) {
                        return;
                    }

                    if (addContactDialog != null && addContactDialog.isShowing()) {
                        addContactDialog.dismiss();
                    }

                    addContactDialog = new AddContactDialog(true, true, Application.getInstance().getResources().getString(R.string.title_block_contacts),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Contact filteredContact;
                                    final List<Contact> filteredContacts = new ArrayList<>();

                                    // Matches against getContacts(), not the persistent contacts
                                    // used for the autocomplete, so reserved service accounts are
                                    // not excluded here.
                                    Collection<Contact> contacts = User.getRegisteredUser().getContactBook().getContacts();
                                    // For each chosen identifier, the first contact whose account
                                    // identifier string is equal is taken; identifiers with no
                                    // match are silently dropped.
                                    for (String accountIdentifier : accountIdentifiers) {
                                        for (Contact contact : contacts) {
                                            if (contact.getAccountIdentifier().toString().equals(accountIdentifier)) {
                                                filteredContact = contact;
                                                filteredContacts.add(filteredContact);
                                                break;
                                            }
                                        }
                                    }

                                    // On success the rows are rebuilt with needFilter false, which
                                    // clears the container and contactsBlocked first. Example:
                                    // with A and B shown, choosing C leaves only C's row until the
                                    // next refresh.
                                    blockUserList(filteredContacts, true, new OperationResult() {
                                        @Override
                                        public void onSuccess(Object result) {

                                            final Activity activity = getActivity();
                                            if (activity == null || activity.isFinishing()) {
                                                return;
                                            }

                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    addContacts(filteredContacts, false);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFail(Object error) {
                                        }
                                    });

                                    // The dialog closes right after the request is sent, while the
                                    // progress dialog covers the server call.
                                    addContactDialog.dismiss();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    addContactDialog.dismiss();
                                }
                            },
                            Application.getInstance().getCurrentActivity(),
                            AddContactDialog.DIALOG_TYPE.BLOCK_CONTACTS);
                    addContactDialog.showOnlyOnce(Application.getInstance().getCurrentActivity().getSupportFragmentManager(), "AddContactDialog");
                }
            }
        }
    }
}
