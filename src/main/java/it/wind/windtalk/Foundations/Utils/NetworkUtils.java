/*
 * Gathers network and cell details for the app as values or short strings: the connection type
 * from the system ConnectivityManager, an HTTP reachability check whose result reaches an Observer
 * through a NetworkConnectionStatus, the mobile generation, signal level, cell id and area,
 * operator name and Wi‑Fi link data. The methods look up system services through small helpers,
 * then branch on API level and on the concrete CellInfo subclass. The three cell methods share
 * getCellInfo, which takes the first entry of the full cell list or, if that is empty, of the
 * neighboring cell list. Failures in the cell, type and operator getters are caught and logged,
 * and those getters then return an empty string or a fixed marker instead of throwing.
 */
package it.wind.windtalk.Foundations.Utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcelable;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrength;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.R;
import it.wind.windtalk.Utilities.Application;
import it.wind.windtalk.Utilities.NetworkConnectionStatus;

import java.net.URL;
import java.util.List;
import java.util.Observer;

/**
 * Holds no state of its own; each call reads fresh values from the system services, so two calls
 * in a row can give different results.
 */
public class NetworkUtils {

    /**
     * gets the network status
     */
    public static NetworkConnectionStatus getConnectivityStatus() {

        NetworkConnectionStatus networkConnectionStatus = new NetworkConnectionStatus();

        // Uses the application instance, so it needs no caller's context.
        ConnectivityManager cm =
                (ConnectivityManager) Application.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo gives null when no network is active, and that is the only case
        // that sets TYPE_NOT_CONNECTED; an active network of another type, such as Ethernet,
        // leaves the status as the new object set it.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null) {
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                networkConnectionStatus.setConnectionStatus(NetworkConnectionStatus.NETWORK_CONNECTION_TYPE.TYPE_WIFI);
            }

