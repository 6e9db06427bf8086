/*
 * Declares realmGet$ and realmSet$ accessor pairs for six fields: an int identifier and the string
 * fields classificazione, expire, options, priority and title.
 */
package io.realm;

public interface OptionBalanceTableRealmProxyInterface {
    public String realmGet$classificazione();
    public void realmSet$classificazione(String value);
    public String realmGet$expire();
    public void realmSet$expire(String value);
    public int realmGet$identifier();
    public void realmSet$identifier(int value);
    public String realmGet$options();
    public void realmSet$options(String value);
    public String realmGet$priority();
    public void realmSet$priority(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
}
