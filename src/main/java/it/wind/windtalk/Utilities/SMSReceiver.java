/*
 * Handles each incoming SMS broadcast and routes it by sender. Balance replies from the operator's
 * named sender become a SaldoMessage in the support conversation. Messages from 4243 are parsed as
 * credit transfers and announced through EventsDispatcher. Anything else is matched against the
 * mobile-ticket municipalities and announced as a ticket. Balance text is parsed by
 * SendSMS.formattaSMS, and any exception along the way is passed to ErrorManager instead of
 * leaving the receiver.
 */
package it.wind.windtalk.Utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import it.wind.windtalk.DataModel.ContactBook.Contact;
import it.wind.windtalk.DataModel.Conversation;
import it.wind.windtalk.DataModel.Messaging.SaldoMessage;
import it.wind.windtalk.DataModel.MobileTicket;
import it.wind.windtalk.DataModel.Municipals;
import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Events.EventsDispatcher;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.Foundations.Utils.UtilsContact;
import it.wind.windtalk.Foundations.Utils.UtilsSMS;

import java.util.HashMap;

public class SMSReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.hardLong("INCOMING SMS");
		
		Bundle extras = intent.getExtras();
		String message = "";
		try {
			
			if (extras != null) {
				
				// A long SMS arrives as several PDUs; their bodies are concatenated in order into
				// message, and reply ends as the last PDU, whose originating address decides the
				// route.
				Object[] pdusObj = (Object[]) extras.get("pdus");
				SmsMessage reply = null;
				for (int i = 0; i < pdusObj.length; i++) {
					reply = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
					message += reply.getDisplayMessageBody();
				}
				String address = reply.getOriginatingAddress();
				
				if (address != null) {
					// A balance reply needs the sender plus either the "Saldo alle" phrase or both
					// all-inclusive phrases; any progress dialog is dismissed before the text is
					// parsed.
					if (address.equals("Wind") && (message.contains("Saldo alle")
							|| (message.contains("All Inclusive") && message.contains("Traffico disponibile")))) {
						
						Utils.dismissProgressDialog();
						SmsCreditoFilteredData data = SendSMS.formattaSMS(message);
						Contact assistenza = User.getRegisteredUser().getContactBook().getContact(UtilsContact.getASSISTENZA_AI());
						Conversation conv = (Conversation) User.getRegisteredUser().getThreadManager().createNewConversation(assistenza, true);
					
						// When createNewConversation yields null, the existing conversation with
						// the support contact is looked up by its account identifier instead.
						if (conv==null)
							conv = (Conversation) User.getRegisteredUser().getThreadManager().getConversation(assistenza.getAccountIdentifier());
						
						SaldoMessage saldoMessage = new SaldoMessage(conv, message, Utils.getDatetime(), data.getMinuti(), data.getSms(),
                                data.getCredito(), data.getPiano_tariffario(), data.getPercentuale_dati(), data.getDate(), data.getOfferta(), "",
                                null, "", User.getSupportAccountIdentifier(), Utils.getDatetime().toString().trim(), 7, null);
						
						// Only a conversation whose contact is the support account gets the
						// message through receiveMessage and sets the balance-received flag; any
						// other conversation just stores it via saveMessageOnDb.
						if (conv.getContact().getAccountIdentifier().equals(UtilsContact.getASSISTENZA_AI())) {
							SharedPreferencesUtils.getInstance().setSmsSaldoRicevuto(true);
							conv.receiveMessage(saldoMessage);
						}
						else {
							conv.saveMessageOnDb(saldoMessage);
						}
						
					}
					else if (address.equals("4243")){
						HashMap<String, String> params = UtilsSMS.parsingSMSCreditTransfer(context, message);
						EventsDispatcher.getInstance().fireEvent("ON_SMS_RECEIVED", params);
					} else {
						Logger.hardLong("checking myticket for message: "+message.toUpperCase());
						// Every municipality is tested, so one SMS fires ON_TICKET_RECEIVED once
						// for each municipality it matches.
						for (Municipals municipalsList : MobileTicket.getMobileTicket().getMunicipalsList()) {
							String municipalityName = municipalsList.getNome();			
							// This is the first word of the name in upper case, e.g. "CITTA NUOVA"
							// yields "CITTA"; a body containing just that word counts as a match.
							String split = municipalityName.toUpperCase().split(" ")[0];
							Logger.hardLong("MUNICIPAL SPLIT: "+split);
							// A match is any of these: the address contains the name as written,
							// the upper-cased body contains the name, the località or the first
							// word, or the upper-cased address contains the ragione sociale.
							if (address.contains(municipalityName) || message.toUpperCase().contains(municipalityName.toUpperCase()) ||
									address.toUpperCase().contains(municipalsList.getRagioneSociale().toUpperCase()) ||
									message.toUpperCase().contains(municipalsList.getLocalita().toUpperCase()) ||
									message.toUpperCase().contains(split)) {	
								
								Logger.hardLong("FOUND TICKET FOR MUNICIPAL: "+municipalityName.toUpperCase());
								// ARST tickets are only handled when the body contains a route ("Tratta")
								if(municipalityName.equals("ARST Extraurbano") && !message.contains("Tratta")){
									continue;
								}
								HashMap<String, String> params = UtilsSMS.parseTickets(message,municipalsList);
								// The sender address is added so listeners get the number the
								// ticket came from.
								params.put("TICKET_SENDER",address);
								EventsDispatcher.getInstance().fireEvent("ON_TICKET_RECEIVED", params);							
							} else
								continue;
						}
					}
				}				
			}
		} catch (Exception e) {
			ErrorManager.exception(e);
		}
	}
}
