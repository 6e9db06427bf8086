/*
 * Packet extension for an archived element in the jabber:client namespace that carries one id
 * attribute; ArchivedProvider builds it from incoming stanzas.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Provider;

import org.jivesoftware.smack.packet.ExtensionElement;

public class ArchivedExtension implements ExtensionElement
{
    public static final String NAMESPACE = "jabber:client";
    public static final String ELEMENT = "archived";

    private String id;

    public ArchivedExtension(String id)
    {
        this.id=id;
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
        // Writes a self-closing tag with the id in single quotes and no xmlns, so id abc gives
        // <archived id='abc'/>.
        return "<"+ELEMENT+" id='"+id+"'/>";
    }
}
