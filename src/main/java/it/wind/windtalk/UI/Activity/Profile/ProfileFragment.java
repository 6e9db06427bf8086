/*
 * Lets the user edit their profile: nickname, status and avatar. The screen starts from the stored
 * UserProfile values. Avatar changes are only staged until saved: the inherited filePath holds a
 * newly picked image, and removedAvatar marks a pending removal. A picked image arrives in
 * onImageRetrieved, is shown in a preview activity, and is accepted or dropped in onActivityResult
 * under request code 5. Leaving through done() runs isUpdated(), which also cleans up the text
 * fields; when something changed, a dialog lets the user save through UserProfile.update or leave
 * without saving.
 */
package it.wind.windtalk.UI.Activity.Profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import it.wind.windtalk.DataModel.UserProfile;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Execution.Queue.DirectAsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.TrackerHelper;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Foundations.Utils.UtilsAvatar;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.UI.Activity.BaseFragment;
import it.wind.windtalk.UI.Dialog.AddContactDialog;
import it.wind.windtalk.UI.Dialog.HookedListChoiceDialog;
import it.wind.windtalk.UI.View.FullScreenImageActivity;
import it.wind.windtalk.UI.View.PreviewImageActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProfileFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener, TextWatcher
{
    public static final String TAG = ProfileFragment.class.getSimpleName();

    private View view;

    private AddContactDialog addContactDialog;

    private HookedListChoiceDialog hookedListChoiceDialog;

    /**
     * definition of widget
     */
    private ImageView avatarImageView;
    /**
     * nicknameEditText also has this fragment as its TextWatcher, which strips surrogate
     * characters as the user types.
     */
    private EditText nicknameEditText, statusEditText;
    /**
     * True after the user picks remove; it is cleared only when a new image is accepted from the
     * preview, and it makes save send "default" as the avatar.
     */
    private boolean removedAvatar = false;

    public static ProfileFragment newInstance()
    {
        return new ProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needed so the home arrow reaches onOptionsItemSelected and goes through done().
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The home arrow goes through done(), so leaving with unsaved changes still asks whether
        // to save.
        if (item.getItemId() == android.R.id.home)
        {
            done();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // When the check fails, no view is created and no screen tracking is queued.
        if (!ErrorManager.check(inflater != null))
        {
            return null;
        }

        QueueCenter.auxQueue.enqueue(new DirectAsyncOperation()
        {
            @Override
            public void onExecute()
            {
                TrackerHelper.sendScreen(TrackerHelper.ScreenName.DETTAGLIO_PROFILO.getScreenName(), getActivity());
            }
        });

        view = inflater.inflate(R.layout.fragment_profile, container, false);

        initializeElements();

        return view;
    }

    private void initializeElements()
    {
        // definitions
        avatarImageView = (ImageView) view.findViewById(R.id.avatarImageView);
        nicknameEditText = (EditText) view.findViewById(R.id.nicknameEditText);
        statusEditText = (EditText) view.findViewById(R.id.statusEditText);
        TextView accountCreationTextView = (TextView) view.findViewById(R.id.accountCreationTextView);

        // actions
        avatarImageView.setOnClickListener(this);
        avatarImageView.setOnLongClickListener(this);
        nicknameEditText.addTextChangedListener(this);

        // These values, read once here, are what the focus listeners put back when a field is left
        // empty.
        final String nickname = UserProfile.getInstance().getNickname();
        final String status = UserProfile.getInstance().getStatus();
        nicknameEditText.setText(nickname);
        statusEditText.setText(status);
        try
        {
            // Any exception while reading or formatting the creation date is reported and the
            // caption keeps its layout text. For example, a date of 3 March 2020 becomes
            // "03/03/2020" and is put into the on_windtalk_from format string.
            Date creationDate = UserProfile.getInstance().loadUserCreationDate();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            String date = sdf.format(creationDate);
            String textCreation = getActivity().getResources().getString(R.string.on_windtalk_from);
            String textCreationFinal = String.format(textCreation, date);
            accountCreationTextView.setText(textCreationFinal);
        }
        catch (Exception e)
        {
            ErrorManager.exception(e);
        }

        nicknameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    // Emptying the nickname and moving focus away puts back the nickname that was
                    // loaded when the screen opened.
                    if (nicknameEditText.length() == 0)
                    {
                        nicknameEditText.setText(nickname);
                    }
                }
            }
        });

        statusEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    if (statusEditText.length() == 0)
                    {
                        statusEditText.setText(status);
                    }
                }
            }
        });

        // With no stored avatar file, the image view keeps its layout image; an existing file is
        // decoded on the main thread.
        File file = UserProfile.getInstance().getAvatar();

        if (file != null)
        {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            avatarImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Called from the home arrow. If nothing changed the activity just finishes; otherwise a save
     * dialog is shown, whose confirm button starts the update and whose cancel button finishes
     * without saving.
     */
    public void done()
    {
        if (isUpdated())
        {
            // The dialog needs a live activity; if there is none, done() does nothing at all, not
            // even finish.
            if (getActivity() == null || getActivity().isFinishing())
            {
                return;
            }

            if (addContactDialog != null && addContactDialog.isShowing())
            {
                addContactDialog.dismiss();
            }

            addContactDialog = new AddContactDialog
                (
                    true,
                    true,
                    "",
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Utils.showProgressDialog(R.string.loading, getActivity());

                            boolean updateAvatar = false;

                            // A staged image path means the new avatar must be uploaded.
                            if (filePath != null)
                            {
                                updateAvatar = true;
                            }

                            // The avatar argument is "default" for a removal, otherwise the staged
                            // path, which may be null. The last flag is true if either case
                            // applies, so a text-only edit leaves the avatar alone.
                            UserProfile.getInstance().update(
                                    new OperationResult()
                                    {
                                        @Override
                                        protected void onSuccess(Object success)
                                        {
                                            Utils.dismissProgressDialog();

                                            Utils.showToast(R.string.profile_updated);

                                            // The callback may arrive after the fragment has
                                            // detached, so the activity is looked up again before
                                            // finishing it.
                                            if (getActivity() != null)
                                            {
                                                getActivity().finish();
                                            }
                                        }

                                        @Override
                                        protected void onFail(Object error)
                                        {
                                            Utils.dismissProgressDialog();

                                            Utils.showToast(R.string.message_profile_update_failed);
                                        }
                                    },
                                    removedAvatar ? "default" : filePath,
                                    nicknameEditText.getText().toString(),
                                    statusEditText.getText().toString(),
                                    updateAvatar || removedAvatar
                            );
                            // The dialog is dismissed straight away; the progress dialog stays up
                            // until onSuccess or onFail hides it.
                            addContactDialog.dismiss();
                        }
                    },
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Cancel leaves the screen and throws away all staged edits.
                            getActivity().finish();
                            addContactDialog.dismiss();
                        }
                    },
                    getActivity(),
                    AddContactDialog.DIALOG_TYPE.SAVE_PROFILE
                );
            addContactDialog.showOnlyOnce(getActivity().getSupportFragmentManager(), "AddContactDialog");
        }
        else
        {
            getActivity().finish();
        }
    }

    /**
     * Besides checking for changes, this rewrites both fields: newlines are removed and the text
     * is trimmed. An empty nickname goes back to the stored one, and an empty status becomes
     * default_status. For example, " Bob\n" becomes "Bob" and counts as unchanged if the stored
     * nickname is "Bob". An empty status counts as a change unless the stored status already
     * equals default_status.
     */
    private boolean isUpdated()
    {
        boolean isUpdated = false;

        // A staged image or a pending removal counts as a change even if both text fields are
        // unchanged.
        if (filePath != null || removedAvatar)
        {
            isUpdated = true;
        }

        // nickname
        String nicknameEdited = nicknameEditText.getText().toString().replace("\n", "").trim();
        nicknameEditText.setText(nicknameEdited);

        if (nicknameEditText.getText().toString().isEmpty())
        {
            nicknameEditText.setText(UserProfile.getInstance().getNickname());
        }

        if (!nicknameEditText.getText().toString().equals(UserProfile.getInstance().getNickname()))
        {
            isUpdated = true;
        }

        //status
        String statusEdited = statusEditText.getText().toString().replace("\n", "").trim();
        statusEditText.setText(statusEdited);

        if (statusEditText.getText().toString().isEmpty())
        {
            statusEditText.setText(getActivity().getResources().getString(R.string.default_status));
        }

        if (!statusEditText.getText().toString().equals(UserProfile.getInstance().getStatus()))
        {
            isUpdated = true;
        }

        return isUpdated;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            // result of the avatar preview
            case 5:
            {
                switch (resultCode)
                {
                    case Activity.RESULT_OK:
                    {
                        // Accepting the preview shows the staged image and cancels any earlier
                        // pending removal.
                        if (filePath != null)
                        {
                            removedAvatar = false;
                            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                            avatarImageView.setImageBitmap(bitmap);
                        }
                        break;
                    }
                    case Activity.RESULT_CANCELED:
                    {
                        // Rejecting the preview drops the staged image, so isUpdated no longer
                        // counts it as a change.
                        filePath = null;
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
                break;
            }
            default:
            {
                break;
            }
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Image retrieval results reach this fragment only while it is attached; onDetach clears
        // the reference.
        mediaEventsListener = this;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        mediaEventsListener = null;
    }

    /**
     * A long press always opens the avatar choice dialog, even when a single tap would show the
     * image full screen.
     */
    @Override
    public boolean onLongClick(View v)
    {
        int id = v.getId();
        if (id == R.id.avatarImageView)
        {
            modifyProfileAvatar();

            return true;
        }

        return false;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.avatarImageView)
        {
            // check if showing or not the avatar in full screen
            String avatarPath = null;

            // An image staged in this session takes priority over the stored avatar.
            if (filePath == null)
            {
                File avatar = UserProfile.getInstance().getAvatar();
                if (avatar != null)
                {
                    avatarPath = avatar.getAbsolutePath();
                }
            } else  {
                avatarPath = filePath;
            }

            //change profile picture
            if (avatarPath == null || removedAvatar)
            {
                modifyProfileAvatar();
            }
            else
            {
                String fullscreenKey = getResources().getString(R.string.user_profile);
                String[] fullscreenValues = {fullscreenKey, avatarPath};
                Utils.goTo(getActivity(), FullScreenImageActivity.class, "FullScreenImageKey", fullscreenValues);
            }
        }
    }

    private void modifyProfileAvatar()
    {
        // The dialog is offered only when external storage permission is granted and the fragment
        // is attached to an activity that is not finishing; otherwise the call does nothing.
        if (Utils.checkSelfPermission_EXTERNAL_STORAGE() && isAdded() && getActivity() != null && !getActivity().isFinishing())
        {
            if (hookedListChoiceDialog != null && hookedListChoiceDialog.isShowing())
            {
                hookedListChoiceDialog.dismiss();
            }

            hookedListChoiceDialog = new HookedListChoiceDialog
                (
                    true,
                    true,
                    getActivity(),
                    new HookedListChoiceDialog.ListDialogOperationsCallback()
                    {
                        @Override
                        public void onOperationClicked(HookedListChoiceDialog.DIALOG_OPERATIONS selectedOperation)
                        {
                            switch (selectedOperation)
                            {
                                case TAKE_PICTURE :
                                {
                                    takePicture();
                                    break ;
                                }
                                case CHOOSE_GALLERY :
                                {
                                    chooseImage();
                                    break ;
                                }
                                case REMOVE_AVATAR :
                                {
                                    // Removal is only staged here: the stored avatar is replaced
                                    // only when the user saves, and the placeholder image shows
                                    // the pending state.
                                    filePath = null;
                                    removedAvatar = true;

                                    if (avatarImageView != null)
                                    {
                                        // From API 21 getDrawable takes a theme argument, here
                                        // null; older versions use the one-argument form.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                        {
                                            //For API 21 and above
                                            avatarImageView.setImageDrawable(getResources().getDrawable(R.drawable.img_wizard_photo, null));
                                        }
                                        else
                                        {
                                            //For API 20 and below
                                            avatarImageView.setImageDrawable(getResources().getDrawable(R.drawable.img_wizard_photo));
                                        }
                                    }

                                    break ;
                                }
                            }

                            // The dialog is closed after any choice; dismissing allowing state
                            // loss avoids an exception if state has already been saved.
                            hookedListChoiceDialog.dismissAllowingStateLoss();
                        }

                        @Override
                        public void dismissDialog()
                        {

                        }
                    },
                    HookedListChoiceDialog.DIALOG_OPERATIONS.CHOOSE_GALLERY,
                    HookedListChoiceDialog.DIALOG_OPERATIONS.TAKE_PICTURE,
                    UserProfile.getInstance().getAvatar() != null && !removedAvatar ? HookedListChoiceDialog.DIALOG_OPERATIONS.REMOVE_AVATAR : null
                );
            hookedListChoiceDialog.showOnlyOnce(getActivity().getSupportFragmentManager(), HookedListChoiceDialog.TAG);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    /**
     * Only the count characters just inserted at start are scanned. A surrogate is deleted without
     * advancing start, so the next character shifts into the same index. For example, typing "a"
     * followed by a two-char emoji at 0 with count 3 keeps "a" and deletes both halves.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // strip surrogate characters from the nickname
        StringBuilder stringBuilder = null;
        for (int i = 0; i < count; i++)
        {
            char c = s.charAt(start);
            if (Character.getType(c) == Character.SURROGATE)
            {
                stringBuilder = new StringBuilder(s);
                stringBuilder.deleteCharAt(start);
                s = stringBuilder;
            }
            else
            {
                start++;
            }
        }

        // Writing the cleaned text back fires this watcher again, but that pass finds no
        // surrogates, so it stops there; the cursor is moved to the end.
        if (stringBuilder != null)
        {
            nicknameEditText.setText(stringBuilder);
            nicknameEditText.setSelection(stringBuilder.length());
        }
    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }

    @Override
    public void onImageRetrieved(final String path)
    {
        // A null path or a detached fragment ends here, because the preview needs the activity.
        if (!ErrorManager.check(path != null) || getActivity() == null)
        {
            return;
        }

        // Posted to the UI thread because starting an activity and touching the fragment have to
        // happen there.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Compression of the picked file runs before the preview launches; a failure
                    // here is reported and no preview opens.
                    UtilsAvatar.getCompressedAvatar(path);

                    Intent intent = new Intent(getActivity(), PreviewImageActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("PathImageKey", path);
                    bundle.putBoolean("HideCaptionKey", true);
                    bundle.putString("IdentifierKey", UserProfile.getInstance().getAccountIdentifier());
                    bundle.putSerializable("StatusPreviewKey", PreviewImageActivity.StatusPreviewImage.MODIFY_IMAGE);

                    intent.putExtras(bundle);

                    // The result comes back to onActivityResult under this same code 5.
                    startActivityForResult(intent, 5);
                }
                catch (Exception e)
                {
                    ErrorManager.exception(e);
                }
            }
        });
    }

    @Override
    public void onImageRetrievedError(String message)
    {
        // A retrieval failure is logged as a warning and the same message is shown to the user; no
        // staged state changes.
        ErrorManager.error(message, ErrorManager.Severity.WARNING);

        Utils.showToast(message);
    }
}
