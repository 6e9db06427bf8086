/*
 * Shows plain text messages as they are. Golden Ticket messages get one of several fixed Italian
 * texts, chosen from who sent the ticket, its id and the message status.
 */
package it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder;

import android.view.View;
import android.widget.TextView;

import it.wind.windtalk.DataModel.Messaging.GoldenTicketMessage;
import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.DataModel.Messaging.TextMessage;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.R;

public class ViewHolderText extends BaseViewHolder {

    public TextView messageTextView;

    public ViewHolderText(View viewHeader) {
        super(viewHeader);
        messageTextView = (TextView) viewHeader.findViewById(R.id.messageTextView);

    }

    /**
     * Message types other than these two leave the view's text unchanged.
     */
    public void init(final Message message, final boolean isMine) {

        if(ErrorManager.check(message != null)){

            if (message instanceof TextMessage) {
                TextMessage textMessage = (TextMessage) message;
                messageTextView.setText(textMessage.getTextMessage());
            }else if (message instanceof GoldenTicketMessage)
            {
                GoldenTicketMessage goldenTicketMessage = (GoldenTicketMessage) message;

                // An own ticket, or a received one with a non-empty id, shows the request state.
                // Status 1 selects the retry text, 4 the in-progress text, and any other value the
                // sent confirmation.
                if(isMine || (goldenTicketMessage.getId() !=null && !goldenTicketMessage.getId().isEmpty()))

                {
                    if (message.getStatusMessage() == 1) {
                        messageTextView.setText("Per motivi tecnici momentanei non è stato possibile inviare la richiesta di attivazione " +
                                "del tuo Golden Ticket. Ti invitiamo gentilmente a riprovare.");

                    } else if (message.getStatusMessage() == 4) {
                        messageTextView.setText("Invio della richiesta di attivazione del tuo Golden Ticket in corso.");

                    } else {

                        messageTextView.setText("La richiesta di attivazione del tuo Golden Ticket è stata inviata. Non appena l’offerta si attiva riceverai un SMS di conferma.");

                    }

                }

                else{

                    // Otherwise the ticket's own text is shown, or the fixed "not won today" text
                    // when that text is null or empty.
                    if(goldenTicketMessage.getText() != null && !goldenTicketMessage.getText().isEmpty())

                        messageTextView.setText(goldenTicketMessage.getText());

                    else
                           messageTextView.setText("Mi dispiace, oggi non hai vinto. Torna domani per riprovare!");

                }

            }
        }
    }

}
