/*
 * Base for chat wrappers that holds a non-null identifier and XMPP environment, both fixed at
 * construction for subclasses to read; invalidation and renewal of Renewable are left to
 * subclasses.
 */
package it.wind.windtalk.Services.Server.Session.XMPP.Environment;

public abstract class AbstractXMPPChat implements Renewable {
    private XMPPEnvironment xmppEnvironment = null;
    private String identifier = null;

    public AbstractXMPPChat(String identifier, XMPPEnvironment enviroment) {
            // Both checks run before any field is set.
            if (identifier == null)
                    throw new IllegalArgumentException();
            if (enviroment == null)
                    throw new IllegalArgumentException();
            this.identifier = identifier;
            this.xmppEnvironment = enviroment;
    }

    protected String getIdentifier() {	
            return this.identifier;
    }


    protected XMPPEnvironment getXMPPEnvironment() {
            return this.xmppEnvironment;
    }
}
