/*
 * Final step of the intro wizard, where the user sets a nickname and an avatar before the main
 * screen starts. onCreateView inflates the layout and wires the listeners. On first creation only,
 * it fills the fields from the cached UserProfile and then reloads the profile to fill them again.
 * Tapping the avatar opens a choice dialog; an image that comes back through onImageRetrieved goes
 * to a preview screen with request code 5, and onActivityResult either shows it or clears
 * filePath. The forward button sends the nickname, a default status and filePath to
 * UserProfile.update, and on success starts the main flow.
 */
package it.wind.windtalk.UI.Activity.Intro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import it.wind.windtalk.DataModel.Services;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.DataModel.UserProfile;
import it.wind.windtalk.Foundations.Errors.ErrorCodeMapper;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Execution.Queue.DefaultAsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.TrackerHelper;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Foundations.Utils.UtilsAvatar;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.UI.Activity.BaseFragment;
import it.wind.windtalk.UI.Dialog.HookedListChoiceDialog;
import it.wind.windtalk.UI.Events.OnBackPressedListener;
import it.wind.windtalk.UI.View.PreviewImageActivity;

import java.io.File;

public class WizardAccountFragment extends BaseFragment implements View.OnClickListener, TextWatcher, OnBackPressedListener
{

    public static final String TAG = WizardAccountFragment.class.getSimpleName();
    private EditText nameEditText;
    private ImageView avatarImageButton;
    private View view;
    private HookedListChoiceDialog hookedListChoiceDialog;
    /**
     * Starts as the literal "default" and is replaced by a remote URL built from the avatar file
     * name once a cached avatar exists; onClick compares it with filePath to set avatarChanged.
     */
    private String currentUrlAvatar = "default";

    public static WizardAccountFragment newInstance()
    {
        return new WizardAccountFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_wizard_account, container, false);
        // Screen tracking is queued on the auxiliary queue rather than run inline; the operation
        // reports success to operationResult only when one is supplied.
        QueueCenter.auxQueue.enqueue(new DefaultAsyncOperation() {
            @Override
            public void execute(OperationResult operationResult) {
                TrackerHelper.sendScreen(TrackerHelper.ScreenName.FINALIZZAZIONE_PROFILO.getScreenName(), getActivity());

                if (operationResult != null)
                    operationResult.succeded(null);
            }
        });


        initializeElements();

        // A null bundle means first creation; on recreation the fields are left alone so the text
        // Android restores into the EditText is not overwritten.
        if (savedInstanceState == null)
        {
            initNicknameAndAvatar();
            loadProfile();
        }

