/*
 * Removes one contact from the XMPP roster and reports the outcome through the OperationResult. A
 * null contact and service accounts are refused with failed(null). Service accounts are support
 * accounts or any of six configured identifiers. Otherwise the roster entry is looked up by
 * identifier plus a fixed domain suffix and removed if present. A Smack exception is logged and
 * turned into failed(null).
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Operations;

import android.content.Context;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.UtilsContact;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Server.ServerException;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;
import it.wind.windtalk.Utilities.Application;

import java.util.HashMap;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;

public class ContactRemoveFromRosterXMPPOperation extends AbstractXMPPOperation {
    //region Fields
    private HashMap<String, Object> contact = null;

    //endregion
    private Context context;

    //region Ctor
    public ContactRemoveFromRosterXMPPOperation(XMPPEnvironment xmppEnvironment, HashMap<String, Object> contact, Context context) {
        super(xmppEnvironment);

        this.contact = contact;
        this.context = context;
    }
    //endregion

    //region AbstractXMPPOperation override
    @Override
    protected void onExecute(OperationResult result) throws ServerException {

        // A null contact fails at once; the roster branch runs only when ErrorManager.check
        // accepts a non-null result.
        if (contact == null) {
            if (result != null) result.failed(null);
        } else if (ErrorManager.check(result != null)) {

            // The identifier must be a String; comparisons against the configured service
            // identifiers below ignore case.
            String user = (String) contact.get("ACCOUNT_IDENTIFIER");


            if (UtilsContact.isSupport(user) ||
                    user.equalsIgnoreCase(Application.getInstance().getApplicationContext().getResources().getString(R.string.my_ticket_account_identifier)) ||
                    user.equalsIgnoreCase(Application.getInstance().getApplicationContext().getResources().getString(R.string.feedback_account_identifier)) ||
                    user.equalsIgnoreCase(Application.getInstance().getApplicationContext().getResources().getString(R.string.negozi_wind_account_identifier)) ||
                    user.equalsIgnoreCase(Application.getInstance().getApplicationContext().getResources().getString(R.string.invita_amici_account_identifier)) ||
                    user.equalsIgnoreCase(Application.getInstance().getApplicationContext().getResources().getString(R.string.line_service_account_identifier)) ||
                    user.equalsIgnoreCase(Application.getInstance().getApplicationContext().getResources().getString(R.string.credit_service_account_identifier))) {

                // Service accounts cannot be removed from the roster
                if (result != null) result.failed(null);
                return;
            }
            // Roster entries are addressed by the identifier with a fixed server domain suffix
            // appended.
            String userJID = user + "@203.0.113.10";

            // A null connection ends here with failed(null).
            if (getEnvironment().getConnection().getXMPPConnection() == null && result != null) {
                result.failed(null);
            } else {
                Roster roster = Roster.getInstanceFor(getEnvironment().getConnection().getXMPPConnection());
                RosterEntry entry = roster.getEntry(userJID);

                try {
                    Logger.i("removeUser", user);

                    // A null entry means the contact is not on the roster, and that still ends in
                    // success.
                    if (entry != null) {
                        roster.removeEntry(entry);
                    }
                    // Returning here when result is null keeps the succeded call below from
                    // dereferencing it.
                    if (result == null) return;
                } catch (final SmackException.NotLoggedInException e) {
                    // Each catch returns, so the success call after the try block is reached only
                    // when removal threw nothing.
                    Logger.printStackTrace(e);
                    if (result != null) result.failed(null);
                    return;

                } catch (final SmackException.NoResponseException e) {
                    Logger.printStackTrace(e);
                    if (result != null) result.failed(null);
                    return;

                } catch (final XMPPException.XMPPErrorException e) {
                    Logger.printStackTrace(e);
                    if (result != null) result.failed(null);
                    return;

                } catch (final SmackException.NotConnectedException e) {
                    Logger.printStackTrace(e);
                    if (result != null) result.failed(null);
                    return;

                }
                result.succeded(null);
            }

        }
    }

    @Override
    public void stop() {
    }

    @Override
    public void reset() {
    }
    //endregion
}
