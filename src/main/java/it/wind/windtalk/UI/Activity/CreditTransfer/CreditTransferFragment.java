/*
 * Lets the user choose an amount of credit on a circular seek bar and send it to one contact as a
 * message. The recipient identifier comes from the fragment arguments, and the contact is resolved
 * in onCreate. onCreateView inflates the layout and has the host activity show a title with the
 * contact's nickname. onViewCreated binds the views and restores the saved progress. The seek bar
 * listener recomputes a 5% fee and the total, and enables sending only for a nonzero amount.
 * Sending builds a CreditTransferMessage in the contact's conversation, shows a toast, records a
 * tracking event and leaves the screen.
 */
package it.wind.windtalk.UI.Activity.CreditTransfer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.Messaging.CreditTransferMessage;
import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Execution.Queue.DirectAsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.TrackerHelper;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.UI.Activity.BaseFragment;
import it.wind.windtalk.UI.View.CircularSeekBar;

public class CreditTransferFragment extends BaseFragment {

    // Fragment identifier
    public static final String TAG = CreditTransferFragment.class.getSimpleName();

    // Param identifier
    private static final String ACCOUNT_IDENTIFIER_PARAM = "accountIdentifier";
    /**
     * Bundle key for the seek bar progress, written in onSaveInstanceState and read back in
     * onViewCreated.
     */
    private static final String PROGRESS = "progress";

    // Fragment object
    private View view;

    // Data
    private String accountIdentifier;
    /**
     * Resolved in onCreate; initializeElements and the send handler dereference it, so the lookup
     * has to find a contact.
     */
    private Contact contact;

    // CircleBar
    private CircularSeekBar circularSeekBar;
    private TextView actualCreditTextView;

    // Button
    private Button sendCreditButton;
    private TextView totalPriceTextView;
    private TextView transferPriceTextView;


    /**
     * The framework recreates fragments through this public no-argument constructor, and the
     * arguments bundle is restored with them.
     */
    public CreditTransferFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     *
     * @return A new instance of fragment CreditTransferFragment.
     */
    public static CreditTransferFragment newInstance(String accountIdentifier) {
        // The identifier travels in the arguments bundle so it is still available after the
        // fragment is recreated.
        CreditTransferFragment fragment = new CreditTransferFragment();
        Bundle args = new Bundle();
        args.putString(ACCOUNT_IDENTIFIER_PARAM, accountIdentifier);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        view = null;
        contact = null;
        accountIdentifier = null;
        circularSeekBar = null;
        actualCreditTextView = null;
        sendCreditButton = null;
        totalPriceTextView = null;
        transferPriceTextView = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            accountIdentifier = getArguments().getString(ACCOUNT_IDENTIFIER_PARAM);
        }
        // The lookup runs even when there are no arguments, in which case accountIdentifier is
        // null.
        contact = User.getRegisteredUser().getContactBook().getContact(accountIdentifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!ErrorManager.check(inflater != null)) return null;

        // The screen-tracking call is queued on auxQueue instead of running inline in
        // onCreateView.
        QueueCenter.auxQueue.enqueue(new DirectAsyncOperation() {
            @Override
            public void onExecute() {
                TrackerHelper.sendScreen(TrackerHelper.ScreenName.TRASFERIMENTO_CREDITO.getScreenName(), getActivity());
            }
        });

        view = inflater.inflate(R.layout.fragment_credit_transfer, container, false);

        initializeElements();

