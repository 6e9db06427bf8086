/*
 * Extracts structured fields from incoming SMS text. Credit-transfer messages are split on single
 * spaces and read by token position, with the layout chosen by which prefix resource appears; the
 * fields come back in a map with fixed keys. Ticket messages are tried against each ticket regex
 * of a municipality, and the first match fills a map from the ticket's group names and fixed
 * details.
 */
package it.wind.windtalk.Foundations.Utils;

import android.content.Context;

import it.wind.windtalk.DataModel.Municipals;
import it.wind.windtalk.DataModel.Tickets;
import it.wind.windtalk.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UtilsSMS {

    private UtilsSMS(){
        // Impedisco l'istanziamento
    }

    /**
     * Returns a map with the keys accountIdentifier, amount, idTransfer, sender and
     * messageFailure, any of which may be null. Returns null when the text does not fit the
     * expected token layout, because the index or substring error is caught and logged. The prefix
     * and transaction-id resources are searched in the upper-cased text without being upper-cased
     * themselves, so they only match if stored in upper case.
     */
    public static HashMap<String, String> parseSMSCreditTransfer(Context context, String message) {

        try {
            String messageUpperCase = message.toUpperCase(Locale.ITALIAN);

            String prefix_to = context.getString(R.string.prefix_credit_transfer_to);
            String prefix_from = context.getString(R.string.prefix_credit_transfer_from);
            String amount = null;
            String accountIdentifier = null;
            String idTransfer = null;
            String sender = null;
            String messageFailure = null;
            String split_messages[] = messageUpperCase.split(" ");
            // The failure text is whatever follows the first ": " in the original-case message, up
            // to any second ": ", with its first letter capitalised.
            String split_point[] = message.split(": ");
            if (split_point.length > 1) {
                messageFailure = split_point[1];
                messageFailure = messageFailure.substring(0, 1).toUpperCase(Locale.getDefault()) + messageFailure.substring(1);
            }

            if (messageUpperCase.contains(context.getString(R.string.id_transaction))) {
                // Takes the last token without its final character, treated as trailing
                // punctuation; for example "ABC123." becomes "ABC123".
                idTransfer = split_messages[split_messages.length - 1];
                idTransfer = idTransfer.substring(0, idTransfer.length() - 1);
            }

            // There are three layouts by token position. Outgoing has the recipient at 3 and the
            // amount at 5. Incoming has the sender at 3 and the amount at 6. The fallback has the
            // recipient at 6 and, when EURO appears, the amount at 3. Token 3 loses its last
            // character, so "ABC," becomes "ABC".
            if (messageUpperCase.contains(prefix_to)) {
                accountIdentifier = split_messages[3].substring(0, split_messages[3].length() - 1);
                if (messageUpperCase.contains(context.getString(R.string.euro).toUpperCase(Locale.ITALIAN))) {
                    amount = split_messages[5];
                }
            } else if (messageUpperCase.contains(prefix_from)) {
                sender = split_messages[3].substring(0, split_messages[3].length() - 1);
                if (messageUpperCase.contains(context.getString(R.string.euro).toUpperCase(Locale.ITALIAN))) {
                    amount = split_messages[6];
                }
            } else {
                accountIdentifier = split_messages[6];
                if (messageUpperCase.contains("EURO")) {
                    amount = split_messages[3];
                }
            }
            // Drops a zero fraction: "10.00" becomes "10", while "10.50" stays as it is.
            if (amount != null && amount.endsWith(".00")) {
                amount = amount.substring(0, amount.length() - 3);
            }

            HashMap<String, String> bean = new HashMap<String, String>();
            bean.put("accountIdentifier", accountIdentifier);
            bean.put("amount", amount);
            bean.put("idTransfer", idTransfer);
            bean.put("sender", sender);
            bean.put("messageFailure",messageFailure);

            return bean;
        } catch (Exception e) {
            Logger.e("parseSMSCreditTransfer", e);
        }
        return null;
    }

    /**
     * Logs the parse outcome and returns the same map. A null amount is logged as a failed
     * transfer, and a null map from the parser is passed through unchanged.
     */
    public static HashMap<String, String> parsingSMSCreditTransfer(Context context, String message) {
        Logger.hardLong(message);
        HashMap<String, String> bean = parseSMSCreditTransfer(context, message);

        if (bean != null) {

            if (bean.get("amount") != null) {
                String stringNotification = bean.get("amount") + (bean.get("idTransfer") != null ? " " + bean.get("idTransfer") : "");

                if (bean.get("accountIdentifier") != null) {
                    Logger.hardLong(("Trasferimento avvenuto ricevente " + bean.get("accountIdentifier")) + " euro " + bean.get("amount") + " idtranser " + bean.get("idTransfer"));
                } else {
                    Logger.hardLong(("Trasferimento avvenuto donatore " + bean.get("sender")) + " euro " + bean.get("amount") + " idtranser " + bean.get("idTransfer"));
                }
            }
            else {
                Logger.hardLong("Trasferimento non avvenuto  idtransfer " + bean.get("idTransfer"));
            }
        }
        return bean;
    }

    /**
     * Tries each ticket regex in list order with multiline, case-insensitive and dot-all flags.
     * The first regex found anywhere in the message fills the map and stops the loop; with no
     * match the map is returned empty.
     */
    public static HashMap<String, String> parseTickets(String message, Municipals municipal) {

        HashMap<String, String> messageInfo = new HashMap<String, String>();

        for (Tickets ticket : municipal.getTickets()) {

            Pattern atm_pattern = Pattern.compile(ticket.getRegex(), Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
            Logger.hardLong(ticket.getRegex());
            Matcher matcher = atm_pattern.matcher(message);
            if (matcher.find()) {
                Logger.hardLong("Matched for ticket: "+ ticket.getNome());

                // Capture group i+1 goes under the upper-cased i-th group name. Each regex
                // therefore needs at least as many groups as names, or Matcher.group throws
                // IndexOutOfBoundsException; a group that did not take part in the match stores
                // null.
                for (int i=0; i<ticket.getGruppi().size(); i++) {
                    messageInfo.put(ticket.getGruppi().get(i).toUpperCase(),  matcher.group(i+1));
                }

                messageInfo.put("NOME",  ticket.getNome());
                messageInfo.put("NOTE",  ticket.getNote());
                messageInfo.put("IMPORTO",  ticket.getPrezzo());
                messageInfo.put("PATH_IMMAGINE_TICKET",  ticket.getColore());
                messageInfo.put("VALIDITA_VALORE",  ticket.getValiditaValore());
                messageInfo.put("VALIDITA_UNITA",  ticket.getValiditaUnita());
                messageInfo.put("TICKET_SMS",  message);
                messageInfo.put("MUNICIPAL",  municipal.getNome());

                break;
            }
            else {
                Logger.hardLong("NOT Matched for ticket: "+ ticket.getNome());
            }
        }

        return messageInfo;
    }

}
