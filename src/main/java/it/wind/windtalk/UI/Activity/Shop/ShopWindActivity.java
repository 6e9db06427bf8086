/*
 * Shows ShopWindFragment as the only content of a SingleFragmentActivity screen with up
 * navigation.
 */
package it.wind.windtalk.UI.Activity.Shop;

import android.support.v4.app.Fragment;

import it.wind.windtalk.UI.Activity.SingleFragmentActivity;

public class ShopWindActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return ShopWindFragment.newInstance();
    }
}
