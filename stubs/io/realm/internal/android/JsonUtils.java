// Stand-in for Realm's io.realm.internal.android.JsonUtils (Realm is not served): dates in JSON
// given either as milliseconds since 1970 or as "/Date(milliseconds)/".
package io.realm.internal.android;

import java.util.Date;

public class JsonUtils {

    public static Date stringToDate(String date) {
        if (date == null || date.length() == 0) {
            return null;
        }
        String millis = date;
        if (date.startsWith("/Date(")) {
            int end = date.indexOf(')');
            millis = date.substring(6, end);
            int zone = Math.max(millis.indexOf('+', 1), millis.indexOf('-', 1));
            if (zone > 0) {
                millis = millis.substring(0, zone);
            }
        }
        return new Date(Long.parseLong(millis));
    }
}
