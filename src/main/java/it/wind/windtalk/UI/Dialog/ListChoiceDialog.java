/*
 * Shows a titled list of action rows, one row for each requested operation in the order given, and
 * reports a tapped row's operation to a callback. The caller's values arrive through the
 * constructor and are stored only in fields. After system re-creation, the no-argument constructor
 * therefore leaves operations null, and buildDialog closes the dialog. Rows get their icon and
 * label from a switch over DIALOG_OPERATIONS, and they are added to the container through a posted
 * Runnable. A tap does not close the dialog; only the callback is told.
 */
package it.wind.windtalk.UI.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.R;

public class ListChoiceDialog extends BaseDialogFragment {

    public static final String TAG = "ListChoiceDialog";

    /**
     * Each constant maps to one icon and one label in buildDialog's switch. A constant with no
     * case there still gets a row, but with the layout's default icon and text.
     */
    public enum DIALOG_OPERATIONS {
        ADD_CONTACT_TO_ADDRESSBOOK,
        CALL_CONTACT,
        SEND_MESSAGE,
        REMOVE
    };

    private String title;
    /**
     * May be null; the rows are still shown, but tapping them does nothing.
     */
    private ListDialogOperationsCallback operationCallback;
    private LinearLayout operationsContainer;
    Context context;
    private DIALOG_OPERATIONS[] operations;
    boolean canceledOnTouchOutside;
    boolean cancellable;

    Handler handler;

    /**
     * Used by the framework when it re-creates the fragment. It leaves every field at its default,
     * so operations is null and both cancel flags are false.
     */
    public ListChoiceDialog(){

    }

    /**
     * The varargs order is the row order: passing CALL_CONTACT, SEND_MESSAGE puts the call row
     * above the message row.
     */
    @SuppressLint("ValidFragment")
    public ListChoiceDialog(boolean _canceledOnTouchOutside, boolean _cancellable, String _title, Context context, ListDialogOperationsCallback operationCallback, DIALOG_OPERATIONS... operations){
        this.canceledOnTouchOutside = _canceledOnTouchOutside;
        this.cancellable = _cancellable;
        this.title = _title;
        this.context = context;
        this.operations = operations;
        this.operationCallback = operationCallback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.setContentView(R.layout.list_chioce_dialog);

        buildDialog(dialog);

        return dialog;
    }

    private void buildDialog(Dialog dialog)
    {
        if(ErrorManager.check(dialog != null))
        {
            operationsContainer = (LinearLayout) dialog.findViewById(R.id.operationsContainer);
            TextView titletv = (TextView) dialog.findViewById(R.id.title);

            // A null title leaves the title text empty.
            titletv.setText(title);

            // Clears any children the layout already holds, so only the generated rows appear.
            operationsContainer.removeAllViews();

            // Null operations mean the system re-created the dialog without the caller's values,
            // so it is dismissed instead of being shown empty.
            if (operations == null)
                dismiss();

            // dismiss() does not stop this method, so the null test in the loop condition is what
            // keeps the loop from running on null operations.
            for (int i=0; operations != null && i<operations.length; i++)
            {
                final DIALOG_OPERATIONS operation = operations[i];

                // Null entries in the varargs array are skipped and produce no row.
                if(operation == null)
                    continue;

                // Inflated without a parent; the row only joins the container later, in the posted
                // Runnable.
                View row = LayoutInflater.from(getActivity()).inflate(R.layout.list_chioce_dialog_item_row, null, false);
                ImageView operationIcon = (ImageView) row.findViewById(R.id.operationIcon);
                TextView operationLabel = (TextView) row.findViewById(R.id.operationLabel);

                switch (operation)
                {
                    case ADD_CONTACT_TO_ADDRESSBOOK:

                        operationIcon.setImageResource(R.drawable.ic_add_user_modale);
                        operationLabel.setText(getString(R.string.operation_add_to_addressbook));

                        break;

                    case CALL_CONTACT:
                        operationIcon.setImageResource(R.drawable.ic_chiama_modale);
                        operationLabel.setText(getString(R.string.operation_call));

                        break;

                    case SEND_MESSAGE:
                        operationIcon.setImageResource(R.drawable.ic_talk_modale);
                        operationLabel.setText(getString(R.string.operation_send_message));

                        break;

                    case REMOVE:
                        operationIcon.setImageResource(R.drawable.ic_elimina_modale);
                        operationLabel.setText(getString(R.string.operation_remove_from_group));

                        break;
                }


                // operation is a fresh final variable in each iteration, so each listener reports
                // its own row's constant.
                row.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if(operationCallback != null)
                            operationCallback.onOperationClicked(operation);
                    }
                });

                // Each add is queued on the current thread's Looper, so rows appear after
                // buildDialog returns, still in their posting order.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        operationsContainer.addView(row);
                    }
                });

            }

            // For an instance made through the no-argument constructor, both values here are
            // false.
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancellable);
            setCancelable(cancellable);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(canceledOnTouchOutside);
        getDialog().setCancelable(cancellable);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Implemented by the caller; it receives the constant of the tapped row.
     */
    public interface ListDialogOperationsCallback
    {
        void onOperationClicked(DIALOG_OPERATIONS operationType);
    }
}
