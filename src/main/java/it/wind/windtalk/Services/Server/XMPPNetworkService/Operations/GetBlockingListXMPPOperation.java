/*
 * Fetches the user's server-side privacy lists through Smack's PrivacyListManager. It returns, via
 * succeded, an ArrayList holding the value of every item in the first list. executeSync is
 * overridden to call execute, so a synchronous request goes down the same path as an asynchronous
 * one.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Operations;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Services.Server.ServerException;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.privacy.PrivacyList;
import org.jivesoftware.smackx.privacy.PrivacyListManager;
import org.jivesoftware.smackx.privacy.packet.PrivacyItem;

public class GetBlockingListXMPPOperation extends AbstractXMPPOperation {

    public static final String TAG = GetBlockingListXMPPOperation.class.getSimpleName();

    public GetBlockingListXMPPOperation(XMPPEnvironment environment) {
        super(environment);
    }

    @Override
    public void executeSync(OperationResult result) {
        execute(result);
    }

    @Override
    protected void onExecute(OperationResult result) throws ServerException {

        if(environment == null)
        {
            result.failed(null);
            return;
        }

        ArrayList<String> privacyArrayList = new ArrayList<String>();
        try {
            if(getEnvironment().getConnection().getXMPPConnection() == null)
            {
                if(result != null) result.failed(null);
                return;
            }

            PrivacyListManager privacyManager = PrivacyListManager.getInstanceFor(getEnvironment().getConnection().getXMPPConnection());
            List<PrivacyList> privacyLists = privacyManager.getPrivacyLists();
            // With no privacy lists the result is an empty list, not a failure.
            if(privacyLists.size() > 0) {
                // Only the first list returned is read, and items in any other list are ignored.
                // Each item's value is what the item matches, for example a JID for a JID-typed
                // item.
                List<PrivacyItem> rosterPL = privacyLists.get(0).getItems();
                for (PrivacyItem privacy : rosterPL) {
                    privacyArrayList.add(privacy.getValue());
                }
            }
        } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {
            // Each of the three request errors is logged through ErrorManager and turned into
            // failure, so none escapes as a ServerException.
            ErrorManager.exception(e);
            if(result != null) result.failed(null);
            return;
        }
        if(result != null) result.succeded(privacyArrayList);

    }

    @Override
    public void stop() {

    }

    @Override
    public void reset() {

    }
}
