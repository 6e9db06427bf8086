/*
 * Shows a borderless, title-less dialog with one tappable icon-and-label row for each non-null
 * operation passed to the constructor. onCreateDialog sets up the window and layout, and
 * buildDialog then fills it. buildDialog counts the operations, picks one or two lines and how
 * many rows go in the first, maps each operation to an icon and a string, and posts each row's
 * insertion to a Handler. A tap forwards that row's operation to the callback, and every dismissal
 * calls the callback's dismissDialog. The operations, the callback and the cancel flags live only
 * in fields set by the constructors.
 */
package it.wind.windtalk.UI.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class HookedListChoiceDialog extends BaseDialogFragment {

	/**
	 * Tag
	 */
	public static final String TAG = HookedListChoiceDialog.class.getSimpleName();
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
	 * When true, the ADD_CONTACT_TO_ADDRESSBOOK row is still shown, but it is dimmed to 40%
	 * opacity and gets no click listener, so tapping it does nothing.
	 */
	boolean hideAddContact = false;

	/**
	 * Operations Container
	 */
	private LinearLayout operationsContainer;
	/**
	 * Second row container, made visible only when buildDialog counts more than three operations;
	 * it then receives the rows from position elementInLine onward.
	 */
	private LinearLayout operationsContainer2;

	/**
	 * List of operations
	 */
	private DIALOG_OPERATIONS[] operations;
	/**
	 * Callback method.
	 */
	private ListDialogOperationsCallback operationCallback;

	/**
	 * Interface for callback
	 */
	public interface ListDialogOperationsCallback {
		/**
		 * Receives the tapped row's operation; the dialog does not dismiss itself on a tap, so
		 * closing after a choice is up to the implementer.
		 */
		void onOperationClicked(DIALOG_OPERATIONS operation);

		/**
		 * Called from onDismiss on every dismissal, including the automatic one buildDialog makes
		 * when operations is null.
		 */
		void dismissDialog();
	}

	/**
	 * Available operations.
	 */
	public enum DIALOG_OPERATIONS {
		TAKE_PICTURE, CHOOSE_GALLERY, TAKE_VIDEO, CHOOSE_VIDEO_GALLERY, 
		MESSAGE_COPY, MESSAGE_FORWARDS, MESSAGE_DELETE, CHAT_ARCHIVE, CHAT_RESTORE, ADD_CONTACT_TO_ADDRESSBOOK, 
		CALL_CONTACT, SEND_MESSAGE, USER_REMOVE, REMOVE_AVATAR, LEAVE_GROUP, EDIT_EVENT
	}

	/**
	 * Used by the system when re-creating the fragment; the fields then keep their defaults (null
	 * operations and callback, false flags), and buildDialog reacts to that by dismissing.
	 */
	public HookedListChoiceDialog() {
	}

	@SuppressLint("ValidFragment")
	public HookedListChoiceDialog(boolean _canceledOnTouchOutside, boolean _cancellable, Context context, ListDialogOperationsCallback operationCallback, DIALOG_OPERATIONS... operations) {
		this.canceledOnTouchOutside = _canceledOnTouchOutside;
		this.cancellable = _cancellable;
		this.context = context;
		this.operations = operations;
		this.operationCallback = operationCallback;

	}
	
	@SuppressLint("ValidFragment")
	public HookedListChoiceDialog(boolean _canceledOnTouchOutside, boolean _cancellable, Context context, boolean hideAddContact, ListDialogOperationsCallback operationCallback, DIALOG_OPERATIONS... operations) {
		this.canceledOnTouchOutside = _canceledOnTouchOutside;
		this.cancellable = _cancellable;
		this.context = context;
		this.operations = operations;
		this.operationCallback = operationCallback;
		this.hideAddContact = hideAddContact;
	}
	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		//per rimuovere lo sfondo
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The transparent window background leaves only the layout's own drawing visible around
		// the content.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(R.layout.hooked_list_choice_dialog);
		buildDialog(dialog);
		return dialog;
	}

	private void buildDialog(Dialog dialog) {
		if ((ErrorManager.check(dialog != null))) {
			operationsContainer = (LinearLayout) dialog.findViewById(R.id.operationsContainer);
			operationsContainer2 = (LinearLayout) dialog.findViewById(R.id.operationsContainer2);
			operationsContainer.removeAllViews();
			operationsContainer2.removeAllViews();

			int elementInLine;

			// Counts only non-null entries; this count, not operations.length, decides the line
			// split below.
			int operations_length=0;

			// A null array means the system re-created the dialog without the caller's operations
			// and callback, so it is dismissed instead of being shown empty.
			if (operations != null) {
				for(DIALOG_OPERATIONS operation:operations){
					if(operation!=null){
						operations_length++;
					}
				}

				boolean dualLine;

				if (operations_length > 3) {

					dualLine = true;
				} else {

					dualLine = false;
				}

				if (dualLine) {
					operationsContainer2.setVisibility(View.VISIBLE);
				} 
				// Rows in the first line are 2 for an even count and 3 for an odd one: 4
				// operations give 2 + 2, and 5 give 3 + 2; with 3 or fewer every row stays in the
				// first line.
				if (operations_length%2==0) {

					elementInLine=2;
				} else {
					elementInLine=3;

				}

				// j is the position among non-null operations only, while i also steps over null
				// entries.
				int j=0;



				for (int i = 0; i < operations.length; i++) {

					final DIALOG_OPERATIONS operation = operations[i];
					if (operation != null) {

						final View row;
						// Inflated with a null parent, so the row's layout params are resolved
						// only when it is added to a container.
						row = LayoutInflater.from(getActivity()).inflate(R.layout.hooked_list_choice_dialog_item_row, null, false);

						ImageView operationIcon =  (ImageView)row.findViewById(R.id.operationIcon);
						TextView operationLabel =  (TextView)row.findViewById(R.id.operationLabel);

						switch (operation) {

						case TAKE_PICTURE:
							operationIcon.setImageResource(R.drawable.ic_foto_allegati);
							operationLabel.setText(getString(R.string.take_picture2));
							break;
						case CHOOSE_GALLERY:
							operationIcon.setImageResource(R.drawable.ic_gallery_modale);
							operationLabel.setText(getString(R.string.gallery));;
							break;
						case TAKE_VIDEO:
							operationIcon.setImageResource(R.drawable.ic_video_allegati);
							operationLabel.setText(getString(R.string.take_video));
							break;
						case CHOOSE_VIDEO_GALLERY:
							operationIcon.setImageResource(R.drawable.ic_gallery_modale);
							operationLabel.setText(getString(R.string.video_gallery));
							break;
						case MESSAGE_COPY:
							operationIcon.setImageResource(R.drawable.ic_copia_mes_modale);
							operationLabel.setText(getString(R.string.modal_copy));
							break;
						case MESSAGE_FORWARDS:
							operationIcon.setImageResource(R.drawable.ic_send_modale);
							operationLabel.setText(getString(R.string.modal_forward));
							break;
						case MESSAGE_DELETE:
							operationIcon.setImageResource(R.drawable.ic_elimina_modale);
							operationLabel.setText(getString(R.string.modal_cancel));
							break;
						case CHAT_ARCHIVE:
							operationIcon.setImageResource(R.drawable.ic_archivia_modale);
							operationLabel.setText(getString(R.string.archive));
							break;
						case CHAT_RESTORE:
							operationIcon.setImageResource(R.drawable.ic_ripristina_modale);
							operationLabel.setText(getString(R.string.restore));
							break;
						case ADD_CONTACT_TO_ADDRESSBOOK:
							operationIcon.setImageResource(R.drawable.ic_add_user_modale);
							operationLabel.setText(getString(R.string.operation_add_to_addressbook));
							// Dimmed rather than left out, so the row count and the positions of
							// the other rows do not change.
							if (hideAddContact) {
								operationIcon.setAlpha(0.4f);
								operationLabel.setAlpha(0.4f);
							}
							break;
						case CALL_CONTACT:
							operationIcon.setImageResource(R.drawable.ic_chiama_modale);
							operationLabel.setText(getString(R.string.operation_call));
							break;
						case SEND_MESSAGE:
							operationIcon.setImageResource(R.drawable.ic_talk_modale);
							operationLabel.setText(getString(R.string.operation_send_message));
							break;
						case USER_REMOVE:
							operationIcon.setImageResource(R.drawable.ic_elimina_profiloutente);
							operationLabel.setText(getString(R.string.operation_remove_from_group));
							break;
						case REMOVE_AVATAR:
							operationIcon.setImageResource(R.drawable.ic_elimina_profiloutente);
							operationLabel.setText(getString(R.string.remove_image));
							break;
						case LEAVE_GROUP:
							operationIcon.setImageResource(R.drawable.ic_esci_gruppo);
							operationLabel.setText(getString(R.string.leave_group));
							break;
						case EDIT_EVENT:
							operationIcon.setImageResource(R.drawable.ic_new_chat_orange);
							operationLabel.setText(getString(R.string.edit_event));
							break;

						default:
							break;
						}
						// The listener captures the final local operation, so each row reports its
						// own operation even though all rows are built in one loop.
						if(! (operation.equals(DIALOG_OPERATIONS.ADD_CONTACT_TO_ADDRESSBOOK) && hideAddContact) ) {
							
							row.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									if (operationCallback != null) {
										operationCallback.onOperationClicked(operation);
									}

								}
							});
							

						}



						// new Handler() binds to the current thread's Looper, so the posted adds
						// run after onCreateDialog returns; they run in posting order, and the
						// rows keep the order of operations.
						Handler handler = new Handler();

						// Only in two-line mode do rows from position elementInLine onward go to
						// the second container; with 5 operations, j 0 to 2 go to the first line
						// and j 3 and 4 to the second.
						if (dualLine==true && j>=elementInLine) {

							handler.post(new Runnable() {

								@Override
								public void run() {
									operationsContainer2.addView(row);									
								}
							});
						} else {

							if (dualLine) {
								// line2View is made visible only on first-line rows, and only when
								// a second line exists.
								row.findViewById(R.id.line2View).setVisibility(View.VISIBLE);
							}


							handler.post(new Runnable() {

								@Override
								public void run() {
									operationsContainer.addView(row);
								}
							});

						}

						// Hides line1View on the last row of each group of elementInLine: with 5
						// operations only j = 2, and with 4 operations j = 1 and j = 3.
						if (((j+1) % elementInLine) == 0) {
							row.findViewById(R.id.line1View).setVisibility(View.INVISIBLE);
						}
						j++;

					}
				}
				dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
				dialog.setCancelable(cancellable);
				// Also set on the fragment, because DialogFragment applies its own cancelable flag
				// to the dialog when it is shown.
				setCancelable(cancellable);
			} else {
				dismiss();
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Re-applies both flags on the dialog that onCreateDialog already built; DialogFragment
		// creates the dialog before calling onCreateView.
		getDialog().setCanceledOnTouchOutside(canceledOnTouchOutside);
		getDialog().setCancelable(cancellable);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The callback is notified before super.onDismiss runs.
		if (operationCallback != null) {
			operationCallback.dismissDialog();
		}
		super.onDismiss(dialog);
	}
}