        return view;
    }

    private void initializeElements()
    {
        nameEditText = (EditText) view.findViewById(R.id.nameEditText);
        avatarImageButton = (ImageView) view.findViewById(R.id.avatarImageButton);
        Button forwardButton = (Button) view.findViewById(R.id.forwardButton);

        nameEditText.addTextChangedListener(this);
        forwardButton.setOnClickListener(this);
        avatarImageButton.setOnClickListener(this);

        // Registers for back presses only when hosted by IntroActivity; onDestroyView clears the
        // same registration under the same check.
        if (getActivity() != null && getActivity() instanceof IntroActivity)
            ((IntroActivity) getActivity()).setOnBackPressedListener(this);
    }
    
    private void loadProfile()
    {
        // Shows a progress dialog before fetching the registered user's profile; both callbacks
        // dismiss it.
        Utils.showProgressDialog(R.string.loading, getActivity());
        User.getRegisteredUser().getProfile(new OperationResult() {

            @Override
            public void onSuccess(Object object)
            {
                Utils.dismissProgressDialog();
                // Drops the result if the fragment is no longer in IntroActivity or the activity
                // is finishing, since initNicknameAndAvatar writes into this fragment's views.
                if (getActivity() == null || !(getActivity() instanceof IntroActivity) || getActivity().isFinishing())
                    return;

                // The view update is posted to the UI thread because this callback is not assumed
                // to run there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                	public void run()
                    {
                        initNicknameAndAvatar();
                    }
                });

            }

            @Override
            public void onFail(Object object)
            {
                // Reports a recoverable error with the mapped message; the fields keep whatever
                // initNicknameAndAvatar already put there.
                ErrorManager.error(ErrorCodeMapper.getErrorMessage(4), ErrorManager.Severity.RECOVERABLE);
                Utils.dismissProgressDialog();
            }
        });
    }

    /**
     * Copies the cached nickname, if any, into the field. For a cached avatar file it sets
     * filePath to its absolute path and derives currentUrlAvatar from its file name. It then loads
     * the file with Picasso, resized to the preview dimensions and center-cropped, showing the
     * wizard placeholder meanwhile.
     */
    private void initNicknameAndAvatar()
    {
        if (UserProfile.getInstance().getNickname() != null)
            nameEditText.setText(UserProfile.getInstance().getNickname());

        File fileAvatar = UserProfile.getInstance().getAvatar();
        if (fileAvatar != null)
        {
            filePath = fileAvatar.getAbsolutePath();
            currentUrlAvatar = "https://chat-server.example/api/v1/attachments/avatars/" + fileAvatar.getName();
            Picasso.with(avatarImageButton.getContext())
                    .load(fileAvatar)
                    .resizeDimen(R.dimen.large_image_avatar_preview_width, R.dimen.large_image_avatar_preview_height)
                    .centerCrop()
                    .placeholder(R.drawable.img_wizard_photo)
                    .into(avatarImageButton);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // mediaEventsListener points at this fragment only between attach and detach; onDetach
        // sets it back to null.
        mediaEventsListener = this;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mediaEventsListener = null;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        if (getActivity() != null && getActivity() instanceof IntroActivity)
            ((IntroActivity) getActivity()).setOnBackPressedListener(null);
    }

    /**
     * Empty, so a back press delivered to this listener has no effect here.
     */
    @Override
    public void onBackPressed()
    {

    }

    @Override
    public void onClick(View v)
    {
        if (!ErrorManager.check(v != null))
            return;

        if (v.getId() == R.id.forwardButton)
        {
            // The check is on untrimmed text, so a nickname of only spaces passes; an empty one
            // shows a toast and nothing is sent.
            if (nameEditText.getEditableText().toString().isEmpty())
            {
                Utils.showToast(R.string.message_nickname_empty);
            }
            else
            {
                Utils.showProgressDialog(R.string.loading, getActivity());

                OperationResult profileUpdateResult = null;

                String personalStatus = getActivity().getResources().getString(R.string.default_status);

                boolean avatarChanged = false;
                // avatarChanged is true only when filePath is set and differs from
                // currentUrlAvatar; after a cancelled preview filePath is null, so it stays false.
                if (filePath != null && !filePath.equals(currentUrlAvatar))
                    avatarChanged = true;

                profileUpdateResult = new OperationResult() {

                    @Override
                    public void onSuccess(Object object)
                    {
                        Utils.dismissProgressDialog();
                        // Success hides the progress dialog and hands control to
                        // initGcmAndStartMain with true.
                        Services.getInstance().initGcmAndStartMain(true);
                    }

                    @Override
                    public void onFail(Object object)
                    {
                        Utils.dismissProgressDialog();
                        // The try covers a fragment detached by now: getActivity() returns null,
                        // the call throws, and the exception is only logged.
                        try
                        {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run()
                                {
                                    Utils.showAlertDialog(getActivity(), R.string.title_error, R.string.message_initialization_error);
                                }
                            });
                        }
                        catch (Exception e)
                        {
                            Logger.printStackTrace(e);
                        }
                    }
                };

                // Sends filePath, the typed nickname, the default status and the change flag; the
                // callbacks above decide what follows.
                UserProfile.getInstance().update(profileUpdateResult, filePath, nameEditText.getText().toString(), personalStatus, avatarChanged);
            }

        }
        else if (v.getId() == R.id.avatarImageButton)
        {
            // The picker dialog opens only with external storage permission and an attached,
            // non-finishing activity; otherwise the tap is ignored.
            if (Utils.checkSelfPermission_EXTERNAL_STORAGE() && isAdded() && getActivity() != null && !getActivity().isFinishing())
            {
                // A dialog still on screen from an earlier tap is dismissed before the field is
                // replaced.
                if (hookedListChoiceDialog != null && hookedListChoiceDialog.isShowing())
                    hookedListChoiceDialog.dismiss();

                hookedListChoiceDialog = new HookedListChoiceDialog(true, true, getActivity(), new HookedListChoiceDialog.ListDialogOperationsCallback()
                {
                    @Override
                    public void onOperationClicked(HookedListChoiceDialog.DIALOG_OPERATIONS operation)
                    {
                        // Only the two listed options act; any other operation just closes the
                        // dialog.
                        switch (operation)
                        {
                            case TAKE_PICTURE:
                                takePicture();
                                break;
                            case CHOOSE_GALLERY:
                                chooseImage();
                                break;
                            default:
                                break;
                        }

                        hookedListChoiceDialog.dismissAllowingStateLoss();
                    }

                    @Override
                    public void dismissDialog()
                    {

                    }
                }, HookedListChoiceDialog.DIALOG_OPERATIONS.CHOOSE_GALLERY, HookedListChoiceDialog.DIALOG_OPERATIONS.TAKE_PICTURE);
                hookedListChoiceDialog.showOnlyOnce(getActivity().getSupportFragmentManager(), HookedListChoiceDialog.TAG);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result)
    {
        super.onActivityResult(requestCode, resultCode, result);

        // Request code 5 matches the preview started in onImageRetrieved. On OK the view is
        // cleared first, then shown from a file URI built from filePath, with any failure reported
        // to ErrorManager. On cancel filePath is set to null, so a later forward tap sends no path
        // and avatarChanged stays false.
        if (resultCode == Activity.RESULT_OK && requestCode == 5)
        {
            try
            {
                avatarImageButton.setImageDrawable(null);
                Uri imageUri = Uri.parse(new File("file://" + filePath).toString());
                avatarImageButton.setImageURI(imageUri);
            }
            catch (Exception e)
            {
                ErrorManager.exception(e);
            }
        }
        else if( resultCode == Activity.RESULT_CANCELED && requestCode == 5)
            filePath = null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        StringBuilder nextCandidate = null;

        // Strips surrogate characters from the inserted text
        for (int i = 0; i < count; i++)
        {
            // A removed surrogate shifts the next character into the same index, so start advances
            // only past kept characters. For example, typing "a" plus a two-unit emoji at 0 (count
            // 3) keeps "a" and moves start to 1, then deletes both units at index 1, leaving "a".
            char inputType = s.charAt(start);

            if( Character.getType(inputType) == Character.SURROGATE)
            {
                nextCandidate = new StringBuilder(s);
                nextCandidate.deleteCharAt(start);
                s = nextCandidate;
            }
            else
                start++;
        }

        // setText fires this listener again. The new text has no surrogates, so nextCandidate
        // stays null and the loop ends. If stripping leaves nothing, the text is cleared.
        if (nextCandidate != null)
        {
            nameEditText.setText(nextCandidate);
            try
            {
                // The caret goes to the end of the stripped text; a failure here is reported
                // rather than thrown.
                nameEditText.setSelection(nextCandidate.length());
            }
            catch (Exception e)
            {
                ErrorManager.exception(e);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }

    @Override
    public void onImageRetrieved(final String path)
    {
        // Ignores a null path or a fragment with no activity.
        if (!ErrorManager.check(path != null) || getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Compresses the chosen image, then opens PreviewImageActivity in modify mode
                    // with the path, the caption hidden and the account identifier; its result
                    // returns to onActivityResult with code 5.
                    UtilsAvatar.getCompressedAvatar(path);

                    Intent intent = new Intent(getActivity(), PreviewImageActivity.class);
                    Bundle extras = new Bundle();

                    extras.putString("PathImageKey", path);
                    extras.putBoolean("HideCaptionKey", true);
                    extras.putString("IdentifierKey", User.getRegisteredUser().getAccountIdentifier());
                    extras.putSerializable("StatusPreviewKey", PreviewImageActivity.StatusPreviewImage.MODIFY_IMAGE);

                    intent.putExtras(extras);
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
        // Logs the message as a warning and also shows it to the user as a toast.
        ErrorManager.error(message, ErrorManager.Severity.WARNING);
        Utils.showToast(message);
    }
}
