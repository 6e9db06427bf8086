/*
 * IQ provider typed for BlockList; parse reads nothing from the parser and returns null for every
 * blocklist IQ it is given.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Provider;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BlockingIQProvider extends IQProvider<BlockList>
{

    @Override
    public BlockList parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException
    {
        return null;
    }
}
