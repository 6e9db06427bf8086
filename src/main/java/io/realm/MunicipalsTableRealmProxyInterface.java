/*
 * Declares twenty-two accessors over eleven fields. identifier and ordinamento are int; the other
 * nine fields are String.
 */
package io.realm;

/**
 * One get/set pair per stored field of MunicipalsTable, implemented by the model and by its proxy.
 */
public interface MunicipalsTableRealmProxyInterface {
    /**
     * identifier is an int here, as in the other table interfaces with int identifiers, while
     * LocationTable keeps its identifier as a String.
     */
    public int realmGet$identifier();
    public String realmGet$info();
    public String realmGet$localita();
    public String realmGet$nome();
    public String realmGet$note();
    public String realmGet$numeroTelefono();
    /**
     * ordinamento is the only int field besides identifier, so it is the one non-text value that
     * code can sort on without parsing.
     */
    public int realmGet$ordinamento();
    public String realmGet$partitaIva();
    public String realmGet$pathImmagineLogo();
    public String realmGet$ragioneSociale();
    public String realmGet$website();
    public void realmSet$identifier(int identifier);
    public void realmSet$info(String info);
    public void realmSet$localita(String localita);
    public void realmSet$nome(String nome);
    public void realmSet$note(String note);
    public void realmSet$numeroTelefono(String numeroTelefono);
    public void realmSet$ordinamento(int ordinamento);
    public void realmSet$partitaIva(String partitaIva);
    public void realmSet$pathImmagineLogo(String pathImmagineLogo);
    public void realmSet$ragioneSociale(String ragioneSociale);
    public void realmSet$website(String website);
}
