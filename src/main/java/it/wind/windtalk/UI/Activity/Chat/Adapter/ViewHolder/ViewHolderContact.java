/*
 * Binds a shared-contact message row: it shows the contact's name, and for received messages the
 * container opens a dialog offering to add the contact to the address book. The dialog is kept in
 * a field so that a later tap first dismisses a still-showing instance before creating a new one.
 */
package it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.wind.windtalk.DataModel.Messaging.ContactsMessage;
import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Dialog.AddContactDialog;
import it.wind.windtalk.Utilities.Application;

public class ViewHolderContact extends BaseViewHolder {

    /**
     * The dialog from the last tap; null until the first tap.
     */
    private AddContactDialog addContactDialog = null;

    public ViewGroup contactContainer;
    public TextView contactNameTextView;

    public ViewHolderContact(View viewHeader) {
        super(viewHeader);
        contactNameTextView = (TextView) viewHeader.findViewById(R.id.contactNameTextView);
        contactContainer = (ViewGroup) viewHeader.findViewById(R.id.contactContainer);
    }

    /**
     * Does nothing when the message is null or not a ContactsMessage. For the user's own messages
     * the click listener is cleared, so a recycled holder does not keep the listener from a
     * previous received message.
     */
    public void init(Message currentMessage, boolean isMine) {
        if(ErrorManager.check(currentMessage != null) && currentMessage instanceof ContactsMessage) {
            final ContactsMessage contactsMessage = (ContactsMessage) currentMessage;

            contactNameTextView.setText(contactsMessage.getName());
            if (!isMine) {
                contactContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Skips the tap when there is no current activity or it is finishing,
                        // because the dialog is shown through that activity's fragment manager.
                        if(Application.getInstance().getCurrentActivity() == null || (Application.getInstance().getCurrentActivity() != null && Application.getInstance().getCurrentActivity().isFinishing())){
                            return;
                        }
                        if(addContactDialog != null && addContactDialog.isShowing()){
                            addContactDialog.dismiss();
                        }
                        // The first listener adds the contact and then closes the dialog; the
                        // second only closes it.
                        addContactDialog = new AddContactDialog(true, true,contactsMessage,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Utils.addContactToAddressBook(contactsMessage);
                                        addContactDialog.dismiss();
                                    }
                                }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                addContactDialog.dismiss();
                            }
                        }, Application.getInstance().getCurrentActivity(), AddContactDialog.DIALOG_TYPE.SEND_CONTACT);
                        addContactDialog.showOnlyOnce(Application.getInstance().getCurrentActivity().getSupportFragmentManager(),"AddContactDialog");

                    }
                });
            } else {
                contactContainer.setOnClickListener(null);
            }

        }
    }

}
