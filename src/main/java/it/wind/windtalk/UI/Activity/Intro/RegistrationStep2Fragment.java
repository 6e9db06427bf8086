/*
 * Second registration step: waits for the SMS verification code sent to the number in its
 * arguments, then authorizes that code with the server. A broadcast receiver registered in
 * onCreate reads incoming SMS, extracts a five-digit code from a matching message and writes it
 * into the code field. Typing goes through the same path, because the text watcher schedules
 * authorization one second after the field holds five non-blank characters. A 30-second countdown
 * shows a spinner; if no code arrives, it darkens the background and reveals a retry button that
 * requests a new code and restarts the wait. Successful authorization registers and authenticates
 * the user and opens the account wizard, while a failed authorization or registration returns to
 * the first step.
 */
package it.wind.windtalk.UI.Activity.Intro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;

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
import it.wind.windtalk.UI.Events.OnBackPressedListener;
import it.wind.windtalk.UI.View.CustomButton;
import it.wind.windtalk.UI.View.CustomEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistrationStep2Fragment extends BaseFragment implements View.OnClickListener, TextWatcher, OnBackPressedListener {
    /**
     * TAG
     */
    public static final String TAG = RegistrationStep2Fragment.class.getSimpleName();
    /**
     * KEY
     */
    private static final String PHONE_NUMBER = "PHONE_NUMBER";

    /**
     * Widgets
     */
    private View view;
    private CustomEditText smsCodeEditText;
    private TextView codeNotReceived;
    private TextView titlePage;
    private ImageView waitImageView;
    private ImageView backgroundRegistrationStep2ImageView;
    private CustomButton retryButton;

    /**
     * Objects
     */
    private String mPhoneNumber;
    /**
     * Rebuilt on every initializeElements call. It is cancelled when a matching SMS arrives and on
     * detach.
     */
    private CountDownTimer countDownTimer;
    /**
     * Bound to the main looper, so the delayed authorization runs on the UI thread. Its pending
     * callbacks are cleared on each new five-character entry and in onDestroyView.
     */
    private final Handler authorizationHandler = new Handler(Looper.getMainLooper());


    public static RegistrationStep2Fragment newInstance(String phoneNumber) {
        RegistrationStep2Fragment registrationStep2Fragment = new RegistrationStep2Fragment();
        Bundle bundle = new Bundle();
        bundle.putString(PHONE_NUMBER, phoneNumber);
        registrationStep2Fragment.setArguments(bundle);
        return registrationStep2Fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Integer.MAX_VALUE is the highest priority a filter can take, which places this receiver
        // ahead of lower-priority receivers of the ordered broadcast. The receiver is registered
        // on the activity, so it must be unregistered there, which onDetach does.
        smsFilter.setPriority(Integer.MAX_VALUE);
        getActivity().registerReceiver(smsReceiver, smsFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view at all when the inflater is null.
        if (!ErrorManager.check(inflater != null))
            return null;
        QueueCenter.auxQueue.enqueue(new DirectAsyncOperation() {
            @Override
            public void onExecute() {
                TrackerHelper.sendScreen(TrackerHelper.ScreenName.CONTROLLO_CODICE.getScreenName(), getActivity());
            }
        });
        ((IntroActivity) getActivity()).setOnBackPressedListener(this);
        view = inflater.inflate(R.layout.fragment_registration_step2, container, false);
        // Any exception during widget setup is reported, and the partly initialized view is still
        // returned.
        try {
            initializeElements();
        } catch (Exception e) {
            ErrorManager.exception(e);
        }
        return view;
    }

    /**
     * Initialize Elements
     */
    private void initializeElements() throws Exception {
        mPhoneNumber = getArguments().getString(PHONE_NUMBER);
        titlePage = (TextView) view.findViewById(R.id.titlePage);
        codeNotReceived = (TextView) view.findViewById(R.id.codeNotReceivedTextView);
        TextView backText = (TextView) view.findViewById(R.id.backText);
        smsCodeEditText = (CustomEditText) view.findViewById(R.id.smsCodeEditText);
        // Removing before adding keeps a single watcher registration when initializeElements runs
        // again after a successful resend.
        smsCodeEditText.removeTextChangedListener(this);
        smsCodeEditText.addTextChangedListener(this);
        backgroundRegistrationStep2ImageView = (ImageView) view.findViewById(R.id.backgroundRegistrationStep2ImageView);

        // A fully transparent colour with SRC_OVER leaves the image unchanged. On a rerun this
        // also replaces the darkening applied when the countdown ended.
        backgroundRegistrationStep2ImageView.setColorFilter(new PorterDuffColorFilter(Color.argb(0, 0, 0, 0), PorterDuff.Mode.SRC_OVER));

        waitImageView = (ImageView) view.findViewById(R.id.waitImageView);
        retryButton = (CustomButton) view.findViewById(R.id.retryButton);


        backText.setOnClickListener(this);

        waitImageView.setImageDrawable(it.wind.windtalk.Utilities.Application.getInstance().getResources().getDrawable(R.drawable.ic_fux_attendere));

        // Sets the spinner width to 50 dp converted to pixels; for example, at a display density
        // of 2.0 that is 100 px.
        waitImageView.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, it.wind.windtalk.Utilities.Application.getInstance().getResources().getDisplayMetrics());

        // The retry controls start hidden and the button has no listener, so taps do nothing until
        // the countdown finishes.
        retryButton.setVisibility(View.GONE);
        codeNotReceived.setVisibility(View.GONE);
        retryButton.setOnClickListener(null);

        waitImageView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate));

        // 30000 ms in total with 1000 ms ticks. The ticks are ignored and only onFinish acts.
        countDownTimer = new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                try {
                    // Half-alpha black (127 of 255) with DARKEN dims the background when the wait
                    // has ended.
                    backgroundRegistrationStep2ImageView.setColorFilter(new PorterDuffColorFilter(Color.argb(127, 0, 0, 0), PorterDuff.Mode.DARKEN));
                    waitImageView.clearAnimation();
                    codeNotReceived.setText(getString(R.string.reg_step2_error_code_not_received));

                    retryButton.setVisibility(View.VISIBLE);
                    codeNotReceived.setVisibility(View.VISIBLE);
                    // The retry listener is attached only here, so the retry branch of onClick can
                    // be reached only after the timeout.
                    retryButton.setOnClickListener(RegistrationStep2Fragment.this);
                } catch (Exception e) {
                    ErrorManager.exception(e);
                }
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Falls back to the unformatted number if formatting throws NumberParseException.
        String mPhoneNumberFormatted = mPhoneNumber;
        try {
            mPhoneNumberFormatted = Utils.getPhoneFormatted(mPhoneNumber);
        } catch (NumberParseException e) {
            ErrorManager.exception(e);
        }
        // The title is the instruction string, a space, then the formatted number.
        titlePage.setText(String.format("%s %s", getString(R.string.reg_step2_insert_code_sms), mPhoneNumberFormatted));
    }

    @Override
    public void onClick(View v) {
        if (ErrorManager.check(v != null)) {
            int id = v.getId();
            if (id == R.id.backText){
                // Going back replaces this screen with a new first step, and no code is resent.
                Utils.showNewFragment(RegistrationStep1Fragment.newInstance(), false, RegistrationStep1Fragment.TAG);
            }
            else if (id == R.id.retryButton) {
                // If the resend succeeds, onSuccess reruns initializeElements. That restores the
                // spinner, hides the retry controls and starts a fresh 30-second countdown.
                // Failure handling lives in the retry dialog of sendVerificationCode, so onFail
                // here does nothing.
                sendVerificationCode(mPhoneNumber, new OperationResult() {
                    @Override
                    protected void onSuccess(Object response) {
                        try {
                            initializeElements();
                        } catch (Exception e) {
                            ErrorManager.exception(e);
                        }
                    }

                    @Override
                    protected void onFail(Object response) {

                    }
                });
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters the receiver that onCreate registered on the activity. Cancelling the timer
        // keeps onFinish from touching the widgets after detach.
        unRegisterSmsReceiver();
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending delayed authorization so doAuthorization cannot run once the view is
        // gone.
        authorizationHandler.removeCallbacksAndMessages(null);
        ((IntroActivity) getActivity()).setOnBackPressedListener(null);
    }

    /**
     * Unregister SMS Broadcast
     */
    private void unRegisterSmsReceiver() {
        try {
            // Exceptions, such as unregistering a receiver that is not registered, are reported
            // rather than thrown.
            getActivity().unregisterReceiver(smsReceiver);
        } catch (Exception e) {
            ErrorManager.exception(e);
        }
    }

    /**
     * set the Sms Broadcast
     */
    public BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.hardLong(TAG, "INCOMING SMS");
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Each element of the pdus extra is the raw PDU of one message part, decoded with
                // SmsMessage.createFromPdu.
                Object[] pdusObj = (Object[]) bundle.get("pdus");
                for (Object aPdusObj : pdusObj) {
                    SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) aPdusObj);
                    String message = currentMessage.getDisplayMessageBody(); // message
                    // The whole body must match: the fixed leading phrase, a space, exactly five
                    // digits captured as group 1, then any text. Other messages are ignored.
                    Pattern p = Pattern.compile("Inserisci il codice (\\d{5}).*");
                    Matcher m = p.matcher(message);
                    if (m.matches()) {
                        Logger.hardLong(TAG, "STEP2 code received");
                        // Stops the countdown so the retry controls do not appear once the code
                        // has arrived.
                        if (countDownTimer != null)
                            countDownTimer.cancel();
                        String challengeCode = m.group(1);

                        // Setting the text fires afterTextChanged, which schedules authorization
                        // with these five digits.
                        if (smsCodeEditText != null)
                            smsCodeEditText.setText(challengeCode != null ? challengeCode : "");
                    }
                }
            }
        }
    };

    /**
     * Left empty. onCreateView installs this fragment as the back-press listener of IntroActivity,
     * and onDestroyView removes it.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        final String codeInserted = smsCodeEditText.getText().toString();

        // Exactly 5 non-blank characters trigger authorization 1000 ms later. Each edit that
        // leaves 5 characters replaces any pending call with one using the text as it was at that moment.
        if (codeInserted.trim().length() == 5) {
            authorizationHandler.removeCallbacksAndMessages(null);
            authorizationHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // mPhoneNumber is assigned in initializeElements; authorization is skipped if
                    // it is still null.
                    if(ErrorManager.check(mPhoneNumber != null)) {
                        doAuthorization(codeInserted);
                    }
                }
            }, 1000);
        }
    }

    /**
     * Chains three steps. First, the authorization operation returns a password string. That
     * string is passed with the number to User.registerUser, and after registration the registered
     * user is authenticated. Authentication success and failure both lead to the account wizard; a
     * failure is first reported as recoverable. A failed authorization or registration goes back
     * to the first step with a toast.
     */
    private void doAuthorization(final String codeInserted) {
        ServerOperationsFactory.getAccountService().createAuthorizationOperation(mPhoneNumber, codeInserted).execute(new OperationResult() {
            @Override
            public void onSuccess(Object response) {
                // The success payload is cast directly to String and used as the account password.
                String password = (String) response;
                User.registerUser(mPhoneNumber, password, new OperationResult() {

                    @Override
                    public void onSuccess(Object response) {
                        User user = User.getRegisteredUser();
                        // If no registered user is available after registration, nothing further
                        // happens and the screen stays as it is.
                        if (user != null) {
                            Logger.d("UserAuthentication about to authenticate");
                            user.authenticate(new OperationResult() {

                                @Override
                                public void onSuccess(Object response) {
                                    //Show success UI
                                    Logger.d("UserAuthentication onSuccess");
                                    Utils.showNewFragment(WizardAccountFragment.newInstance(), false, WizardAccountFragment.TAG);
                                }

                                @Override
                                public void onFail(Object response) {
                                    Logger.d("UserAuthentication onFail");
                                    Utils.manageRetrofitErrorHttpOperation(response, ErrorManager.Severity.RECOVERABLE);
                                    Utils.showNewFragment(WizardAccountFragment.newInstance(), false, WizardAccountFragment.TAG);
                                }
                            });

                        }
                    }

                    @Override
                    public void onFail(Object response) {
                        Utils.showNewFragment(RegistrationStep1Fragment.newInstance(), false, RegistrationStep1Fragment.TAG);
                        Utils.showToast(R.string.message_registration_failed);
                    }

                });
            }

            @Override
            public void onFail(Object response) {
                Utils.showNewFragment(RegistrationStep1Fragment.newInstance(), false, RegistrationStep1Fragment.TAG);
                Utils.showToast(R.string.message_registration_failed);
            }
        });
    }


    /**
     * Get VerificationCode
     */
    private void sendVerificationCode(final String phoneNumber, final OperationResult result) {
        // Requests a new code for the number, without the progress dialog the first step shows.
        // Success is passed to result through succeded with a null payload. Failure shows a yes/no
        // dialog while the activity is alive: yes retries with the same result, and any other
        // button finishes the activity.
        ServerOperationsFactory.getAccountService().createRegistrationOperation(phoneNumber).execute(new OperationResult() {

            @Override
            public void onSuccess(Object response) {
                if (result != null)
                    result.succeded(null);
            }

            @Override
            public void onFail(Object response) {
                if (getActivity() != null && ! getActivity().isFinishing()) {
                    Utils.showTwoOptionsDialog(getActivity(), R.string.title_error, R.string.message_retry, R.string.yes, R.string.no, true,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            sendVerificationCode(phoneNumber, result);
                                            break;

                                        default:
                                            // The null check covers the activity being gone by the
                                            // time a dialog button is pressed.
                                            if (getActivity() != null)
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
