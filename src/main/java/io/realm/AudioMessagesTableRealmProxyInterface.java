/*
 * Declares accessor pairs for an audio message record: an int identifier plus filename and url
 * strings.
 */
package io.realm;

public interface AudioMessagesTableRealmProxyInterface {
    public int realmGet$identifier();
    public void realmSet$identifier(int value);
    public String realmGet$filename();
    public void realmSet$filename(String value);
    public String realmGet$url();
    public void realmSet$url(String value);
}
