/*
 * Listens for roster presence changes and builds a map describing each contact, which it
 * broadcasts as CONTACT_UPDATE. The map holds the account identifier, availability, nickname,
 * avatar bytes or stored filename, personal status and idle time. The work runs as an operation on
 * the superclass queue, not on the roster callback thread. getVCard picks the branch and passes
 * the map to continueGetVCard, which adds status and last-activity data and then fires. In the
 * avatar branch this can happen inside an asynchronous download callback. A subscription request
 * is accepted, and the sender is added to the roster without any event.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.ObservingServices;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Execution.Queue.DirectAsyncOperation;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.Services.Server.OutputParameters;
import it.wind.windtalk.Services.Server.ServerException;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.DefaultConnectionEventsListener;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPConnection;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.SmackException.NoResponseException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.SmackException.NotLoggedInException;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smackx.iqlast.LastActivityManager;
import org.jivesoftware.smackx.iqlast.packet.LastActivity;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.jivesoftware.smackx.vcardtemp.provider.VCardProvider;

public class ContactUpdateServiceListener extends SynchronizedServiceListener implements RosterListener
{
    private final DefaultConnectionEventsListener connectionListener = new DefaultConnectionEventsListener()
    {
        public void onInvalidated(XMPPConnection element)
        {}


        public void onRenewed(XMPPConnection element)
        {
            // Re-attaches the roster listener to the renewed connection.
            init();
        }

    };

    public ContactUpdateServiceListener(XMPPEnvironment environment)
    {
        super(environment, 10, 1);
    }

    @Override
    public void start()
    {
        init();

        getEnvironment().getConnection().addEventsListener(connectionListener);
    }

    /**
     * Attaches only when an underlying connection exists; otherwise nothing is registered until a
     * renewal calls this again.
     */
    private void init()
    {
        if(getEnvironment().getConnection().getXMPPConnection()!= null) {
            Roster.getInstanceFor(getEnvironment().getConnection().getXMPPConnection()).addRosterListener(this);
        }
    }

    @Override
    public void stop()
    {
        getEnvironment().getConnection().removeEventsListener(connectionListener);
        if(getEnvironment().getConnection().getXMPPConnection()!= null) {
            Roster.getInstanceFor(getEnvironment().getConnection().getXMPPConnection()).removeRosterListener(this);
        }
    }


    /**
     * Roster entry changes are ignored; only presence changes produce events.
     */
    public void entriesAdded(Collection<String> addresses)
    {

    }

    public void entriesUpdated(Collection<String> addresses)
    {

    }

    public void entriesDeleted(Collection<String> addresses)
    {

    }



    /**
     * Returns as soon as the operation is queued. A ServerException goes to ErrorManager, and the
     * Smack exceptions are only printed. In both cases no event fires for that presence.
     */
    public synchronized void presenceChanged(final Presence presence)
    {

        getQueue().enqueue(new DirectAsyncOperation()
        {
            @Override
            public void onExecute()
            {
                try {
                    getVCard(presence);
                } catch (ServerException e) {
                    ErrorManager.exception(e);
                } catch (NotLoggedInException e) {
                    e.printStackTrace();
                } catch (NoResponseException e) {
                    e.printStackTrace();
                } catch (NotConnectedException e) {
                    e.printStackTrace();
                } catch (XMPPErrorException e) {
                    e.printStackTrace();
                }
            }

        });

    }

    private void getVCard(Presence presence) throws ServerException, NotLoggedInException, XMPPErrorException, NotConnectedException, NoResponseException
    {
        HashMap<String,Object> output = new HashMap<String,Object>();
        boolean status = false;
        String from = presence.getFrom();
        // The resource is dropped, so "bob@host/phone" becomes the bare address "bob@host" and the
        // account identifier "bob". A sender with no "@" makes the substring below throw.
        if (from.contains("/"))
            from = from.substring(0,from.indexOf("/"));
        final String address = from;
        String accountIdentifier = address.substring(0,address.indexOf("@"));
        output.put("ACCOUNT_IDENTIFIER", accountIdentifier);
        status = presence.isAvailable();
        Logger.i("presenceChanged",status+"status*");
        // An available contact in do-not-disturb mode is reported with STATUS false, like an
        // offline one. continueGetVCard still checks presence.isAvailable, so such a contact gets
        // no last-activity query.
        if (status == true)
        {
           if ( presence.getMode() != null && presence.getMode().equals(Presence.Mode.dnd))
           {
               status = false;
           }
        }
        output.put("STATUS", status);
        Logger.i("presenceChanged", address + "status*"+presence.getStatus());
        // A subscribe request is answered with subscribed, and a roster entry named by the account
        // identifier is created. CONTACT_UPDATE is not fired on this path.
        if (presence.getType() == Presence.Type.subscribe)
        {

            Presence response = new Presence(Presence.Type.subscribed);
            response.setTo(address);
            getEnvironment().getConnection().getXMPPConnection().sendStanza(response);
            Roster.getInstanceFor(getEnvironment().getConnection().getXMPPConnection()).createEntry(address, accountIdentifier, null);
        }
        else
        {
            if(status)
            {

                // With no underlying connection, nothing is fired for an available contact.
                if (getEnvironment().getConnection().getXMPPConnection()!= null)
                {
                    VCardManager vCardManager = VCardManager.getInstanceFor(getEnvironment().getConnection().getXMPPConnection());
                    VCard vcard = null;
                    try
                    {
                        // The vCard provider is registered again before each load.
                        ProviderManager.addIQProvider("vCard", "vcard-temp", new VCardProvider());

                        // A null vCard ends processing with no event. If the load throws, the
                        // event fires with only the identifier and status collected so far.
                        vcard = vCardManager.loadVCard(address);
                        if(vcard==null)
                            return;

                    }
                    catch (Exception e1)
                    {
                        fireEvent("CONTACT_UPDATE", output);
                        return;
                    }


                    output.put("NICKNAME",vcard.getNickName());
                    Logger.i("VcardContact",vcard.getNickName()+address+presence.getStatus());

                    String url = vcard.getField("url");

                    String urlThumb = vcard.getField("thumb");

                    // There are three avatar cases. A url of "default" reports no thumbnail and
                    // the "default" filename. Any other url is resolved to a stored file or
                    // downloaded. A missing url goes to continueGetVCardWithOutAvatar, which
                    // records the same values as "default".
                    if(url!=null)
                    {
                        if(url.equals("default"))
                        {
                            output.put("THUMB_AVATAR", null);
                            output.put(OutputParameters.SERVER_FILENAME,"default");
                            continueGetVCard(output, presence, address);
                        }else
                        {
                            String serverFilename = "";
                            try
                            {
                                // Captures the last path segment without its final extension. For
                                // a url ending in "/avatars/pic123.png" the name is "pic123".
                                // Without a match the name stays empty and the storage lookup is
                                // skipped.
                                Pattern p = Pattern.compile(".*/([^/]+)\\.[^\\.]+$");
                                Matcher m = p.matcher(url);
                                if (m.find())
                                {
                                    serverFilename = m.group(1);
                                }
                            }
                            catch (Exception e)
                            {
                                ErrorManager.exception(e);
                            }
                            //Provo a recuperare la foto
                            File file = null;
                            if(serverFilename!=null && !serverFilename.isEmpty())
                                file = StorageUtility.getInstance().loadFileThumbAvatarFromStorage(serverFilename+".jpg");
                            if (file == null )
                            {
                                // The download source is the "thumb" field, then "THUMB", then the
                                // full url. The bytes are stored as THUMB_AVATAR when a thumbnail
                                // url was found and as AVATAR otherwise.
                                if (urlThumb == null)
                                    urlThumb = vcard.getField("THUMB");

                                final String finalServerFilename = serverFilename;
                                final String finalUrlThumb = urlThumb;
                                //Scarico tramite web service helper
                                ServerOperationsFactory.getHelperService().createDownloadFileOperation((urlThumb!=null)?urlThumb:url).execute(new OperationResult()
                                {
                                    @Override
                                    public void onSuccess(Object result)
                                    {
                                        byte[] bytes = (byte[]) result;
                                        // If the bytes are null or the download fails,
                                        // continueGetVCard still runs. The event then fires with
                                        // no avatar data and no SERVER_FILENAME.
                                        if (bytes != null)
                                        {
                                            output.put((finalUrlThumb!=null)?"THUMB_AVATAR":"AVATAR", bytes);
                                            output.put(OutputParameters.SERVER_FILENAME, finalServerFilename);
                                        }

                                        continueGetVCard(output, presence, address);
                                    }


                                    @Override
                                    public void onFail(Object result)
                                    {
                                        continueGetVCard(output, presence, address);
                                    }

                                });
                            }else
                            {
                                // A cached file means no bytes are sent; only the filename is
                                // reported for the receiver to load.
                                output.put(OutputParameters.SERVER_FILENAME, serverFilename);
                                continueGetVCard(output, presence, address);
                            }

                        }
                    }else
                    {
                        continueGetVCardWithOutAvatar(presence, output, address);
                    }

                }
            }
            else
            {
                // Unavailable and do-not-disturb contacts skip the vCard and avatar work entirely.
                continueGetVCard(output, presence, address);
            }


        }

    }

    private void continueGetVCardWithOutAvatar(Presence presence, HashMap<String,Object> output,String address)
    {
        output.put("THUMB_AVATAR", null);
        output.put(OutputParameters.SERVER_FILENAME, "default");
        continueGetVCard(output, presence, address);

    }

    private void continueGetVCard(HashMap<String,Object> output, Presence presence, String address)
    {

        // Every caller passes the map created in getVCard, so the null check below always passes.
        output.put("PERSONAL_STATUS", presence.getStatus());
        if (!presence.isAvailable())
        {
            // With no connection, the method returns without firing, and this contact's update is
            // dropped.
            if (getEnvironment().getConnection().getXMPPConnection()== null)
                return;
            LastActivityManager lastActivityManager = LastActivityManager.getInstanceFor(getEnvironment().getConnection().getXMPPConnection());
            LastActivity lastActivity = null;
            long lastAccess = 0;
            try
            {
                lastActivity = lastActivityManager.getLastActivity(address);
                // Any of the three Smack errors from the query still fires the event, but without
                // LAST_ACCESS.
                lastAccess = lastActivity.getIdleTime();
            } catch (NoResponseException e)
            {

                fireEvent("CONTACT_UPDATE", output);
                return;
            } catch (XMPPErrorException e)
            {
                fireEvent("CONTACT_UPDATE", output);
                return;
            } catch (NotConnectedException e)
            {
                fireEvent("CONTACT_UPDATE", output);
                return;
            }

            // An idle time of -1 is left out of the map; other values, including 0, are reported
            // as LAST_ACCESS.
            if (lastAccess != -1)
            {
                Logger.i("lastAccess", lastAccess + "");
                output.put("LAST_ACCESS", lastAccess);
            }
            Logger.i("lastAccess", address + presence.getStatus() + "lastAccess" + lastAccess);
        }

        if (output != null)
            fireEvent("CONTACT_UPDATE", output);
        return;
    }

}
