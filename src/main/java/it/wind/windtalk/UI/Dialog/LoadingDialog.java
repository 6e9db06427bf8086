/*
 * Shows an animated loading indicator that can close itself after a timeout. Factories store the
 * timeout and message in arguments, and onCreateDialog reads them. onCreateView starts the frame
 * animation, and onStart schedules the timeout when the value is positive. The dismiss flag is
 * shared across the lifecycle: setDismiss, the timeout Runnable and the dismiss listener set it,
 * while buildDialog and onStart check it. As a result, a close requested before the dialog appears
 * closes it at once.
 */
package it.wind.windtalk.UI.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;

public class LoadingDialog extends BaseDialogFragment {

    //region CONSTS

    public static final String TAG = LoadingDialog.class.getSimpleName();

    public static final int TIMEOUT_DEFAULT = 15000;

    private static final String TIMEOUT_VALUE =   "TIMEOUT_VALUE";
    private static final String TIMEOUT_MESSAGGE =   "TIMEOUT_MESSAGGE";

    //endregion

    //region FIELDS
    private int timeoutValue = -1;
    /**
     * Message that Utils.showInfoDialog receives when the timeout fires and no listener is set.
     */
    private String timeoutMessage = null;
    ImageView animImageView;

    private TimeoutErrorListener timeoutErrorListener;

    Dialog dialog;

    /**
     * Nothing in this class resets it to false once it has been set.
     */
    private boolean dismiss = false;

    AnimationDrawable animImageViewDrawable;

    /**
     * By default, taps outside do not close the dialog, but it stays cancelable through the
     * fragment's cancel setting.
     */
    boolean canceledOnTouchOutside = false;
    boolean cancellable = true;
    //endregion

    //region PUBLIC METHODS

    @SuppressLint("ValidFragment")
    public LoadingDialog() {}

    /**
     * Stores -1, so onStart schedules no timeout.
     */
    public static LoadingDialog newInstance() {
        LoadingDialog f = new LoadingDialog();

        // Supply timeout value and message as arguments.
        Bundle args = new Bundle();
        args.putInt(TIMEOUT_VALUE, -1);
        args.putString(TIMEOUT_MESSAGGE, null);

        f.setArguments(args);

        return f;
    }

    /**
     * timeoutValue is in milliseconds, as passed to postDelayed, and a value of 0 or less disables
     * the timeout; newInstance(15000, msg) fires after 15 seconds.
     */
    public static LoadingDialog newInstance(int timeoutValue, String timeout_message) {
        LoadingDialog f = new LoadingDialog();

        // Supply timeout value and message as arguments.
        Bundle args = new Bundle();
        args.putInt(TIMEOUT_VALUE, timeoutValue);
        args.putString(TIMEOUT_MESSAGGE, timeout_message);

        f.setArguments(args);

        return f;
    }

    /**
     * Kept only in a field, so a re-created instance has no listener and falls back to the
     * message.
     */
    public void setTimeoutErrorListener(TimeoutErrorListener timeoutErrorListener)
    {
        this.timeoutErrorListener = timeoutErrorListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Without arguments, the defaults of -1 and null remain, which means no timeout.
        if(getArguments() != null)
        {
            timeoutValue = getArguments().getInt(TIMEOUT_VALUE,-1);

            timeoutMessage = getArguments().getString(TIMEOUT_MESSAGGE,null);
        }

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        dialog.setContentView(R.layout.loading_dialog);

        // Kept in a field because onCreateView starts the animation on it.
        animImageView = (ImageView) dialog.findViewById(R.id.animContainer);

        buildDialog(dialog);

        return dialog;
    }

    private void buildDialog(Dialog dialog)
    {
        if(ErrorManager.check(dialog != null))
        {
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

            dialog.setCancelable(cancellable);
            setCancelable(cancellable);

            // Handles a setDismiss call made before the dialog was built.
            if(dismiss)
                dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getDialog().setCanceledOnTouchOutside(canceledOnTouchOutside);
        getDialog().setCancelable(cancellable);

        // The cast assumes the layout gives this ImageView an AnimationDrawable.
        animImageViewDrawable = ((AnimationDrawable)animImageView.getDrawable());
        if(animImageViewDrawable != null)
            animImageViewDrawable.start();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Checked again here for a close request that arrived between building and starting.
        if(dismiss)
            dismiss();
        else if(timeoutValue>0) {

            Handler handlerAnimEnd = new Handler();
            final LoadingDialog loadingDialog = this;

            Runnable runnableAnimEnd = new Runnable() {
                @Override
                public void run() {

                    Logger.d(TAG, "End timeout");

                    // If the dialog is no longer showing or a close was already requested, the
                    // Runnable only marks the flag.
                    if (dialog.isShowing() && !dismiss)
                    {
                        Logger.d(TAG, "dismiss isShowing");

                        // The listener takes priority; the message dialog is shown only when no
                        // listener is set.
                        if(timeoutErrorListener != null)
                            timeoutErrorListener.onTimeoutEnd();
                        else
                            Utils.showInfoDialog(timeoutMessage);

                        // Any Throwable from closing is caught and printed, so it does not escape
                        // the posted Runnable.
                        try {
                            if(loadingDialog.isShowing())
                                loadingDialog.dismiss();
                        } catch (Throwable throwable ) {
                            throwable.printStackTrace();
                        }
                    }

                    dismiss = true;
                }
            };

            // Replaces the Dialog's dismiss listener. Closing after 3 seconds of a 15-second
            // timeout removes the pending Runnable, and the call is forwarded to the fragment's
            // onDismiss so the fragment's own dismiss handling still runs.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    handlerAnimEnd.removeCallbacks(runnableAnimEnd);

                    Logger.d(TAG, "removeCallbacks timeout");

                    dismiss = true;

                    loadingDialog.onDismiss(dialog);
                }
            });

            // Posted last, after the dismiss listener that can cancel it is in place.
            handlerAnimEnd.postDelayed(runnableAnimEnd, timeoutValue);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the frame animation once the view is gone and drops the reference.
        animImageViewDrawable.stop();
        animImageViewDrawable = null;
    }

    /**
     * Called before showing, it closes the dialog in buildDialog or onStart; called while showing,
     * it only stops the pending timeout from acting.
     */
    public void setDismiss()
    {
        dismiss = true;
    }

    //endregion

    //region INNER INTERFACES

    public interface TimeoutErrorListener{
        /**
         * Runs on the Handler's thread when the timeout elapses while the dialog is showing, just
         * before the dialog is dismissed.
         */
        void onTimeoutEnd();
    }

    //endregion
}
