/*
 * Extension element that writes a map of names and values as child elements of an x element. The
 * map arrives through setNames and must be set before getNames or toXML is called.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Provider;

import java.util.HashMap;
import java.util.Set;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class CustomExtensionElement implements ExtensionElement
{
    /**
     * Stored by reference, so later changes the caller makes to the map show up in the next toXML.
     */
    private HashMap<String,String> map;

    public Set<String> getNames()
    {
        return map.keySet();
    }


    @Override
    public CharSequence toXML()
    {
        XmlStringBuilder buf = new XmlStringBuilder();

        // No xmlns is written, and children follow HashMap iteration order; for example a map
        // {a=1} yields <x><a>1</a></x>.
        buf.halfOpenElement(getElementName()).rightAngleBracket();
        for (String name : getNames())
        {
            String value = getValue(name);
            buf.element(name, value);
        }

        buf.closeElement(getElementName());

        return buf;
    }

    private String getValue(String name)
    {
        return map.get(name);
    }

    @Override
    public String getNamespace()
    {
        return null;
    }

    public void setNames(HashMap<String, String> names)
    {
        map = names;
    }


    @Override
    public String getElementName()
    {
        return "x";
    }
}
