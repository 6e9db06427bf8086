/*
 * Shows a barcode bitmap and a ticket id string in a title-less dialog on a transparent window.
 * Callers pass the content, the dialog type and two cancel flags to a constructor. onCreateDialog
 * inflates the layout and hands the dialog to buildDialog, which fills the views from the fields
 * and applies the flags to both the Dialog and the fragment. onCreateView applies the flags to the
 * dialog again. The four-argument constructor leaves bitmap and ticketId null, so a SHOW_BARCODE
 * dialog built with it fills neither view.
 */
package it.wind.windtalk.UI.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.R;

public class BarcodeDialog extends BaseDialogFragment {

    public final static String TAG = BarcodeDialog.class.getSimpleName();
    /**
     * Both flags stay false when the no-argument constructor is used.
     */
    boolean canceledOnTouchOutside;
    boolean cancellable;
    Context context;
    Bitmap bitmap;
    String ticketId;
    private DIALOG_TYPE dialogType;

    /**
     * The framework uses this constructor when it re-creates the fragment, so every field keeps
     * its default.
     */
    public BarcodeDialog() {
    }

    /**
     * The values passed here live only in fields, not in the arguments Bundle, so they are gone
     * after a re-creation.
     */
    @SuppressLint("ValidFragment")
    public BarcodeDialog(boolean _canceledOnTouchOutside, boolean _cancellable, Bitmap bitmap, String ticketId, Context context, DIALOG_TYPE dialogType) {
        this.canceledOnTouchOutside = _canceledOnTouchOutside;
        this.cancellable = _cancellable;
        this.bitmap = bitmap;
        this.ticketId = ticketId;
        this.context = context;
        this.dialogType = dialogType;
    }

    @SuppressLint("ValidFragment")
    public BarcodeDialog(boolean _canceledOnTouchOutside, boolean _cancellable, Context context, DIALOG_TYPE dialogType) {
        this.canceledOnTouchOutside = _canceledOnTouchOutside;
        this.cancellable = _cancellable;
        this.context = context;
        this.dialogType = dialogType;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity());
        // requestWindowFeature has to run before setContentView, and setContentView before
        // buildDialog, which looks views up in that layout.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.barcode_dialog);
        buildDialog(dialog);
        return dialog;
    }

    private void buildDialog(Dialog dialog) {
        // The block runs only when ErrorManager.check returns true for the non-null test.
        if (ErrorManager.check(dialog != null)) {
            ImageView barcodeImageView = (ImageView) dialog.findViewById(R.id.barcodeImageView);
            TextView ticketIdTextView = (TextView) dialog.findViewById(R.id.ticket_id);
            // A switch on a null enum throws NullPointerException, and the no-argument
            // constructor leaves dialogType null, so the switch is skipped in that case and the
            // re-created dialog, which has no barcode, is dismissed.
            if (dialogType == null)
                dismiss();
            else switch (dialogType) {


                case SHOW_BARCODE:

                    // Each view is filled only when both the view and its value are non-null, so a
                    // missing id or missing content leaves that view as inflated.
                    if (barcodeImageView != null && bitmap != null) {

                        barcodeImageView.setImageBitmap(bitmap);
                    }
                    if (ticketIdTextView != null && ticketId != null) {

                        ticketIdTextView.setText(ticketId);
                    }
                    break;


            }
            dialog.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
            // The fragment's own cancelable state is set as well, so it matches the dialog's.
            dialog.setCancelable(this.cancellable);
            setCancelable(this.cancellable);
        }
    }

    /**
     * Each new constant needs its own case, or buildDialog fills no content for it.
     */
    public static enum DIALOG_TYPE {
        SHOW_BARCODE
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This runs after onCreateDialog, so getDialog() returns the dialog built there.
        getDialog().setCanceledOnTouchOutside(this.canceledOnTouchOutside);
        getDialog().setCancelable(this.cancellable);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
