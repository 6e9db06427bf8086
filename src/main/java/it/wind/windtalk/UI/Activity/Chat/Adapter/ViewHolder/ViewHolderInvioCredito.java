/*
 * Renders credit-transfer messages in one of three states: completed, in progress, or failed. Each
 * state toggles the left and right layouts, the credit and euro texts, the transaction-id line and
 * a failure alert icon. An InvioCreditoMessage picks its state from whether its text and its
 * transaction id are empty. A CreditTransferMessage picks its state from its result field. Any
 * other message type leaves the views as the previous binding set them.
 */
package it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.wind.windtalk.DataModel.Messaging.CreditTransferMessage;
import it.wind.windtalk.DataModel.Messaging.InvioCreditoMessage;
import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.R;
import it.wind.windtalk.Utilities.Application;

public class ViewHolderInvioCredito extends BaseViewHolder {

    /**
     * Shown for received completed transfers; otherwise hidden.
     */
    public RelativeLayout right;
    /**
     * Shown for sent transfers and for the in-progress and failed states; hidden for received
     * completed transfers.
     */
    public RelativeLayout left;
    public TextView transactionId;
    public TextView creditRight;
    public TextView creditEuroRight;
    public TextView credit;
    public TextView creditEuro;
    public TextView titleMsg;
    public TextView bodyMsg;
    public ImageView image;
    public RelativeLayout creditRelativeLeft;

    public ViewHolderInvioCredito(View viewHeader) {
        super(viewHeader);

        right = (RelativeLayout)viewHeader.findViewById(R.id.frame_layout_right);
        left = (RelativeLayout)viewHeader.findViewById(R.id.frame_layout_left);
        titleMsg = (TextView)viewHeader.findViewById(R.id.text_message_title);
        bodyMsg = (TextView)viewHeader.findViewById(R.id.text_message_body);
        credit = (TextView)viewHeader.findViewById(R.id.text_credit);
        creditEuro = (TextView)viewHeader.findViewById(R.id.text_euro);
        creditRight = (TextView)viewHeader.findViewById(R.id.text_credit_right);
        creditEuroRight = (TextView)viewHeader.findViewById(R.id.text_euro_right);
        transactionId = (TextView)viewHeader.findViewById(R.id.text_transaction_id);
        image = (ImageView)viewHeader.findViewById(R.id.image_failure_alert);
        creditRelativeLeft = (RelativeLayout)viewHeader.findViewById(R.id.relative_layout_credit_left);

    }

