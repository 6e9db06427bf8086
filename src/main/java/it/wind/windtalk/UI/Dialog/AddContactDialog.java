/*
 * Shows one reusable confirmation popup built from the add_contact_dialog layout, with the content
 * picked by a DIALOG_TYPE value. Constructors only store the cancel flags, the two button
 * listeners and optional contact name, phones and mails; onCreateDialog creates the Dialog and
 * hands it to buildDialog, which fills in title, body and button labels and, for the two contact
 * types, adds one row per phone and mail. In ADD_CONTACT_TO_ADDRESSBOOK each row toggles its entry
 * in numberSelList or mailSelList, which start with every entry selected, and callers read the
 * result through getNumber and getMail. The cancel flags are applied in buildDialog and again in
 * onCreateView.
 */
package it.wind.windtalk.UI.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.wind.windtalk.DataModel.Messaging.ContactsMessage;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.Utilities.Application;
import it.wind.windtalk.Utilities.ClickSpan;

import java.util.ArrayList;
import java.util.HashMap;

public class AddContactDialog extends BaseDialogFragment {

    public static final String TAG = "AddContactDialog";

    private String okText = null;
    private String cancelText = null;
    //the button listeners
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;

    /**
     * Chooses the branch taken in buildDialog; NONE makes buildDialog dismiss the fragment at
     * once.
     */
    private DIALOG_TYPE dialogType;

    private String contactName;
    private ArrayList<String> contactPhones;
    private ArrayList<String> contactMails;

    /**
     * Label strings of the phone rows currently ticked; buildDialog adds every phone, selNumber
     * toggles entries and getNumber joins them.
     */
    private ArrayList<String> numberSelList;
    /**
     * Same as numberSelList but for mail rows, toggled by selMail and joined by getMail.
     */
    private ArrayList<String> mailSelList;

    /**
     * Gets each row's tick icon, in row order, phones first and then mails; sized to phones plus
     * mails when built.
     */
    private ArrayList<ImageView> radioGroup;

    Context context;

    /**
     * dialog flags
     */
    boolean canceledOnTouchOutside;
    /**
     * Applied both to the Dialog and to the fragment at the end of buildDialog, then again in
     * onCreateView.
     */
    boolean cancellable;

    /**
     * Each value selects one case of the switch in buildDialog; only SEND_CONTACT and
     * ADD_CONTACT_TO_ADDRESSBOOK read the phone and mail lists, and NONE shows nothing.
     */
    public enum DIALOG_TYPE {
        SEND_CONTACT,
        ADD_CONTACT_TO_ADDRESSBOOK,
        SEND_PHOTO,
        SEND_VIDEO,
        DELETE_THREAD,
        ADD_PARTICIPANT,
        BLOCK_CONTACTS,
        REMOVE_PARTICIPANT,
        SEND_LOCATION,
        NO_GPS,
        FORWARD_MESSAGE,
        SAVE_PROFILE,
        RESEND_MESSAGE,
        LEAVE_GROUP,
        LOCATION_PRIVACY_LEGISLATION, NONE, BLOCK_CONTACT_NOTIFY
    }

    /**
     * The no-argument constructor sets no listeners or contact data, so the type defaults to NONE
     * and buildDialog dismisses such an instance instead of showing an empty popup.
     */
    public AddContactDialog() {
        dialogType = DIALOG_TYPE.NONE;
    }

    /**
     * Constructor without contact data
     */
    @SuppressLint("ValidFragment")
    public AddContactDialog(boolean _canceledOnTouchOutside, boolean _cancellable, View.OnClickListener _okListener,
                            View.OnClickListener _cancelListener, Context context, DIALOG_TYPE dialogType) {

        // contactPhones and contactMails stay null here, so this constructor fits the message-only
        // types, which never read them.
        this.canceledOnTouchOutside = _canceledOnTouchOutside;
        this.cancellable = _cancellable;


        this.okListener = _okListener;
        this.cancelListener = _cancelListener;


        this.context = context;

        this.dialogType = dialogType;

        this.numberSelList = new ArrayList<String>();
        this.mailSelList = new ArrayList<String>();

    }

