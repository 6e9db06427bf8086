/*
 * Shows one contact's details, looked up by the account identifier the fragment gets from its
 * arguments or saved state: avatar, nickname, personal status, last access, a list of detail rows,
 * and actions to block or unblock the contact and to add it to or show it in the address book. On
 * resume the contact is fetched from the registered user's contact book. initializeElements then
 * binds every view, and updateLastAccess asks the contact to refresh its last-access time. While
 * the fragment is resumed, a ContactEventsListener on the contact redraws only the view matching
 * each change, and onPause removes it. A block or unblock goes through the chat server service,
 * and the contact's blocked flag changes only after the server reports success.
 */
package it.wind.windtalk.UI.Activity.ContactDetail;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.ContactBook.ContactEventsListener;
import it.wind.windtalk.DataModel.ContactBook.Contacts.StandardContact;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorCodeMapper;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.UI.Activity.BaseFragment;
import it.wind.windtalk.UI.Activity.ContactDetail.Adapter.ContactDetailAdapter;
import it.wind.windtalk.UI.Dialog.AddContactDialog;
import it.wind.windtalk.UI.View.FullScreenImageActivity;
import it.wind.windtalk.Utilities.Application;

import java.io.File;
import java.util.ArrayList;

public class ContactDetailFragment extends BaseFragment {
    /**
     * Key for the creation arguments only; saved state uses the separate literal
     * "AccountIdentifierKey".
     */
    private static final String ACCOUNT_IDENTIFIER_PARAM = "accountIdentifier";
    /**
     * Starts empty and is set first from the arguments in onCreate, then from saved state in
     * onActivityCreated. Bundle.getString gives null when the key is absent, so it can end up
     * null.
     */
    private String accountIdentifier = "";
    private TextView nicknameTextView;
    private TextView lastAccessTextView;
    private TextView statusTextView;
    private TextView blockTextView;
    private TextView addContactTextView;
    private ImageView avatarImageView;

    private RelativeLayout lastAccessRelativeLayout;

    /**
     * Cached after the first successful lookup in onResume and never cleared. Methods that use it
     * without a null check depend on that lookup having succeeded.
     */
    private Contact contact;

    private RecyclerView contactDetailRecyclerView;
    private RecyclerView.Adapter contactDetailAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Root view inflated in onCreateView; initializeElements finds every child view through it, so
     * it must be set before onResume binds.
     */
    private View view;
    private ProgressBar progressBar;

