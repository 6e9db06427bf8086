/*
 * Holds one message archive result: the result id plus a Forwarded wrapper with its delay and
 * message, as built by MessageArchiveManagementProvider. toXML writes the result element in the
 * urn:xmpp:mam:tmp namespace around the forwarded XML.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Provider;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.jivesoftware.smackx.forward.packet.Forwarded;

public class MessageArchiveManagementExtension implements ExtensionElement
{
    //<result id='5812365326935064388' queryid='3173409484280' xmlns='urn:xmpp:mam:tmp'>
    public static final String NAMESPACE = "urn:xmpp:mam:tmp";
    public static final String ELEMENT = "result";

    /**
     * The archive id read from the result element; null when the attribute is absent.
     */
    private String id;
    private final Forwarded forwardedPacket;

    public MessageArchiveManagementExtension(String id, Forwarded forwardedPacket)
    {
        this.id=id;
        this.forwardedPacket=forwardedPacket;
    }

    public String getId()
    {
        return id;
    }

    @Override
    public String getNamespace()
    {
        return NAMESPACE;
    }

    @Override
    public String getElementName()
    {
        return ELEMENT;
    }

    @Override
    public CharSequence toXML()
    {
        // The builder opens the result element with the xmlns taken from getNamespace; the
        // forwarded XML is the only content placed inside.
        XmlStringBuilder xml = new XmlStringBuilder(this);

        xml.rightAngleBracket();

        xml.append(forwardedPacket.toXML());

        xml.closeElement(this);

        return xml;
    }

    public Forwarded getForwardedPacket()
    {
        return forwardedPacket;
    }
}
