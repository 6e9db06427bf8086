/*
 * Shows a title-less, transparent-backed dialog with an optional title row, a message and a close
 * row, sized to fill the screen. newInstance keeps the title and message in the fragment's
 * arguments, and onCreateDialog reads them back before buildDialog fills the views. Because the
 * values live in arguments rather than only in fields, they are available again when the framework
 * re-creates the fragment. onCreateView reapplies the cancel flags, and onStart then stretches the
 * window to MATCH_PARENT in both directions.
 */
package it.wind.windtalk.UI.Dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.R;

public class InfoDialogScroll extends BaseDialogFragment {

    public static final String TAG = InfoDialogScroll.class
            .getSimpleName();

	/**
	 * Bundle keys that newInstance writes and onCreateDialog reads, so both sides must use these
	 * same constants.
	 */
	public static final String TITLE = "TITLE";
	public static final String MESSAGE = "MESSAGE";
	
	private String title = null;
	private String message = null;	
	
	private View.OnClickListener cancelListener = null;

    /**
     * Both flags default to true and nothing in this class changes them; they are applied in
     * buildDialog and again in onCreateView.
     */
    boolean canceledOnTouchOutside = true;
    boolean cancellable = true;

	public static InfoDialogScroll newInstance(String title, String message) {
		InfoDialogScroll f = new InfoDialogScroll();

       // Supply title and message as arguments.
       Bundle args = new Bundle();
       args.putString(TITLE, title);
       args.putString(MESSAGE, message);
       f.setArguments(args);

        return f;
   }

    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {		
        // getArguments() is used without a null test, which holds only for instances made through
        // newInstance.
        title = getArguments().getString(TITLE);
        message= getArguments().getString(MESSAGE);

		Dialog dialog = new Dialog(getActivity());
		// With no title bar and a transparent window background, only the drawing of the inflated
		// layout is visible.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.setContentView(R.layout.info_dialog_scroll); 

		buildDialog(dialog);
		
		return dialog;
	}

    private void buildDialog(final Dialog dialog) {
        if(ErrorManager.check(dialog!=null))
        {
            /**
             * first we look for the elements in the graphic user interface
             * */
            LinearLayout titleLinearLayout = (LinearLayout) dialog.findViewById(R.id.titleLinearLayout);
            TextView infoMessageTextView = (TextView) dialog.findViewById(R.id.infoMessageTextView);
            TextView infoTitleTextView = (TextView) dialog.findViewById(R.id.infoTitleTextView);
            LinearLayout closeLinearLayout = (LinearLayout) dialog.findViewById(R.id.closeLinearLayout);

            /**
             * we set the cancelListener on the close layout
             */
            final InfoDialogScroll scroll = this;
            // Calls the fragment's dismiss rather than the Dialog's, so the fragment is removed
            // along with its dialog.
            cancelListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    scroll.dismiss();
                }
            };
            if(cancelListener!=null)
                closeLinearLayout.setOnClickListener(cancelListener);

            /**
             * here we set the text of the title of the popup
             */
            if(title==null) {
                // A null title also hides the whole title row, so newInstance(null, "text") shows
                // only the message; a null message leaves the body empty but still visible.
                infoTitleTextView.setText("");
                titleLinearLayout.setVisibility(View.GONE);
            }
            else
                infoTitleTextView.setText(title);

            /**
             * here we set the text in the popup
             */
            if(message==null) {
                infoMessageTextView.setText("");
            }
            else
                infoMessageTextView.setText(message);

            // The Dialog and the fragment are both given the same cancel settings, so the two stay
            // in agreement.
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancellable);
            setCancelable(cancellable);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is non-null here because DialogFragment creates the dialog through
        // onCreateDialog before it asks for the view.
        getDialog().setCanceledOnTouchOutside(canceledOnTouchOutside);
        getDialog().setCancelable(cancellable);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // safety check
        Dialog dialog = getDialog();
        // getDialog() is null when the fragment is not shown as a dialog, and in that case the
        // window is left untouched.
        if (dialog == null) {
            return;
        }
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        // The layout is set in onStart, once the dialog's window exists, so the content fills the
        // screen instead of wrapping.
        dialog.getWindow().setLayout(width, height);
    }
}
