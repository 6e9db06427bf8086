/*
 * Shows one group's detail screen: avatar, editable subject, creation date, member list,
 * shared-media count, and active and past events, with each part wired to a server or local
 * operation. The group is looked up from the server identifier stored in the arguments.
 * initializeElements then renders the owner first and the other users into itemsContainer, and
 * groupcontacts records who is already shown so later additions are deduplicated. Member additions
 * pass through a confirmation dialog, group.addUsers and one status message per contact. Removal,
 * subject and avatar changes go through auxQueue operations with counted retries and update the
 * local database on success. Events are rebuilt on every resume and split into past and active by
 * their end or start date.
 */
package it.wind.windtalk.UI.Activity.GroupDetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.ContactBook.Contacts.StandardContact;
import it.wind.windtalk.DataModel.Group;
import it.wind.windtalk.DataModel.Messaging.EventMessage;
import it.wind.windtalk.DataModel.Messaging.EventParticipationMessage;
import it.wind.windtalk.DataModel.Messaging.GroupUserStatusMessage;
import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.DataModel.Services;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.DataModel.UserProfile;
import it.wind.windtalk.Foundations.Errors.ErrorCodeMapper;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Execution.Queue.RetryPolicy.CountedRetry;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Foundations.Utils.UtilsAvatar;
import it.wind.windtalk.Foundations.Utils.UtilsContact;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.LocalDatabaseFacade;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.UI.Activity.BaseFragment;
import it.wind.windtalk.UI.Activity.Chat.ChatActivity;
import it.wind.windtalk.UI.Activity.CreateGroup.ChooseContactsActivity;
import it.wind.windtalk.UI.Activity.CreateGroup.adapter.AutoCompleteCreateGroupAdapter;
import it.wind.windtalk.UI.Activity.EventDetail.EventDetailActivity;
import it.wind.windtalk.UI.Activity.Main.MainActivity;
import it.wind.windtalk.UI.Activity.MediaActivity.MediaGridActivity;
import it.wind.windtalk.UI.Dialog.AddContactDialog;
import it.wind.windtalk.UI.Dialog.HookedListChoiceDialog;
import it.wind.windtalk.UI.View.FullScreenImageActivity;
import it.wind.windtalk.UI.View.PreviewImageActivity;
import it.wind.windtalk.Utilities.Application;
import it.wind.windtalk.Utilities.Gcm.GcmManager;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Acts as the click listener for the add-participants button, avatar, subject field, subject
 * button and shared-media row, and as the long-click listener for the avatar; onClick and
 * onLongClick pick the action by view id.
 */
