/*
 * A plain holder for one ticket-selling municipality, filled field by field through setters and
 * read back through getters, with logic only in getOrdinamento. The tickets list is stored and
 * returned as the same reference, so any change a caller makes to that list shows in this object
 * too.
 */
package it.wind.windtalk.DataModel;

import java.util.List;

/**
 * A municipality that sells tickets by SMS: its company details, logo, site, phone, notes, sort
 * order and the tickets it offers.
 */
public class Municipals {

    /**
     * Every field starts null and stays so until its setter is called, and the getters return the
     * values unchanged.
     */
    private String nome;

    private String pathImmagineLogo;

    private String website;

    private String localita;

    private String numeroTelefono;

    /**
     * Boxed so that the order can be absent, since setOrdinamento accepts null.
     */
    private Integer ordinamento;

    private String note;

    private String info;

    private String partitaIva;

    private String ragioneSociale;

    private List<Tickets> tickets;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getPathImmagineLogo() {
        return pathImmagineLogo;
    }

    public void setPathImmagineLogo(String pathImmagineLogo) {
        this.pathImmagineLogo = pathImmagineLogo;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getLocalita() {
        return localita;
    }

    public void setLocalita(String localita) {
        this.localita = localita;
    }

    public String getNumeroTelefono() {
        return numeroTelefono;
    }

    public void setNumeroTelefono(String numeroTelefono) {
        this.numeroTelefono = numeroTelefono;
    }

    /**
     * 0 while no order was set.
     */
    public int getOrdinamento() {
        // Unboxing a null Integer would throw NullPointerException, so null maps to 0. For
        // example, null gives 0 and 5 gives 5.
        return ordinamento == null ? 0 : ordinamento;
    }

    public void setOrdinamento(Integer ordinamento) {
        this.ordinamento = ordinamento;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getPartitaIva() {
        return partitaIva;
    }

    public void setPartitaIva(String partitaIva) {
        this.partitaIva = partitaIva;
    }

    public String getRagioneSociale() {
        return ragioneSociale;
    }

    public void setRagioneSociale(String ragioneSociale) {
        this.ragioneSociale = ragioneSociale;
    }

    /**
     * Returns null until setTickets has been called, so a caller that loops over the result needs
     * a list set first.
     */
    public List<Tickets> getTickets() {
        return tickets;
    }

    public void setTickets(List<Tickets> tickets) {
        this.tickets = tickets;
    }
}
