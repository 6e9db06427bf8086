/*
 * Realm model describing one municipal entry: an int key and sort order plus text fields for name,
 * logo path, website, place, phone, notes, VAT number, info and company name. Every public getter
 * and setter calls the matching realmGet$/realmSet$ method rather than touching the field. A
 * Realm-managed proxy overriding those methods thus reads and writes the stored row. An unmanaged
 * instance keeps values in its own fields. Municipals provides string constants for most of these
 * columns.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

import io.realm.MunicipalsTableRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class MunicipalsTable extends RealmObject implements MunicipalsTableRealmProxyInterface {
    /**
     * Unique int key; a plain insert with an existing identifier fails instead of replacing the
     * row.
     */
    @PrimaryKey
    private int identifier;
    private String nome;
    private String pathImmagineLogo;
    private String website;
    private String localita;
    /**
     * Stored as a String, which keeps leading zeros and a leading plus sign that a numeric type
     * would drop.
     */
    private String numeroTelefono;
    /**
     * Int sort value, 0 on a new unmanaged instance; ordering by it is numeric, so 2 precedes 10.
     */
    private int ordinamento;
    private String note;
    /**
     * Text rather than a number, so leading zeros in the value are preserved.
     */
    private String partitaIva;
    /**
     * info and ragioneSociale have no constant in Municipals, so queries on them must use the
     * literal field names "info" and "ragioneSociale".
     */
    private String info;
    private String ragioneSociale;

    /**
     * Accessor pairs are declared in a different order from the fields; that order does not
     * matter, since each one only delegates to its realmGet$/realmSet$ method.
     */
    public String getInfo() {
        return realmGet$info();
    }

    public void setInfo(String info) {
        realmSet$info(info);
    }

    public String getRagioneSociale() {
        return realmGet$ragioneSociale();
    }

    public void setRagioneSociale(String ragioneSociale) {
        realmSet$ragioneSociale(ragioneSociale);
    }

    public int getIdentifier() {
        return realmGet$identifier();
    }

    public void setIdentifier(int identifier) {
        realmSet$identifier(identifier);
    }

    public String getNome() {
        return realmGet$nome();
    }

    public void setNome(String nome) {
        realmSet$nome(nome);
    }

    public String getPathImmagineLogo() {
        return realmGet$pathImmagineLogo();
    }

    public void setPathImmagineLogo(String pathImmagineLogo) {
        realmSet$pathImmagineLogo(pathImmagineLogo);
    }

    public String getWebsite() {
        return realmGet$website();
    }

    public void setWebsite(String website) {
        realmSet$website(website);
    }

    public String getLocalita() {
        return realmGet$localita();
    }

    public void setLocalita(String localita) {
        realmSet$localita(localita);
    }

    public String getNumeroTelefono() {
        return realmGet$numeroTelefono();
    }

    public void setNumeroTelefono(String numeroTelefono) {
        realmSet$numeroTelefono(numeroTelefono);
    }

    public int getOrdinamento() {
        return realmGet$ordinamento();
    }

    public void setOrdinamento(int ordinamento) {
        realmSet$ordinamento(ordinamento);
    }

    public String getNote() {
        return realmGet$note();
    }

    public void setNote(String note) {
        realmSet$note(note);
    }

    public String getPartitaIva() {
        return realmGet$partitaIva();
    }

    public void setPartitaIva(String partitaIva) {
        realmSet$partitaIva(partitaIva);
    }

    /**
     * The overrides only read or write the backing fields; the public accessors above call them so
     * a managed proxy can supply the stored values.
     */
    @Override
    public int realmGet$identifier() {
        return identifier;
    }

    @Override
    public String realmGet$info() {
        return info;
    }

    @Override
    public String realmGet$localita() {
        return localita;
    }

    @Override
    public String realmGet$nome() {
        return nome;
    }

    @Override
    public String realmGet$note() {
        return note;
    }

    @Override
    public String realmGet$numeroTelefono() {
        return numeroTelefono;
    }

    @Override
    public int realmGet$ordinamento() {
        return ordinamento;
    }

    @Override
    public String realmGet$partitaIva() {
        return partitaIva;
    }

    @Override
    public String realmGet$pathImmagineLogo() {
        return pathImmagineLogo;
    }

    @Override
    public String realmGet$ragioneSociale() {
        return ragioneSociale;
    }

    @Override
    public String realmGet$website() {
        return website;
    }

    @Override
    public void realmSet$identifier(int identifier) {
        this.identifier = identifier;
    }

    @Override
    public void realmSet$info(String info) {
        this.info = info;
    }

    @Override
    public void realmSet$localita(String localita) {
        this.localita = localita;
    }

    @Override
    public void realmSet$nome(String nome) {
        this.nome = nome;
    }

    @Override
    public void realmSet$note(String note) {
        this.note = note;
    }

    @Override
    public void realmSet$numeroTelefono(String numeroTelefono) {
        this.numeroTelefono = numeroTelefono;
    }

    @Override
    public void realmSet$ordinamento(int ordinamento) {
        this.ordinamento = ordinamento;
    }

    @Override
    public void realmSet$partitaIva(String partitaIva) {
        this.partitaIva = partitaIva;
    }

    @Override
    public void realmSet$pathImmagineLogo(String pathImmagineLogo) {
        this.pathImmagineLogo = pathImmagineLogo;
    }

    @Override
    public void realmSet$ragioneSociale(String ragioneSociale) {
        this.ragioneSociale = ragioneSociale;
    }

    @Override
    public void realmSet$website(String website) {
        this.website = website;
    }
}
