/*
 * Welcome screen shown before registration. It displays an HTML-rendered disclaimer that opens its
 * URL when tapped, and a forward button that starts loading the IP list and then moves to the
 * phone-number step. The widgets are looked up in onCreateView and the disclaimer is filled in
 * onViewCreated, which depends on that earlier assignment.
 */
package it.wind.windtalk.UI.Activity.Intro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import it.wind.windtalk.DataModel.Services;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Execution.Queue.DirectAsyncOperation;
import it.wind.windtalk.Foundations.TrackerHelper;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.QueueCenter;
import it.wind.windtalk.UI.Activity.BaseFragment;

public class WelcomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * TAG
     */
    public static final String TAG = WelcomeFragment.class.getSimpleName();

    /**
     * Widgets
     */
    private View view;
    private TextView disclaimerWelcomeTextView;


    public static WelcomeFragment newInstance() {
        return new WelcomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_welcome, container, false);
        // Screen tracking is queued on the auxiliary queue rather than run inline.
        QueueCenter.auxQueue.enqueue(new DirectAsyncOperation() {
            @Override
            public void onExecute() {
                TrackerHelper.sendScreen(TrackerHelper.ScreenName.WELCOME.getScreenName(), getActivity());
            }
        });
        initializeElements();
        return view;
    }

    private void initializeElements() {

        Button forwardButton = (Button) view.findViewById(R.id.forwardButton);
        disclaimerWelcomeTextView = (TextView) view.findViewById(R.id.disclaimerWelcomeTextView);

        forwardButton.setOnClickListener(this);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // disclaimerWelcomeTextView was assigned by initializeElements during onCreateView, which
        // runs before onViewCreated.
        disclaimerWelcomeTextView.setText(Html.fromHtml(getString(R.string.message_disclaimer_welcome)));
        disclaimerWelcomeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = getResources().getString(R.string.url_disclaimer);
                // Opens the disclaimer URL with ACTION_VIEW, letting the system choose an activity
                // to show it.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (ErrorManager.check(v != null)) {
            int id = v.getId();
            if (id == R.id.forwardButton) {
                /**
                 * LOAD IPs LIST
                 */
                Services.getInstance().loadIp();
                // Unlike the other navigation calls in these screens, this one passes true as the
                // second argument.
                Utils.showNewFragment(RegistrationStep1Fragment.newInstance(), true, RegistrationStep1Fragment.TAG);

            }
        }
    }
}
