package it.wind.windtalk.Utilities.Gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorManager;

public class GcmIDListener extends InstanceIDListenerService {
    public static final String TAG = "GcmIDListener";

    /**
     * When the token rotates, GcmRegistrationService is restarted with the stored account
     * identifier. With no registered user, nothing is started.
     */
    @Override
    public void onTokenRefresh() {
        // On token refresh, restart the registration for the registered user
        User registeredUser = User.getRegisteredUser();
        if (ErrorManager.check(registeredUser != null)) {

            // get the Account Identifier from the registeredUser
            String accountIdentifier = registeredUser.getAccountIdentifier();

            // Starting Service
            Intent intent = new Intent(this, GcmRegistrationService.class);
            intent.putExtra("accountIdentifier", accountIdentifier);

            startService(intent);
        }
    }
}
