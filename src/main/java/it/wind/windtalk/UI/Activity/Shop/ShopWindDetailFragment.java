/*
 * Fills the store detail screen for the store named by the hosting activity's
 * accountIdentifierShopWind extra. It shows store info text, a swipeable image gallery with back
 * and next arrows, a list of actions, and a favourite heart. initializeElements does all the
 * wiring once the view is inflated. updateNavigationArrows keeps the arrows matching the gallery's
 * current page and runs after each page selection and each arrow tap. ImageAdapter reads the
 * images field, so that list is set before the adapter is attached. Favourite state is kept in
 * SharedPreferencesUtils and read again on every tap of the heart.
 */
package it.wind.windtalk.UI.Activity.Shop;

import android.content.Intent;
import android.content.res.TypedArray;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.squareup.picasso.Picasso;

import it.wind.windtalk.DataModel.Shop;
import it.wind.windtalk.DataModel.ShopsWind;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Execution.Queue.DirectAsyncOperation;
import it.wind.windtalk.Foundations.TrackerHelper;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.UI.Activity.BaseFragment;
import it.wind.windtalk.UI.Activity.Main.Adapter.DrawerAdapter;
import it.wind.windtalk.UI.View.CustomTextView;
import it.wind.windtalk.UI.View.CustomViewPager;

import java.util.ArrayList;

public class ShopWindDetailFragment extends BaseFragment implements View.OnClickListener {
    public final static String TAG = ShopWindDetailFragment.class.getSimpleName();

    private ImageView imageViewPreferito, shopGalleryNext, shopGalleryBack;

    private CustomViewPager customViewPager;

    private ImageAdapter imageAdapter;

    /**
     * The store's image URL list; ImageAdapter reads it for both the page count and each page's
     * picture.
     */
    private ArrayList<String> images;

