/*
 * Declares realmGet$ and realmSet$ accessor pairs for an int identifier, a long duration, a Date
 * expiredDate, and the strings lat, lon, status and text.
 */
package io.realm;

import java.util.Date;

public interface SeguimiMessagesTableRealmProxyInterface {
    public long realmGet$duration();
    public void realmSet$duration(long value);
    /**
     * expiredDate is the only field typed as java.util.Date; lat and lon are kept as strings, not
     * numbers.
     */
    public Date realmGet$expiredDate();
    public void realmSet$expiredDate(Date value);
    public int realmGet$identifier();
    public void realmSet$identifier(int value);
    public String realmGet$lat();
    public void realmSet$lat(String value);
    public String realmGet$lon();
    public void realmSet$lon(String value);
    public String realmGet$status();
    public void realmSet$status(String value);
    public String realmGet$text();
    public void realmSet$text(String value);
}