    /**
     * mine selects the sent or received layout and the title alignment; it only matters in the
     * completed states.
     */
    public void init(Message message, boolean mine){

        if(ErrorManager.check(message != null)){

            if (message instanceof InvioCreditoMessage) {

                InvioCreditoMessage invioCreditoMessage = (InvioCreditoMessage) message;


                // An empty text means failure. The text is dereferenced without a null check, so
                // it must be non-null.
                if (!invioCreditoMessage.getInvioCreditoMessage().equals("")) {


                    // A non-empty text with a non-empty transaction id is a completed transfer. A
                    // non-empty text with a null or empty id falls to the in-progress branch.
                    if (invioCreditoMessage.getInvioCreditoIdTransazione() != null && !invioCreditoMessage.getInvioCreditoIdTransazione().equals("")) {

                        bodyMsg.setVisibility(View.GONE);
                        image.setVisibility(View.GONE);
                        creditEuro.setVisibility(View.VISIBLE);
                        creditRelativeLeft.setVisibility(View.VISIBLE);
                        creditEuroRight.setVisibility(View.VISIBLE);
                        credit.setVisibility(View.VISIBLE);
                        creditRight.setVisibility(View.VISIBLE);
                        String textIdTrans = Application.getInstance().getResources().getString(R.string.credit_transfer_id_transazione);
                        // The message text is the credit amount and goes into both the left and
                        // right credit views, so the layout chosen below can show it.
                        credit.setText(invioCreditoMessage.getInvioCreditoMessage());
                        creditRight.setText(invioCreditoMessage.getInvioCreditoMessage());
                        // The resource string is used as a format pattern, with the transaction id
                        // as its argument.
                        String text = String.format(textIdTrans,invioCreditoMessage.getInvioCreditoIdTransazione());
                        transactionId.setVisibility(View.VISIBLE);
                        transactionId.setText(text);

                        // Sent transfers show the left layout with the title and transaction id
                        // aligned right. Received ones show the right layout with both aligned
                        // left.
                        if (mine) {
                            titleMsg.setText("Credito inviato");
                            right.setVisibility(View.GONE);
                            // New layout params are created on every bind, which overrides any
                            // alignment left from a previous binding of this holder.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.gravity = Gravity.RIGHT;
                            titleMsg.setLayoutParams(params);
                            transactionId.setLayoutParams(params);
                            left.setVisibility(View.VISIBLE);
                            right.setVisibility(View.GONE);

                        } else {

                            titleMsg.setText("Credito ricevuto");
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.gravity = Gravity.LEFT;
                            titleMsg.setLayoutParams(params);
                            transactionId.setLayoutParams(params);
                            left.setVisibility(View.GONE);
                            right.setVisibility(View.VISIBLE);

                        }
                    } else {
                        // In progress: only the left credit block is shown, without a transaction
                        // id, whatever the value of mine.
                        titleMsg.setText("Trasferimento Credito in corso");
                        image.setVisibility(View.GONE);
                        bodyMsg.setVisibility(View.GONE);
                        creditEuro.setVisibility(View.VISIBLE);
                        creditRelativeLeft.setVisibility(View.VISIBLE);
                        credit.setText(invioCreditoMessage.getInvioCreditoMessage());
                        credit.setVisibility(View.VISIBLE);
                        transactionId.setVisibility(View.GONE);
                        left.setVisibility(View.VISIBLE);
                        right.setVisibility(View.GONE);
                    }
                } else {
                    // Failure: the transaction-id field is shown as the body text, with the alert
                    // icon and no credit amounts.
                    String msg = invioCreditoMessage.getInvioCreditoIdTransazione();
                    bodyMsg.setText(msg);
                    bodyMsg.setVisibility(View.VISIBLE);
                    titleMsg.setText("Credito non inviato");
                    creditRelativeLeft.setVisibility(View.GONE);
                    creditEuro.setVisibility(View.GONE);
                    credit.setVisibility(View.GONE);
                    transactionId.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                    left.setVisibility(View.VISIBLE);
                    right.setVisibility(View.GONE);
                }

            } else if (message instanceof CreditTransferMessage){

                CreditTransferMessage creditTransferMessage = (CreditTransferMessage) message;

                // The result field decides the state. A non-null value other than "success" means
                // failure, "success" means completed, and null means in progress. For example,
                // "error" shows the message id as the body and the message text as the title.
                if (creditTransferMessage.getResult() != null && !creditTransferMessage.getResult().equals("success")) {
                    String msg = creditTransferMessage.getMessageId();
                    bodyMsg.setText(msg);
                    bodyMsg.setVisibility(View.VISIBLE);
                    titleMsg.setText(creditTransferMessage.getText());
                    creditRelativeLeft.setVisibility(View.GONE);
                    creditEuro.setVisibility(View.GONE);
                    credit.setVisibility(View.GONE);
                    transactionId.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                    left.setVisibility(View.VISIBLE);
                    right.setVisibility(View.GONE);
                } else {
                    // Reached only when the result is "success" here.
                    if (creditTransferMessage.getResult() != null) {
                        bodyMsg.setVisibility(View.GONE);
                        image.setVisibility(View.GONE);
                        creditEuro.setVisibility(View.VISIBLE);
                        creditRelativeLeft.setVisibility(View.VISIBLE);
                        creditEuroRight.setVisibility(View.VISIBLE);
                        credit.setVisibility(View.VISIBLE);
                        creditRight.setVisibility(View.VISIBLE);
                        String textIdTrans = Application.getInstance().getResources().getString(R.string.credit_transfer_id_transazione);
                        // The amount fills both credit views, and the message id is formatted as
                        // the transaction id.
                        credit.setText(creditTransferMessage.getAmount());
                        creditRight.setText(creditTransferMessage.getAmount());
                        String text = String.format(textIdTrans,creditTransferMessage.getMessageId());
                        transactionId.setVisibility(View.VISIBLE);
                        transactionId.setText(text);

                        // The title is the message text in both cases; mine only changes alignment
                        // and which layout is visible.
                        if (mine) {
                            titleMsg.setText(creditTransferMessage.getText());
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.gravity = Gravity.RIGHT;
                            titleMsg.setLayoutParams(params);
                            transactionId.setLayoutParams(params);
                            left.setVisibility(View.VISIBLE);
                            right.setVisibility(View.GONE);

                        } else {
                            titleMsg.setText(creditTransferMessage.getText());
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.gravity = Gravity.LEFT;
                            titleMsg.setLayoutParams(params);
                            transactionId.setLayoutParams(params);
                            left.setVisibility(View.GONE);
                            right.setVisibility(View.VISIBLE);

                        }

                    } else {
                        // A null result is treated as in progress: the amount shows on the left
                        // and there is no transaction id.
                        titleMsg.setText("Trasferimento Credito in corso");
                        bodyMsg.setVisibility(View.GONE);
                        creditEuro.setVisibility(View.VISIBLE);
                        creditRelativeLeft.setVisibility(View.VISIBLE);
                        credit.setText(creditTransferMessage.getAmount());
                        credit.setVisibility(View.VISIBLE);
                        transactionId.setVisibility(View.GONE);
                        image.setVisibility(View.GONE);
                        left.setVisibility(View.VISIBLE);
                        right.setVisibility(View.GONE);

                    }
                }
            }

        }
    }
}
