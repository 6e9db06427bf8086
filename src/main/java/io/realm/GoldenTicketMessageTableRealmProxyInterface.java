package io.realm;

import java.util.Date;

/**
 * Declares realmGet$/realmSet$ accessor pairs for a golden ticket message record. Alongside the
 * int identifier it holds a separate String id. Every other field is a String except dataScadenza,
 * which is a Date. The string fields are text, crmCode, ropzVendor, ticketType, tipologia, msisdn,
 * prefisso, pin and offer.
 */
public interface GoldenTicketMessageTableRealmProxyInterface {
    public int realmGet$identifier();
    public void realmSet$identifier(int value);
    public String realmGet$text();
    public void realmSet$text(String value);
    public String realmGet$crmCode();
    public void realmSet$crmCode(String value);
    public String realmGet$id();
    public void realmSet$id(String value);
    public Date realmGet$dataScadenza();
    public void realmSet$dataScadenza(Date value);
    public String realmGet$ropzVendor();
    public void realmSet$ropzVendor(String value);
    public String realmGet$ticketType();
    public void realmSet$ticketType(String value);
    public String realmGet$tipologia();
    public void realmSet$tipologia(String value);
    public String realmGet$msisdn();
    public void realmSet$msisdn(String value);
    public String realmGet$prefisso();
    public void realmSet$prefisso(String value);
    public String realmGet$pin();
    public void realmSet$pin(String value);
    public String realmGet$offer();
    public void realmSet$offer(String value);
}
