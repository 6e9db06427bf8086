/*
 * Confirmation dialog for deleting the account. It shows a body text built from an HTML string
 * resource and OK and cancel buttons whose click listeners come from the caller. The six-argument
 * constructor stores the listeners, the flags and the type. onCreateDialog inflates the layout,
 * and buildDialog fills the body, attaches the listeners and applies the cancel flags. The code
 * here gives the buttons no dismissal of their own, so closing the dialog after a click is left to
 * the passed listeners.
 */
package it.wind.windtalk.UI.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.R;
import it.wind.windtalk.Utilities.Application;

public class DeleteAccountDialog extends BaseDialogFragment {

    public final static String TAG = DeleteAccountDialog.class.getSimpleName();
    Context context;
    private View.OnClickListener cancelListener;
    private View.OnClickListener okListener;
    boolean canceledOnTouchOutside;
    boolean cancellable;
    private DIALOG_TYPE dialogType;

    public DeleteAccountDialog() {
    }

    /**
     * On re-creation only the no-argument constructor is used, and there the listeners, flags and
     * type keep their defaults, so buildDialog dismisses the re-created dialog.
     */
    @SuppressLint("ValidFragment")
    public DeleteAccountDialog(boolean _canceledOnTouchOutside, boolean _cancellable, View.OnClickListener _okListener, View.OnClickListener _cancelListener, Context context, DIALOG_TYPE dialogType) {
        // An empty arguments Bundle is attached. None of the fields are stored in it.
        this.setArguments(new Bundle());
        this.canceledOnTouchOutside = _canceledOnTouchOutside;
        this.cancellable = _cancellable;
        this.okListener = _okListener;
        this.cancelListener = _cancelListener;
        this.context = context;
        this.dialogType = dialogType;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity());
        // requestWindowFeature must run before setContentView, and setContentView before
        // buildDialog's view lookups.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.delete_account_dialog);
        buildDialog(dialog);
        return dialog;
    }

    private void buildDialog(Dialog dialog) {
        if(ErrorManager.check(dialog != null)) {
            TextView bodyTextView = (TextView) dialog.findViewById(R.id.bodyTextView);

            // A null dialogType means the system re-created the dialog without the caller's
            // listeners, so it is dismissed instead of being shown with buttons that do nothing.
            if (dialogType != null) {
                switch (dialogType) {
                    case DELETE_ACCOUNT:
                        // Html.fromHtml turns the markup in the string resource into styled text.
                        // The string is read through Application's resources, not the fragment's.
                        bodyTextView.setText(Html.fromHtml(Application.getInstance().getResources().getString(R.string.popup_delete_account_body_label)));

                        break;
                }
                View okBtn = dialog.findViewById(R.id.okBtn);
                // With a null listener the button gets no handler, so tapping it does nothing and
                // the dialog stays open.
                if (okListener != null) {
                    okBtn.setOnClickListener(okListener);
                }
                View cancelBtn = dialog.findViewById(R.id.cancelBtn);
                if (cancelListener != null) {
                    cancelBtn.setOnClickListener(cancelListener);
                }

                // The flags are applied only on this branch, because a dialog being dismissed has
                // no use for them.
                dialog.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
                dialog.setCancelable(this.cancellable);
                setCancelable(this.cancellable);
            } else {
                dismiss();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The flags are applied again to the dialog that onCreateDialog built.
        getDialog().setCanceledOnTouchOutside(this.canceledOnTouchOutside);
        getDialog().setCancelable(this.cancellable);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Adding a constant without a matching case leaves the body text as inflated, but the buttons
     * and flags are still set up.
     */
    public static enum DIALOG_TYPE {
        DELETE_ACCOUNT
    }

}