            if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                networkConnectionStatus.setConnectionStatus(NetworkConnectionStatus.NETWORK_CONNECTION_TYPE.TYPE_MOBILE);
            }
        }
        else {
            networkConnectionStatus.setConnectionStatus(NetworkConnectionStatus.NETWORK_CONNECTION_TYPE.TYPE_NOT_CONNECTED);
        }

        return networkConnectionStatus;
    }

    /**
     * gets the network connection status
     */
    public static String getConnectivityStatusString(Context context) {
        NetworkConnectionStatus conn = NetworkUtils.getConnectivityStatus();
        String status =  null;
        // Maps each enum value to a fixed English message; a status with no case here leaves null
        // as the result.
        switch (conn.getConnectionStatus()) {

            case TYPE_MOBILE:
                status = "Mobile data enabled";
                break;
            case TYPE_NOT_CONNECTED:
                status =  "Not connected to Internet";
                break;
            case TYPE_WIFI:
                status =  "Wifi enabled";
                break;

            default:
                break;
        }

        return status;
    }

    /**
     * indicates if the device network is available
     */
    public static Boolean isConnected() {

        boolean isConnected = false;

        try {

            ConnectivityManager cm = (ConnectivityManager)
                    Application.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            // With no active network the previous line returns null, so this call throws; the
            // catch hands the exception to ErrorManager and the method returns false.
            isConnected = activeNetwork.isConnected();
        }
        catch (Exception e) {
            ErrorManager.exception(e);
        }

        return isConnected;
    }

    /**
     * tries to reach google and checks if a connection is available
     */
    public static void hasActiveInternetConnection(Observer observer) {
        // Returns at once; the request runs off the main thread and onPostExecute hands the
        // result to the observer on the main thread.
        new ConnectionCheckerTask(observer).execute();
    }

    /**
     * check Connection asynchronously
     */
    private static class ConnectionCheckerTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Receiver of the result; set once in the constructor and read in onPostExecute on the
         * main thread.
         */
        private final Observer observer;

        ConnectionCheckerTask(Observer observer) {
            this.observer = observer;
        }

        @Override
        protected Boolean doInBackground(String... f_url) {
            // Starts false so that an exception, caught below, yields false.
            Boolean ret = false;
            java.net.HttpURLConnection urlc = null;
            try {
                URL url = new URL("http://www.google.com");
                urlc =
                        (java.net.HttpURLConnection) url.openConnection();
                urlc.setRequestProperty("User-Agent", "Test");
                // Asks the server to close after replying, and the finally block disconnects so
                // the connection is released even when a step fails.
                urlc.setRequestProperty("Connection", "close");
                // Fails after 1.5 s if the server cannot be reached or does not respond; any
                // exception or a response other than 200 gives false.
                urlc.setConnectTimeout(1500);
                urlc.setReadTimeout(1500);
                urlc.connect();
                // Only an exact 200 counts as reachable; any other code, for example 204 or 302,
                // gives false.
                ret = (urlc.getResponseCode() == 200);
            } catch (Exception e) {
                Logger.e("Error checking internet connection", e);
            } finally {
                if (urlc != null) {
                    urlc.disconnect();
                }
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Boolean status) {

            Logger.d("NETWORK_CONNECTION_TYPE" + " ConnectionCheckerTask[" + status + "]");
            NetworkConnectionStatus networkConnectionStatus = new NetworkConnectionStatus();
            // The observer is attached before the status is set, so any notification that setting
            // the status triggers reaches it.
            networkConnectionStatus.addObserver(observer);

            if (!status) {
                networkConnectionStatus.setConnectionStatus(NetworkConnectionStatus.NETWORK_CONNECTION_TYPE.TYPE_NOT_CONNECTED);
            }
            else {
                // A successful request does not say which link carried it, so the type is read
                // again from getConnectivityStatus; if no network is active by then, the observer
                // gets TYPE_NOT_CONNECTED.
                networkConnectionStatus.setConnectionStatus(getConnectivityStatus().getConnectionStatus());
            }
        }
    }

    /**
     * get version of the my wind application or "NO" if not found
     */
    public static String getMyWindVersion(Application instance) {

        String versionCode = "NO";

        try {
            // The package name comes from a string resource; when that package is not installed
            // getPackageInfo throws, the Throwable catch logs it, and the result stays NO.
            PackageInfo pinfo = instance.getPackageManager().getPackageInfo(instance.getResources().getString(R.string.mywind_pkg), 0);

            if (pinfo != null) {
                int verCode = pinfo.versionCode;
                String verName = pinfo.versionName;

                // The result is the version name, not the numeric code; a null name gives the text
                // null.
                versionCode = "" + verName;
            }

        } catch (Throwable e) {
            Logger.printStackTrace(e);
        }

        return versionCode;
    }

    public static String getNetworkType(Context context) {

        try {

            // When nothing is active this is null and the next call throws, which the catch turns
            // into an empty string.
            final NetworkInfo networkInfo = getNetworkInfo(context);

            String networkType = "";

            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                TelephonyManager mTelephonyManager = getTelephonyManager(context);
                // Mobile radio types are grouped by generation: for example NETWORK_TYPE_HSPAP
                // gives 3G and NETWORK_TYPE_LTE gives 4G; any type not listed gives Unknown.
                final int networkClass = mTelephonyManager.getNetworkType();
                switch (networkClass) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        networkType = "2G";
                        break;

                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:    //3.5G
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        networkType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        networkType = "4G";
                        break;

                    default:
                        networkType = "Unknown";
                }
            } else {
                // Active networks that are neither Wi‑Fi nor mobile, such as Ethernet, report
                // Unknown.
                return "Unknown";
            }

            return networkType;

        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return "";
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        // Returns null when no network is active; the callers in this class run it inside a catch.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo;
    }

    @TargetApi(18)
    public static String getNetworkLevelSignal(Context context) {

        // Stays empty below API 18, on any caught failure, and when the cell level is 0 or outside
        // 1 to 4.
        String level = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                final NetworkInfo networkInfo = getNetworkInfo(context);

                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    // Wi‑Fi gives a plain number from 0 to 100 with no percent sign, unlike the
                    // cell branch below.
                    level = "" + NetworkUtils.getWifiSignalStrength(context);
                } else {
                    TelephonyManager telephonyManager = getTelephonyManager(context);
                    Parcelable o = NetworkUtils.getCellInfo(telephonyManager);

                    if (o == null)
                        return "";

                    CellSignalStrength ss = null;

                    // The four CellInfo subclasses are distinct, so at most one of these checks
                    // matches.
                    if (o instanceof CellInfoGsm)
                        ss = ((CellInfoGsm) o).getCellSignalStrength();

                    if (o instanceof CellInfoLte)
                        ss = ((CellInfoLte) o).getCellSignalStrength();

                    if (o instanceof CellInfoCdma)
                        ss = ((CellInfoCdma) o).getCellSignalStrength();

                    if (o instanceof CellInfoWcdma)
                        ss = ((CellInfoWcdma) o).getCellSignalStrength();

                    // getLevel runs from 0 to 4; each step is shown as a quarter, so level 3
                    // becomes 75% and level 0 leaves the string empty.
                    switch (ss.getLevel()) {
                        case 1:
                            level = "25%";
                            break;
                        case 2:
                            level = "50%";
                            break;
                        case 3:
                            level = "75%";
                            break;
                        case 4:
                            level = "100%";
                            break;
                    }
                }
            } catch (Throwable t) {
                Logger.e("CellInfo", t);
            }
        }
        return level;
    }

    @TargetApi(17)
    private static Parcelable getCellInfo(TelephonyManager telephonyManager) {
        // Returns null below API 17, when both lists are null or empty, or when a call throws;
        // otherwise it is either a CellInfo or a NeighboringCellInfo, so callers test its class.
        Parcelable o = null;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                List<CellInfo> lista = telephonyManager.getAllCellInfo();

                // Only the first entry of a list is used, in whatever order TelephonyManager
                // returns them.
                if (lista == null || lista != null && lista.size() == 0) {
                    List<NeighboringCellInfo> listaNeihborCellInfo = telephonyManager.getNeighboringCellInfo();

                    if (listaNeihborCellInfo == null || listaNeihborCellInfo != null && listaNeihborCellInfo.size() == 0)
                        o = null;
                    else
                        o = listaNeihborCellInfo.get(0);
                } else {
                    o = lista.get(0);
                }
            }
        } catch (Throwable t) {
            Logger.e("CellInfo", t);
        }
        return o;
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        // Used by the cell and operator methods; each call looks the service up again.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager;
    }

    @TargetApi(18)
    public static String getCellId(Context context) {

        String cellId = "";

        try {
            // Below API 17 the location is cast to GsmCellLocation; on a CDMA device the cast
            // throws and the catch leaves the id empty.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                GsmCellLocation cellLocation = (GsmCellLocation) getTelephonyManager(context).getCellLocation();
                cellId = "" + cellLocation.getCid();
            } else {
                TelephonyManager telephonyManager = getTelephonyManager(context);
                Parcelable o = NetworkUtils.getCellInfo(telephonyManager);

                // With no cell entry, the older GsmCellLocation call supplies the id instead.
                if (o == null) {
                    GsmCellLocation cellLocation = (GsmCellLocation) telephonyManager.getCellLocation();
                    cellId = "" + cellLocation.getCid();
                } else {
                    // The id depends on the radio type: cid for GSM and WCDMA, ci for LTE, base
                    // station id for CDMA. A NeighboringCellInfo matches none of these and leaves
                    // the id empty.
                    if (o instanceof CellInfoGsm)
                        cellId = "" + ((CellInfoGsm) o).getCellIdentity().getCid();

                    if (o instanceof CellInfoLte)
                        cellId = "" + ((CellInfoLte) o).getCellIdentity().getCi();

                    if (o instanceof CellInfoCdma)
                        cellId = "" + ((CellInfoCdma) o).getCellIdentity().getBasestationId();

                    if (o instanceof CellInfoWcdma)
                        cellId = "" + ((CellInfoWcdma) o).getCellIdentity().getCid();
                }
            }
        } catch (Throwable t) {
            Logger.e("CellInfo", t);
        }

        return cellId;
    }

    @TargetApi(18)
    public static String getCellLocation(Context context) {

        String cellLocation = "";

        try {
            // Below API 17, and when no cell entry is found, the LAC comes from
            // getGsmCellLocation.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                cellLocation = NetworkUtils.getGsmCellLocation();
            } else {
                TelephonyManager telephonyManager = getTelephonyManager(context);
                Parcelable o = NetworkUtils.getCellInfo(telephonyManager);

                if (o == null)
                    cellLocation = NetworkUtils.getGsmCellLocation();
                else {
                    // Gives the area as text: LAC for GSM and WCDMA, TAC for LTE, and for CDMA the
                    // base station latitude and longitude joined by a comma. A NeighboringCellInfo
                    // matches none and leaves it empty.
                    if (o instanceof CellInfoGsm)
                        cellLocation = "" + ((CellInfoGsm) o).getCellIdentity().getLac();

                    if (o instanceof CellInfoLte)
                        cellLocation = "" + ((CellInfoLte) o).getCellIdentity().getTac();

                    if (o instanceof CellInfoCdma)
                        cellLocation = "" + ((CellInfoCdma) o).getCellIdentity().getLatitude() + "," + ((CellInfoCdma) o).getCellIdentity().getLongitude();

                    if (o instanceof CellInfoWcdma)
                        cellLocation = "" + ((CellInfoWcdma) o).getCellIdentity().getLac();
                }
            }
        } catch (Throwable t) {
            Logger.e("CellInfo", t);
        }
        return cellLocation;
    }

    private static String getGsmCellLocation() {

        String cellLocation;
        try {
            // Uses the application context, not the caller's; any failure, such as a null location
            // or a non‑GSM location failing the cast, gives an empty string.
            GsmCellLocation cellLoc = (GsmCellLocation) getTelephonyManager(Application.getInstance()).getCellLocation();
            cellLocation = "" + cellLoc.getLac();

        } catch (Exception e) {
            Logger.e("CellInfo", e);
            cellLocation = "";
        }

        return cellLocation;
    }

    public static String getNetworkSpeed(Context context) {
        WifiInfo wi = getWifiInfo(context);
        // WifiInfo.getLinkSpeed reports Mbps, so a 72 Mbps link gives the string 72.
        int speed = wi.getLinkSpeed();
        return speed + "";
    }

    public static String getNetworkOperatorName(Context context) {

        String networkOp = "";

        try {
            TelephonyManager telephonyManager = getTelephonyManager(context);
            networkOp = telephonyManager.getNetworkOperatorName();

            // A null name becomes ERROR, while an exception leaves the empty string.
            if (networkOp == null)
                networkOp = "ERROR";

        } catch (Exception e) {
            Logger.e("CellInfo", e);
        }

        return networkOp;
    }

    public static int getWifiSignalStrength(Context context) {
        WifiInfo wiFi = getWifiInfo(context);
        int val = wiFi.getRssi();
        // With 101 levels, calculateSignalLevel returns 0 to 100, the same range as the fallback
        // below.
        int numberOfLevels = 101; // from 0 to 100 -> numberOfLevels = 6; from 0 to 5

        int level = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            level = WifiManager.calculateSignalLevel(wiFi.getRssi(), numberOfLevels);
        } else {

            // The fallback before API 14 scales RSSI linearly between these bounds in dBm and
            // clamps values outside them to 0 or 100.
            int MIN_RSSI = -100;
            int MAX_RSSI = -55;


            if (val <= MIN_RSSI)
                level = 0;
            else if (val >= MAX_RSSI)
                level = 100;
            else {
                int inputRange = (MAX_RSSI - MIN_RSSI);
                int outputRange = (100 - 0);
                // For example, -70 dBm gives (30 * 100) / 45 = 66.67, truncated to 66.
                level = (int) ((float) (val - MIN_RSSI) * outputRange / inputRange);
            }
        }

        return level;
    }

    private static WifiInfo getWifiInfo(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Describes the current Wi‑Fi connection; the callers read its RSSI and link speed.
        WifiInfo wInfo = wm.getConnectionInfo();
        return wInfo;
    }
}
