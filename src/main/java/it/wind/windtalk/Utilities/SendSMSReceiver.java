/*
 * Reacts to the result broadcast of outgoing SMS, telling sends apart by the boolean extra
 * "smsCredit" and by the intent action. A successful credit-transfer send fires ON_SMS_RECEIVED
 * with the target account and amount. A successful ticket request fires ON_TICKET_SEND with the
 * Tickets object resolved from the extras, and other successful sends are only logged. On the
 * listed failure codes a credit-transfer send fires ON_SMS_RECEIVED with null params. Listeners of
 * that event, which SMSReceiver also fires for replies from 4243, must therefore treat null as a
 * failed send.
 */
package it.wind.windtalk.Utilities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import it.wind.windtalk.DataModel.MobileTicket;
import it.wind.windtalk.DataModel.Municipals;
import it.wind.windtalk.DataModel.Services;
import it.wind.windtalk.DataModel.Tickets;
import it.wind.windtalk.Foundations.Events.EventsDispatcher;
import it.wind.windtalk.Foundations.Utils.Logger;

import java.util.HashMap;

/**
 * Broadcast receiver used to catch result of SMS sent intents
 *
 */
public class SendSMSReceiver extends BroadcastReceiver {

    private final static String SMS_TAG = "SMS";
    /**
     * Holds the map from the latest successful credit-transfer send; each new one replaces it.
     */
    private HashMap<String, String> params;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.hardLong(SMS_TAG, "SMS SEND INTENT" + intent.getAction());
        boolean isSmsForCreditTransfer = false;
        // Without extras the send is treated as not a credit transfer; getBoolean also falls back
        // to false when the key is missing.
        if (intent.getExtras() != null)
            isSmsForCreditTransfer = intent.getExtras().getBoolean("smsCredit", false);

        switch (getResultCode()) {
            case Activity.RESULT_OK:
                if (isSmsForCreditTransfer) {
                    Logger.hardLong(SMS_TAG, "SMS CREDIT SEND");
                    params = getAccountIdAndCredit(intent);
                    EventsDispatcher.getInstance().fireEvent("ON_SMS_RECEIVED", params);

                } else if (intent.getAction().equals("wind.intent.action.SEND_TICKET")) {
                    Logger.hardLong(SMS_TAG, "SMS SEND INTENTSMS_TICKET_INTENT");
                    HashMap<String, Object> paramTicket = getTicketSender(intent);
                    EventsDispatcher.getInstance().fireEvent("ON_TICKET_SEND", paramTicket);
                } else {
                    // Plain sends carry an "smsID" long extra, which is only logged; getLong gives
                    // 0 when it is absent.
                    long smsId = intent.getExtras().getLong("smsID");
                    Logger.hardLong(SMS_TAG, "SENT SMS WITH ID " + smsId);
                }
                break;
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                Logger.hardLong(SMS_TAG, "SMS ERROR: GENERIC FAILURE");
                if (isSmsForCreditTransfer) {
                    // Null params are the failure signal for credit transfers; each error case
                    // below does the same.
                    EventsDispatcher.getInstance().fireEvent("ON_SMS_RECEIVED", null);
                }

                if (isSmsForCreditTransfer) {
                    String errorNumber = intent.getExtras().getString("smsCreditNumber");
                    if (errorNumber != null && !errorNumber.isEmpty()) {
                    }
                }
                break;
            case SmsManager.RESULT_ERROR_RADIO_OFF:
                Logger.hardLong(SMS_TAG, "SMS ERROR: RADIO OFF");
                if (isSmsForCreditTransfer) {
                    EventsDispatcher.getInstance().fireEvent("ON_SMS_RECEIVED", null);
                }
                break;
            case SmsManager.RESULT_ERROR_NULL_PDU:
                Logger.hardLong(SMS_TAG, "SMS ERROR: NULL PDU");
                if (isSmsForCreditTransfer) {
                    EventsDispatcher.getInstance().fireEvent("ON_SMS_RECEIVED", null);

                }
                break;
            case SmsManager.RESULT_ERROR_NO_SERVICE:
                Logger.hardLong(SMS_TAG, "SMS ERROR: NO SERVICE");
                if (isSmsForCreditTransfer) {
                    EventsDispatcher.getInstance().fireEvent("ON_SMS_RECEIVED", null);

                }
                break;
            // Any other result code is ignored.
            default:
                // has nothing to do
        }
    }

    /**
     * Resolves the sent ticket from the "MUNICIPAL" name and "TICKET" position extras. The
     * municipality's ticket list is filled from MobileTicket by località on first use, and a
     * position outside that list makes List.get throw.
     */
    private HashMap<String, Object> getTicketSender(Intent intent) {
        int mTicketPosition = intent.getExtras().getInt("TICKET");
        String mTicketMunicipal = intent.getExtras().getString("MUNICIPAL");

        Municipals m = Services.getInstance().loadMunicipalByName(mTicketMunicipal);
        if(m.getTickets() == 	null){
            m.setTickets(MobileTicket.getMobileTicket().getTicketsFromMunicipalName(m.getLocalita()));
        }
        Tickets ticket = m.getTickets().get(mTicketPosition);

        HashMap<String, Object> params = new HashMap<>();
        params.put("TICKET", ticket);
        return params;
    }

    /**
     * "amount" is the int extra under key "0" turned into text; when that extra is absent it
     * becomes "0", since getInt defaults to 0.
     */
    private HashMap<String, String> getAccountIdAndCredit(Intent intent) {
        final String accountIdentifier = intent.getExtras().getString("smsCreditNumber");
        final int credit = intent.getExtras().getInt("0");

        HashMap<String, String> params = new HashMap<>();
        params.put("accountIdentifier", accountIdentifier);
        params.put("amount", credit + "");
        return params;

    }

    /**
     * Like getAccountIdAndCredit, but the map holds only the account identifier.
     */
    private HashMap<String, String> getAccountIdentifier(Intent intent) {
        final String accountIdentifier = intent.getExtras().getString("smsCreditNumber");

        HashMap<String, String> params = new HashMap<>();
        params.put("accountIdentifier", accountIdentifier);
        return params;
    }
}
