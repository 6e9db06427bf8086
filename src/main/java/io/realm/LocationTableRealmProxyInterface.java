package io.realm;

import java.util.Date;

/**
 * One get/set pair per stored field of LocationTable, implemented by the model and by its proxy.
 */
public interface LocationTableRealmProxyInterface {
    public Date realmGet$date();
    public String realmGet$identifier();
    public String realmGet$latitude();
    public String realmGet$longitude();
    public void realmSet$date(Date date);
    public void realmSet$identifier(String identifier);
    public void realmSet$latitude(String latitude);
    public void realmSet$longitude(String longitude);
}
