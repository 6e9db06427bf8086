/*
 * Copies each column of a MunicipalsTable row into its own field once, in the constructor, and
 * exposes the values only through getters. Later edits to the row are not seen here, and nothing
 * in this class changes after construction.
 */
package it.wind.windtalk.Services.Device.Tables;

import it.wind.windtalk.Services.Device.Realm.Database.MunicipalsTable;

public class DBMunicipal {

	/***
	 * Values
	 ***/

	// Own info
	private int identifier;
	/**
	 * Two fields are int (identifier and ordinamento); the others are String and keep whatever the
	 * row's getters returned, null included.
	 */
	private String nome;
	private String pathImmagineLogo;
	private String website;
	private String localita;
	private String numeroTelefono;
	private int ordinamento;
	private String note;
	private String info;
	private String partitaIva;
	private String ragioneSociale;


	/***
	 * Constructor
	 ***/

	/**
	 * Constructor that creates DBMunicipal immutable data bean.
	 *
	 * @param municipalsTable The municipal data provided.
	 */
	public DBMunicipal(MunicipalsTable municipalsTable) {
		// Own info
		this.identifier = municipalsTable.getIdentifier();
		// Every getter of municipalsTable is called exactly once, in field order, so the row must
		// not be null and must be readable at construction time.
		this.nome = municipalsTable.getNome();
		this.pathImmagineLogo = municipalsTable.getPathImmagineLogo();
		this.website = municipalsTable.getWebsite();
		this.localita = municipalsTable.getLocalita();
		this.numeroTelefono = municipalsTable.getNumeroTelefono();
		this.ordinamento = municipalsTable.getOrdinamento();
		this.note = municipalsTable.getNote();
		this.info = municipalsTable.getInfo();
		this.partitaIva = municipalsTable.getPartitaIva();
		this.ragioneSociale = municipalsTable.getRagioneSociale();
	}

	/***
	 * Getters and others ...
	 ***/

	public String getInfo() {
		return info;
	}

	public String getRagioneSociale() {
		return ragioneSociale;
	}

	public int getIdentifier() {

		return identifier;
	}

	public String getNome() {
		return nome;
	}

	public String getPathImmagineLogo() {
		return pathImmagineLogo;
	}

	public String getWebsite() {
		return website;
	}

	public String getLocalita() {
		return localita;
	}

	public String getNumeroTelefono() {
		return numeroTelefono;
	}

	/**
	 * Returns the row's ordinamento as it was when this object was built, not the row's current
	 * value.
	 */
	public int getOrdinamento() {
		return ordinamento;
	}

	public String getNote() {
		return note;
	}

	public String getPartitaIva() {
		return partitaIva;
	}
}
