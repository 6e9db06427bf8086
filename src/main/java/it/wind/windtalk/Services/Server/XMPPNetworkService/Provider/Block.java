/*
 * IQ type that holds the blocking namespace and block element name as constants. Its constructor
 * hands the caller's child element name and namespace to IQ, and its child builder returns null
 * rather than adding content.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Provider;

import org.jivesoftware.smack.packet.IQ;

public class Block extends IQ
{
    public static final String NAMESPACE = "urn:xmpp:blocking";
    public static final String ELEMENT = "block";

    protected Block(String childElementName, String childElementNamespace)
    {
        super(childElementName, childElementNamespace);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml)
    {
        return null;
    }
}
