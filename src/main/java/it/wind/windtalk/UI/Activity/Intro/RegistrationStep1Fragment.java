/*
 * First registration step: collects a phone number, pre-filled from the device, and asks the
 * server to send a verification code to it. The number can be submitted from the keyboard's send
 * action or from the forward button. Both paths strip whitespace, validate the number, prefix it
 * with 0039 and run the registration operation under a progress dialog. On success the flow moves
 * to the code-entry step, carrying the prefixed number. On failure a yes/no dialog either retries
 * with the same number or finishes the activity.
 */
package it.wind.windtalk.UI.Activity.Intro;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class RegistrationStep1Fragment extends BaseFragment implements View.OnClickListener {
    /**
     * TAG
     */
    public static final String TAG = RegistrationStep1Fragment.class.getSimpleName();

    /**
     * Widgets
     */
    private EditText phoneNumberEditText;
    private View view;

    public static RegistrationStep1Fragment newInstance() {
        return new RegistrationStep1Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_registration_step1, container, false);
        // Screen tracking is queued on the auxiliary queue so it runs apart from view creation.
        QueueCenter.auxQueue.enqueue(new DirectAsyncOperation() {
            @Override
            public void onExecute() {
                TrackerHelper.sendScreen(TrackerHelper.ScreenName.INSERIMENTO_NUMERO.getScreenName(), getActivity());
            }
        });
        initializeElements();
        // The permission check runs after the widgets are set up and the number field has been
        // pre-filled.
        Utils.checkSelfPermission_Registration(getActivity());
        return view;
    }


    private void initializeElements() {

        Button forwardButton = (Button) view.findViewById(R.id.forwardButton);
        phoneNumberEditText = (EditText) view.findViewById(R.id.phoneNumberEditText);
        // Pre-fills the field with whatever number the device reports for this activity.
        phoneNumberEditText.setText(Utils.getDevicePhoneNumber(getActivity()));
        phoneNumberEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;

                // Only the send action is consumed. For any other action handled stays false,
                // leaving the event to default handling.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEND:
                        // A failure to hide the keyboard is only logged and does not stop the
                        // submission.
                        try {
                            Utils.hideSoftKeyboard(getActivity());
                        } catch (Exception e) {
                            Logger.hardLong(e.getMessage());

                        }
                        phoneNumberInserted();
                        handled = true;
                        break;
                    default:
                        break;
                }
                return handled;
            }
        });
        forwardButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (ErrorManager.check(v != null)) {
            int id = v.getId();
            if (id == R.id.forwardButton)
                phoneNumberInserted();
        }
    }

    /**
     * Refills the field from the device number. The null check covers calls made before
     * initializeElements has assigned the field.
     */
    public void updateDevicePhoneNumber() {
        if(phoneNumberEditText != null) {
            phoneNumberEditText.setText(Utils.getDevicePhoneNumber(getActivity()));
        }
    }

    /**
     * Manage phone number inserted
     */
    private void phoneNumberInserted() {
        // All whitespace is removed first, so for example "123 456 7890" becomes "1234567890".
        String number = phoneNumberEditText.getText().toString().replaceAll("\\s+", "");
        if (ErrorManager.check(number != null)) {
            if (Utils.isAPhoneNumber(number)) {
                // The prefix is added only after validation, so isAPhoneNumber sees the bare
                // digits. For example, an accepted "1234567890" is sent as "00391234567890".
                number = "0039" + number;
                sendVerificationCode(number);
            } else {
                Utils.showToast(R.string.message_insert_number_failed);
            }
        }
    }

    /**
     * Get VerificationCode
     */
    private void sendVerificationCode(final String phoneNumber) {
        // The progress dialog is dismissed on both the success path and the failure path below.
        Utils.showProgressDialog(R.string.loading, getActivity());
        ServerOperationsFactory.getAccountService().createRegistrationOperation(phoneNumber).execute(new OperationResult() {

            @Override
            public void onSuccess(Object response) {
                Utils.dismissProgressDialog();
                // Passes the prefixed number, which the next step uses for authorization, for
                // resending the code and in its title.
                Utils.showNewFragment(RegistrationStep2Fragment.newInstance(phoneNumber), false, RegistrationStep2Fragment.TAG);
            }

            @Override
            public void onFail(Object response) {
                Utils.manageRetrofitErrorHttpOperation(response, ErrorManager.Severity.SEVERE);
                Utils.dismissProgressDialog();
                // The retry dialog appears only while the activity exists and is not finishing;
                // otherwise the failure ends after error reporting.
                if(getActivity() != null && ! getActivity().isFinishing()) {
                    Utils.showTwoOptionsDialog(getActivity(), R.string.title_error, R.string.message_retry, R.string.yes, R.string.no, true,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // Retrying calls this method again with the same
                                            // number and shows a fresh progress dialog. There is
                                            // no limit on the number of retries.
                                            sendVerificationCode(phoneNumber);
                                            break;

                                        default:
                                            // Any other button closes the whole activity.
                                            getActivity().finish();
                                            break;
                                    }
                                }
                            });
                }
            }
        });
    }
}