    /**
     * Factory that stores the identifier in the arguments bundle, where onCreate reads it back.
     */
    public static ContactDetailFragment newInstance(String accountIdentifier) {
        ContactDetailFragment fragment = new ContactDetailFragment();
        Bundle args = new Bundle();
        args.putString(ACCOUNT_IDENTIFIER_PARAM, accountIdentifier);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("AccountIdentifierKey")) {
                accountIdentifier = savedInstanceState.getString("AccountIdentifierKey");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            accountIdentifier = getArguments().getString(ACCOUNT_IDENTIFIER_PARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returns no view when the inflater is missing; whether ErrorManager.check also reports
        // the failure is left to that class.
        if (!ErrorManager.check(inflater != null)) {
            return null;
        }
        if (inflater != null)
            view = inflater.inflate(R.layout.fragment_contact_detail, container, false);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the add in onResume, so each resume/pause cycle registers and unregisters
        // the listener once and no callbacks update views while paused.
        if (contact != null)
            contact.removeEventsListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The lookup runs only while nothing is cached. If the contact book has no entry for the
        // identifier, the method returns without binding views or registering the listener.
        if (contact == null)
            contact = User.getRegisteredUser().getContactBook().getContact(accountIdentifier);
        if (contact == null)
            return;
        // Must come before updateLastAccess, whose callbacks write to lastAccessRelativeLayout and
        // lastAccessTextView, which are assigned here.
        initializeElements();
        updateLastAccess();

        if (contact != null)
            contact.addEventsListener(listener);
    }

    /**
     * The current block/unblock confirmation dialog, kept so a repeated tap can dismiss a
     * still-showing one and so its buttons can close it.
     */
    private AddContactDialog addContactDialog;

    /**
     * Both outcomes redraw the last-access line with whatever value the contact holds now; the
     * failure path also reports a recoverable error through ErrorCodeMapper.
     */
    private void updateLastAccess() {
        contact.updateLastAccess(new OperationResult() {
            @Override
            public void onSuccess(Object object) {
                setTextViewLastAccess(contact);
            }

            @Override
            public void onFail(Object object) {
                setTextViewLastAccess(contact);
                ErrorManager.error(ErrorCodeMapper.getErrorMessage(4), ErrorManager.Severity.RECOVERABLE);
            }
        });
    }

    /**
     * Runs on every resume, so it finds the views again, re-registers click listeners and builds a
     * new adapter each time.
     */
    private void initializeElements() {
        avatarImageView = (ImageView) view.findViewById(R.id.avatarImageView);
        nicknameTextView = (TextView) view.findViewById(R.id.nicknameTextView);
        lastAccessTextView = (TextView) view.findViewById(R.id.lastAccessTextView);
        lastAccessRelativeLayout = (RelativeLayout) view.findViewById(R.id.lastAccessRelativeLayout);
        statusTextView = (TextView) view.findViewById(R.id.statusTextView);
        blockTextView = (TextView) view.findViewById(R.id.blockTextView);
        addContactTextView = (TextView) view.findViewById(R.id.addContactTextView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        setImageAvatar(contact);
        setTextViewNickname(contact);
        setTextViewStatus(contact);
        // The tap target is the full avatar file at bind time. It may be null, and then taps do
        // nothing until onAvatarChanged or onDownloadAvatarFailed rebinds it.
        File fileAvatar = contact.getAvatarFile();
        avatarImageViewSetOnClickListener(fileAvatar);

        contactDetailRecyclerView = (RecyclerView) view.findViewById(R.id.contactDetailRecyclerView);
        contactDetailRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(Application.getInstance().getCurrentActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        contactDetailRecyclerView.setLayoutManager(layoutManager);
        // The item labels and icons are passed as two separate arrays; ContactDetailAdapter
        // decides how they pair up with the contact.
        String contactDetailItemsList[] = getResources().getStringArray(R.array.contact_detail_items);
        TypedArray contactDetailIconsList = getResources().obtainTypedArray(R.array.contact_detail_icons);
        contactDetailAdapter = new ContactDetailAdapter(contactDetailItemsList, contactDetailIconsList, contact);
        contactDetailRecyclerView.setAdapter(contactDetailAdapter);

        Resources res = getActivity().getResources();
        // A blocked contact shows the unblock label; any other contact shows the block label.
        blockTextView.setText(contact != null && contact.isBlocked() ? res.getString(R.string.unblock_contact) : res.getString(R.string.block_contact));
        blockTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog needs a live current activity for its fragment manager, so taps while
                // it is missing or finishing are ignored.
                if (Application.getInstance().getCurrentActivity() == null || Application.getInstance().getCurrentActivity().isFinishing())
                    return;

                if (addContactDialog != null && addContactDialog.isShowing())
                    addContactDialog.dismiss();

                // The title reads the blocked state at tap time: a blocked contact gets the
                // unblock title, an unblocked one gets the block title.
                addContactDialog = new AddContactDialog(true, true,
                        Application.getInstance().getResources().getString(contact.isBlocked() ? R.string.title_unblock_contact : R.string.title_block_contact),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passes the negated state, so confirming on a blocked contact
                                // requests an unblock and the other way round.
                                blockUserAction(!contact.isBlocked());
                                addContactDialog.dismiss();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                addContactDialog.dismiss();
                            }
                        }, Application.getInstance().getCurrentActivity(), AddContactDialog.DIALOG_TYPE.BLOCK_CONTACTS);

                addContactDialog.showOnlyOnce(Application.getInstance().getCurrentActivity().getSupportFragmentManager(), "AddContactDialog");
            }
        });

        // A persistent contact gets a listener that opens it in the address book; any other
        // contact gets one that adds it. The label uses hardcoded text matching the choice.
        addContactTextView.setOnClickListener(contact.isPersistent() ? showContactListener : addContactListener);
        addContactTextView.setText(contact.isPersistent() ? "MOSTRA IN RUBRICA" : "AGGIUNGI CONTATTO");
    }

    /**
     * Each call replaces the earlier listener, so the latest call decides which file opens. A null
     * file makes taps do nothing.
     */
    private void avatarImageViewSetOnClickListener(final File fileAvatar) {
        if (avatarImageView != null)
            avatarImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (fileAvatar != null) {
                        // The viewer gets a two-element array: the profile title string and the
                        // file's absolute path, under the key "FullScreenImageKey".
                        String[] params = new String[]{getResources().getString(R.string.user_profile), fileAvatar.getAbsolutePath()};

                        Utils.goTo(getActivity(), FullScreenImageActivity.class,
                                "FullScreenImageKey", params);
                    }
                }
            });
    }

    private void blockUserAction(final boolean toBlock) {
        // Both server callbacks dismiss this progress dialog.
        Utils.showProgressDialog(R.string.loading, getActivity());
        ArrayList<String> contactToBlock = new ArrayList<>();
        // The request carries only this fragment's identifier; the boolean passed with it is true
        // to block and false to unblock.
        contactToBlock.add(accountIdentifier);

        ServerOperationsFactory.getChatServerService()
                .blockContacts(contactToBlock, toBlock)
                .execute(new OperationResult() {
                    @Override
                    public void onSuccess(Object object) {
                        Utils.dismissProgressDialog();

                        // The reply may arrive after the user has left. The view update is skipped
                        // when there is no live activity or the fragment is detached, but the
                        // contact's flag below is still set.
                        if (Application.getInstance().getCurrentActivity() != null
                                && !Application.getInstance().getCurrentActivity().isFinishing()
                                && getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The last-access line is hidden after any change and is
                                    // requested again only on unblock, so a newly blocked contact
                                    // shows no last access.
                                    lastAccessRelativeLayout.setVisibility(View.GONE);
                                    blockTextView.setText(toBlock ? getActivity().getResources()
                                            .getString(R.string.unblock_contact) : getActivity().getResources().getString(R.string.block_contact));
                                    if(!toBlock) updateLastAccess();
                                }
                            });

                        // The posted Runnable uses toBlock rather than the contact's state, so
                        // running this line before or after it does not change the labels.
                        contact.setBlocked(toBlock);
                    }

                    @Override
                    public void onFail(Object object) {
                        Utils.dismissProgressDialog();

                        // Application resources are used here because the fragment may already be
                        // detached when the failure arrives.
                        Resources res = Application.getInstance().getResources();
                        Utils.showToast(toBlock ? res.getString(R.string.block_user_error) : res.getString(R.string.unblock_user_error));
                    }
                });
    }

    private void setTextViewLastAccess(final Contact contact) {
        // Work is posted to the UI thread because listener and server callbacks may arrive on
        // other threads.
        if (ErrorManager.check(contact != null) && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String[] valueLastAccess;
                    long lastAccess = contact.getLastAccess();
                    // A last access of 0 with any status other than OFFLINE counts as online. For
                    // example, 0 with OFFLINE falls to the else branch and is formatted by
                    // Utils.getLastAccessString(0).
                    if (lastAccess == 0 && !contact.getStatus().equals(StandardContact.Status.OFFLINE)) {
                        lastAccessRelativeLayout.setVisibility(View.VISIBLE);
                        lastAccessTextView.setText(getActivity().getString(R.string.message_online));
                    } else {
                        // A non-null result supplies the two values filled into the last_access
                        // format string; a null result hides the line.
                        valueLastAccess = Utils.getLastAccessString(lastAccess);
                        if (valueLastAccess != null) {
                            // isAdded guards getResources, which needs the fragment to be
                            // attached; when it is detached the view is left as it was.
                            if (isAdded()) {
                                String testString = String.format(getResources().
                                        getString(R.string.last_access), valueLastAccess[0], valueLastAccess[1]);
                                lastAccessRelativeLayout.setVisibility(View.VISIBLE);
                                lastAccessTextView.setText(testString);
                            }
                        } else
                            lastAccessRelativeLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Prefers the full avatar. Otherwise it shows the thumbnail with a spinner and starts a
     * download, whose result arrives through onAvatarChanged or onDownloadAvatarFailed.
     */
    private void setImageAvatar(Contact contact) {
        if (ErrorManager.check(contact != null)) {
            File fileAvatar = contact.getAvatarFile();
            Picasso picasso = Picasso.with(avatarImageView.getContext());
            if (fileAvatar != null) {
                // Drops Picasso's memory cache entry for this file, so a new image saved to the
                // same path is reloaded instead of the cached bitmap being shown.
                picasso.invalidate(fileAvatar);
                picasso
                        .load(fileAvatar)
                        .resizeDimen(R.dimen.large_image_avatar_preview_width, R.dimen.large_image_avatar_preview_height)
                        .centerCrop()
                        .placeholder(R.drawable.img_wizard_photo)
                        .into(avatarImageView);
                // With the full image already on disk no download is pending, so the spinner is
                // hidden.
                progressBar.setVisibility(View.GONE);
            } else {
                fileAvatar = contact.getThumbAvatarFile();
                if (fileAvatar != null) {
                    picasso.invalidate(fileAvatar);
                    picasso
                            .load(fileAvatar)
                            .resizeDimen(R.dimen.large_image_avatar_preview_width, R.dimen.large_image_avatar_preview_height)
                            .centerCrop()
                            .placeholder(R.drawable.img_wizard_photo)
                            .into(avatarImageView);
                    progressBar.setVisibility(View.VISIBLE);
                    // The spinner stays visible until onAvatarChanged re-runs this method with the
                    // full file or onDownloadAvatarFailed hides it.
                    contact.downloadAvatar();
                } else {
                    // With neither file available, the placeholder drawable is shown directly.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            avatarImageView.setImageDrawable(getResources().getDrawable(R.drawable.img_wizard_photo));
                        }
                    });
                }
            }
        }
    }

    private void setTextViewStatus(final Contact contact) {
        if (ErrorManager.check(contact != null) && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String personalStatus = contact.getPersonalStatus();
                    // The status is wrapped in quotes; a null status leaves whatever text was
                    // there before.
                    if (personalStatus != null)
                        statusTextView.setText("\"" + personalStatus + "\"");
                }
            });
        }
    }

    private void setTextViewNickname(final Contact contact) {
        if (ErrorManager.check(contact != null) && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    nicknameTextView.setText(contact.getAddressBookNickname());
                }
            });
        }
    }

    /**
     * Registered only between onResume and onPause. Each callback redraws just the part of the
     * screen that changed.
     */
    private ContactEventsListener listener = new ContactEventsListener() {
        @Override
        public void onNicknameChanged(Contact contact) {
            setTextViewNickname(contact);
        }

        @Override
        public void onAvatarChanged(Contact contact) {
            setImageAvatar(contact);
            // The full avatar may have arrived since the views were bound: a tap now opens it.
            avatarImageViewSetOnClickListener(contact.getAvatarFile());
        }

        @Override
        public void onDownloadAvatarFailed(Contact contact) {
            // Ignores the failure once the activity is finishing or the views were never bound.
            // Otherwise the thumbnail becomes the tap target so it can still be opened full
            // screen.
            if(getActivity() != null && !getActivity().isFinishing() && progressBar != null) {
                progressBar.setVisibility(View.GONE);

                if(contact != null){
                    File fileAvatar = contact.getThumbAvatarFile();
                    avatarImageViewSetOnClickListener(fileAvatar);
                }
            }
        }

        @Override
        public void onChangeStatus(Contact contact) {
            setTextViewLastAccess(contact);
        }

        @Override
        public void onChangePersonalStatus(Contact contact) {
            setTextViewStatus(contact);
        }

        @Override
        public void onChangeLastAccess(Contact contact) {
            setTextViewLastAccess(contact);
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // When outState is missing, the method returns before calling super, so nothing is saved.
        if (!ErrorManager.check(outState != null)) {
            return;
        }

        super.onSaveInstanceState(outState);

        // Saved under the key that onActivityCreated reads back.
        if (accountIdentifier != null)
            outState.putString("AccountIdentifierKey", accountIdentifier);
    }

    /**
     * Reads the contact field at click time, so it acts on the contact cached in onResume.
     */
    View.OnClickListener addContactListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.addContactToAddressBook(contact);
        }
    };

    /**
     * Passes the current activity, so a tap after the fragment is detached passes null.
     */
    View.OnClickListener showContactListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.showContactToAddressBook(contact, getActivity());
        }
    };
}
