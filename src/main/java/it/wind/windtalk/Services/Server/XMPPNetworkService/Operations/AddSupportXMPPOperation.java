/*
 * Adds the line service account to the roster, sends it a message carrying an out-of-band
 * extension of type check_msisdn_type, and uses the reply to record the user's profile. The
 * reply's msisdn_type and msisdn_profile values update the shared preferences and the registered
 * user. The result fails only when the context is null, the connection is null, or the roster
 * entry cannot be created. Once the message is handled, every other outcome reports success with
 * null: a reply without the expected sender or extension, an error passed to the exception
 * callback, or a lost connection.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Operations;

import android.content.Context;

import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Server.ServerException;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;
import it.wind.windtalk.Utilities.Application;

import java.util.Iterator;
import java.util.Collection;

import org.jivesoftware.smack.ExceptionCallback;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;

public class AddSupportXMPPOperation extends AbstractXMPPOperation {

    /**
     * The context is only checked for null; string resources are read through the application
     * instance.
     */
    private Context context;

    public AddSupportXMPPOperation(XMPPEnvironment environment, Context context){
        super(environment);
        this.context = context;
    }

    @Override
    protected void onExecute(OperationResult result) throws ServerException {

        // Without a context, nothing is sent and the roster is left untouched.
        if(context == null){
            if(result!=null)
                result.failed(null);
            return;
        }

        // The message is sent only after the roster entry is created; otherwise the result fails
        // with null.
        if (addToRoster(Application.getInstance().getApplicationContext().getResources().getString(R.string.line_service_account_identifier))) {

            final String lineService = Application.getInstance().getApplicationContext().getString(R.string.line_service_account_identifier)+"@203.0.113.10";

            // The target is the service account identifier at the fixed server domain, and the
            // reply's sender is later matched against the same address.
            final Message message = new Message(lineService);
            message.setBody("");

            // toXML is overridden to emit a fixed x element with a single type child, so the
            // serialized form does not depend on values set on the element. The setValue call
            // below only makes the value readable through getValue.
            DefaultExtensionElement packetExtension = new DefaultExtensionElement("x", "jabber:x:oob") {

                @Override
                public CharSequence toXML() {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("<x xmlns='jabber:x:oob'>\n<type>" + "check_msisdn_type" + "</type>\n</x>");
                    return stringBuilder;
                }
            };

            packetExtension.setValue("type", "check_msisdn_type");
            message.addExtension(packetExtension);

            // The AndFilter matches only Message stanzas sent by the line service, with any
            // resource. The from check in the callback is kept as well.
            StanzaFilter filter = new AndFilter(new StanzaTypeFilter(Message.class), FromMatchesFilter.create(lineService));

            try {

                if (getEnvironment().getConnection().getXMPPConnection() == null && result != null) {

                    result.failed(null);

                } else {

                    // The listener runs for the first stanza that passes the filter. The exception
                    // callback handles errors, including the 1000 ms timeout, and also reports
                    // success.
                    getEnvironment().getConnection().getXMPPConnection().sendStanzaWithResponseCallback(message, filter, new StanzaListener() {

                        @Override
                        public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                            Logger.d("Application processPacket**" + packet);

                            String from = packet.getFrom();

                            // startsWith accepts the service's bare address with any resource
                            // appended.
                            if (from != null && from.startsWith(lineService)) {

                                // A reply without a jabber:x:oob extension of the default element
                                // type still succeeds, and the user's profile is left as it was.
                                ExtensionElement packetExt = packet.getExtension("jabber:x:oob");

                                if (packetExt != null && packetExt instanceof DefaultExtensionElement) {

                                    DefaultExtensionElement packetDefaultExtensionElement = (DefaultExtensionElement) packetExt;
                                    packetDefaultExtensionElement.getValue("type");
                                    if (packetDefaultExtensionElement != null) {

                                        // The element names are only logged, one line per name.
                                        Collection<String> set = packetDefaultExtensionElement.getNames();
                                        Iterator<String> it = set.iterator();

                                        while (it.hasNext()) {
                                            String val = it.next();
                                            Logger.i("line_service - packetDefaultExtensionElement", "" + val);
                                        }

                                        // Only the exact value Postpagato sets the post-paid flag;
                                        // any other value, or no value, leaves the stored flag
                                        // unchanged.
                                        String postPaid = packetDefaultExtensionElement.getValue("msisdn_type");
                                        if (postPaid != null && postPaid.length() > 0) {
                                            if (postPaid.equals("Postpagato")) {
                                                SharedPreferencesUtils.getInstance().setPostPaid(true);
                                            }
                                        }

                                        // Consumer calls setIsConsumer, Corporate calls
                                        // setIsBusiness, and any other non-empty value calls
                                        // setNotWind. For example, a reply with msisdn_type
                                        // Postpagato and msisdn_profile Corporate marks the user
                                        // post-paid and business, then succeeds.
                                        String id = packetDefaultExtensionElement.getValue("msisdn_profile");
                                        if (id != null && id.length() > 0) {

                                            if (id.equals("Consumer")) {
                                                User.getRegisteredUser().setIsConsumer();
                                            } else if (id.equals("Corporate")) {
                                                User.getRegisteredUser().setIsBusiness();
                                            } else {
                                                User.getRegisteredUser().setNotWind();
                                            }

                                            if (result != null) {
                                                result.succeded(null);
                                            }

                                        } else {
                                            // A missing or empty profile is treated the same as an
                                            // unknown one.
                                            User.getRegisteredUser().setNotWind();

                                            if (result != null) {
                                                result.succeded(null);
                                            }
                                        }

                                    }

                                } else {
                                    if (result != null) {
                                        result.succeded(null);
                                    }
                                }
                            } else {
                                // A reply whose sender does not start with the service address
                                // also succeeds.
                                if (result != null) {
                                    result.succeded(null);
                                }
                            }
                        }
                    }, new ExceptionCallback() {
                        @Override
                        public void processException(Exception exception) {
                            Logger.d("Application processException");
                            exception.printStackTrace();
                            if (result != null) {
                                result.succeded(null);
                            }
                        }
                    }, 1000);
                    Logger.d("Application sendStanzaWithResponseCallback");
                }

            } catch (SmackException.NotConnectedException e) {
                // A lost connection while sending also reports success rather than failure.
                Logger.d("Application NotConnectedException");
                Logger.printStackTrace(e);
                if (result != null) {
                    result.succeded(null);
                }
            }
        } else if (result != null) {
            result.failed(null);
        }
    }


    /**
     * Returns true only when createEntry returns without throwing. A null identifier, a null
     * connection or any exception yields false. The entry is named after the identifier and
     * belongs to no groups.
     */
    private boolean addToRoster(String support){
        boolean result = false;
        try {
            if(support!=null) {
                final String lineService = support + "@203.0.113.10";


                if (getEnvironment().getConnection().getXMPPConnection()!=null) {
                    Roster roster = Roster.getInstanceFor(getEnvironment().getConnection().getXMPPConnection());
                    try {
                        roster.createEntry(lineService, support, null);
                        result = true;
                    } catch (SmackException.NotLoggedInException e) {
                        ErrorManager.exception(e);
                    } catch (SmackException.NoResponseException e) {
                        ErrorManager.exception(e);
                    } catch (SmackException.NotConnectedException e) {
                        ErrorManager.exception(e);
                    }
                }
            }
        } catch (XMPPException e) {
            ErrorManager.exception(e);

        } catch (Exception e) {
            ErrorManager.exception(e);
        }
        return result;
    }

    @Override
    public void stop() {

    }

    @Override
    public void reset() {

    }
}
