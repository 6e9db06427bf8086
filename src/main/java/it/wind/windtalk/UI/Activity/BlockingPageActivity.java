/*
 * Full-screen page whose layout and single button depend on the user's profile. A consumer profile
 * takes precedence over the business flag, and any other user gets the default layout. The button
 * opens the matching app if it is installed, and otherwise its store page.
 */
package it.wind.windtalk.UI.Activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.R;
import it.wind.windtalk.Utilities.Application;

public class BlockingPageActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, which is why it comes before the
        // layout choice.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final boolean isConsumer = SharedPreferencesUtils.getInstance().getMsisdnProfile() == Constants.UserTypeConsumer;
        final boolean isBusiness = User.isBusiness();

        if (isConsumer)
            setContentView(R.layout.blocking_page_veon);
        else if (isBusiness)
            setContentView(R.layout.blocking_page_windtre);
        else
            setContentView(R.layout.blocking_page);

        TextView msgTextView = (TextView) findViewById(R.id.msgTextView);
        // LinkMovementMethod makes links in the message text clickable.
        msgTextView.setMovementMethod(LinkMovementMethod.getInstance());

        Button downloadWindTalkButton = (Button) findViewById(R.id.downloadButton);
        downloadWindTalkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package resource follows the same order as the layout choice, so the button
                // matches the page that is shown.
                goToApp(isConsumer ? R.string.veon_pkg : isBusiness ? R.string.windtre_business_pkg : R.string.talk_business_pkg);
            }
        });
    }

    private void goToApp(int WindTalkPkg) {
        final Application instance = Application.getInstance();
        final String pkg = instance.getString(WindTalkPkg);
        final PackageManager manager = instance.getPackageManager();
        final Intent launchIntent = manager.getLaunchIntentForPackage(pkg);
        // A null launch intent means the package is not installed or has no launcher entry.
        if (launchIntent == null) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is needed because the store intent is started from the Application context
            // rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + pkg));
            try {
                instance.startActivity(intent);
            } catch (final Exception e) {
                // A missing store app is only logged; the click then does nothing.
                Logger.w("Android Market is not installed", e);
            }
        } else {
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            instance.startActivity(launchIntent);
        }
    }
}
