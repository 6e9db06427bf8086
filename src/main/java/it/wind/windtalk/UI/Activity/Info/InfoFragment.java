/*
 * Shows an info screen. It inflates a layout, queues a screen-tracking event, and shows a business
 * variant of the info text instead of the general one when stored preferences mark the user as
 * business. Repeated taps on the version text reveal a hidden build label. The disclaimer text is
 * rendered from HTML and opens its configured URL in a viewer activity when tapped.
 */
package it.wind.windtalk.UI.Activity.Info;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.wind.windtalk.Foundations.Execution.Queue.DirectAsyncOperation;
import it.wind.windtalk.Foundations.TrackerHelper;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.UI.Activity.BaseFragment;

public class InfoFragment extends BaseFragment {
    /**
     * TAG
     */
    public static final String TAG = InfoFragment.class.getSimpleName();

    /**
     * Widgets
     */
    private View view;
    private TextView buildTextView;
    /**
     * Click Build Info
     */
    private int clickBuild = 0;


    /**
     * Creates the fragment with an empty arguments bundle, so getArguments() returns a non-null
     * bundle.
     */
    public static InfoFragment newInstance() {

        InfoFragment fragment = new InfoFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_info, container, false);
        // The tracking call runs as an operation on the shared auxiliary queue instead of inline
        // during view creation.
        QueueCenter.auxQueue.enqueue(new DirectAsyncOperation() {
            @Override
            public void onExecute() {
                TrackerHelper.sendScreen(TrackerHelper.ScreenName.INFO.getScreenName(), getActivity());
            }
        });
        initializeElements();
        return view;
    }


    private void initializeElements() {

        TextView disclaimerInfoTextView = (TextView) view.findViewById(R.id.disclaimerInfoTextView);
        buildTextView = (TextView) view.findViewById(R.id.buildTextView);
        TextView textInfo = (TextView) view.findViewById(R.id.textInfo);
        TextView textInfoBusiness = (TextView) view.findViewById(R.id.textInfoBusiness);
        // For business users the business text replaces the general one; otherwise the visibility
        // set by the layout stays unchanged.
        if (SharedPreferencesUtils.getInstance().isBusiness()) {
            textInfoBusiness.setVisibility(View.VISIBLE);
            textInfo.setVisibility(View.GONE);
        }
        TextView versionTextView = (TextView) view.findViewById(R.id.versionTextView);
        // The tap counter is wired only when the layout provides the version view.
        if (versionTextView != null) {
            versionTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Worked example: taps 1 to 6 raise the counter from 0 to 6. The 7th tap finds
                    // 6 > 5 and makes the build label visible, and every later tap keeps it
                    // visible.
                    if (clickBuild > 5) {
                        buildTextView.setVisibility(View.VISIBLE);
                    } else {
                        clickBuild++;
                    }
                }
            });
        }

        // The disclaimer string is parsed as HTML, so markup in the resource is shown as styled
        // text.
        disclaimerInfoTextView.setText(Html.fromHtml(getString(R.string.message_disclaimer_welcome)));
        disclaimerInfoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = getResources().getString(R.string.url_disclaimer);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
    }
}
