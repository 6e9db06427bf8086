/*
 * Declares realmGet$/realmSet$ accessor pairs for a contact message record: an int identifier plus
 * name, phone and email strings.
 */
package io.realm;

public interface ContactsMessagesTableRealmProxyInterface {
    public int realmGet$identifier();
    public void realmSet$identifier(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$phone();
    public void realmSet$phone(String value);
    public String realmGet$email();
    public void realmSet$email(String value);
}
