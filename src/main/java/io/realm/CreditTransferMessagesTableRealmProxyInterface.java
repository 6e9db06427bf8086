/*
 * Declares accessor pairs for a credit transfer message record. Besides the int identifier, every
 * field is a String, amount included, alongside text, donor, receiver, messageId and result.
 */
package io.realm;

public interface CreditTransferMessagesTableRealmProxyInterface {
    public int realmGet$identifier();
    public void realmSet$identifier(int value);
    public String realmGet$amount();
    public void realmSet$amount(String value);
    public String realmGet$text();
    public void realmSet$text(String value);
    public String realmGet$donor();
    public void realmSet$donor(String value);
    public String realmGet$receiver();
    public void realmSet$receiver(String value);
    public String realmGet$messageId();
    public void realmSet$messageId(String value);
    public String realmGet$result();
    public void realmSet$result(String value);
}
