/*
 * Turns a parsed archived element into an ArchivedExtension; EmbeddedExtensionProvider reads the
 * element and its attributes before calling createReturnExtension.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Provider;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;

public class ArchivedProvider  extends EmbeddedExtensionProvider
{
    /**
     * Only the id attribute is kept and the content is dropped; a missing id yields an extension
     * whose id is null.
     */
    @Override
    protected ExtensionElement createReturnExtension(String currentElement, String currentNamespace, Map attributeMap, List content)
    {
        //<archived id='4563.1475679112.737025'/>
        return new ArchivedExtension((String) attributeMap.get("id"));
    }
}
