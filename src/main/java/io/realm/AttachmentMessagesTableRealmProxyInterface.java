/*
 * Declares a realmGet$/realmSet$ accessor pair for each field of an attachment message record.
 * Apart from the int identifier, every field is a String: attachmentId, filename, mimetype,
 * secret, body, attachmentThumb, attachmentType and caseid.
 */
package io.realm;

public interface AttachmentMessagesTableRealmProxyInterface {
    public int realmGet$identifier();
    public void realmSet$identifier(int value);
    public String realmGet$attachmentId();
    public void realmSet$attachmentId(String value);
    public String realmGet$filename();
    public void realmSet$filename(String value);
    public String realmGet$mimetype();
    public void realmSet$mimetype(String value);
    public String realmGet$secret();
    public void realmSet$secret(String value);
    public String realmGet$body();
    public void realmSet$body(String value);
    public String realmGet$attachmentThumb();
    public void realmSet$attachmentThumb(String value);
    public String realmGet$attachmentType();
    public void realmSet$attachmentType(String value);
    public String realmGet$caseid();
    public void realmSet$caseid(String value);
}