    public static ShopWindDetailFragment newInstance() {
        ShopWindDetailFragment fragment = new ShopWindDetailFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (!ErrorManager.check(inflater != null)) {

            return null;
        }

        // Screen tracking is queued on the auxiliary queue rather than sent inline.
        QueueCenter.auxQueue.enqueue(new DirectAsyncOperation() {

            @Override
            public void onExecute() {

                TrackerHelper.sendScreen(TrackerHelper.ScreenName.SHOP_WIND.getScreenName(), getActivity());
            }
        });

        View view = inflater.inflate(R.layout.fragment_shop_wind_detail, container, false);
        initializeElements(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initializeElements(View view) {

        ListView listView = (ListView) view.findViewById(R.id.shopWindListView);

        imageViewPreferito=(ImageView)view.findViewById(R.id.imageViewPreferito);

        customViewPager = (CustomViewPager)view.findViewById(R.id.shopGallery);

        shopGalleryNext = (ImageView)view.findViewById(R.id.shopGalleryNext);
        shopGalleryBack = (ImageView)view.findViewById(R.id.shopGalleryBack);

        shopGalleryNext.setOnClickListener(this);
        shopGalleryBack.setOnClickListener(this);

        final Shop shop = ShopsWind.getShopsWind().getShopWind(getActivity().getIntent().getStringExtra("accountIdentifierShopWind"));

        CustomTextView shopInfo = (CustomTextView)view.findViewById(R.id.shopInfoTextView);
        shopInfo.setText(shop.getInfo());

        images = shop.getImages();

        // An empty list gets one entry, so the gallery shows a single page and getCount is never
        // 0.
        if (images.size() == 0) {

            images.add("nonhasenso");
        }

        // The gallery opens on page 0, so back starts hidden. Next is hidden too when there are
        // fewer than two entries, for example a single image or only the entry added above.
        shopGalleryBack.setVisibility(View.GONE);

        if (images.size() < 2) {

            shopGalleryNext.setVisibility(View.GONE);
        }

        // Swipes change the page without touching the arrows, so each page selection refreshes
        // them here.
        customViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {

                updateNavigationArrows();
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // Created after images is set, since getCount and instantiateItem read that field.
        imageAdapter = new ImageAdapter();

        customViewPager.setAdapter(imageAdapter);

        // Action labels and icons come from parallel resource arrays, and their order fixes the
        // positions handled in the click listener below.
        String[] drawerItemsList = getResources().getStringArray(R.array.shop_detail_items);
        TypedArray drawerIconsList = getResources().obtainTypedArray(R.array.shop_detail_icons);

        DrawerAdapter drawerAdapter = new DrawerAdapter(drawerItemsList, drawerIconsList, R.layout.row_shop_detail_list, getActivity());

        listView.setAdapter(drawerAdapter);
        listView.setDividerHeight(0);

        listView.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 calls the store, 1 closes the detail screen, 2 opens directions, and
                // any other row shows a not-implemented toast.
                switch (position) {
                    case 0:

                        // A call starts only with a non-empty phone number and call permission,
                        // otherwise the tap does nothing; the number is prefixed with tel:.
                        if (shop.getPhone() != null && !shop.getPhone().isEmpty() && Utils.checkSelfPermission_CALL_PHONE()) {

                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:"+shop.getPhone()));
                            startActivity(callIntent);
                        }

                        break;

                    case 1:

                        getActivity().finish();

                        break;

                    case 2:

                        if (shop.getLocation() != null) {

                            Intent routeIntent = new Intent(Intent.ACTION_VIEW);

                            // Directions run from the last known device location to the store.
                            // With a last location of 45.0,9.0 and a store at 45.5,9.5, the path
                            // becomes dir/45.0,9.0/45.5,9.5. With no last location a toast is
                            // shown, and a store with no location does nothing.
                            Location lastLoc = Utils.getLastKnownLocation();

                            if (lastLoc != null) {

                                String uri = "https://www.google.com/maps/dir/"+lastLoc.getLatitude()+","+lastLoc.getLongitude()+"/"+shop.getLocation().getLatitude()+","+shop.getLocation().getLongitude()+"?nogmmr=1";
                                routeIntent.setData(Uri.parse(uri));
                                startActivity(routeIntent);
                             }
                             else {

                                Utils.showToast("Posizione attuale non disponibile");
                            }
                        }

                        break;

                    default:

                        Utils.showToast(R.string.not_implemented);

                        break;
                }
            }
        });

        // The heart starts lit or unlit from the stored favourite state for this store's account
        // identifier.
        if (SharedPreferencesUtils.getInstance().isShopFavourites(shop.getAccountIdentifier()))
            imageViewPreferito.setImageDrawable(getResources().getDrawable(R.drawable.ic_negozi_cuore_fav_acceso));
        else
            imageViewPreferito.setImageDrawable(getResources().getDrawable(R.drawable.ic_negozi_cuore_fav_spento));

        imageViewPreferito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The stored state is read on each tap, so the toggle follows the preferences
                // rather than the icon. It removes or adds the favourite and swaps the icon to
                // match.
                if (SharedPreferencesUtils.getInstance().isShopFavourites(shop.getAccountIdentifier())) {

                    SharedPreferencesUtils.getInstance().removeTalkShopFavourites(shop.getAccountIdentifier());
                    imageViewPreferito.setImageDrawable(getResources().getDrawable(R.drawable.ic_negozi_cuore_fav_spento));
                }
                else{

                    SharedPreferencesUtils.getInstance().addTalkShopFavourites(shop.getAccountIdentifier());
                    imageViewPreferito.setImageDrawable(getResources().getDrawable(R.drawable.ic_negozi_cuore_fav_acceso));
                }
            }
        });
    }

    /**
     * Next is hidden on the last page and back on the first. With three pages, page 0 shows only
     * next, page 1 shows both and page 2 shows only back; a single page hides both.
     */
    private void updateNavigationArrows() {

        if (customViewPager.getCurrentItem() == imageAdapter.getCount() - 1) {

            shopGalleryNext.setVisibility(View.GONE);
        }
        else {

            shopGalleryNext.setVisibility(View.VISIBLE);
        }

        if (customViewPager.getCurrentItem() == 0) {
            shopGalleryBack.setVisibility(View.GONE);
        }
        else {

            shopGalleryBack.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.shopGalleryNext) {

            // The bounds checks keep the page between 0 and getCount() - 1. The move is animated,
            // and the arrows are refreshed right away as well as in the page change callback.
            if (customViewPager.getCurrentItem() < imageAdapter.getCount() - 1) {

                customViewPager.setCurrentItem(customViewPager.getCurrentItem() + 1, true);
                updateNavigationArrows();
            }
        }
        else if (v.getId() == R.id.shopGalleryBack) {

            if (customViewPager.getCurrentItem() > 0) {

                customViewPager.setCurrentItem(customViewPager.getCurrentItem() - 1, true);
                updateNavigationArrows();
            }
        }
    }

    /**
     * Each gallery page is an inflated layout whose image Picasso loads from images at that
     * position, showing the avatar drawable while it loads. instantiateItem returns the layout
     * itself as the page's key. That is why isViewFromObject compares the view with the key and
     * destroyItem removes the key from the container.
     */
    private class ImageAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        ImageAdapter() {

            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
        }

        @Override
        public int getCount() {

            return images.size();
        }

        @Override
        public View instantiateItem(ViewGroup view, int position) {

            View imageLayout = inflater.inflate(R.layout.item_shop_pager_image, view, false);

            assert imageLayout != null;

            view.addView(imageLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            ImageView shopImage = (ImageView) imageLayout.findViewById(R.id.shopImageView);

            Picasso.with(shopImage.getContext())
                    .load(images.get(position))
                    .placeholder(R.drawable.ic_negozi_avatar_chat)
                    .into(shopImage);

            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // A null view is reported to ErrorManager and never matches a page.
            return !ErrorManager.check(view != null) ? false : view.equals(object);
        }

        /**
         * No adapter state is saved or restored, so pages are always rebuilt from images.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {}

        @Override
        public Parcelable saveState() {

            return null;
        }
    }
}
