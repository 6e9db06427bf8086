/*
 * Logs the outcome of a ticket-request SMS. On any of the four SmsManager error codes it shows a
 * short Italian toast saying the request failed; other result codes fall through silently.
 */
package it.wind.windtalk.Utilities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Toast;

import it.wind.windtalk.Foundations.Utils.Logger;

/**
 * Broadcast receiver used to catch result of ticket sent intents
 *
 */

public class SendTicketReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		final String ticketSender = intent.getExtras().getString("ticketSender");

		switch (getResultCode()) {
			case Activity.RESULT_OK:
				Logger.hardLong("SENT TICKET SMS");
				break;

			// The four error codes share one branch, so the user sees the same message whatever
			// the cause.
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			case SmsManager.RESULT_ERROR_NULL_PDU:
			case SmsManager.RESULT_ERROR_NO_SERVICE:
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				Logger.hardLong("ERROR WHILE SENDING TICKET SMS");
				Toast.makeText(context, "Errore durante l'invio della richiesta", Toast.LENGTH_SHORT).show();
		}
	}

}
