// Stand-in for Google Play services maps' SupportMapFragment (not served): a support Fragment
// holding the stand-in GoogleMap. Its view is a plain placeholder area: the stand-in draws no map.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        return view;
    }

    @Override
    public void onDestroy() {
        if (map != null) {
            map.stopLocationLayer();
        }
        super.onDestroy();
    }

    public GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap(getContext() != null ? getContext().getApplicationContext() : null);
        }
        return map;
    }
}
