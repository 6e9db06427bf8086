/*
 * Mutable holder for the balance figures that SendSMS.formattaSMS extracts. Every text field
 * starts empty except offerta, which stays "Dati" when no offer is found, and dates accumulate in
 * a list.
 */
package it.wind.windtalk.Utilities;

import java.util.ArrayList;
import java.util.List;

public class SmsCreditoFilteredData {

	private String minuti = "";
	private String sms = "";
	private String credito = "";
	private String piano_tariffario = "";
	private String percentuale_dati = "";
	private String offerta = "Dati";
	/**
	 * setDate stores the given list itself, not a copy, so later addDate calls also change the
	 * caller's list.
	 */
	private List<String> date = new ArrayList<>();
	private String interoSMS = "";



	public void setDate(List<String> date) {
		this.date = date;
	}




	public String getInteroSMS() {
		return interoSMS;
	}

	public void setInteroSMS(String interoSMS) {
		this.interoSMS = interoSMS;
	}

	public String getMinuti() {
		return minuti;
	}

	public void setMinuti(String minuti) {
		this.minuti = minuti;
	}

	public String getOfferta() {
		return offerta;
	}

	public void setOfferta(String offerta) {
		this.offerta = offerta;
	}

	public List<String> getDate() {
		return date;
	}

	/**
	 * Recreates the list if setDate was given null, so adding a date always has a list to add to.
	 */
	public void addDate(String date) {
		if (this.date == null) {
			this.date = new ArrayList<>();
		}
		this.date.add(date);
	}

	public String getPercentuale_dati() {
		return percentuale_dati;
	}

	public void setPercentuale_dati(String percentuale_dati) {
		this.percentuale_dati = percentuale_dati;
	}

	public String getPiano_tariffario() {
		return piano_tariffario;
	}

	public void setPiano_tariffario(String piano_tariffario) {
		this.piano_tariffario = piano_tariffario;
	}

	public String getCredito() {
		return credito;
	}

	public void setCredito(String credito) {
		this.credito = credito;
	}

	public String getSms() {
		return sms;
	}

	public void setSms(String sms) {
		this.sms = sms;
	}
}
