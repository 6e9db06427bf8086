/*
 * Shows ShopLocationFragment as the only content of a SingleFragmentActivity screen with up
 * navigation.
 */
package it.wind.windtalk.UI.Activity.Shop;

import android.support.v4.app.Fragment;

import it.wind.windtalk.UI.Activity.SingleFragmentActivity;

public class ShopLocationActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return ShopLocationFragment.newInstance();
    }
}
