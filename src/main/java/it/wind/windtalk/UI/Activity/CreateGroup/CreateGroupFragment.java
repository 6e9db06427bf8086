/*
 * Builds a new group from a subject, an optional avatar and a member list, then opens the chat for
 * the created group. Members arrive two ways: picking an auto-complete suggestion appends one
 * contact, while the participants button launches ChooseContactsActivity with the current
 * identifiers and, on its result for request 99, replaces the whole list. The contacts list and
 * the rows in itemsContainer are kept in step: each row is tagged with its Contact and its cancel
 * button removes both. Tapping the avatar offers gallery or camera, and the retrieved image passes
 * through PreviewImageActivity (request 5) before the bitmap is loaded.
 */
package it.wind.windtalk.UI.Activity.CreateGroup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.Group;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Foundations.Utils.UtilsAvatar;
import it.wind.windtalk.Foundations.Utils.UtilsContact;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.BaseFragment;
import it.wind.windtalk.UI.Activity.Chat.ChatActivity;
import it.wind.windtalk.UI.Activity.CreateGroup.adapter.AutoCompleteCreateGroupAdapter;
import it.wind.windtalk.UI.Dialog.HookedListChoiceDialog;
import it.wind.windtalk.UI.View.PreviewImageActivity;
import it.wind.windtalk.Utilities.Application;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class CreateGroupFragment extends BaseFragment implements View.OnClickListener {


    // Data.
    public static final String TAG = CreateGroupFragment.class.getSimpleName();

    private View view;

    private ImageView avatarImageView;
    private TextView membersTextView;
    private EditText subjectEditText;
    private AutoCompleteTextView contactNameAutoCompleteTextView;
    private AutoCompleteCreateGroupAdapter autoCompleteCreateGroupAdapter;
    /**
     * Current members in order of addition; created in onCreateView and replaced by a new list
     * when the chooser returns.
     */
    private List<Contact> contacts;
    private String membersTextFormat;
    /**
     * Loaded from the preview result; when null the group is created with no avatar bytes.
     */
    private Bitmap avatar;
    /**
     * Set true when the create request is sent and back to false in either callback; done taps
     * while it is true are consumed without sending again.
     */
    private boolean isCreating= false;
    private HookedListChoiceDialog hookedListChoiceDialog;
    LinearLayout itemsContainer;
    /**
     * Height of the first row that measures above zero, captured by a global layout listener;
     * stays 0 until then.
     */
    private int item_height = 0;
    ScrollView pageScroll;

    public static CreateGroupFragment newInstance() {
        CreateGroupFragment fragment = new CreateGroupFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }



    // Constructor.

    /**
     * Constructor.
     */
    public CreateGroupFragment()
    {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the done item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (ErrorManager.check(inflater != null)) {
            this.view = inflater.inflate(R.layout.fragment_create_group, container, false);
            // The list must exist before initializeElements, because it ends with setMembersNumber
            // reading contacts.size().
            contacts = new ArrayList<>();
            initializeElements();
            return view;
        }

        return null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Same menu as the chooser screen, giving this fragment its action_done item.
        inflater.inflate(R.menu.menu_choose_contacts, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = false;

        if(ErrorManager.check(item != null)) {
            switch(item.getItemId()) {
                case R.id.action_done:
                    // Check if we were already creating
                    if(isCreating) {
                        retValue = true;
                        break;
                    }

                    String subject = subjectEditText.getText().toString();

                    // Only an exactly empty subject is rejected; a subject of spaces passes.
                    if(subject.equals("")) {
                        // Subject empty.
                        Utils.showToast(R.string.message_subject_empty);
                    } else if (contacts == null || contacts.size() == 0) {
                        // Reached with a subject but no members; the toast is shown and nothing is
                        // sent.
                        Utils.showToast(R.string.message_contacts_list_empty);
                    } else {
                        byte[] bytesAvatar = null;
                        // If the avatar is not null
                        if(avatar != null) {
                            // The bitmap is turned into bytes only when one was chosen; otherwise
                            // null bytes are sent.
                            bytesAvatar = UtilsAvatar.loadByteArray(avatar);
                        }


                        //Avvio diologo di caricamento
                        Utils.showProgressDialog(R.string.loading, getActivity());
                        // Set before the call so a second done tap during the request hits the
                        // isCreating guard.
                        isCreating = true;
                        // Members are copied into a HashSet for the request; the trailing true
                        // argument is passed as is.
                        User.getRegisteredUser().getThreadManager()
                                .createNewGroup(subject, bytesAvatar, new HashSet<>(contacts), new OperationResult() {
                            @Override
                            public void onSuccess(Object result){

                                isCreating = false;
                                Utils.dismissProgressDialog();
                                // Only a Group result counts as success: this screen closes and
                                // the chat opens for the group's server id under IDENTIFIER_PARAM.
                                if (result!=null && result instanceof Group){
                                    getActivity().finish();
                                    Utils.goTo(Application.getInstance().getCurrentActivity(), ChatActivity.class, "IDENTIFIER_PARAM", ((Group) result).getServerId());
                                }
                                else{
                                    ErrorManager.error("ERROR - create new group in ONSUCCESS");
                                }
                            }

                            @Override
                            public void onFail(Object result) {
                                // Clearing the flag on failure lets the user press done again with
                                // the same subject and members.
                                isCreating = false;
                                Utils.dismissProgressDialog();
                                ErrorManager.error("onFail - create new group ");
                            }
                        },true);
                    }
                    retValue = true;
                    break;
            }
        }

        return retValue;
    }

    // Initialization.

    private void initializeElements() {

        pageScroll = (ScrollView)view.findViewById(R.id.pageScroll);
        itemsContainer = (LinearLayout)view.findViewById(R.id.itemsContainer);

        Button addParticipantsButton;
        addParticipantsButton = (Button) view.findViewById(R.id.addParticipantsButton);
        addParticipantsButton.setOnClickListener(this);

        avatarImageView = (ImageView) view.findViewById(R.id.avatarImageView);
        avatarImageView.setOnClickListener(this);

        membersTextView = (TextView) view.findViewById(R.id.membersTextView);

        subjectEditText = (EditText) view.findViewById(R.id.subjectEditText);

        contactNameAutoCompleteTextView = (AutoCompleteTextView) view.findViewById(R.id.contactNameAutoCompleteTextView);

        // Remove the support and service contacts from the list
        List<Contact> contacts = new ArrayList<Contact>(User.getRegisteredUser().getContactBook().getPersistentContacts());
        // Same exclusion of support and service accounts as in ChooseContactsFragment; this local
        // list shadows the members field, so suggestions come from the filtered contact book.
        Iterator<Contact> iterator = contacts.iterator();
        while(iterator.hasNext()) {
            Contact contact = iterator.next();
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

        autoCompleteCreateGroupAdapter = new AutoCompleteCreateGroupAdapter(getActivity(), R.layout.autocomplete_textview_dropdown_item, contacts);
        contactNameAutoCompleteTextView.setAdapter(autoCompleteCreateGroupAdapter);
        contactNameAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears the typed name so the field is ready for the next search.
                contactNameAutoCompleteTextView.setText("");
                Contact contact= null;
                try {
                    // The clicked position is looked up in the adapter's suggest list; if that
                    // throws, the exception is logged, contact stays null and an empty list is
                    // passed, so nothing is added.
                    contact = autoCompleteCreateGroupAdapter.getSuggestList().get(position);
                } catch (Exception e) {
                    ErrorManager.exception(e);
                }
                List<Contact> contactList = new ArrayList<Contact>();
                if(contact!= null) {
                    contactList.add(contact);
                }
                // add=true appends to the current members and skips contacts already present.
                addContacts(contactList, true);
                setMembersNumber();
            }
        });

        // Format string whose placeholder setMembersNumber fills with the member count.
        membersTextFormat = getResources().getString(R.string.members);
        setMembersNumber();
    }




    public void setMembersNumber() {
        // The count is the current size of contacts, so adding or removing a member must be
        // followed by this call to keep the label right.
        String membersText = String.format(membersTextFormat, contacts.size());
        membersTextView.setText(membersText);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the label on every return to the screen.
        setMembersNumber();
    }

    @Override
    public void onClick(View v) {

        if(ErrorManager.check(v != null)) {
            if (v.getId() == R.id.avatarImageView) {

                // Requires storage permission and an attached fragment with a live activity;
                // otherwise the avatar tap does nothing.
                if (Utils.checkSelfPermission_EXTERNAL_STORAGE() && isAdded() && getActivity() != null && !getActivity().isFinishing()) {

                    // An open dialog is dismissed before a new one is built so two are never
                    // stacked.
                    if (hookedListChoiceDialog != null && hookedListChoiceDialog.isShowing()) {
                        hookedListChoiceDialog.dismiss();
                    }

                    hookedListChoiceDialog = new HookedListChoiceDialog(true, true, getActivity(), new HookedListChoiceDialog.ListDialogOperationsCallback() {
                        @Override
                        public void onOperationClicked(HookedListChoiceDialog.DIALOG_OPERATIONS operation) {
                            switch (operation) {
                                case TAKE_PICTURE:
                                    takePicture();
                                    break;
                                case CHOOSE_GALLERY:
                                    chooseImage();
                                    break;
                                default:
                                    break;
                            }
                            // The dialog is dismissed after any choice, including ones that match
                            // neither case.
                            hookedListChoiceDialog.dismiss();
                        }

                        @Override
                        public void dismissDialog() {

                        }
                    }, HookedListChoiceDialog.DIALOG_OPERATIONS.CHOOSE_GALLERY, HookedListChoiceDialog.DIALOG_OPERATIONS.TAKE_PICTURE);
                    hookedListChoiceDialog.showOnlyOnce(getActivity().getSupportFragmentManager(), HookedListChoiceDialog.TAG);
                }

            } else if (v.getId() == R.id.addParticipantsButton) {
                Intent i = new Intent(getActivity(), ChooseContactsActivity.class);
                Bundle bundle = new Bundle();
                // The current members' identifiers are sent so the chooser can preselect them,
                // together with CONTACTS_REMOVE set to true.
                ArrayList<String> accountIdentifiers = new ArrayList<>(contacts.size());
                for(Contact contact : contacts){
                    accountIdentifiers.add(contact.getAccountIdentifier().toString());
                }
                bundle.putStringArrayList(ChooseContactsFragment.CONTACTS_FILTERED, accountIdentifiers);
                bundle.putBoolean(ChooseContactsFragment.CONTACTS_REMOVE, true);
                i.putExtras(bundle);
                // Request code 99 is matched in onActivityResult, where the returned selection
                // replaces the member list.
                startActivityForResult(i , 99);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        // Request code 5 is the one onImageRetrieved uses to start PreviewImageActivity.
        if(resultCode == Activity.RESULT_OK && requestCode == 5) {
            // filePath is not declared in this class; when it is null the preview result is
            // ignored.
            if (filePath != null) {

                File file = new File("file://" + filePath);
                Uri uri = Uri.parse(file.toString());
                try {
                    avatar = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                    // The previous drawable is cleared before the new URI is set.
                    avatarImageView.setImageDrawable(null);
                    avatarImageView.setImageURI(uri);
                } catch (IOException e) {
                    ErrorManager.exception(e);
                }
            }
        } else if(requestCode == 99 && resultCode == Activity.RESULT_OK) {

            // Identifiers returned by the chooser under CONTACTS_FILTERED.
            List<String> accountIdentifiers = result.getStringArrayListExtra(ChooseContactsFragment.CONTACTS_FILTERED);

            List<Contact> filteredContacts = new ArrayList<>();
            // Matched against all contacts from getContacts, not only the filtered persistent
            // list; an identifier with no match is skipped and the first match wins.
            Collection<Contact> contacts = User.getRegisteredUser().getContactBook().getContacts();

            for(String accountIdentifier : accountIdentifiers) {
                for(Contact contact : contacts) {
                    if(contact.getAccountIdentifier().equals(accountIdentifier))
                    {
                        filteredContacts.add(contact);
                        break;
                    }
                }
            }

            // add=false makes addContacts clear the rows and list first, so the chooser's
            // selection becomes the full member list.
            addContacts(filteredContacts, false);
        }
    }

    /**
     * With add false the container and list are emptied first; contacts already in the list (by
     * contains) are skipped. The list is updated at once, but each row is added later through a
     * posted Handler runnable, so the container catches up after this method returns.
     */
    private void addContacts(List<Contact> newContacts, boolean add) {


        if(ErrorManager.check(newContacts != null))
        {
            if(!add) {
                itemsContainer.removeAllViews();
                contacts = new ArrayList<Contact>();
            }

            for(final Contact newContact: newContacts) {
                // Check if contact was already added
                if(!contacts.contains(newContact))
                {
                    contacts.add(newContact);

                    // Inflated without a parent; the row is attached only in the posted runnable
                    // below.
                    final View view = LayoutInflater.from(getActivity()).inflate(R.layout.row_create_group_list, null, false);

                    TextView nicknameTextView = (TextView) view.findViewById(R.id.nicknameTextView);
                    final ImageView avatarImageView = (ImageView) view.findViewById(R.id.avatarImageView);

                    Button cancelButton = (Button) view.findViewById(R.id.cancelButton);

                    nicknameTextView.setText(newContact.getAddressBookNickname());

                    // The avatar file is fetched on the thread pool and applied in onPostExecute
                    // on the UI thread, via Picasso with a placeholder, or the default image when
                    // no file exists.
                    new AsyncTask<Void, Void, Void>() {

                        File fileAvatar = null;

                        @Override
                        protected Void doInBackground(Void... params) {
                            fileAvatar = newContact.getAvatarFile();
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            if (fileAvatar!=null) {
                                Picasso.with(avatarImageView.getContext()).load(fileAvatar).resizeDimen(R.dimen.image_avatar_preview_width, R.dimen.image_avatar_preview_height).centerCrop().placeholder(R.drawable.img_wizard_photo).into(avatarImageView);
                            } else {
                                avatarImageView.setImageResource(R.drawable.img_wizard_photo);
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The cancel button carries its contact as a tag, set just after this
                            // listener.
                            if(v!= null && v.getTag() instanceof Contact)
                            {
                                Contact toberemoved = (Contact)v.getTag();

                                // Scans every row for a tag whose account identifier matches the
                                // removed contact ignoring case; each match is removed through a
                                // posted runnable.
                                for(int i =0; i< itemsContainer.getChildCount(); i++)
                                {
                                    final int position = i;
                                    if(itemsContainer.getChildAt(i)!= null && itemsContainer.getChildAt(i).getTag()!= null &&
                                            itemsContainer.getChildAt(i).getTag() instanceof Contact)
                                    {
                                        final Contact existingContact = (Contact)itemsContainer.getChildAt(i).getTag();
                                        if(toberemoved.getAccountIdentifier().equalsIgnoreCase(existingContact.getAccountIdentifier()))
                                        {
                                            Handler handler = new Handler();
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // List entry and row go together, then the label
                                                    // count is refreshed.
                                                    contacts.remove(existingContact);
                                                    itemsContainer.removeViewAt(position);
                                                    itemsContainer.invalidate();
                                                    setMembersNumber();
                                                }
                                            });
                                        }
                                    }
                                }
                            }

                        }
                    });

                    // The button tag names the contact to remove, and the row tag lets the cancel
                    // loop find the matching row.
                    cancelButton.setTag(newContact);
                    view.setTag(newContact);

                    // The Handler binds to the calling thread's looper, so addView runs later on
                    // that same thread.
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            itemsContainer.addView(view);
                            // The listener keeps firing until a row has measured above zero, then
                            // unregisters itself, so item_height is recorded once.
                            itemsContainer.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener(){
                                @Override
                                public void onGlobalLayout() {
                                    if(item_height<=0)
                                        item_height = view.getMeasuredHeight();
                                    if(item_height>0)
                                        itemsContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    /**
     * Registering as mediaEventsListener routes onImageRetrieved and onImageRetrievedError to this
     * fragment while it is attached.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Install this fragment as a listener to the media retrieving.
        mediaEventsListener = this;
    }

    @Override
    public void onDetach()
    {
        // Clearing the listener on detach stops image callbacks from reaching a detached fragment.
        super.onDetach();

        // Uninstall this fragment as listener.
        mediaEventsListener = null;
    }

    @Override
    public void onImageRetrieved(final String path)
    {
        // Ignored when the path is null or the fragment has no activity.
        if (ErrorManager.check(path != null) && getActivity() != null) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // Any exception here or while starting the preview is logged, and no
                        // preview opens.
                        UtilsAvatar.getCompressed(path);

                        Intent intent = new Intent(getActivity(), PreviewImageActivity.class);
                        Bundle bundle = new Bundle();
                        // The preview gets the image path, a hidden caption and MODIFY_IMAGE
                        // status; its result returns with request code 5.
                        bundle.putString("PathImageKey", path);
                        bundle.putBoolean("HideCaptionKey", true);
                        bundle.putSerializable("StatusPreviewKey", PreviewImageActivity.StatusPreviewImage.MODIFY_IMAGE);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 5);

                    } catch (Exception e) {
                        ErrorManager.exception(e);
                    }
                }
            });
        }
    }

    @Override
    public void onImageRetrievedError(String error) {
        // The error text is logged as a warning and also shown to the user as a toast.
        ErrorManager.error(error, ErrorManager.Severity.WARNING);
        Utils.showToast(error);
    }

}
