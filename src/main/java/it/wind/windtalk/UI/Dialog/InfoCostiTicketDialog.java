/*
 * Shows a borderless dialog with a single text view that renders an HTML string passed to the
 * constructor, plus an optional listener on a close area. onCreateDialog sets up the window and
 * layout; buildDialog then picks the content by dialogType and applies the cancel flags.
 * Everything the dialog shows comes from fields set by the constructors, so a fragment re-created
 * through the no-argument constructor has none of it and is dismissed.
 */
package it.wind.windtalk.UI.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.R;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class InfoCostiTicketDialog extends BaseDialogFragment {

	/**
	 * Tag
	 */
	public static final String TAG = InfoCostiTicketDialog.class.getSimpleName();
	/**
	 * Context
	 */
	Context context;
	/**
	 * Cancelable on touch outside
	 */
	boolean canceledOnTouchOutside;
	/**
	 * Cancellable
	 */
	boolean cancellable;
	
	/**
	 * Cancel listener
	 */
	private View.OnClickListener cancelListener;
	
	String infoECosti;

	private String municipalNameFull;

	/**
	 * Dialog type.
	 */
	public enum DIALOG_TYPE {
		SHOW_INFO_E_COSTI 
	}

	/**
	 * Type of dialog.
	 */
	private DIALOG_TYPE dialogType;

	/**
	 * Used by the system on re-creation; dialogType stays null, and buildDialog turns that into a
	 * dismissal.
	 */
	public InfoCostiTicketDialog() {

	}

	@SuppressLint("ValidFragment")
	public InfoCostiTicketDialog(boolean _canceledOnTouchOutside, boolean _cancellable, String infoECosti, String municipalNameFull, View.OnClickListener _cancelListener,  Context context, DIALOG_TYPE dialogType) {
		this.canceledOnTouchOutside = _canceledOnTouchOutside;
		this.cancellable = _cancellable;
		this.municipalNameFull = municipalNameFull;
		this.infoECosti = infoECosti;
		this.cancelListener = _cancelListener;
		this.context = context;
		this.dialogType = dialogType;

	}
	
	@SuppressLint("ValidFragment")
	public InfoCostiTicketDialog(boolean _canceledOnTouchOutside, boolean _cancellable,  Context context, DIALOG_TYPE dialogType) {
		this.canceledOnTouchOutside = _canceledOnTouchOutside;
		this.cancellable = _cancellable;
		this.context = context;
		this.dialogType = dialogType;

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		//per rimuovere lo sfondo
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(R.layout.info_e_costi_ticket_dialog);
		buildDialog(dialog);
		return dialog;
	}

	private void buildDialog(Dialog dialog) {
		if ((ErrorManager.check(dialog != null))) {
			HtmlTextView infoCostiTextView  = (HtmlTextView)dialog.findViewById(R.id.infoCostiTextView);
			LinearLayout closeLinearLayout = (LinearLayout)dialog.findViewById(R.id.closeLinearLayout) ;

			// dialogType is null after a system re-creation, and a switch on a null enum throws
			// NullPointerException, so it is checked first and the re-created dialog, which has no
			// text and no close listener, is dismissed. Only SHOW_INFO_E_COSTI fills the text.
			if (dialogType == null)
				dismiss();
			else switch (dialogType) {
			
			case SHOW_INFO_E_COSTI:
				infoCostiTextView.setHtmlFromString(infoECosti, false);
				break;

			default:
				break;
			}

			// No default listener is installed here, so without one the close area has no click
			// handler.
			if (cancelListener!=null) {
				closeLinearLayout.setOnClickListener(cancelListener);
			}
			
			//-- impostazione generale del dialog
			dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			dialog.setCancelable(cancellable);
			// Set on the fragment too, since DialogFragment applies its own cancelable flag to the
			// dialog when it is shown.
			setCancelable(cancellable);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Re-applies both flags on the dialog already created by onCreateDialog.
		getDialog().setCanceledOnTouchOutside(canceledOnTouchOutside);
		getDialog().setCancelable(cancellable);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

}
