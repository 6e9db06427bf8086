/*
 * Sends a presence of the type given to the constructor, with the registered user's account status
 * as its text and priority 128. Each run is timed with Profiler. Most exit paths stop and log the
 * profiler under "SendPresenceOperation" before reporting. A null type in the constructor leaves
 * the operation empty, and it then fails when executed.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Operations;

import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Services.Server.ServerException;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;
import it.wind.windtalk.Utilities.Profiler;

import org.jivesoftware.smack.packet.Presence;

public class SendPresenceOperation extends AbstractXMPPOperation {

    private Presence.Type type;
    private String status;

    public SendPresenceOperation(XMPPEnvironment environment, Presence.Type type, String status) {
        super(environment);
        // A null type leaves both fields null, which sends onExecute into its failure branch.
        if (ErrorManager.check(type != null)) {
            this.type = type;
            this.status = status;
        }
    }

    /**
     * Null when the constructor rejected a null type.
     */
    public Presence.Type getType() {
        return this.type;
    }

    @Override
    protected void onExecute(OperationResult result) throws ServerException {

        Profiler profiler = new Profiler();
        profiler.start();

        if (type == null) {

            profiler.stop();
            profiler.log("SendPresenceOperation");

            if (result != null)
                result.failed(null);

        } else {

            try {
                Logger.d("XMPP", "Invio della presence.");
                // The text comes from the account status, not from the status field. A null mode
                // leaves the presence without a mode value.
                Presence presence = new Presence(
                        this.type,
                        User.getRegisteredUser().getAccountStatus(),
                        128, // priority
                        null
                );

                // A missing connection reports failure and returns here, before the profiler is
                // stopped.
                if (getEnvironment().getConnection().getXMPPConnection() == null && result != null) {
                    result.failed(null);
                    return;
                }

                getEnvironment().getConnection().getXMPPConnection().sendStanza(presence);
                Logger.d("XMPP", "Presence inviata.");

                profiler.stop();
                profiler.log("SendPresenceOperation");

                if (result == null)
                    return;

            } catch (Exception e) {
                // Any exception while building or sending is logged and reported, with the
                // exception as payload, after the profiler is stopped.
                Logger.e("XMPP", e);

                profiler.stop();
                profiler.log("SendPresenceOperation");

                if (result != null)
                    result.failed(e);

                return;
            }

            // The profiler is stopped after the try block, so a successful run logs its timing
            // only once.
            profiler.stop();
            profiler.log("SendPresenceOperation");
            result.succeded(null);
        }
    }

    @Override
    public void stop() {

    }

    @Override
    public void reset() {

    }
}
