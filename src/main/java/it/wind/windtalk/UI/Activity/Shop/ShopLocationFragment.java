package it.wind.windtalk.UI.Activity.Shop;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Execution.Queue.DirectAsyncOperation;
import it.wind.windtalk.Foundations.TrackerHelper;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.UI.Activity.BaseFragment;
import it.wind.windtalk.UI.Activity.Main.MainActivity;
import it.wind.windtalk.UI.Dialog.AddContactDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopLocationFragment extends BaseFragment {
    public static final String TAG = ShopLocationFragment.class.getSimpleName();

    private View view;
    private WebView webView;
    /**
     * Set in onCreate, which the lifecycle runs before onResume reads it.
     */
    private LocationManager manager;

    private AddContactDialog addContactDialog = null;

    public static ShopLocationFragment newInstance() {
        ShopLocationFragment fragment = new ShopLocationFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        manager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs the fine location permission check on every start, not only when the fragment is
        // first created.
        Utils.checkSelfPermission_ACCESS_FINE_LOCATION(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Either provider is enough; the alert is shown only when both are off.
        if ( manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) || manager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) ) {

        }
        else {

            buildAlertMessageNoGps();
        }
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

        // Screen tracking runs as an operation on the auxiliary queue rather than inline in view
        // creation.
        QueueCenter.auxQueue.enqueue(new DirectAsyncOperation() {

            @Override
            public void onExecute() {

                TrackerHelper.sendScreen(TrackerHelper.ScreenName.SHOP_LOCATION.getScreenName(), getActivity());
            }
        });

        view = inflater.inflate(R.layout.fragment_shop_location, container, false);
        initializeElements(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initializeElements(View view) {
        webView = (WebView)view.findViewById(R.id.webView);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // Works together with GeoWebChromeClient, which grants the page's location requests; the
        // page gets the device position only with both in place.
        webView.getSettings().setGeolocationEnabled(true);

        webView.setWebViewClient(new GeoWebViewClient());
        webView.setWebChromeClient(new GeoWebChromeClient());

        webView.loadUrl("http://www.shopfinder.example/it/negozi/webview.php");
    }

    public class GeoWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Logger.i("shouldOverrideUrlLoadin", "" + url);

            Pattern pattern = Pattern.compile("http:\\/\\/www.chatapp.example\\/trovanegozi\\/(\\w+?)\\/(\\w+?)\\/index.php\\?account_identifier=(.+)", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);

            Matcher matcher = pattern.matcher(url);

            if (matcher.matches()) {

                String url_to_talk = "windtalk://" + matcher.group(1) + "/" + matcher.group(2) + "/" + matcher.group(3);

                // The built link rides as the URL-SCHEME extra on the app's own launch intent, and
                // MainActivity.checkShopScheme decides what to open from it.
                Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("it.wind.windtalk");
                intent.putExtra("URL-SCHEME", url_to_talk);
                MainActivity.checkShopScheme(getActivity(), intent);
            }
            else if (url.startsWith("tel://")) {

                if (Utils.checkSelfPermission_CALL_PHONE()) {

                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse(url));
                    startActivity(callIntent);
                }
            }
            else if (url.startsWith("route://")) {

                String coordinates = url.substring("route://".length());

                String[] latLong =  coordinates.split("\\|");

                if (latLong.length == 2) {

                    Intent routeIntent = new Intent(Intent.ACTION_VIEW);
                    String uri = "https://www.google.com/maps/dir/"+latLong[0]+"/"+latLong[1]+"?nogmmr=1";
                    routeIntent.setData(Uri.parse(uri));
                    startActivity(routeIntent);
                }
            }
            else if (url.startsWith("http://www.google.it/maps/") || url.startsWith("https://www.google.it/maps/")) {

                Intent mapIntent = new Intent(Intent.ACTION_VIEW);
                Uri mapUri = Uri.parse(url);
                mapIntent.setData(mapUri);
                startActivity(mapIntent);
            }
            else {

                // Links not handled above stay inside the WebView by being loaded here explicitly.
                view.loadUrl(url);
            }

            // Returning true for every URL tells the WebView the app has handled it, so the
            // WebView never navigates by itself; that is why the last branch loads the URL by
            // hand.
            return true;
        }
    }

    public class GeoWebChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {

            // Grants location to whatever origin asks, with retain set to false so the grant is
            // not remembered and each later request comes through here again.
            callback.invoke(origin, true, false);
        }
    }
}
