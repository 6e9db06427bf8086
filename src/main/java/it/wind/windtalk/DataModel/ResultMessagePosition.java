package it.wind.windtalk.DataModel;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Positions received in a follow-me group, with the formatted date of the last one.
 */
public class ResultMessagePosition {

    private ArrayList<LatLng> position;
    private String lastReceipt;

    public ResultMessagePosition(ArrayList<LatLng> position, String lastReceipt) {
        this.position = position;
        this.lastReceipt = lastReceipt;
    }

    public ArrayList<LatLng> getPosition() {
        return position;
    }

    public String getLastReceipt() {
        return lastReceipt;
    }
}
