/*
 * Shows a borderless dialog with an optional title, a message shown as plain text or as HTML, and
 * either a single close area or a cancel/accept button row. newInstance stores every setting in
 * the argument Bundle, onCreateDialog reads it back into fields, and buildDialog fills the layout
 * from those fields. Because the settings live in the Bundle, they survive fragment re-creation.
 * Listeners set through the setters are plain fields and are attached only if set before the
 * dialog is created. onStart then stretches the window to full width.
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

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class InfoDialog extends BaseDialogFragment {

	/**
	 * Tag
	 */
	public static final String TAG = InfoDialog.class.getSimpleName();

	/**
	 * Cancelable on touch outside
	 */
	boolean canceledOnTouchOutside;
	/**
	 * Cancellable
	 */
	boolean cancellable;
	
	/**
	 * Title
	 */
	private String title;
	/**
	 * Text 
	 */
	private String message;
	
	/**
	 * Html content
	 */
	private boolean html;

	/**
	 * Cancel listener
	 */
	private View.OnClickListener cancelListener;
	
	/**
	 * Confirm listener
	 */
	private View.OnClickListener acceptListener;

	/**
	 * Dialog type
	 */
	private int dialogType;
	
	/**
	 * Values for dialogType: INFO shows only the close area, ALERT and TROVA_NEGOZI show the
	 * button row, and TROVA_NEGOZI also relabels the accept button.
	 */
	public static final int INFO = 0;
	public static final int ALERT = 1;
	public static final int TROVA_NEGOZI = 2;
	
	/**
	 * Contains HTML tags, so it renders as formatted text only when passed as the message with
	 * html true; the plain TextView would show the tags as written.
	 */
	public static final String INFO_TEST = "L’attivazione del Golden Ticket comporterà la disattivazione delle seguenti offerte:<br> <ul> <li> <big>All Digital</big></li> <li> <big> +1 Giga</big> </li> </ul> <small>Per maggiori dettagli sull'offerta visita <a href=\"http://bit.ly/All_Inclusive_1000\">http://bit.ly/All_Inclusive_1000</b></small>";
	public static final String INFO_GOLDEN = "L’attivazione del Golden Ticket comporterà la disattivazione di eventuali offerte incompatibili.<br>" +
			"Per maggiori dettagli  sull’offerta visita<br><a href=\"http://bit.ly/All_Inclusive_1000\">http://bit.ly/All_Inclusive_1000</a>";
	
	/**
	 * Plain text with escaped accented letters and a non-breaking space and no tags, so it
	 * displays with html either true or false.
	 */
	public static final String INFO_GAME = "E\u2019 possibile collegarsi ad Internet mediante le tecnologie HSDPA, UMTS, EDGE e GPRS disponibili solo nelle zone di copertura. Le velocit\u00e0 di navigazione effettive sono variabili e dipendono da numerosi fattori, tra i quali: la tipologia di rete radiomobile disponibile nel luogo in cui avviene l\u2019accesso, il livello di copertura radiomobile, l\u2019intensit\u00e0 di traffico sulla rete di trasporto e d\u2019accesso mobile, il numero di richieste alla pagina web visitata, le caratteristiche del server nel quale la pagina \u00e8 ospitata, il dispositivo con il quale si sta navigando, il sistema operativo e il browser utilizzato il protocollo di comunicazione e il tipo della pagina richiesta. La Rete Mobile di Wind \u00e8 in continua espansione:\u00a0E\u2019 possibile collegarsi ad Internet mediante le tecnologie HSDPA, UMTS, EDGE e GPRS disponibili solo nelle zone di copertura. Le velocit\u00e0 di navigazione effettive sono variabili e dipendono da numerosi fattori, tra di Wind \u00e8 in continua espansione:\u00a0";

    /**
     * Html
     */
    public static final String HTML = "HTML";
	/**
	 * Title
	 */
	public static final String TITLE = "TITLE";
	/**
	 * Message
	 */
	public static final String MESSAGE = "MESSAGE";
	
	/**
	 * Dialog type
	 */
	public static final String DIALOG_TYPE = "DIALOG_TYPE";
	
	/**
	 * Cancelable on touch outside
	 */
	public static final String CANCELED_ON_TOUCH_OUTSIDE = "CANCELED_ON_TOUCH_OUTSIDE";
	
	/**
	 * Cancellable
	 */
	public static final String CANCELLABLE = "CANCELLABLE";

	/**
	 * Keeps all settings in the argument Bundle under the key constants above, so onCreateDialog
	 * can read them back after the system re-creates the fragment. Any dialogType other than INFO,
	 * ALERT or TROVA_NEGOZI leaves both the close area and the button row as the layout defines
	 * them.
	 */
	public static InfoDialog newInstance(boolean _canceledOnTouchOutside, boolean _cancellable, String title, String message, int dialogType, boolean html){
		
		InfoDialog f = new InfoDialog();

        Bundle args = new Bundle();

        args.putBoolean(CANCELED_ON_TOUCH_OUTSIDE,_canceledOnTouchOutside);
        args.putBoolean(CANCELLABLE,_cancellable);
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        args.putInt(DIALOG_TYPE, dialogType);
        args.putBoolean(HTML, html);
        f.setArguments(args);

        return f;
      }

	
	/**
	 * Takes effect only if called before onCreateDialog; if it is still null then, buildDialog
	 * stores a listener here that dismisses the dialog.
	 */
	public void setCancelListener(View.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
	}
	
	/**
	 * Attached to the accept button only if set before the dialog is built; there is no default,
	 * so without it the accept button does nothing.
	 */
	public void setAcceptListener(View.OnClickListener acceptListener) {
		this.acceptListener = acceptListener;
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		//-- Acquisizione parametri
		canceledOnTouchOutside = getArguments().getBoolean(CANCELED_ON_TOUCH_OUTSIDE, true);
		// Defaults apply when a key is missing: both cancel flags true, INFO type, and plain text.
		cancellable = getArguments().getBoolean(CANCELLABLE, true);
		message = getArguments().getString(MESSAGE);
		title = getArguments().getString(TITLE);
		dialogType = getArguments().getInt(DIALOG_TYPE, INFO);
		html = getArguments().getBoolean(HTML, false);
		
		Dialog dialog = new Dialog(getActivity());
		//per rimuovere lo sfondo
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(R.layout.info_dialog);
		buildDialog(dialog);
		return dialog;
	}

	private void buildDialog(Dialog dialog) {
		if ((ErrorManager.check(dialog != null))) {
			LinearLayout titleLinearLayout = (LinearLayout)dialog.findViewById(R.id.titleLinearLayout) ;
			TextView infoMessageTextView = (TextView)dialog.findViewById(R.id.infoMessageTextView) ;
			HtmlTextView infoMessageHtmlTextView = (HtmlTextView)dialog.findViewById(R.id.infoMessageHtmlTextView) ;
			TextView infoTitleTextView = (TextView)dialog.findViewById(R.id.infoTitleTextView) ;
			LinearLayout closeLinearLayout = (LinearLayout)dialog.findViewById(R.id.closeLinearLayout) ;
			LinearLayout actionLinearLayout = (LinearLayout)dialog.findViewById(R.id.actionLinearLayout);
			LinearLayout acceptBtn = (LinearLayout)dialog.findViewById(R.id.acceptBtn) ;
			TextView okBtnText = (TextView)dialog.findViewById(R.id.okBtnText) ;
			LinearLayout cancelBtn = (LinearLayout)dialog.findViewById(R.id.cancelBtn) ;
			
			//-- Title
			if (title == null) {
				infoTitleTextView.setText("");
				// A null title hides the whole title bar instead of showing an empty one.
				titleLinearLayout.setVisibility(View.GONE);	
			} else {
				infoTitleTextView.setText(title);
			}
			//-- Info message
			if (html) {
				infoMessageTextView.setVisibility(View.GONE);
				infoMessageHtmlTextView.setVisibility(View.VISIBLE);
				// A null message becomes an empty string in either view; only the view that
				// matches html is made visible.
				if (message==null) {
					infoMessageHtmlTextView.setHtmlFromString("",false);
				} else {
					infoMessageHtmlTextView.setHtmlFromString(message,false);
				}

			} else {
				infoMessageHtmlTextView.setVisibility(View.GONE);
				infoMessageTextView.setVisibility(View.VISIBLE);
				if (message == null) {
					infoMessageTextView.setText("");
				} else {
					infoMessageTextView.setText(message);	
				}
			}
			
			//-- Switch tipo di dialog
			switch (dialogType) {
			case INFO:
				closeLinearLayout.setVisibility(View.VISIBLE);
				actionLinearLayout.setVisibility(View.GONE);
				break;
			case ALERT:
				closeLinearLayout.setVisibility(View.GONE);
				actionLinearLayout.setVisibility(View.VISIBLE);
				break;
			case TROVA_NEGOZI:
				closeLinearLayout.setVisibility(View.GONE);
				actionLinearLayout.setVisibility(View.VISIBLE);
				okBtnText.setText(R.string.popup_info_btn_trova_negozi);
				break;
			// Any other value changes neither container, so the layout's own visibility stays.
			default:
				break;
			}

			//-- Listeners
			//Se non c-è un listener lo aggiungiamo per chiudere il dialog
			if (cancelListener == null) {
				// The default listener calls dismiss() on the fragment, so the fragment is removed
				// along with its dialog.
				final InfoDialog dialog1 = this;
				cancelListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog1.dismiss();
					}
				};
			}
			// One listener serves both the INFO close area and the cancel button of the button
			// row; the hidden container's handler is set as well.
			closeLinearLayout.setOnClickListener(cancelListener);
			cancelBtn.setOnClickListener(cancelListener);
			if (acceptListener != null) {
				acceptBtn.setOnClickListener(acceptListener);
			}
			
			//-- impostazione generale del dialog
			dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			dialog.setCancelable(cancellable);
			// Also set on the fragment, since DialogFragment applies its own cancelable flag to
			// the dialog when it is shown.
			setCancelable(cancellable);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Re-applies the flags on the dialog already built by onCreateDialog.
		getDialog().setCanceledOnTouchOutside(canceledOnTouchOutside);
		getDialog().setCancelable(cancellable);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        // safety check
        if (dialog != null) {
        	// Full width with wrap-content height, set after super.onStart() has shown the dialog,
        	// so it replaces the window's default size.
        	int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

}
