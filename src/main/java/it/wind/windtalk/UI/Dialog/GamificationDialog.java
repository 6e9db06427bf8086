/*
 * Full-screen dialog with a close area and a chat button. The chat button dismisses the dialog and
 * passes ChatActivity and an identifier from a string resource to Utils.goTo. newInstance attaches
 * an empty arguments Bundle, and both cancel flags are fixed at true. onCreateDialog inflates the
 * layout and buildDialog wires both click listeners. onStart stretches the window to fill the
 * screen.
 */
package it.wind.windtalk.UI.Dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.Chat.ChatActivity;
import it.wind.windtalk.Utilities.Application;

public class GamificationDialog extends BaseDialogFragment {

    public final static String TAG = GamificationDialog.class.getSimpleName();

    /**
     * All state is either fixed or built in buildDialog, so an instance the framework re-creates
     * behaves like one made here.
     */
    public static GamificationDialog newInstance() {
        GamificationDialog f = new GamificationDialog();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }
    /**
     * Both flags are true, so the back key and a touch outside close the dialog.
     */
    boolean canceledOnTouchOutside = true;
    boolean cancellable = true;
    private View.OnClickListener gameListener;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.gamification_dialog);
        buildDialog(dialog);
        return dialog;
    }

    private void buildDialog(Dialog dialog) {
        if (ErrorManager.check(dialog != null)) {
            LinearLayout buttonChatGamification = (LinearLayout) dialog.findViewById(R.id.buttonChatGamification);
            // Inside the anonymous listeners, this refers to the listener itself, so the fragment
            // is captured here in order to call its dismiss.
            final GamificationDialog dialog1 = this;
            LinearLayout closeLinearLayout = (LinearLayout) dialog.findViewById(R.id.closeLinearLayout);
            closeLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog1.dismiss();
                }
            });
            // The dialog is dismissed before Utils.goTo runs. That call receives the activity
            // Application reports as current, the key IDENTIFIER_PARAM and the account identifier
            // string.
            gameListener = new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    dialog1.dismiss();
                    Utils.goTo(Application.getInstance().getCurrentActivity(),ChatActivity.class, "IDENTIFIER_PARAM",  Application.getInstance().getResources().getString(R.string.gamification_account_identifier));
                }
            };
            if (gameListener != null) {
                buttonChatGamification.setOnClickListener(gameListener);
            }
            dialog.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
            dialog.setCancelable(this.cancellable);
            setCancelable(this.cancellable);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().setCanceledOnTouchOutside(this.canceledOnTouchOutside);
        getDialog().setCancelable(this.cancellable);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        // By the time super.onStart returns, the dialog's window exists. FILL_PARENT has the same
        // value as MATCH_PARENT, so the window fills the screen in both directions.
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.FILL_PARENT;
            int height = ViewGroup.LayoutParams.FILL_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }
}
