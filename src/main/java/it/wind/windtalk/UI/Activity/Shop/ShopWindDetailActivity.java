/*
 * Shows one store's detail screen. It places ShopWindDetailFragment, sets up the toolbar with an
 * up button, and titles it with a fixed store label plus the store's address. The store is looked
 * up in ShopsWind by the accountIdentifierShopWind intent extra, the same key the fragment reads.
 * The options menu offers up navigation, which finishes the activity, and a share item that only
 * shows a not-implemented toast.
 */
package it.wind.windtalk.UI.Activity.Shop;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import it.wind.windtalk.DataModel.Shop;
import it.wind.windtalk.DataModel.ShopsWind;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.UI.Activity.BaseActivity;
import it.wind.windtalk.Utilities.CustomTypefaceSpan;

public class ShopWindDetailActivity extends BaseActivity {
    public final static String TAG = ShopWindDetailActivity.class.getSimpleName();

    private Toolbar toolbar;

    private ShareActionProvider mShareActionProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop_wind_detail);

        Utils.showNewFragment(ShopWindDetailFragment.newInstance(), false, ShopWindDetailFragment.TAG);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        if (toolbar != null) {

            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Expects the extra to name a known store; that store's address becomes the toolbar
        // subtitle.
        Shop shop = ShopsWind.getShopsWind().getShopWind(getIntent().getStringExtra("accountIdentifierShopWind"));

        String subtitle = shop.getAddress();

        setActionBar(subtitle);
    }

    public void setActionBar(String subTitle){

        // Both title and subtitle carry a CustomTypefaceSpan over their whole text, from 0 to
        // length().
        SpannableString titleSpannable = new SpannableString(getResources().getString(R.string.negozi_wind_nickname));
        titleSpannable.setSpan(new CustomTypefaceSpan(), 0, titleSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString subTitleSpannable = new SpannableString(subTitle);
        subTitleSpannable.setSpan(new CustomTypefaceSpan(), 0, subTitleSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ((TextView)toolbar.findViewById(R.id.titleToolbar)).setText(titleSpannable);
        ((TextView)toolbar.findViewById(R.id.subTitleToolbar)).setText(subTitleSpannable);

        try {
            // An empty address hides the subtitle view so the title stands alone. Any exception
            // while toggling it is reported to ErrorManager rather than thrown.
            if (subTitle.toString().equals("")){
                toolbar.findViewById(R.id.subTitleToolbar).setVisibility(View.GONE);
            }else{
                toolbar.findViewById(R.id.subTitleToolbar).setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e) {

            ErrorManager.exception(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (!ErrorManager.check(item != null)) {

            return false;
        }

        // Take appropriate action for each action item click
        int id = item.getItemId();

        if (id == android.R.id.home) {

            finish();
        }
        else if (id == R.id.menu_item_share) {

            Utils.showToast(getString(R.string.not_implemented));
        }

        // Every item still goes to the superclass, whose return value becomes this method's
        // result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (!ErrorManager.check(menu != null)) {

            return false;
        }

        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.menu_shop_wind_detail, menu);

        // Returning true makes the inflated menu visible.
        return true;
    }
}
