/*
 * Sends plain text SMS through the default SmsManager. It also pulls balance figures out of a
 * balance reply into an SmsCreditoFilteredData, using a series of regular expressions.
 */
package it.wind.windtalk.Utilities;

import android.telephony.SmsManager;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SendSMS {

	/**
	 * Returns true when sendTextMessage finished without throwing and false after any exception,
	 * which is only logged; no sent or delivery intents are passed.
	 */
	public static boolean inviaSMS(String numero, String testo) {
		boolean errore = false;

		try {
			formattaSMS("");
			SmsManager smsManager = SmsManager.getDefault();

			smsManager.sendTextMessage(numero, null, testo, null, null);
			errore = true;
		} catch (Exception e) {
				Logger.printStackTrace(e);
			errore = false;
		}

		return errore;
	}

	@SuppressWarnings("unused")
	public static SmsCreditoFilteredData formattaSMS(String body) {
		
		if(!ErrorManager.check(body != null))
		{
			return null;
		}
		
		SmsCreditoFilteredData sms = new SmsCreditoFilteredData();
		sms.setInteroSMS(body);

		// Each while loop keeps only the last match, e.g. "12 min. 30 sec." becomes "12 minuti 30
		// secondi"; a field with no match keeps its default.
		Pattern p = Pattern.compile("(?i)(\\d+)\\smin\\.\\s(\\d+)\\ssec\\.");

		Matcher m = p.matcher(body);

		while (m.find()) {
			sms.setMinuti(m.group(1) + " minuti " + m.group(2) + " secondi");
		}

		p = Pattern.compile("(?i)(\\d+)\\ssms");
		m = p.matcher(body);
		while (m.find()) {
			sms.setSms(m.group(1) + " sms");
		}

		p = Pattern.compile("(?i)(\\d+,\\d+)\\sEuro");
		m = p.matcher(body);
		while (m.find()) {
			sms.setCredito(m.group(1));

		}

		// The dot does not cross a line break, so the plan is the rest of its line.
		p = Pattern.compile("(?i)Piano\\sTariffario:\\s(.*)");
		m = p.matcher(body);
		while (m.find()) {
			sms.setPiano_tariffario(m.group(1));

		}

		// The data figure falls back in order: "75% di 10 GB" whole, else "10 GB", else "75%";
		// only the first hit of the pattern that matches is kept.
		p = Pattern.compile("(?i)(\\d+%\\sdi\\s\\d+\\s[GMK]B)");
		m = p.matcher(body);
		boolean found = false;
		if (m.find()) {
			found = true;
			sms.setPercentuale_dati(m.group(0));
		}

		if (!found) {
			p = Pattern.compile("(?i)(\\d+\\s[GMK]B)");
			m = p.matcher(body);
			if (m.find()) {
				found = true;
				sms.setPercentuale_dati(m.group(0));
			}
		}

		if (!found) {
			p = Pattern.compile("(?i)(\\d+%)");
			m = p.matcher(body);
			if (m.find()) {
				sms.setPercentuale_dati(m.group(0));
			}
		}
		// Every d/d/d date is appended in order rather than overwritten.
		p = Pattern.compile("(?i)(\\d+\\/\\d+\\/\\d+)");
		m = p.matcher(body);
		while (m.find()) {
			sms.addDate(m.group(1));
		}

		// The offer is the run of words and spaces just before a parenthesised part, taken from
		// the last such match.
		p = Pattern.compile("([\\w\\s]+)(\\(.*\\))");
		m = p.matcher(body);
		while (m.find()) {
			sms.setOfferta(m.group(1));
		}

		return sms;
	}

}
