/*
 * Hands out each server-side service interface from one of two transports. Account and helper
 * services come from the HTTP operations factory, and the other five from the XMPP one. Callers
 * see only the interface, so moving a service between transports means editing just its getter.
 */
package it.wind.windtalk.Services.Server;

import it.wind.windtalk.Services.Server.Events.AccountServerService;
import it.wind.windtalk.Services.Server.Events.ChatServerService;
import it.wind.windtalk.Services.Server.Events.ConnectionServerService;
import it.wind.windtalk.Services.Server.Events.ContactBookUpdateService;
import it.wind.windtalk.Services.Server.Events.HelperServerService;
import it.wind.windtalk.Services.Server.Events.OfflineMessagesServerService;
import it.wind.windtalk.Services.Server.Events.USerProfileManagementServerService;
import it.wind.windtalk.Services.Server.HttpNetworkService.HttpOperationsFactory;
import it.wind.windtalk.Services.Server.XMPPNetworkService.XMPPOperationsFactory;

public class ServerOperationsFactory {


    /**
     * This compiles only if HttpOperationsFactory.getInstance() returns a type assignable to
     * AccountServerService, and the next getter also needs HelperServerService.
     */
    public static AccountServerService getAccountService(){
        return HttpOperationsFactory.getInstance();
    }


    public static HelperServerService getHelperService(){
        return HttpOperationsFactory.getInstance();
    }


    public static USerProfileManagementServerService getUserProfileManagementService(){
        return XMPPOperationsFactory.getInstance();
    }


    public static ChatServerService getChatServerService(){
        return XMPPOperationsFactory.getInstance();
    }


    public static ContactBookUpdateService getContactBookUpdateService(){
        return XMPPOperationsFactory.getInstance();
    }

    public static OfflineMessagesServerService getOfflineMessagesServerService(){
       return XMPPOperationsFactory.getInstance();
    }

    /**
     * Returns the XMPP factory as a ConnectionServerService, so that factory's type must implement
     * this interface alongside the four above.
     */
    public static ConnectionServerService getAuthenticationService(){
        return XMPPOperationsFactory.getInstance();
    }

}
