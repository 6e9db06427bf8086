package it.wind.windtalk.Utilities;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.google.android.gms.common.GoogleApiAvailability;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The app's Application on the host the app's phones are: Robolectric takes this class in place of
 * the manifest's Application (its name is "Test" + that name), for the tests and the start runner
 * alike. Such a phone has Google Play services and the Play Store installed, signed with Google's
 * key and current for the served library, before the app's own onCreate runs.
 */
public class TestApplication extends Application {

    @Override
    public void onCreate() {
        Signature google = new Signature(googleKey());
        install(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE, google);
        install("com.android.vending", google);
        super.onCreate();
    }

    private void install(String packageName, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        info.signatures = new Signature[]{signature};
        shadowOf(getPackageManager()).installPackage(info);
    }

    /** Google's release certificate, as the served library knows it: the first it accepts. */
    private static byte[] googleKey() {
        try {
            Field keys = Class.forName("com.google.android.gms.common.zzd$zzd").getDeclaredField("zzafK");
            keys.setAccessible(true);
            Object accepted = Array.get(keys.get(null), 0);
            Method bytes = Class.forName("com.google.android.gms.common.zzd$zza").getDeclaredMethod("getBytes");
            bytes.setAccessible(true);
            return (byte[]) bytes.invoke(accepted);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("the served Play services library changed", e);
        }
    }
}
