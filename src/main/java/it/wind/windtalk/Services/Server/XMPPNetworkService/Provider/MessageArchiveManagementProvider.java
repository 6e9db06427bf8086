/*
 * Parses a message archive result element into a MessageArchiveManagementExtension. parse walks
 * the pull parser forward from the result start tag and keeps its id attribute. Delay elements go
 * to the Smack delay provider and message elements go to PacketParserUtils. It returns once the
 * parser comes back to the starting depth, wrapping the delay and message it found in a Forwarded.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Provider;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Logger;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.delay.provider.DelayInformationProvider;
import org.jivesoftware.smackx.forward.packet.Forwarded;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MessageArchiveManagementProvider   extends ExtensionElementProvider
{
    @Override
    public Element parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException
    {
        DelayInformation di = null;
        Stanza packet = null;
        String id=null;

        while (true)
        {
            // True on the first pass, while the parser still sits on the result start tag; for
            // text events getName is null and the test fails.
            if (MessageArchiveManagementExtension.ELEMENT.equals(parser.getName()))
            {
                //<result id='5812365326935064388' queryid='3173409484280' xmlns='urn:xmpp:mam:tmp'>
                id = parser.getAttributeValue(null, "id");
            }

            // Each pass advances one event; text and other event types take the continue below and
            // never reach the depth check.
            int eventType = parser.next();
            switch (eventType)
            {
                case XmlPullParser.START_TAG:
                {
                    final String name = parser.getName();
                    final String namespace = parser.getNamespace();
                    switch (name)
                    {
                        // A delay element in the expected namespace supplies the timestamp; one in
                        // another namespace is logged and its content is not parsed.
                        case DelayInformation.ELEMENT:
                            if (DelayInformation.NAMESPACE.equals(namespace))
                            {
                                di = DelayInformationProvider.INSTANCE.parse(parser, parser.getDepth());
                            } else
                            {
                                Logger.hardLong("Namespace '" + namespace + "' does not match expected namespace '"
                                        + DelayInformation.NAMESPACE + "'");
                            }
                            break;
                        case "message":
                            // parseMessage consumes the whole message subtree and leaves the
                            // parser on its end tag.
                            packet = PacketParserUtils.parseMessage(parser);
                            break;
                        // Any other start tag, such as the forwarded wrapper itself, is logged,
                        // and its children are visited on later passes.
                        default:
                            Logger.hardLong("Unsupported forwarded packet type: " + name);
                            break;
                    }
                }
                // After a start tag is handled, control continues into this case's break, so both
                // start and end tags reach the depth check.
                case XmlPullParser.END_TAG:
                {
                    break;
                }
                default:
                {
                    continue;
                }
            }
            // Only the result's own end tag is at the depth passed in. With result at depth 1,
            // forwarded is at 2 and delay and message are at 3, so the loop ends on </result>.
            if (parser.getDepth() == initialDepth)
            {
                // A missing message is only passed to ErrorManager; an extension is still
                // returned, with a Forwarded built from a null packet.
                if (packet == null)
                {
                    try
                    {
                        throw new SmackException("forwarded extension must contain a packet");
                    } catch (SmackException e)
                    {
                        ErrorManager.exception(e);
                    }
                }
                return new MessageArchiveManagementExtension(id, new Forwarded(di, packet));
            }
        }
    }
}
