/*
 * Declares realmGet$ and realmSet$ accessor pairs for seven fields. Identifier is an int. The
 * other six are strings: description, imageFilename, imageUrl, site, textMessage and title.
 */
package io.realm;

public interface PreviewUrlMessagesTableRealmProxyInterface {
    public String realmGet$description();
    public void realmSet$description(String value);
    public int realmGet$identifier();
    public void realmSet$identifier(int value);
    public String realmGet$imageFilename();
    public void realmSet$imageFilename(String value);
    public String realmGet$imageUrl();
    public void realmSet$imageUrl(String value);
    public String realmGet$site();
    public void realmSet$site(String value);
    public String realmGet$textMessage();
    public void realmSet$textMessage(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
}
