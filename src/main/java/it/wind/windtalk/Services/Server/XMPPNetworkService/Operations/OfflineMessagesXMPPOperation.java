/*
 * Asks the server for archived messages with one IQ get in the "urn:xmpp:mam:tmp" namespace. On a
 * first run, when there is no archived id, it requests messages from the registration date.
 * Otherwise it pages after the last archived id, 50 at a time. Only the request is sent here:
 * success means the stanza was handed to the connection, and no reply is awaited.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Operations;

import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class OfflineMessagesXMPPOperation extends AbstractXMPPOperation {

    public static final String TAG = OfflineMessagesXMPPOperation.class.getSimpleName();
    private String archivedMessageId;
    private String registrationDate;

    public OfflineMessagesXMPPOperation(XMPPEnvironment environment, String archivedmessageId, String registrationDate) {
        super(environment);
        this.archivedMessageId = archivedmessageId;
        this.registrationDate = registrationDate;
    }

    @Override
    protected void onExecute(final OperationResult result) {

        boolean isFirstInitialization = false;

        // The mode is chosen by archivedMessageId, and the value the chosen mode does not use is
        // blanked. Both fields are overwritten in place.
        if (archivedMessageId == null) {
            isFirstInitialization = true;
            archivedMessageId = "";
        } else
            registrationDate = "";

        // A final copy is needed so the anonymous IQ can capture the flag.
        final boolean finalIsFirstInitialization = isFirstInitialization;
        IQ iq = new IQ("query", "urn:xmpp:mam:tmp") {
            // Pages after the last archived id, or starts from the registration date on first run
            @Override
            protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
                // The builder holds the open element with its attributes, so each branch must
                // close the start tag itself. For an id "abc" the output is after_id='abc'>
                // followed by a result set limited to 50. Escaping keeps a quote in the id from
                // breaking the attribute.
                if (!finalIsFirstInitialization)
                    xml.append(" after_id='" + StringUtils.escapeForXML(archivedMessageId) + "'><set xmlns='http//jabber.org/protocol/rsm'><simple/><max>50</max></set>");
                else
                    xml.append("><start>" + StringUtils.escapeForXML(registrationDate) +
                            "</start><set xmlns='http//jabber.org/protocol/rsm'><before/><simple/></set>");
                return xml;
            }
        };

        // A get IQ is a request whose reply carries the archive results.
        iq.setType(IQ.Type.get);

        try {
            getEnvironment().getConnection().getXMPPConnection().sendStanza(iq);

            result.succeded(null);
        } catch (SmackException.NotConnectedException e) {
            Logger.e(TAG, "OFFLINE: Error");

            result.failed(null);
        }
    }


    @Override
    public void stop() {

    }

    @Override
    public void reset() {

    }
}