    /**
     * Costruttore
     */
    @SuppressLint("ValidFragment")
    public AddContactDialog(boolean _canceledOnTouchOutside, boolean _cancellable, ContactsMessage contactsMessage,
                            View.OnClickListener _okListener, View.OnClickListener _cancelListener, Context context, DIALOG_TYPE dialogType) {

        // The map is read by the keys NAME, PHONES and EMAILS; the casts assume a String and two
        // ArrayList<String> values under those keys.
        HashMap map = Utils.retrieveContactInfo(contactsMessage);

        this.canceledOnTouchOutside = _canceledOnTouchOutside;
        this.cancellable = _cancellable;


        this.okListener = _okListener;
        this.cancelListener = _cancelListener;


        contactName = (String) map.get("NAME");

        this.context = context;

        this.dialogType = dialogType;

        this.contactPhones = (ArrayList<String>) map.get("PHONES");
        this.contactMails = (ArrayList<String>) map.get("EMAILS");

        // Selection lists start empty; buildDialog fills them when the rows are created.
        this.numberSelList = new ArrayList<String>();
        this.mailSelList = new ArrayList<String>();

    }

    @SuppressLint("ValidFragment")
    public AddContactDialog(boolean _canceledOnTouchOutside, boolean _cancellable,
                            String _contactName, View.OnClickListener _okListener,
                            View.OnClickListener _cancelListener, Context context, DIALOG_TYPE dialogType) {

        // Gives the fragment an empty, non-null arguments bundle; nothing is put into it here.
        setArguments(new Bundle());
        this.canceledOnTouchOutside = _canceledOnTouchOutside;
        this.cancellable = _cancellable;


        this.okListener = _okListener;
        this.cancelListener = _cancelListener;


        contactName = _contactName;

        this.context = context;

        this.dialogType = dialogType;

        this.numberSelList = new ArrayList<String>();
        this.mailSelList = new ArrayList<String>();
    }

    @SuppressLint("ValidFragment")
    public AddContactDialog(boolean _canceledOnTouchOutside, boolean _cancellable,
                            String _contactName, ArrayList<String> phones, ArrayList<String> mails, View.OnClickListener _okListener,
                            View.OnClickListener _cancelListener, Context context, DIALOG_TYPE dialogType) {

        setArguments(new Bundle());
        this.canceledOnTouchOutside = _canceledOnTouchOutside;
        this.cancellable = _cancellable;


        this.okListener = _okListener;
        this.cancelListener = _cancelListener;


        contactName = _contactName;

        this.context = context;

        this.dialogType = dialogType;

        // The lists are kept by reference, so changes the caller makes before buildDialog runs
        // show up in the rows.
        this.contactPhones = phones;
        this.contactMails = mails;

        this.numberSelList = new ArrayList<String>();
        this.mailSelList = new ArrayList<String>();

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // buildDialog looks views up inside the content, so it must run after setContentView; the
        // transparent window background leaves only the layout's own shape visible.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.add_contact_dialog);

        buildDialog(dialog);

        return dialog;
    }