public class GroupDetailFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Bundle key under which newInstance stores the group's server identifier and onCreate reads
     * it back.
     */
    private static final String SERVER_IDENTIFIER_PARAM = "serverIdentifier";
    /**
     * Stays the empty string when the fragment has no arguments bundle; initializeElements uses
     * this value to fetch the group.
     */
    private String serverIdentifier = "";
    /**
     * Set in initializeElements from the thread manager, and read by most handlers below, so those
     * handlers rely on the view having been created first.
     */
    private Group group;
    private EditText subjectEditText;
    private Button subjectButton;
    private ImageView avatarImageView;
    /**
     * The group's owner, or, when the registered user has joined a group that reports no owner, a
     * synthetic "Tu" contact built for the registered user; addContacts compares against it to
     * show the admin label, and exitToGroup reads its nickname.
     */
    private Contact owner;
    /**
     * Becomes true only in initializeElements, in the joined-and-no-owner branch; it decides
     * whether member rows offer the USER_REMOVE option.
     */
    private boolean isUserGroupOwner;
    private User registeredUser;
    private View view;
    public static final String TAG = GroupDetailFragment.class.getSimpleName();
    /**
     * Contacts currently rendered in itemsContainer; contains() checks on it rely on Contact
     * equality, it drives the member count, and it supplies the identifiers that the contact
     * chooser filters out.
     */
    private List<Contact> groupcontacts;
    private TextView participantsTextView;
    private LinearLayout itemsContainer;
    private LinearLayout eventsContainer;
    private LinearLayout pastEventsContainer;
    /**
     * Resource format strings with one integer placeholder, filled by setMembersNumber,
     * setEventsNumber and setPastEventsNumber.
     */
    private String participantsTextFormat;
    private String eventsTextFormat;
    private String pastEventsTextFormat;
    private TextView eventTextView;
    private TextView pastEventTextView;
    /**
     * One choice dialog reused for member actions, avatar source choice and group options; each
     * builder dismisses a copy that is still showing before creating a new one.
     */
    private HookedListChoiceDialog hookedListChoiceDialog;
    private AutoCompleteCreateGroupAdapter autoCompleteCreateGroupAdapter;
    private AutoCompleteTextView contactNameAutoCompleteTextView;
    /**
     * Answer states that addEvents derives per event to pick the row colors and whether the answer
     * buttons are shown.
     */
    public static final int ANSWERED_NOT_SET = 0;
    public static final int ANSWERED_CONFIRMED = 1;
    public static final int ANSWERED_NOT_CONFIRMED = 2;
    public static final int ANSWERED_EXPIRED = 3;
    /**
     * Confirmation dialog shared by add, remove and leave flows; a showing instance is dismissed
     * before a new one replaces it.
     */
    private AddContactDialog addContactDialog;
    /**
     * Rebuilt by each addEvents call, so the event counters must not be set before the first
     * resume has created these lists.
     */
    private List<EventMessage> activeEvents;
    private List<EventMessage> pastEvents;
    private TextView sharedMediaTextView;
    /**
     * Media entries of the group; setMediaTextView turns null into an empty list, which lets
     * onClick call size() safely afterwards.
     */
    private List<HashMap<String, Object>> listMedia;

    /**
     * Stores the server identifier in the arguments bundle rather than a field, because the
     * framework restores arguments when it recreates the fragment.
     */
    public static GroupDetailFragment newInstance(String serverIdentifier) {
        GroupDetailFragment fragment = new GroupDetailFragment();
        Bundle args = new Bundle();
        args.putString(SERVER_IDENTIFIER_PARAM, serverIdentifier);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-instantiate them;
     * newInstance is the way to pass the identifier.
     */
    public GroupDetailFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the identifier keeps its empty default.
        if (getArguments() != null) {
            serverIdentifier = getArguments().getString(SERVER_IDENTIFIER_PARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the inflater is null the check fails and no view is created.
        if (!ErrorManager.check(inflater != null)) { return null; }
        view = inflater.inflate(R.layout.fragment_group_detail, container, false);
        // Reset before initializeElements, because addContacts skips any contact already in this
        // list; a recreated view therefore starts with no members recorded.
        groupcontacts = new ArrayList<>();
        // Must follow the inflate, since every lookup inside uses findViewById on view and the
        // group is resolved here.
        initializeElements();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideSoftKeyboard();
        // Runs after onCreateView, so group has already been resolved by initializeElements; a
        // null group gives null media, which the next call replaces.
        listMedia = getMedia();
        setMediaTextView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears and rebuilds both event lists on every resume, so the rows match whatever
        // loadEventGroupMessages returns at that moment.
        addEvents();
    }

    private void setMediaTextView() {
        if(listMedia == null) listMedia = new ArrayList<>();
        // The count fills the shared_media placeholder; for example, three media entries put 3
        // into that string.
        String testMediaString = String.format(getResources().getString(R.string.shared_media), listMedia.size());
        sharedMediaTextView.setText(testMediaString);
    }

    /**
     * Binds the views, filters the autocomplete suggestions, resolves the group, applies read-only
     * mode when toJoin() is false, starts the avatar load, and renders the owner and members.
     */
    private void initializeElements() {
        itemsContainer = (LinearLayout) view.findViewById(R.id.itemsContainer);
        avatarImageView = (ImageView) view.findViewById(R.id.avatarImageView);
        subjectEditText = (EditText) view.findViewById(R.id.subjectEditText);
        subjectButton = (Button) view.findViewById(R.id.subjectButton);
        TextView creationDateTextView = (TextView) view.findViewById(R.id.creationDateTextView);
        RelativeLayout sharedMediaRelativeLayout = (RelativeLayout) view.findViewById(R.id.sharedMediaRelativeLayout);
        sharedMediaTextView = (TextView) view.findViewById(R.id.sharedMediaTextView);
        participantsTextView = (TextView) view.findViewById(R.id.participantsTextView);
        eventTextView = (TextView) view.findViewById(R.id.eventTextView);
        pastEventTextView = (TextView) view.findViewById(R.id.pastEventTextView);
        eventsContainer = (LinearLayout) view.findViewById(R.id.eventsContainer);
        pastEventsContainer = (LinearLayout) view.findViewById(R.id.pastEventsContainer);
        Button addParticipantsButton = (Button) view.findViewById(R.id.addParticipantsButton);
        // The fragment handles these clicks itself; onClick tells them apart by id.
        addParticipantsButton.setOnClickListener(this);
        avatarImageView.setOnClickListener(this);
        avatarImageView.setOnLongClickListener(this);
        subjectButton.setOnClickListener(this);
        subjectEditText.setOnClickListener(this);

        final ViewGroup addContactsContainer = (ViewGroup) view.findViewById(R.id.addContactsContainer);
        contactNameAutoCompleteTextView = (AutoCompleteTextView) view.findViewById(R.id.contactNameAutoCompleteTextView);
        // Works on a copy, so the iterator removal below leaves the contact book's own collection
        // untouched.
        List<Contact> contacts = new ArrayList<>(User.getRegisteredUser().getContactBook().getPersistentContacts());
        // filtra via dalla lista dei contatti i Wind Talk / Negozi Supporto / Ticket Supporto ....
        for (Iterator<Contact> it = contacts.iterator(); it.hasNext(); ) {
            Contact contact = it.next();
            // A contact is dropped when it is a support account or matches any of the five service
            // account identifiers read from resources.
            if (UtilsContact.isSupport(contact.getAccountIdentifier())
                    || contact.getAccountIdentifier().equals(getActivity().getResources().getString(R.string.my_ticket_account_identifier))
                    || contact.getAccountIdentifier().equals(getActivity().getResources().getString(R.string.feedback_account_identifier))
                    || contact.getAccountIdentifier().equals(getActivity().getResources().getString(R.string.gamification_account_identifier))
                    || contact.getAccountIdentifier().equals(getActivity().getResources().getString(R.string.negozi_wind_account_identifier))
                    || contact.getAccountIdentifier().equals(getActivity().getResources().getString(R.string.invita_amici_account_identifier))) {
                // Removing through the iterator avoids a ConcurrentModificationException while
                // looping.
                it.remove();
            }
        }
        // Attach the adapter to the autocomplete field
        autoCompleteCreateGroupAdapter = new AutoCompleteCreateGroupAdapter(getActivity(), R.layout.autocomplete_textview_dropdown_item, contacts);
        // Suggestions come from the filtered copy, so service accounts cannot be picked as
        // participants.
        contactNameAutoCompleteTextView.setAdapter(autoCompleteCreateGroupAdapter);
        contactNameAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                // clear the text area
                contactNameAutoCompleteTextView.setText("");
                // get the selected contact
                Contact contact = null;
                // Reads the contact by position from the adapter's current suggestion list; any
                // exception is logged and contact stays null, which leads to the already-present
                // toast below.
                try {
                    contact = autoCompleteCreateGroupAdapter.getSuggestList().get(position);
                } catch (Exception e) {
                    ErrorManager.exception(e);
                }
                // collect the contact to add, if not already in the group
                final List<Contact> contactList = new ArrayList<>();
                // An existing member, or a null pick, leaves the list empty.
                if (contact != null && !groupcontacts.contains(contact)) {
                    contactList.add(contact);
                }
                if(contactList.isEmpty())
                    Utils.showToast("Utente già presente nel gruppo");
                else if(getActivity() != null && !getActivity().isFinishing()){
                    // Dismissing a showing dialog first keeps a single confirmation on screen.
                    if (addContactDialog != null && addContactDialog.isShowing()) {
                        addContactDialog.dismiss();
                    }
                    addContactDialog = new AddContactDialog(true, true, "",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // This dialog is already the confirmation, so the
                                    // single-argument overload is used, which calls addToServer
                                    // without a second popup.
                                    addContactsToServer(contactList);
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
                            AddContactDialog.DIALOG_TYPE.ADD_PARTICIPANT);
                    // Shown on the current activity's fragment manager, taken from Application
                    // rather than from getActivity().
                    addContactDialog.showOnlyOnce(Application.getInstance().getCurrentActivity().getSupportFragmentManager(), "AddContactDialog");
                }
            }

        });

        // serverIdentifier must name an existing group thread: the cast and the toJoin() call
        // below need a non-null Group.
        group = (Group) User.getRegisteredUser().getThreadManager().getGroup(serverIdentifier);
        // When toJoin() is false the add-contacts area is hidden and the avatar click and subject
        // listeners are removed; the avatar long-click listener stays attached.
        if (!group.toJoin()) {
            addContactsContainer.setVisibility(View.GONE);
            avatarImageView.setOnClickListener(null);
            subjectButton.setOnClickListener(null);
            subjectEditText.setOnClickListener(null);
        }

        // Looks up the avatar file on a pool thread and applies it in onPostExecute on the main
        // thread.
        new AsyncTask<Void, Void, Void>() {
            File fileAvatar = null;

            @Override
            protected Void doInBackground(Void... params) {
                fileAvatar = UtilsAvatar.getFile(group.getIdentifier());
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                if (fileAvatar != null) {
                    Picasso picasso = Picasso.with(avatarImageView.getContext());
                    // Invalidating the Picasso cache entry for this file makes a replaced avatar
                    // at the same path load fresh instead of from memory.
                    picasso.invalidate(fileAvatar);
                    picasso.load(fileAvatar)
                            .resizeDimen(R.dimen.large_image_avatar_preview_width, R.dimen.large_image_avatar_preview_height)
                            .centerCrop()
                            .placeholder(R.drawable.img_wizard_photo)
                            .into(avatarImageView);
                } else if (avatarImageView != null) {
                    avatarImageView.setImageResource(R.drawable.img_wizard_photo);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        String subject = group.getSubject();
        if (subject != null) {
            subjectEditText.setText(subject);
        }

        Date date = group.getCreationDate();
        if (date != null) {
            // Formats the day, two-digit month and four-digit year separated by slashes, after the
            // "Creato il" prefix.
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            String finalDate = df.format(date);
            creationDateTextView.setText("Creato il " + finalDate);
        }

        sharedMediaRelativeLayout.setOnClickListener(this);
        participantsTextFormat = getResources().getString(R.string.members);
        eventsTextFormat = getResources().getString(R.string.events);
        pastEventsTextFormat = getResources().getString(R.string.past_events);

        // A copy, so appending the registered user below does not change the group's own user
        // collection.
        List<Contact> users = new ArrayList<>(group.getUsers());
        owner = group.getOwner();
        registeredUser = User.getRegisteredUser();
        // For a joined group with no owner, the registered user becomes the owner: they can remove
        // members and the add area is shown. Otherwise they are appended as a plain member and the
        // add area is hidden.
        if (group.toJoin()) {
            if (owner == null) {
                isUserGroupOwner = true;
                owner = new StandardContact(
                        registeredUser.getAccountIdentifier(),
                        "Tu",
                        "Tu",
                        registeredUser.getAccountStatus(),
                        true, 0,
                        false,
                        false,
                        UserProfile.getInstance().getAvatarFilename());
                addContactsContainer.setVisibility(View.VISIBLE);
            } else {
                users.add(new StandardContact(
                        registeredUser.getAccountIdentifier(),
                        "Tu",
                        "Tu",
                        registeredUser.getAccountStatus(),
                        true, 0,
                        false,
                        false,
                        UserProfile.getInstance().getAvatarFilename()));
                addContactsContainer.setVisibility(View.GONE);
            }
        }

        // The owner goes first so its row is posted first; rows are attached by main-looper posts,
        // which run in the order they were posted.
        List<Contact> owners = new ArrayList<>();
        owners.add(owner);
        addContacts(owners);
        addContacts(users);
        // groupcontacts is filled synchronously by addContacts, so the count is already correct
        // here even though the rows are attached later.
        setMembersNumber();
    }

    /**
     * Adds without a confirmation popup; used when the caller has already confirmed.
     */
    private void addContactsToServer(final List<Contact> _contacts) {
        abstractAddContactsToServer(_contacts, false);
    }

    /**
     * Lets the caller choose whether a confirmation popup comes before the server call.
     */
    private void addContactsToServer(final List<Contact> _contacts, boolean showPopup) {
        abstractAddContactsToServer(_contacts, showPopup);
    }

    /**
     * An empty list does nothing. A non-empty list with showPopup set opens a confirmation first,
     * and only while the current activity is alive. Without showPopup it goes straight to
     * addToServer.
     */
    private void abstractAddContactsToServer(final List<Contact> _contacts, boolean showPopup) {
        if (_contacts == null || (!_contacts.isEmpty())) {
            if (_contacts.size() > 0 && showPopup) {
                if (Application.getInstance().getCurrentActivity() != null && !Application.getInstance().getCurrentActivity().isFinishing()) {

                    if (addContactDialog != null && addContactDialog.isShowing()) {
                        addContactDialog.dismiss();
                    }

                    addContactDialog = new AddContactDialog(true, true, "",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    addToServer(_contacts);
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
                            AddContactDialog.DIALOG_TYPE.ADD_PARTICIPANT);
                    addContactDialog.showOnlyOnce(Application.getInstance().getCurrentActivity().getSupportFragmentManager(), "AddContactDialog");
                }
            } else {
                addToServer(_contacts);
            }
        }
    }

    /**
     * Calls group.addUsers behind a progress dialog. On success it posts one ADD status message
     * per contact and then renders the rows; on failure only the progress dialog is dismissed and
     * no rows are added.
     */
    private void addToServer(final List<Contact> _contacts) {
        // groupcontacts does not yet hold the new contacts, so this refresh shows the existing
        // count.
        setMembersNumber();
        Utils.showProgressDialog(R.string.loading, getActivity());
        group.addUsers(_contacts, true, new OperationResult() {
            @Override
            public void onSuccess(Object result) {
                Utils.dismissProgressDialog();

                for (Contact contact : _contacts) {
                    //creo messaggio di comunicazione all'interno del gruppo
                    Message messageAddUser = new GroupUserStatusMessage(group,
                            Utils.getDatetime(), "",
                            User.getRegisteredUser().getAccountIdentifier(),
                            null,
                            contact.getAccountIdentifier(),
                            contact.getAddressBookNickname(),
                            User.getRegisteredUser().getAccountNickname(),
                            GroupUserStatusMessage.OPERATION.ADD, 4,
                            null);
                    try {
                        // Moves the thread's last-message date to this message's send date; a
                        // failure is logged and the message is still sent.
                        messageAddUser.getThread().setLastMessageDate(messageAddUser.getSendDate());
                    } catch (Exception ex) {
                        ErrorManager.exception(ex);
                    }
                    // The shared callback only shows a toast on failure; the loop does not wait
                    // for each send.
                    group.sendMessage(messageAddUser, sendMessageOperationResult, false);
                }

                // Rows are added only after the server accepted the users; addContacts still skips
                // any that are already shown.
                addContacts(_contacts);
            }

            @Override
            public void onFail(Object error) {
                Utils.dismissProgressDialog();
            }
        });
    }

    /**
     * For each new contact, records it, inflates a row, fills the nickname and status, loads the
     * avatar, marks the admin, tags the row and posts it into itemsContainer. Duplicates are
     * skipped, while a null element ends processing of the rest of the list.
     */
    private void addContacts(List<Contact> _contacts) {
        if (!ErrorManager.check(_contacts != null)) { return; }
        for (final Contact contact : _contacts) {
            if (contact != null) {

                // Recording the contact before its row exists keeps the count correct at once and
                // makes a repeat in the same list take the continue branch.
                if (!groupcontacts.contains(contact)) {
                    groupcontacts.add(contact);
                } else {
                    continue;
                }

                final View view = LayoutInflater.from(getActivity()).inflate(R.layout.row_group_detail_list, null, false);
                final TextView nicknameTextView = (TextView) view.findViewById(R.id.nicknameEditText);
                final ImageView avatarImageView = (ImageView) view.findViewById(R.id.avatarImageView);
                final TextView statusTextView = (TextView) view.findViewById(R.id.statusTextView);
                final TextView adminTextView = (TextView) view.findViewById(R.id.adminTextView);

                nicknameTextView.setText(contact.getAddressBookNickname());
                String personalStatus = contact.getPersonalStatus();

                // getPersonalStatus must not return null; an empty status hides its view.
                if (personalStatus.length() > 0) {
                    // The status is shown wrapped in double quotes.
                    statusTextView.setText("\"" + personalStatus + "\"");
                } else {
                    statusTextView.setVisibility(View.GONE);
                }


                // Each row resolves its own avatar file on a pool thread.
                new AsyncTask<Void, Void, Void>() {
                    File fileAvatar = null;

                    @Override
                    protected Void doInBackground(Void... params) {
                        fileAvatar = contact.getAvatarFile();

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);

                        if (fileAvatar != null) {
                            try {
                                // onPostExecute already runs on the main thread, so runOnUiThread
                                // executes the load at once; when the activity is gone, the row
                                // keeps the image from its layout.
                                if (getActivity() != null && !getActivity().isFinishing())
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Picasso.with(avatarImageView.getContext())
                                                    .load(fileAvatar)
                                                    .resizeDimen(R.dimen.image_avatar_preview_width, R.dimen.image_avatar_preview_height)
                                                    .centerCrop()
                                                    .placeholder(R.drawable.img_wizard_photo)
                                                    .into(avatarImageView);
                                        }
                                    });
                            } catch (Exception e) {
                                ErrorManager.exception(e);
                            }
                        } else {
                            avatarImageView.setImageResource(R.drawable.img_wizard_photo);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // The admin label shows only on the row whose account identifier equals the
                // owner's, ignoring case.
                if (owner != null) {
                    if (contact.getAccountIdentifier().equalsIgnoreCase(owner.getAccountIdentifier())) {
                        adminTextView.setVisibility(View.VISIBLE);
                    } else {
                        adminTextView.setVisibility(View.GONE);
                    }
                } else {
                    adminTextView.setVisibility(View.GONE);
                }

                // The tag lets removeFromUI find this row by its contact later.
                view.setTag(contact);

                // The registered user's own row gets no action menu.
                if (!contact.getAccountIdentifier().equalsIgnoreCase(registeredUser.getAccountIdentifier())) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stays null. For non-owners it is passed as the last option in place
                            // of USER_REMOVE, in the same way the address-book slot gets null for
                            // persistent contacts.
                            HookedListChoiceDialog.DIALOG_OPERATIONS operation = null;

                            if (hookedListChoiceDialog != null && hookedListChoiceDialog.isShowing()) {
                                hookedListChoiceDialog.dismiss();
                            }

                            // The options are add-to-address-book only for non-persistent
                            // contacts, call and send message for every row, and remove only when
                            // isUserGroupOwner is true.
                            hookedListChoiceDialog = new HookedListChoiceDialog(true, true, getActivity(), contact.isPersistent(),
                                    new HookedListChoiceDialog.ListDialogOperationsCallback() {
                                        @Override
                                        public void onOperationClicked(HookedListChoiceDialog.DIALOG_OPERATIONS operation) {
                                            switch (operation) {
                                                case SEND_MESSAGE:
                                                    // Opens the chat with this contact, identified by
                                                    // account identifier.
                                                    Utils.goTo(Application.getInstance().getCurrentActivity(),
                                                            ChatActivity.class, "IDENTIFIER_PARAM",
                                                            contact.getAccountIdentifier());
                                                    break;
                                                case CALL_CONTACT:
                                                    // Places the call only when the CALL_PHONE check
                                                    // returns true; otherwise the choice does nothing.
                                                    if (Utils.checkSelfPermission_CALL_PHONE()) {
                                                        Intent intent = new Intent(Intent.ACTION_CALL);
                                                        // The account identifier is used directly as the
                                                        // dialled number in the tel: URI.
                                                        intent.setData(Uri.parse("tel:" + contact.getAccountIdentifier()));
                                                        startActivity(intent);
                                                    }
                                                    break;
                                                case ADD_CONTACT_TO_ADDRESSBOOK:
                                                    Utils.addContactToAddressBook(contact);
                                                    Utils.showToast("utente aggiunto ai contatti.");
                                                    break;
                                                case USER_REMOVE:
                                                    // Removal asks for confirmation on the current
                                                    // activity, and only while it is alive.
                                                    if (Application.getInstance().getCurrentActivity() != null && !Application.getInstance().getCurrentActivity().isFinishing()) {

                                                        if (addContactDialog != null && addContactDialog.isShowing()) {
                                                            addContactDialog.dismiss();
                                                        }

                                                        addContactDialog = new AddContactDialog(true, true, "",
                                                                new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        Utils.showProgressDialog(R.string.loading, getActivity());
                                                                        final List<Contact> contactsToRemove = new ArrayList<>();
                                                                        contactsToRemove.add(contact);
                                                                        // The row is removed from the screen before the
                                                                        // server call starts.
                                                                        removeFromUI(contact);
                                                                        // removeUsers takes a Set, so the one-element list
                                                                        // is wrapped.
                                                                        Set<Contact> contacts = new HashSet<>(contactsToRemove);
                                                                        group.removeUsers(contacts, false, new OperationResult() {
                                                                            @Override
                                                                            public void onSuccess(Object result) {
                                                                                Utils.dismissProgressDialog();

                                                                                //creo messaggio di comunicazione all'interno del gruppo
                                                                                Message messageRemoveUser = new GroupUserStatusMessage(group,
                                                                                        Utils.getDatetime(),
                                                                                        String.format(Application.getInstance().getString(R.string.admin_remove_other_user_msg),
                                                                                                User.getRegisteredUser().getAccountNickname(),
                                                                                                contact.getAddressBookNickname()),
                                                                                        User.getRegisteredUser().getAccountIdentifier(),
                                                                                        null,
                                                                                        contact.getAccountIdentifier(),
                                                                                        contact.getAddressBookNickname(),
                                                                                        User.getRegisteredUser().getAccountNickname(),
                                                                                        GroupUserStatusMessage.OPERATION.REMOVE, 4,
                                                                                        null);

                                                                                try {
                                                                                    messageRemoveUser.getThread().setLastMessageDate(messageRemoveUser.getSendDate());
                                                                                } catch (Exception ex) {
                                                                                    ErrorManager.exception(ex);
                                                                                }
                                                                                group.sendMessage(messageRemoveUser, sendMessageOperationResult, false);

                                                                                // Besides the group status message, a general
                                                                                // message with TYPE 11 and the group's server
                                                                                // identifier is queued directly to the removed
                                                                                // user's account.
                                                                                HashMap<String, Object> messageRmUse = new HashMap<>();
                                                                                messageRmUse.put("TYPE", 11);
                                                                                messageRmUse.put("GROUP_SERVER_IDENTIFIER", serverIdentifier);
                                                                                // Sent on auxQueue with up to five counted retries;
                                                                                // a final failure is reported as a recoverable error
                                                                                // with code 4.
                                                                                QueueCenter.auxQueue.enqueue(ServerOperationsFactory.getChatServerService().createGeneralMessageSendService(contact.getAccountIdentifier(), messageRmUse), new OperationResult() {
                                                                                    @Override
                                                                                    public void onSuccess(Object result) {

                                                                                    }

                                                                                    @Override
                                                                                    public void onFail(Object error) {
                                                                                        ErrorManager.error(ErrorCodeMapper.getErrorMessage(4), ErrorManager.Severity.RECOVERABLE);
                                                                                    }
                                                                                }, new CountedRetry(5));


                                                                            }

                                                                            @Override
                                                                            public void onFail(Object error) {
                                                                                Utils.dismissProgressDialog();
                                                                                Utils.showToast("Errore durante la rimozione dell'utente");
                                                                            }
                                                                        });

                                                                        // The dialog closes as soon as removal starts,
                                                                        // without waiting for the server result.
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
                                                                AddContactDialog.DIALOG_TYPE.REMOVE_PARTICIPANT);
                                                        addContactDialog.showOnlyOnce(Application.getInstance().getCurrentActivity().getSupportFragmentManager(), "AddContactDialog");
                                                    }
                                                    break;
                                            }

                                            // Every choice, including ones that open another
                                            // dialog, closes this menu afterwards.
                                            hookedListChoiceDialog.dismiss();
                                        }

                                        @Override
                                        public void dismissDialog() {

                                        }
                                    }, contact.isPersistent() ? null : HookedListChoiceDialog.DIALOG_OPERATIONS.ADD_CONTACT_TO_ADDRESSBOOK,
                                    HookedListChoiceDialog.DIALOG_OPERATIONS.CALL_CONTACT, HookedListChoiceDialog.DIALOG_OPERATIONS.SEND_MESSAGE,
                                    isUserGroupOwner ? HookedListChoiceDialog.DIALOG_OPERATIONS.USER_REMOVE : operation);

                            // Reached only through a row click, after the chat, call or remove
                            // setup has been built for that contact.
                            hookedListChoiceDialog.showOnlyOnce(getActivity().getSupportFragmentManager(), HookedListChoiceDialog.TAG);
                        }
                    });
                }

                // Attaches the row through a Handler post on the main looper, so rows land in
                // posting order; a null itemsContainer skips the attach.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (itemsContainer != null) {
                                    itemsContainer.addView(view);
                                    setMembersNumber();
                                }
                            }
                        });
                    }
                });
            } else {
                // A null contact stops the loop, so contacts after it in the list are not
                // rendered.
                return;
            }
        }
    }

    /**
     * Finds rows whose tagged contact has the same account identifier, ignoring case, and removes
     * that row and its groupcontacts entry in a further main-thread post.
     */
    private void removeFromUI(final Contact toberemoved) {
        if (!ErrorManager.check(toberemoved != null)) { return; }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Scans every child, so every row with a matching identifier gets its own
                        // removal post.
                        for (int i = 0; i < itemsContainer.getChildCount(); i++) {
                            // The index is captured now, but removeViewAt runs in a later post and
                            // uses that captured index.
                            final int position = i;
                            if (itemsContainer.getChildAt(i) != null && itemsContainer.getChildAt(i).getTag() != null && itemsContainer.getChildAt(i).getTag() instanceof Contact) {
                                final Contact existingContact = (Contact) itemsContainer.getChildAt(i).getTag();
                                if (toberemoved.getAccountIdentifier().equalsIgnoreCase(existingContact.getAccountIdentifier())) {
                                    Handler handler = new Handler();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Removal from groupcontacts uses the tagged contact
                                                // instance and Contact equality.
                                                groupcontacts.remove(existingContact);
                                                itemsContainer.removeViewAt(position);
                                                itemsContainer.invalidate();
                                                // Recounts after the removal, so the member total
                                                // follows the list.
                                                setMembersNumber();
                                            }catch(Exception ex){
                                                ErrorManager.exception(ex);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    public void setMembersNumber() {
        // For example, five recorded members put 5 into the members format string.
        String membersText = String.format(participantsTextFormat, groupcontacts.size());
        participantsTextView.setText(membersText);
    }

    public void setEventsNumber() {
        // Needs activeEvents, which addEvents creates, so calling this before the first resume
        // would dereference null.
        String eventsText = String.format(eventsTextFormat, activeEvents.size());
        eventTextView.setText(eventsText);
    }

    public void setPastEventsNumber() {
        // Same precondition as setEventsNumber, for pastEvents.
        String eventsPastText = String.format(pastEventsTextFormat, pastEvents.size());
        pastEventTextView.setText(eventsPastText);
    }

    @Override
    public void onClick(View v) {
        // A null view fails the check and the click is ignored.
        if (!ErrorManager.check(v != null)) { return; }
        if (v.getId() == R.id.sharedMediaRelativeLayout) {
            // listMedia was made non-null in onViewCreated, so size() is safe here.
            if(listMedia.size() > 0) {
                StorageUtility storageUtility = StorageUtility.getInstance();
                // Opens the media grid at position 0 with file paths resolved from the media
                // entries, titled with the group subject.
                Utils.goTo(Application.getInstance().getCurrentActivity(),
                        MediaGridActivity.class, "MEDIA", "Position", MediaGridActivity.TITLE,
                        storageUtility.loadPathsByFileNameList(Application.getInstance(), listMedia), 0,
                        group.getSubject());
            }else{
                Utils.showToast("Nessun media condiviso");
            }


        } else if (v.getId() == R.id.addParticipantsButton) {
            // Passes current member identifiers under contacts_filtered so the chooser can leave
            // them out; the chooser's result comes back with request code 99.
            Intent i = new Intent(getActivity(), ChooseContactsActivity.class);
            Bundle b = new Bundle();
            ArrayList<String> accountIdentifiers = new ArrayList<>(groupcontacts.size());
            for (Contact contact : groupcontacts) {
                // Identifiers are collected in groupcontacts order.
                accountIdentifiers.add(contact.getAccountIdentifier().toString());
            }
            b.putStringArrayList("contacts_filtered", accountIdentifiers);
            b.putBoolean("contacts_remove", false);
            i.putExtras(b);
            startActivityForResult(i, 99);
        } else if (v.getId() == R.id.subjectEditText) {
            // Turning on focus and showing the keyboard makes the subject editable, and the
            // confirm button appears next to it.
            setEditable(subjectEditText, true);
            subjectButton.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.subjectButton) {
            // An empty subject is refused: the old subject is put back and a warning toast is
            // shown.
            if (subjectEditText.getEditableText().toString().isEmpty()) {
                subjectEditText.setText(group.getSubject());
                Utils.showToast(R.string.message_nickname_empty);
            } else {
                // An unchanged subject only leaves edit mode, with no server call.
                if (!subjectEditText.getText().toString().equals(group.getSubject())) {
                    Utils.showProgressDialog(R.string.loading, getActivity());
                    // Queued on auxQueue with up to five counted retries; edit mode ends only on
                    // success, so a failure leaves the field editable for another try.
                    QueueCenter.auxQueue.enqueue(ServerOperationsFactory.getChatServerService().updateSubjectGroupOperation(subjectEditText.getText().toString(), group.getServerId()), new OperationResult() {
                        @Override
                        public void onSuccess(Object result) {

                            Utils.dismissProgressDialog();
                            LocalDatabaseFacade db = LocalDatabaseFacade.getInstance();
                            // The local database gets the field's text as it is when the callback
                            // runs.
                            db.updateGroupName(subjectEditText.getText().toString(), group.getServerId());

                            // The view changes go through runOnUiThread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    subjectButton.setVisibility(View.GONE);
                                    setEditable(subjectEditText, false);
                                }
                            });
                        }

                        @Override
                        public void onFail(Object error) {
                            Utils.dismissProgressDialog();
                            Utils.showToast("Errore nell'aggiornamento del nome, riprovare");
                        }
                    }, new CountedRetry(5));
                } else {
                    subjectButton.setVisibility(View.GONE);
                    setEditable(subjectEditText, false);
                }
            }
        } else if (v.getId() == R.id.avatarImageView) {
            // With no avatar file the tap opens the source chooser; with one it opens the
            // full-screen viewer. A long press goes to the chooser in both cases.
            File fileAvatar = UtilsAvatar.getFile(group.getIdentifier());
            if (fileAvatar == null)
                modifyGroupAvatar();
            else
                openGroupAvatar();
        }
    }

    /**
     * Asks for confirmation, then either sends the leave flow when the group has an owner or calls
     * changeOwner when it has none. It then clears back to MainActivity without waiting for either
     * asynchronous result.
     */
    private void leaveGroupClick() {

        if (Application.getInstance().getCurrentActivity() != null && !Application.getInstance().getCurrentActivity().isFinishing()) {

            if (addContactDialog != null && addContactDialog.isShowing()) {
                addContactDialog.dismiss();
            }

            addContactDialog = new AddContactDialog(true, true, "",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Utils.showProgressDialog(R.string.loading, getActivity());

                            // The owner check reads group.getOwner() again rather than the owner
                            // field, so the synthetic "Tu" owner does not count here.
                            if (group != null && group.getOwner() != null) {
                                exitToGroup();
                            } else if (group != null && group.getOwner() == null) {
                                // Both callbacks of changeOwner are empty, so its result is not
                                // reported on this screen.
                                group.changeOwner(serverIdentifier, new OperationResult() {
                                    @Override
                                    protected void onSuccess(Object result) {

                                    }

                                    @Override
                                    protected void onFail(Object error) {

                                    }
                                });
                            }

                            // The progress dialog is dismissed right after the calls are started,
                            // before their results.
                            Utils.dismissProgressDialog();
                            //torna al main
                            Utils.goToClear(getActivity(), MainActivity.class);

                            // Null-checked because this runs from inside the dialog's own button
                            // handler.
                            if (addContactDialog != null) {
                                addContactDialog.dismiss();
                            }
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addContactDialog.dismiss();
                        }
                    },
                    Application.getInstance().getCurrentActivity(),
                    AddContactDialog.DIALOG_TYPE.LEAVE_GROUP);
            addContactDialog.showOnlyOnce(Application.getInstance().getCurrentActivity().getSupportFragmentManager(), "AddContactDialog");
        }
    }

    /**
     * Looks the avatar file up again on a pool thread; when it is found, opens it full screen, and
     * when it is gone, nothing happens.
     */
    private void openGroupAvatar() {
        new AsyncTask<Void, Void, Void>() {
            File fileAvatar = null;

            @Override
            protected Void doInBackground(Void... params) {
                fileAvatar = UtilsAvatar.getFile(group.getIdentifier());
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                if (fileAvatar != null) {
                    // The viewer receives a title and the file's absolute path, in that order,
                    // under FullScreenImageKey.
                    String[] params = {getResources().getString(R.string.title_activity_group_detail), fileAvatar.getAbsolutePath()};
                    Utils.goTo(getActivity(), FullScreenImageActivity.class, "FullScreenImageKey", params);

                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Works only when the external-storage permission check passes; it then offers gallery or
     * camera as the avatar source.
     */
    private void modifyGroupAvatar() {
        if (Utils.checkSelfPermission_EXTERNAL_STORAGE()) {

            // Building a dialog needs an attached fragment and a live activity.
            if (!isAdded() || getActivity() == null || getActivity().isFinishing()) { return; }
            //generate the choose image dialog
            if (hookedListChoiceDialog != null && hookedListChoiceDialog.isShowing()) {
                hookedListChoiceDialog.dismiss();
            }

            hookedListChoiceDialog = new HookedListChoiceDialog(true, true, getActivity(),
                    new HookedListChoiceDialog.ListDialogOperationsCallback() {
                        @Override
                        public void onOperationClicked(HookedListChoiceDialog.DIALOG_OPERATIONS operation) {
                            switch (operation) {
                                case TAKE_PICTURE:
                                    takePicture();
                                    break;
                                case CHOOSE_GALLERY:
                                    chooseImage();
                                    break;
                            }

                            // Closes the chooser after either choice has been started.
                            hookedListChoiceDialog.dismiss();
                        }

                        @Override
                        public void dismissDialog() {

                        }
                    }, HookedListChoiceDialog.DIALOG_OPERATIONS.CHOOSE_GALLERY,
                    HookedListChoiceDialog.DIALOG_OPERATIONS.TAKE_PICTURE);

            hookedListChoiceDialog.showOnlyOnce(getActivity().getSupportFragmentManager(), HookedListChoiceDialog.TAG);
        }
    }


    /**
     * Support method to set an EditText as editable or not.
     *
     * @param editText   the EditText to be modified
     * @param isEditable true for editable EditText, false otherwise
     */
    private void setEditable(EditText editText, boolean isEditable) {
        if (!ErrorManager.check(editText != null)) { return; }
        // Focus must be allowed both normally and in touch mode for a tap to reach the field.
        editText.setFocusable(isEditable);
        editText.setFocusableInTouchMode(isEditable);
        editText.setClickable(isEditable);
        // The input method service shows or hides the keyboard to match the editing state.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isEditable) {
            editText.requestFocus();
            // The field takes focus before showSoftInput, since the keyboard attaches to the
            // focused view.
            imm.showSoftInput(editText, 0);
        } else {
            // Hiding uses the field's window token, which works even after focus has moved.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Request 5 is the image preview started in onImageRetrieved and carries the new avatar;
     * request 99 is the contact chooser started from the add-participants button.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (resultCode == Activity.RESULT_OK && requestCode == 5) {
            Uri uri = Uri.parse(new File("file://" + filePath).toString());

            //ci metto l'immagine  scelta dalla galleria o dalla fotocamera
            try {
                // Clearing the drawable first resets the view's remembered URI, so setImageURI
                // reloads the image even when the path is unchanged.
                avatarImageView.setImageDrawable(null);
                avatarImageView.setImageURI(uri);

                // The image is decoded into a bitmap, and its bytes are uploaded; nothing is sent
                // when decoding returns null.
                if (MediaStore.Images.Media.getBitmap(this.getActivity().getContentResolver(), uri) != null) {
                    final byte[] bytesAvatar = UtilsAvatar.loadByteArray(MediaStore.Images.Media.getBitmap(this.getActivity().getContentResolver(), uri));
                    Utils.showProgressDialog(R.string.loading, getActivity());
                    // The upload also carries the current subject text, the group's server id and
                    // the registered user's account identifier.
                    QueueCenter.auxQueue.enqueue(ServerOperationsFactory.getChatServerService().updateAvatarGroupOperation(subjectEditText.getText().toString(), bytesAvatar, group.getServerId(), registeredUser.getAccountIdentifier()), new OperationResult() {
                        @Override
                        public void onSuccess(Object result) {

                            Utils.dismissProgressDialog();

                            LocalDatabaseFacade db = LocalDatabaseFacade.getInstance();
                            StorageUtility storageUtility = StorageUtility.getInstance();
                            // On success the same bytes are saved to storage and to the local
                            // database under the group's server id.
                            storageUtility.saveAvatarToStorage(bytesAvatar, group.getServerId());
                            db.updateGroupAvatar(bytesAvatar, group.getServerId());
                        }

                        @Override
                        public void onFail(Object error) {
                            Utils.dismissProgressDialog();
                            // The local avatar is not saved on failure, but the image view keeps
                            // showing the picked picture.
                            Utils.showToast("Errore nell'aggiornamento del immagine, riprovare");
                        }
                    }, new CountedRetry(5));
                }
            } catch (IOException ex) {
                ErrorManager.exception(ex);
            }

        } else if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
            // The chooser returns the selected identifiers under the same key that was used to
            // send the filter.
            List<String> accountIdentifiers = result.getStringArrayListExtra("contacts_filtered");
            List<Contact> filteredContacts = new ArrayList<>();
            Collection<Contact> contacts = User.getRegisteredUser().getContactBook().getContacts();
            // Each identifier maps to the first contact-book contact with that identifier that is
            // not already a member; unknown identifiers are dropped. For example, if A and B come
            // back and B is already shown, only A is kept.
            for (String accountIdentifier : accountIdentifiers) {
                for (Contact contact : contacts) {
                    if (contact.getAccountIdentifier().equals(accountIdentifier) && !groupcontacts.contains(contact)) {
                        filteredContacts.add(contact);
                        break;
                    }
                }
            }

            // showPopup is true here, so the user confirms before the server call.
            addContactsToServer(filteredContacts, true);
        }
    }

    public void hideSoftKeyboard() {
        // Only acts when some view in the activity holds focus, since hiding needs that view's
        // window token.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Shared callback for status messages; success is ignored and failure shows a toast.
     */
    OperationResult sendMessageOperationResult = new OperationResult() {
        @Override
        protected void onSuccess(Object result) {

        }

        @Override
        protected void onFail(Object error) {
            Utils.showToast("Errore durante l'invio del messaggio.");
        }
    };

    /**
     * Posts a LEAVE status message naming the registered user and the owner's nickname. Only after
     * that send succeeds does it mark the group as not joined, exit it, unsubscribe from
     * notifications and delete it locally.
     */
    private void exitToGroup() {
        //creo messaggio di comunicazione all'interno del gruppo
        Message messageLeaveGroup = new GroupUserStatusMessage(group,
                Utils.getDatetime(), Application.getInstance().getString(R.string.you_leave_group_msg),
                User.getRegisteredUser().getAccountIdentifier(), null, User.getRegisteredUser().getAccountIdentifier(), User.getRegisteredUser().getAccountNickname(),
                owner.getAddressBookNickname(), GroupUserStatusMessage.OPERATION.LEAVE, 4,
                null);
        try {
            // A failure to update the thread date is logged and does not stop the send.
            messageLeaveGroup.getThread().setLastMessageDate(messageLeaveGroup.getSendDate());
        } catch (Exception ex) {
            ErrorManager.exception(ex);
        }
        group.sendMessage(messageLeaveGroup, new OperationResult() {
            @Override
            protected void onSuccess(Object result) {
                GcmManager gcmManager = Application.getInstance().getGcmManager();
                LocalDatabaseFacade db = LocalDatabaseFacade.getInstance();
                group.setJoined(false);
                //send exit message: va fatto dopo l'invio del messaggio con Leave.
                group.exit(null);
                // The notification channel name is the fixed "accountIdentifier_" prefix followed
                // by the group's server identifier.
                gcmManager.unsubscribeFromNotificationsChannel("accountIdentifier_" + serverIdentifier);
                //cancello il gruppo
                db.leaveGroup(serverIdentifier);
            }

            @Override
            protected void onFail(Object error) {
                // On failure the group stays joined locally; only a log line is written.
                Logger.e("onFail Leave group", "Send Message");
            }
        }, false);
    }

    private List<HashMap<String, Object>> getMedia() {
        // A null group gives null, which setMediaTextView treats as no media.
        if(group!= null)
            return group.getMedia();
        else
            return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment stores itself in mediaEventsListener while attached, and onDetach clears it
        // so callbacks do not reach a detached fragment.
        mediaEventsListener = this;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mediaEventsListener = null;
    }

    @Override
    public void onImageRetrieved(final String path) {
        // A null path fails the check, and a detached fragment also ignores the callback.
        if(!ErrorManager.check(path != null) || getActivity() == null){return;}
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    UtilsAvatar.getCompressed(path);

                    // Opens the preview with the caption hidden, in image-modify mode, for this
                    // group's server id; the result is handled in onActivityResult under code 5.
                    Intent intent = new Intent(getActivity(), PreviewImageActivity.class);
                    Bundle mBundle = new Bundle();

                    mBundle.putString("PathImageKey", path);
                    mBundle.putBoolean("HideCaptionKey", true);
                    mBundle.putString("IdentifierKey", group.getServerId());
                    mBundle.putSerializable("StatusPreviewKey", PreviewImageActivity.StatusPreviewImage.MODIFY_IMAGE);
                    intent.putExtras(mBundle);
                    startActivityForResult(intent, 5);
                }catch (Exception ex){
                    ErrorManager.exception(ex);
                }
            }
        });
    }

    @Override
    public void onImageRetrievedError(String error) {
        ErrorManager.error(error, ErrorManager.Severity.WARNING);
        Utils.showToast(error);
    }

    @Override
    public boolean onLongClick(View v) {
        boolean result = false;
        if (v.getId() == R.id.avatarImageView) {
            modifyGroupAvatar();
            result = true;
        }
        return result;
    }

    /**
     * Public entry point for the group options menu, whose only entry is leaving the group.
     */
    public void showDialogOptionGroup() {

        // The dialog needs an attached fragment and a live activity.
        if (!isAdded() || getActivity() == null || getActivity().isFinishing()) { return; }
        //generate the group options dialog
        if (hookedListChoiceDialog != null && hookedListChoiceDialog.isShowing()) {
            hookedListChoiceDialog.dismiss();
        }

        hookedListChoiceDialog = new HookedListChoiceDialog(true, true, getActivity(),
                new HookedListChoiceDialog.ListDialogOperationsCallback() {
                    @Override
                    public void onOperationClicked(HookedListChoiceDialog.DIALOG_OPERATIONS operation) {
                        switch (operation) {
                            case LEAVE_GROUP:
                                leaveGroupClick();
                                break;
                        }

                        hookedListChoiceDialog.dismiss();
                    }

                    @Override
                    public void dismissDialog() {

                    }
                }, HookedListChoiceDialog.DIALOG_OPERATIONS.LEAVE_GROUP);

        hookedListChoiceDialog.showOnlyOnce(getActivity().getSupportFragmentManager(), HookedListChoiceDialog.TAG);
    }

    /**
     * Clears both containers, loads the group's events, sorts each into past or active, colors it
     * by the registered user's answer, wires the answer buttons and posts the row into its
     * container.
     */
    private void addEvents() {
        resetEventContainers();
        List<EventMessage> _events = Services.getInstance().loadEventGroupMessages(serverIdentifier);
        final Resources r = Application.getInstance().getResources();
        activeEvents = new ArrayList<>();
        pastEvents = new ArrayList<>();
        // Counters show zero before the loop; each posted row updates its counter as it is
        // attached.
        setPastEventsNumber();
        setEventsNumber();

        for (final EventMessage eventMessage : _events) {
            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.row_event_detail, null, false);
            final TextView textSubjectEvent = (TextView) view.findViewById(R.id.textSubjectEvent);
            final TextView textDateEvent = (TextView) view.findViewById(R.id.textDateEvent);
            final TextView textDayEvent = (TextView) view.findViewById(R.id.textDayEvent);
            final TextView textMonthEvent = (TextView) view.findViewById(R.id.textMonthEvent);
            final RelativeLayout relativePartEvent = (RelativeLayout) view.findViewById(R.id.relativePartEvent);
            final RelativeLayout relativeNotPartEvent = (RelativeLayout) view.findViewById(R.id.relativeNotPartEvent);
            final LinearLayout eventButtonContainer = (LinearLayout) view.findViewById(R.id.eventButtonContainer);
            final LinearLayout calEvent = (LinearLayout) view.findViewById(R.id.calEvent);
            // An event is past when now is after its end date, or after its start date when it has
            // no end date.
            final boolean isExpired = Utils.getDatetime().after(eventMessage.getEndDate() != null ? eventMessage.getEndDate() : eventMessage.getStartDate());

            if (isExpired) {
                pastEvents.add(eventMessage);
            } else {
                activeEvents.add(eventMessage);
            }

            // Past events skip the answer lookup and keep the grey style.
            int answered = isExpired ? ANSWERED_EXPIRED : ANSWERED_NOT_SET;
            textSubjectEvent.setText(eventMessage.getName());
            // Shows a two-digit day and full month name, plus " - " and the end in the same form
            // when an end date exists.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM");
            textDateEvent.setText(sdf.format(eventMessage.getStartDate()) + (eventMessage.getEndDate() != null ? " - " + sdf.format(eventMessage.getEndDate()) : ""));

            // The calendar badge shows the start day without padding and the abbreviated month
            // name.
            sdf = new SimpleDateFormat("d");
            textDayEvent.setText(sdf.format(eventMessage.getStartDate()));

            sdf = new SimpleDateFormat("MMM");
            textMonthEvent.setText(sdf.format(eventMessage.getStartDate()));

            // Participants are checked first, so an account found in both lists counts as
            // confirmed.
            if (answered == ANSWERED_NOT_SET) {
                for (String accountIdentifier : eventMessage.getParticipants()) {
                    if (accountIdentifier.equals(registeredUser.getAccountIdentifier())) {
                        answered = ANSWERED_CONFIRMED;
                        break;
                    }
                }
            }

            if (answered == ANSWERED_NOT_SET) {
                for (String accountIdentifier : eventMessage.getNotParticipants()) {
                    if (accountIdentifier.equals(registeredUser.getAccountIdentifier())) {
                        answered = ANSWERED_NOT_CONFIRMED;
                        break;
                    }
                }
            }

            // Only an unanswered, still active event keeps its answer buttons visible.
            switch (answered) {
                case ANSWERED_NOT_SET:
                    calEvent.setBackgroundResource(R.drawable.grey_section);
                    if (isExpired)
                        eventButtonContainer.setVisibility(View.GONE);
                    else
                        eventButtonContainer.setVisibility(View.VISIBLE);
                    break;
                case ANSWERED_CONFIRMED:
                    calEvent.setBackgroundResource(R.drawable.green_section);
                    textSubjectEvent.setTextColor(r.getColor(R.color.green_select_contact));
                    textDateEvent.setTextColor(r.getColor(R.color.green_select_contact));
                    eventButtonContainer.setVisibility(View.GONE);
                    break;
                case ANSWERED_NOT_CONFIRMED:
                    calEvent.setBackgroundResource(R.drawable.red_section);
                    textSubjectEvent.setTextColor(r.getColor(R.color.red));
                    textDateEvent.setTextColor(r.getColor(R.color.red));
                    eventButtonContainer.setVisibility(View.GONE);
                    break;
                case ANSWERED_EXPIRED:
                    calEvent.setBackgroundResource(R.drawable.grey_section);
                    eventButtonContainer.setVisibility(View.GONE);
                    break;
            }

            view.setTag(eventMessage);
            // Captured as finals for the row click listener below.
            final String serverMessageId = eventMessage.getServerMessageId();
            final String senderAccountIdentifier = eventMessage.getSenderAccountIdentifier();

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The third value is "EDIT" only when the registered user sent the event and
                    // the message's own isExpired() is false; otherwise it is empty.
                    Utils.goTo(Application.getInstance().getCurrentActivity(), EventDetailActivity.class, "SERVER_MESSAGE_ID", new String[]{serverMessageId, serverIdentifier, senderAccountIdentifier.equals(User.getRegisteredUser().getAccountIdentifier()) && !eventMessage.isExpired() ? "EDIT" : ""});

                }
            });

            // Marks the row green at once and sends a PARTICIPANT answer; a failed send shows the
            // buttons again along with an error toast.
            relativePartEvent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.d(TAG, "onClick Send part");
                    calEvent.setBackgroundResource(R.drawable.green_section);
                    textSubjectEvent.setTextColor(r.getColor(R.color.green_select_contact));
                    textDateEvent.setTextColor(r.getColor(R.color.green_select_contact));

                    final Message partecipantEvent = new EventParticipationMessage(group, Utils.getDatetime(), eventMessage.getServerMessageId(), "PARTICIPANT", User.getRegisteredUser().getAccountIdentifier(), null, 4, null);

                    group.sendMessage(partecipantEvent, new OperationResult() {
                        @Override
                        protected void onSuccess(Object result) {

                            Utils.showToast("Parteciper\u00f2 inviato");
                        }

                        @Override
                        protected void onFail(Object error) {
                            if (eventButtonContainer != null) {
                                eventButtonContainer.setVisibility(View.VISIBLE);
                            }
                            Utils.showToast("Errore: Invio scelta non riuscito, riprova.");
                        }
                    }, false);

                    // Buttons are hidden as soon as the send starts, which stops a second answer
                    // while it is pending.
                    eventButtonContainer.setVisibility(View.GONE);
                }
            });

            // Mirror of the participate handler: it marks the row red and sends NOT_PARTICIPANT.
            relativeNotPartEvent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.d(TAG, "onClick Send not part");
                    calEvent.setBackgroundResource(R.drawable.red_section);
                    textSubjectEvent.setTextColor(r.getColor(R.color.red));
                    textDateEvent.setTextColor(r.getColor(R.color.red));

                    final Message notPartecipantEvent = new EventParticipationMessage(group, Utils.getDatetime(), eventMessage.getServerMessageId(), "NOT_PARTICIPANT", User.getRegisteredUser().getAccountIdentifier(), null, 4, null);

                    group.sendMessage(notPartecipantEvent, new OperationResult() {
                        @Override
                        protected void onSuccess(Object result) {

                            Utils.showToast("Non parteciper\u00f2 inviato");
                        }

                        @Override
                        protected void onFail(Object error) {
                            if (eventButtonContainer != null) {
                                eventButtonContainer.setVisibility(View.VISIBLE);
                            }
                            Utils.showToast("Errore: Invio scelta non riuscito, riprova.");
                        }
                    }, false);
                    eventButtonContainer.setVisibility(View.GONE);
                }
            });

            // Rows are attached through main-looper posts, keeping their load order, and each
            // container is null-checked before use.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isExpired) {
                                if (pastEventsContainer != null) {
                                    pastEventsContainer.addView(view);
                                    setPastEventsNumber();
                                }
                            } else {
                                if (eventsContainer != null) {
                                    eventsContainer.addView(view);
                                    setEventsNumber();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Called at the start of addEvents so repeated resumes do not stack duplicate event rows.
     */
    private void resetEventContainers() {
        pastEventsContainer.removeAllViews();
        eventsContainer.removeAllViews();
    }
}
