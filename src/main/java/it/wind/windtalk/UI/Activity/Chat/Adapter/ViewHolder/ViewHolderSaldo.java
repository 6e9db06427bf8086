/*
 * Fills a balance row in one of three layouts and shows only the one that matches the message. The
 * layouts are an HTML block; a formatted layout with credit, offer, remaining minutes and SMS,
 * data and two renewal dates; and a plain text layout. The message must be a SaldoMessage, since
 * the cast throws otherwise.
 */
package it.wind.windtalk.UI.Activity.Chat.Adapter.ViewHolder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.wind.windtalk.DataModel.Messaging.Message;
import it.wind.windtalk.DataModel.Messaging.SaldoMessage;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.R;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class ViewHolderSaldo extends BaseViewHolder {

    public TextView creditoTextView;
    public TextView nomeOffertaTextView;
    public TextView smsminutiresiduiTextView;
    public TextView intetroSmsTextView;
    public TextView datiTextView;
    public TextView scadenzaOffertaTextView;
    public TextView scadenzaOpzioneTextView;
    public LinearLayout formattato;
    public LinearLayout nonFormattato;

    public LinearLayout htmlLinearLayout;

    public HtmlTextView htmlHtmlTextView;


    public ViewHolderSaldo(View view) {
        super(view);
        creditoTextView = (TextView) view.findViewById(R.id.credito_residuo);
        nomeOffertaTextView = (TextView) view.findViewById(R.id.nome_offerta);
        smsminutiresiduiTextView = (TextView) view.findViewById(R.id.minuti_sms_rimanenti);
        intetroSmsTextView = (TextView) view.findViewById(R.id.sms_intero);
        datiTextView = (TextView) view.findViewById(R.id.dati_rimanenti);
        scadenzaOffertaTextView = (TextView) view.findViewById(R.id.rinnovo_offerta);
        scadenzaOpzioneTextView = (TextView) view.findViewById(R.id.rinnovo_opzione);
        formattato = (LinearLayout) view.findViewById(R.id.formattato);
        nonFormattato = (LinearLayout) view.findViewById(R.id.non_formattato);

        htmlLinearLayout = (LinearLayout) view.findViewById(R.id.htmlLinearLayout);
        htmlHtmlTextView = (HtmlTextView) view.findViewById(R.id.htmlHtmlTextView);

    }

    /**
     * isHtml is tested first, so an HTML message uses the HTML block even if it is also full. Each
     * branch sets all three containers, so no layout from an earlier bind stays visible.
     */
    public void init(final Message message ) {


        if(ErrorManager.check(message != null)) {

            SaldoMessage recivedMessage = (SaldoMessage) message;

            if (recivedMessage.isHtml()) {

                htmlLinearLayout.setVisibility(View.VISIBLE);
                nonFormattato.setVisibility(View.GONE);
                formattato.setVisibility(View.GONE);


                // Tolgo i caratteri di contorno prima e dopo l'HTML
                String clean = recivedMessage.getHtml().substring(9, recivedMessage.getHtml().length()-3);


                // Renders the trimmed string as HTML in the text view.
                htmlHtmlTextView.setHtmlFromString(clean, false);



            } else if (recivedMessage.isFull()) {

                htmlLinearLayout.setVisibility(View.GONE);
                nonFormattato.setVisibility(View.GONE);
                formattato.setVisibility(View.VISIBLE);


                creditoTextView.setText(recivedMessage.getBalance());
                nomeOffertaTextView.setText(recivedMessage.getOfferta());
                // Built as "<minutes> e <sms> rimanenti"; with 100 and 50 it reads "100 e 50
                // rimanenti".
                smsminutiresiduiTextView.setText(recivedMessage.getMinuti()+ " e "+ recivedMessage.getSms() + " rimanenti");
                datiTextView.setText(recivedMessage.getPercentualeDati());

                // The date list must hold at least four entries: index 3 fills the option renewal
                // and index 2 the offer renewal below.
                scadenzaOpzioneTextView.setText("Rinnovo il "+ recivedMessage.getDate().get(3));

                scadenzaOffertaTextView.setText("Rinnovo il "+ recivedMessage.getDate().get(2));

            }

            else
            {

                htmlLinearLayout.setVisibility(View.GONE);
                nonFormattato.setVisibility(View.VISIBLE);
                formattato.setVisibility(View.GONE);

                // A plain message fills only the whole-SMS text view.
                intetroSmsTextView.setText(recivedMessage.getInteroSms());

            }

        }
    }

}