    /**
     * Dials the number shown in the tapped row: the row's label text is put after "tel:" (a label
     * 3331234567 gives tel:3331234567) and ACTION_CALL is started from the application's current
     * activity. Nothing happens if v is null or the call permission check fails.
     */
    private void callNumber(View v) {
        if (ErrorManager.check(v != null)) {

            if (Utils.checkSelfPermission_CALL_PHONE()) {

                TextView operationLabel = (TextView) v.findViewById(R.id.operationLabel);

                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + operationLabel.getText().toString()));
                Application.getInstance().getCurrentActivity().startActivity(intent);

            }
        }
    }

    /**
     * Toggles one phone row: if its label text is already in numberSelList the tick is hidden and
     * the text removed, otherwise the tick is shown and the text added. Rows start ticked, so the
     * first tap deselects. List.remove drops only one matching entry.
     */
    private void selNumber(View v) {
        if (ErrorManager.check(v != null)) {
            TextView operationLabel = (TextView) v.findViewById(R.id.operationLabel);
            if (this.numberSelList.contains(operationLabel.getText().toString())) {
                v.findViewById(R.id.operationIcon).setVisibility(View.GONE);
                this.numberSelList.remove(operationLabel.getText().toString());
            } else {
                v.findViewById(R.id.operationIcon).setVisibility(View.VISIBLE);
                this.numberSelList.add(operationLabel.getText().toString());
            }
        }
    }

    /**
     * Toggles one mail row in mailSelList, the same way selNumber toggles phones.
     */
    private void selMail(View v) {
        if (ErrorManager.check(v != null)) {
            TextView operationLabel = (TextView) v.findViewById(R.id.operationLabel);

            if (this.mailSelList.contains(operationLabel.getText().toString())) {
                v.findViewById(R.id.operationIcon).setVisibility(View.GONE);
                this.mailSelList.remove(operationLabel.getText().toString());
            } else {
                v.findViewById(R.id.operationIcon).setVisibility(View.VISIBLE);
                this.mailSelList.add(operationLabel.getText().toString());
            }
        }
    }

    /**
     * Joins the selected numbers with semicolons in list order, e.g. [3331234567, 3451112222]
     * gives "3331234567;3451112222"; an empty list gives "". A number deselected and then selected
     * again moves to the end.
     */
    public String getNumber() {
        String s = "";
        for (String n : this.numberSelList) {
            if (s.isEmpty()) {
                s = n;
            } else {
                s += (";" + n);
            }
        }
        return s;
    }

    /**
     * Joins the selected mails with semicolons, like getNumber; returns "" when nothing is
     * selected.
     */
    public String getMail() {
        String s = "";
        for (String n : this.mailSelList) {
            if (s.isEmpty()) {
                s = n;
            } else {
                s += (";" + n);
            }
        }
        return s;
    }

    /**
     * Looks up the views shared by every type, then lets the switch set the content for
     * dialogType. The listeners and cancel flags after the switch are set only when the switch
     * ends with break, not return.
     */
    private void buildDialog(Dialog dialog) {
        if (ErrorManager.check(dialog != null)) {

            TextView nametv = (TextView) dialog.findViewById(R.id.nickname);
            TextView popupAddContantTitle = (TextView) dialog.findViewById(R.id.popupAddContantTitle);
            final TextView bodyMessage = (TextView) dialog.findViewById(R.id.bodyMessage);
            View okBtn = dialog.findViewById(R.id.okBtn);
            View cancelBtn = dialog.findViewById(R.id.cancelBtn);

            switch (dialogType) {

                case SEND_CONTACT: {

                    // Both contact types hide the title bar and show the contact name and row list
                    // instead.
                    dialog.findViewById(R.id.titleLinearLayout).setVisibility(View.GONE);

                    final LinearLayout contactContainer = (LinearLayout) dialog.findViewById(R.id.contactContainer);

                    // Clears the container before rows are added so that only this contact's rows
                    // appear.
                    contactContainer.removeAllViews();

                    // With no phones and no mails a warning is reported but the dialog is still
                    // built, with the container left as the layout sets it.
                    if ((this.contactPhones.size() <= 0 && this.contactMails.size() <= 0)) {

                        ErrorManager.error("", ErrorManager.Severity.WARNING);

                    } else {
                        contactContainer.setVisibility(View.VISIBLE);
                    }

                    TextView okBtnLabel = (TextView) dialog.findViewById(R.id.okBtnText);
                    LinearLayout cancelBtnLinear = (LinearLayout) dialog.findViewById(R.id.cancelBtn);
                    // This type shows a single button labelled for saving to the address book; the
                    // cancel button is hidden.
                    okBtnLabel.setText(getString(R.string.popup_add_contact_salvaInRubrica_btn));
                    cancelBtnLinear.setVisibility(View.GONE);
                    bodyMessage.setVisibility(View.GONE);


                    int size = this.contactPhones.size();
                    // mailSize is 0 when there is no mail list, so the mail loop below then runs
                    // zero times.
                    int mailSize = this.contactMails == null ? 0 : this.contactMails.size();
                    this.radioGroup = new ArrayList<ImageView>(size + mailSize);

                    for (int i = 0; i < this.contactPhones.size(); i++) {

                        final View row = LayoutInflater.from(getActivity()).inflate(R.layout.list_contact_dialog_item_row, null, false);

                        final TextView operationLabel = (TextView) row.findViewById(R.id.operationLabel);
                        ImageView operationIcon = (ImageView) row.findViewById(R.id.operationIcon);
                        RelativeLayout operationIconRel = (RelativeLayout) row.findViewById(R.id.operationIconRel);
                        RelativeLayout callIconRel = (RelativeLayout) row.findViewById(R.id.callIconRel);

                        operationLabel.setText(this.contactPhones.get(i));

                        // Every phone is preselected, but here rows place a call instead of
                        // toggling, so the selection is not changed by taps.
                        this.numberSelList.add(this.contactPhones.get(i));

                        // The tick icon's container is hidden and the call icon shown, so the row
                        // reads as a call action rather than a choice.
                        operationIcon.setVisibility(View.VISIBLE);
                        operationIconRel.setVisibility(View.GONE);
                        callIconRel.setVisibility(View.VISIBLE);

                        this.radioGroup.add(operationIcon);

                        row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                callNumber(v);
                            }
                        });


                        // Adding the row is posted to the current thread's looper instead of being
                        // done at once, so rows appear after onCreateDialog returns; posts run in
                        // the order queued, phones first and then mails.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            public void run() {
                                contactContainer.addView(row);
                            }
                        });


                    }

                    // Mail rows get no click listener in this type, so they are display-only while
                    // still being counted in mailSelList.
                    for (int i = 0; i < mailSize; i++) {
                        final View row = LayoutInflater.from(getActivity()).inflate(R.layout.list_contact_dialog_item_row, null, false);

                        final TextView operationLabel = (TextView) row.findViewById(R.id.operationLabel);
                        ImageView operationIcon = (ImageView) row.findViewById(R.id.operationIcon);
                        RelativeLayout operationIconRel = (RelativeLayout) row.findViewById(R.id.operationIconRel);


                        operationLabel.setText(this.contactMails.get(i));
                        this.mailSelList.add(this.contactMails.get(i));

                        operationIcon.setVisibility(View.VISIBLE);
                        operationIconRel.setVisibility(View.GONE);

                        this.radioGroup.add(operationIcon);


                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            public void run() {
                                contactContainer.addView(row);
                            }
                        });


                    }

                    // The name is set only when non-null and non-empty; otherwise the layout's own
                    // text stays.
                    if (nametv != null) {
                        if (this.contactName != null && !this.contactName.equalsIgnoreCase("")) {
                            nametv.setText(this.contactName);
                        }
                    }

                    if (popupAddContantTitle != null) {
                        popupAddContantTitle.setText(getString(R.string.popup_save_contact_title_label));
                    }

                    if (bodyMessage != null) {
                        bodyMessage.setText(getString(R.string.popup_save_contact_body_label));
                        bodyMessage.setSingleLine(false);
                    }

                }
                break;

                case ADD_CONTACT_TO_ADDRESSBOOK: {

                    dialog.findViewById(R.id.titleLinearLayout).setVisibility(View.GONE);

                    final LinearLayout contactContainer = (LinearLayout) dialog.findViewById(R.id.contactContainer);

                    contactContainer.removeAllViews();

                    // With neither list present nothing else is built; this return also skips the
                    // button listeners and cancel flags set after the switch.
                    if (contactPhones == null && contactMails == null) return;

                    if ((this.contactPhones.size() <= 0 && this.contactMails.size() <= 0)) {

                        ErrorManager.error("", ErrorManager.Severity.WARNING);

                    } else {
                        contactContainer.setVisibility(View.VISIBLE);
                    }

                    TextView okBtnLabel = (TextView) dialog.findViewById(R.id.okBtnText);
                    TextView cancelBtnLabel = (TextView) dialog.findViewById(R.id.cancelBtnText);
                    // Two buttons here: the ok button confirms and the cancel button aborts, each
                    // with its own label.
                    okBtnLabel.setText(getString(R.string.popup_add_contact_invia_btn));
                    cancelBtnLabel.setText(getString(R.string.popup_add_contact_annulla_btn));

                    bodyMessage.setVisibility(View.GONE);

                    int size = this.contactPhones.size();
                    int mailSize = this.contactMails == null ? 0 : this.contactMails.size();
                    this.radioGroup = new ArrayList<ImageView>(size + mailSize);

                    for (int i = 0; i < this.contactPhones.size(); i++) {

                        final View row = LayoutInflater.from(getActivity()).inflate(R.layout.list_contact_dialog_item_row, null, false);

                        final TextView operationLabel = (TextView) row.findViewById(R.id.operationLabel);
                        ImageView operationIcon = (ImageView) row.findViewById(R.id.operationIcon);


                        // strip the Italian international prefix
                        String no = this.contactPhones.get(i).replace(" ", "");
                        // Spaces are removed first, then the prefix; e.g. "+39 333 1234567"
                        // becomes "+393331234567" and then "3331234567", and "00393331234567"
                        // becomes "3331234567". The length checks leave a bare "+39" or "0039"
                        // unchanged.
                        if (no.startsWith("+39")) if (no.length() > 3) no = no.substring(3);
                        if (no.startsWith("0039")) if (no.length() > 4) no = no.substring(4);

                        operationLabel.setText(no);

                        // The stripped form is what gets selected, so getNumber returns numbers
                        // without the prefix or spaces.
                        this.numberSelList.add(no);

                        operationIcon.setVisibility(View.VISIBLE);

                        this.radioGroup.add(operationIcon);

                        // Tapping a phone row toggles its tick and its entry in numberSelList.
                        row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selNumber(v);
                            }
                        });


                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            public void run() {
                                contactContainer.addView(row);
                            }
                        });


                    }

                    for (int i = 0; i < mailSize; i++) {
                        final View row = LayoutInflater.from(getActivity()).inflate(R.layout.list_contact_dialog_item_row, null, false);

                        final TextView operationLabel = (TextView) row.findViewById(R.id.operationLabel);
                        ImageView operationIcon = (ImageView) row.findViewById(R.id.operationIcon);

                        operationLabel.setText(this.contactMails.get(i));
                        this.mailSelList.add(this.contactMails.get(i));
                        operationIcon.setVisibility(View.VISIBLE);


                        this.radioGroup.add(operationIcon);

                        // Tapping a mail row toggles its tick and its entry in mailSelList.
                        row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selMail(v);
                            }
                        });


                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            public void run() {
                                contactContainer.addView(row);
                            }
                        });


                    }

                    if (nametv != null) {
                        if (this.contactName != null && !this.contactName.equalsIgnoreCase("")) {
                            nametv.setText(this.contactName);
                        }
                    }

                    if (popupAddContantTitle != null) {
                        popupAddContantTitle.setText(getString(R.string.popup_add_contact_title_label));
                    }

                    if (bodyMessage != null) {
                        bodyMessage.setText(getString(R.string.popup_add_contact_body_label));
                        // Body is set to one line for this type, unlike SEND_CONTACT which allows
                        // several.
                        bodyMessage.setSingleLine(true);
                    }
                }
                break;
                // Each message-only case below hides the contact name block, sets a title and a
                // multi-line body, and keeps the layout's default button labels.
                case SEND_PHOTO:

                    dialog.findViewById(R.id.contactNameContainer).setVisibility(View.GONE);

                    if (popupAddContantTitle != null) {
                        popupAddContantTitle.setText(getString(R.string.popup_send_image_title_label));
                    }

                    if (bodyMessage != null) {
                        bodyMessage.setText(getString(R.string.popup_send_image_body_label));
                        bodyMessage.setSingleLine(false);
                    }


                    break;

                case SEND_VIDEO:

                    dialog.findViewById(R.id.contactNameContainer).setVisibility(View.GONE);

                    if (popupAddContantTitle != null) {
                        popupAddContantTitle.setText(getString(R.string.popup_send_video_title_label));
                    }

                    if (bodyMessage != null) {
                        bodyMessage.setText(getString(R.string.popup_send_video_body_label));
                        bodyMessage.setSingleLine(false);
                    }

                    break;

                case DELETE_THREAD:

                    dialog.findViewById(R.id.contactNameContainer).setVisibility(View.GONE);

                    if (popupAddContantTitle != null) {
                        popupAddContantTitle.setText(getString(R.string.title_delete));
                    }

                    if (bodyMessage != null) {
                        bodyMessage.setText(getString(R.string.message_delete));
                        bodyMessage.setSingleLine(false);
                    }

                    break;

                case ADD_PARTICIPANT:

                    dialog.findViewById(R.id.contactNameContainer).setVisibility(View.GONE);

                    if (popupAddContantTitle != null) {
                        popupAddContantTitle.setText(getString(R.string.title_add_participant));
                    }

                    if (bodyMessage != null) {
                        // Uses the same body string as DELETE_THREAD; only the title differs.
                        bodyMessage.setText(getString(R.string.message_delete));
                        bodyMessage.setSingleLine(false);
                    }

                    break;

                case REMOVE_PARTICIPANT:

                    dialog.findViewById(R.id.contactNameContainer).setVisibility(View.GONE);

                    if (popupAddContantTitle != null) {
                        popupAddContantTitle.setText(getString(R.string.title_remove_participant));
                    }

                    if (bodyMessage != null) {
                        bodyMessage.setText(getString(R.string.message_delete));
                        bodyMessage.setSingleLine(false);
                    }

                    break;

                case FORWARD_MESSAGE:

                    dialog.findViewById(R.id.contactNameContainer).setVisibility(View.GONE);

                    if (popupAddContantTitle != null) {
                        popupAddContantTitle.setText(getString(R.string.popup_forward_message_title_label));
                    }

                    if (bodyMessage != null) {
                        // A null name is replaced by "" because String.format would otherwise
                        // insert the text "null" into the body.
                        String forwardLabel = contactName != null ? contactName : "";
                        String text = String.format(getResources().getString(R.string.popup_forward_message_body_label), forwardLabel);
                        bodyMessage.setText(text);
                        bodyMessage.setSingleLine(false);
                    }

                    break;

                case RESEND_MESSAGE:

                    dialog.findViewById(R.id.contactNameContainer).setVisibility(View.GONE);

                    if (popupAddContantTitle != null) {
                        popupAddContantTitle.setText(getString(R.string.popup_resend_message_title_label));
                    }

                    if (bodyMessage != null) {
                        bodyMessage.setText(getString(R.string.popup_resend_message_body_label));
                        bodyMessage.setSingleLine(false);
                    }

                    break;

                case SEND_LOCATION:

                    dialog.findViewById(R.id.contactNameContainer).setVisibility(View.GONE);

                    if (popupAddContantTitle != null) {
                        popupAddContantTitle.setText(getString(R.string.popup_send_position_title_label));
                    }

                    if (bodyMessage != null) {
                        bodyMessage.setText(getString(R.string.popup_send_position_body_label));
                        bodyMessage.setSingleLine(false);
                    }

                    break;

                case LEAVE_GROUP:

                    dialog.findViewById(R.id.contactNameContainer).setVisibility(View.GONE);

                    if (popupAddContantTitle != null) {
                        popupAddContantTitle.setText(getString(R.string.popup_leave_group_title_label));
                    }

                    if (bodyMessage != null) {
                        bodyMessage.setText(getString(R.string.popup_leave_group_body_label));
                        bodyMessage.setSingleLine(false);
                    }

                    break;

                case BLOCK_CONTACTS:

                    dialog.findViewById(R.id.contactNameContainer).setVisibility(View.GONE);

                    if (popupAddContantTitle != null) {
                        // The title here is the contact name itself rather than a fixed string,
                        // and becomes empty when no name was passed.
                        popupAddContantTitle.setText(contactName);
                    }

                    if (bodyMessage != null) {
                        bodyMessage.setText(getString(R.string.message_block_contacts));
                        bodyMessage.setSingleLine(false);
                    }

                    break;

                case NO_GPS:

                    dialog.findViewById(R.id.contactNameContainer).setVisibility(View.GONE);

                    if (popupAddContantTitle != null) {
                        popupAddContantTitle.setText(getString(R.string.popup_no_gps_title_label));
                    }

                    if (bodyMessage != null) {
                        bodyMessage.setText(getString(R.string.popup_no_gps_body_label));
                        bodyMessage.setSingleLine(false);
                    }

                    break;
                // Hides both the title bar and the contact block, leaving only the body and two
                // relabelled buttons.
                case SAVE_PROFILE: {

                    dialog.findViewById(R.id.titleLinearLayout).setVisibility(View.GONE);
                    dialog.findViewById(R.id.contactNameContainer).setVisibility(View.GONE);


                    TextView okBtnLabel = (TextView) dialog.findViewById(R.id.okBtnText);
                    TextView cancelBtnLabel = (TextView) dialog.findViewById(R.id.cancelBtnText);
                    okBtnLabel.setText(getString(R.string.popup_save_profile_invia_btn));
                    cancelBtnLabel.setText(getString(R.string.popup_save_profile_annulla_btn));

                    if (bodyMessage != null) {
                        bodyMessage.setText(getString(R.string.popup_save_profile_body_label));
                        bodyMessage.setSingleLine(true);
                        // Keeps the one-line body at least 40 dp tall, converted to pixels by
                        // Utils.dpToPx.
                        bodyMessage.setMinHeight(Utils.dpToPx(40));
                    }

                }
                break;

                case LOCATION_PRIVACY_LEGISLATION: {

                    dialog.findViewById(R.id.titleLinearLayout).setVisibility(View.GONE);
                    dialog.findViewById(R.id.contactNameContainer).setVisibility(View.GONE);


                    if (bodyMessage != null) {
                        // The body text, the link word inside it and the link target all come from
                        // stored preferences; tapping the link word opens the stored URL with
                        // ACTION_VIEW, started from this fragment.
                        bodyMessage.setText(SharedPreferencesUtils.getInstance().getGamificationPrivacyDescription());
                        bodyMessage.setSingleLine(false);
                        Utils.makeLinkClickable(bodyMessage, SharedPreferencesUtils.getInstance().getGamificationPrivacyUrlName(),
                                R.color.white, new ClickSpan.OnClickListener() {
                                    @Override
                                    public void onClick(String name) {
                                        String informativaUrl = SharedPreferencesUtils.getInstance().getGamificationPrivacyUrl();
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                        browserIntent.setData(Uri.parse(informativaUrl));
                                        startActivity(browserIntent);
                                    }
                                });
                    }

                    // The ok and cancel buttons are relabelled as accept and decline for this
                    // notice.
                    TextView okBtnLabel = (TextView) dialog.findViewById(R.id.okBtnText);
                    TextView cancelBtnLabel = (TextView) dialog.findViewById(R.id.cancelBtnText);
                    okBtnLabel.setText(getString(R.string.popup_location_accept_button));
                    cancelBtnLabel.setText(getString(R.string.popup_location_cancel_button));

                }
                break;

                case NONE:
                    // NONE dismisses the fragment and returns before any listener or cancel flag
                    // is set.
                    dismiss();
                    return;

                // Hides the title label instead of setting it, and relabels both buttons for the
                // unblock prompt.
                case BLOCK_CONTACT_NOTIFY: {

                    dialog.findViewById(R.id.contactNameContainer).setVisibility(View.GONE);

                    if (popupAddContantTitle != null) {
                        popupAddContantTitle.setVisibility(View.GONE);
                    }

                    if (bodyMessage != null) {
                        bodyMessage.setText(getString(R.string.message_unblock_contacts));
                        bodyMessage.setSingleLine(false);
                    }

                    TextView cancelBtnLabel = (TextView) dialog.findViewById(R.id.cancelBtnText);
                    TextView okBtnLabel = (TextView) dialog.findViewById(R.id.okBtnText);
                    cancelBtnLabel.setText( getString(R.string.popup_unblock_contacts_cancel_btn));
                    okBtnLabel.setText( getString(R.string.popup_unblock_contacts_confirm_btn));

                }
                break;
            }

            // Each listener is attached only when given; nothing here dismisses the dialog on a
            // tap, so that is left to the listeners.
            if (okListener != null) okBtn.setOnClickListener(okListener);
            if (cancelListener != null)
                cancelBtn.setOnClickListener(cancelListener);

            // The flags go on both the Dialog and the DialogFragment so that back presses and
            // outside touches follow the values passed to the constructor.
            dialog.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
            dialog.setCancelable(this.cancellable);
            setCancelable(this.cancellable);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Relies on onCreateDialog having already created the dialog, and applies the same cancel
        // flags to it again before the view is returned.
        getDialog().setCanceledOnTouchOutside(this.canceledOnTouchOutside);
        getDialog().setCancelable(this.cancellable);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
