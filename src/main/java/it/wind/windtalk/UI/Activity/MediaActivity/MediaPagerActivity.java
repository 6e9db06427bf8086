/*
 * Shows ImagePagerFragment over the media list and start position from the intent, in a layout of
 * its own, with the intent's title in the toolbar.
 */
package it.wind.windtalk.UI.Activity.MediaActivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.SingleFragmentActivity;

public class MediaPagerActivity extends SingleFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate(), which installs the layout's toolbar as the action bar.
        getSupportActionBar().setTitle(getIntent().getStringExtra("TITLE"));
    }

    @Override
    protected int getLayoutId() {
        // ImagePagerFragment finds the counter and the share button in the host's toolbar.
        return R.layout.activity_media_pager;
    }

    @Override
    protected Fragment createFragment() {
        // Without "POSITION", the pager opens at the first item.
        return ImagePagerFragment.newInstance(
                (ArrayList<HashMap<String, Object>>) getIntent().getSerializableExtra("MEDIA"),
                getIntent().getIntExtra("POSITION", 0));
    }
}