        return view;
    }

    /**
     * Casting the activity ties this fragment to CreditTransferActivity; the title is the
     * send_credit_to format string filled with the contact's nickname.
     */
    private void initializeElements() {
        String sendCreditTo = getResources().getString(R.string.send_credit_to);
        String actionbarTitle = String.format(sendCreditTo, contact.getAddressBookNickname());
        ((CreditTransferActivity) getActivity()).setActionBar(actionbarTitle);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!ErrorManager.check(view != null)) return;

        getActivity().invalidateOptionsMenu();

        circularSeekBar = (CircularSeekBar) view.findViewById(R.id.circularSeekBar);
        actualCreditTextView = (TextView) view.findViewById(R.id.actualCreditTextView);
        sendCreditButton = (Button) view.findViewById(R.id.sendCreditButton);
        // Stays disabled until checkProgress sees a nonzero amount.
        sendCreditButton.setEnabled(false);
        totalPriceTextView = (TextView) view.findViewById(R.id.totalPriceTextView);
        transferPriceTextView = (TextView) view.findViewById(R.id.transferPriceTextView);

        circularSeekBar.setOnSeekBarChangeListener(new CircleSeekBarListener());

        // checkProgress is called directly so the button state and price visibility match the
        // starting value, whether it was restored or zero.
        if (savedInstanceState != null) {
            int progress = savedInstanceState.getInt(PROGRESS);
            circularSeekBar.setProgress(progress);

            checkProgress(progress);
        } else {
            circularSeekBar.setProgress(0);
            checkProgress(0);
        }

        sendCreditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int credito = circularSeekBar.getProgress();
                    String messageBody = accountIdentifier + " " + credito;

                    // Success does nothing here; failure only shows a toast.
                    OperationResult sendMessageOperationResult = new OperationResult() {
                        @Override
                        protected void onSuccess(Object object) {

                        }

                        @Override
                        protected void onFail(Object object) {
                            Utils.showToast("Errore durante l'invio del messaggio.");
                        }
                    };
                    // The conversation is looked up by the contact's identifier, not by the
                    // accountIdentifier argument.
                    it.wind.windtalk.DataModel.Thread conversation = User.getRegisteredUser().getThreadManager().getConversation(contact.getAccountIdentifier());

                    // The recipient identifier and the amount as a string are passed in, and the
                    // registered user's identifier is passed twice.
                    Message creditTransfert = new CreditTransferMessage(conversation,
                            Utils.getDatetime(),
                            accountIdentifier,
                            String.valueOf(credito),
                            User.getRegisteredUser().getAccountIdentifier(),
                            null,
                            null,
                            null,
                            User.getRegisteredUser().getAccountIdentifier(),
                            null,
                            4,
                            null);

                    conversation.sendMessage(creditTransfert, sendMessageOperationResult, false);

                    // This toast is shown as soon as sendMessage returns, without waiting for
                    // onSuccess or onFail.
                    Utils.showToast(R.string.request_sent);

                    TrackerHelper.sendTracker("", TrackerHelper.CategoryName.SHARE.getCategoryName(),
                            TrackerHelper.ActionName.CREDITO.getActionName(), "Importo:" + credito,
                            getActivity());

                    // Sending leaves the screen at once; if any step before this throws, the
                    // exception is reported and the screen stays open.
                    getActivity().onBackPressed();
                } catch (Exception t) {
                    ErrorManager.exception(t);
                }
            }
        });
    }

    /**
     * A zero amount hides the fee and total, greys the button and disables it; any other value
     * shows them and enables the orange button.
     */
    private void checkProgress(int progress) {
        if (progress != 0) {
            transferPriceTextView.setVisibility(View.VISIBLE);
            totalPriceTextView.setVisibility(View.VISIBLE);
            sendCreditButton.setBackgroundColor(getResources().getColor(R.color.orange));

            sendCreditButton.setEnabled(true);
        } else {
            transferPriceTextView.setVisibility(View.GONE);
            totalPriceTextView.setVisibility(View.GONE);
            sendCreditButton.setBackgroundColor(getResources().getColor(R.color.grey_light_credit_transfer));
            sendCreditButton.setEnabled(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The seek bar can be null if state is saved before onViewCreated or after onDestroy has
        // cleared it.
        if (circularSeekBar != null) {
            outState.putInt(PROGRESS, circularSeekBar.getProgress());
        }
        super.onSaveInstanceState(outState);
    }

    public class CircleSeekBarListener implements CircularSeekBar.OnCircularSeekBarChangeListener {

        @Override
        public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
            actualCreditTextView.setText(String.valueOf(progress));
            // The fee is 5% of the amount: progress 20 gives 1.0 and a total of 21.0, and progress
            // 10 gives 0.5 and 10.5, each followed by the euro symbol string.
            double priceOperation = ((5.0 * progress) / 100.0);
            transferPriceTextView.setText(priceOperation + " " + getString(R.string.euro_symbol));
            totalPriceTextView.setText((progress + priceOperation) + " " + getString(R.string.euro_symbol));

            checkProgress(progress);

        }

        @Override
        public void onStopTrackingTouch(CircularSeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(CircularSeekBar seekBar) {

        }
    }
}
