/*
 * Loads the connected user's own vCard, works out the avatar, and reports nickname, avatar bytes
 * and server filename as one map. When the vCard url field is missing or "default", the avatar is
 * the default. Otherwise the filename is taken from the URL. A cached local jpg is used if
 * present; if not, the avatar is downloaded through the helper service. Every path ends in
 * loadedUserProfile. When the stored msisdn profile is 0, loadedUserProfile first asks the line
 * service over XMPP for the line's type and profile. It completes the result when that reply
 * arrives or the request fails.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Operations;

import it.wind.windtalk.DataModel.User;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.SharedPreferencesUtils;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Server.OutputParameters;
import it.wind.windtalk.Services.Server.ServerException;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;
import it.wind.windtalk.Utilities.Application;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class LoadUserProfileXMPPOperation extends AbstractXMPPOperation {

    public LoadUserProfileXMPPOperation(XMPPEnvironment environment) {
        super(environment);
    }

    @Override
    protected void onExecute(final OperationResult result) throws ServerException {

        try {

            if(this.getEnvironment().getConnection().getXMPPConnection() == null && result != null) {
                result.failed(null);
                return;
            }

            // loadVCard without a JID fetches the vCard of the logged-in user and blocks until the
            // server answers.
            final VCard vcard = VCardManager.getInstanceFor(this.getEnvironment().getConnection().getXMPPConnection()).loadVCard();

            if(vcard == null) {
                throw new ServerException();
            }

            String serverPath = vcard.getField("url");

            // "default" and a missing field are treated alike: no download, and the sentinel
            // filename "default" is reported.
            if(serverPath == null || serverPath.equals("default")) {
                loadedUserProfile(result, null, vcard.getNickName(), "default");
                return;
            }

            Logger.d("Application FileMessageDownloadXMPPOperation"+serverPath);
            String serverFilename = "";
            try {
                // Captures the last path segment without its extension, so
                // ".../avatars/abc123.png" gives "abc123". A URL whose last segment has no dot
                // does not match, which leaves serverFilename empty. Then the cache lookup is
                // skipped and a download is attempted.
                Pattern p = Pattern.compile(".*/([^/]+)\\.[^\\.]+$");
                Matcher m = p.matcher(serverPath);
                if (m.find()) {
                    serverFilename = m.group(1);
                }
            } catch (Exception e) {
            }

            File file = null;
            if(serverFilename != null && !serverFilename.isEmpty()) {
                // The cache is searched under a .jpg name whatever extension the server URL has.
                file = StorageUtility.getInstance().loadFileAvatarFromStorage(serverFilename+".jpg");
            }

            if(file == null) {

                final String finalServerFilename = serverFilename;

                // The download completes asynchronously, so onExecute returns before the result is
                // reported; both callbacks finish through loadedUserProfile.
                ServerOperationsFactory.getHelperService().createDownloadFileOperation(serverPath).execute(new OperationResult() {

                    @Override
                    public void onSuccess(Object data) {

                        byte[] body = (byte[]) data;
                        // A null body falls back to the "default" filename instead of the
                        // extracted one.
                        if(body != null)
                            loadedUserProfile(result, body, vcard.getNickName(), finalServerFilename);
                        else
                            loadedUserProfile(result, null, vcard.getNickName(), "default");
                    }

                    @Override
                    public void onFail(Object data) {

                        loadedUserProfile(result, null, vcard.getNickName(), "default");
                    }
                });

            } else {
                // With a cached file, only the filename is reported and the AVATAR entry is null.
                loadedUserProfile(result, null, vcard.getNickName(), serverFilename);
            }



            } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {
                // Smack timeout, error and disconnection are all reported to the caller as
                // ServerException.
                throw new ServerException();
            }

    }

    /**
     * Builds the output map with keys AVATAR, NICKNAME and SERVER_FILENAME, where AVATAR may be
     * null. It then either completes the result directly or after the line-service check. Every
     * branch of the check completes the result with this same map.
     */
    private void loadedUserProfile(final OperationResult result, byte[] avatar, String nickname, String serverFilename) {

        final Map<String, Object> output = new HashMap<>();
        output.put("AVATAR", avatar);
        output.put("NICKNAME", nickname);
        output.put(OutputParameters.SERVER_FILENAME, serverFilename);
        Logger.d("Application loadedUserProfile"+nickname);
        // Only a stored msisdn profile of 0 triggers the line-service query; any other value
        // reports the map immediately.
        if(SharedPreferencesUtils.getInstance().getMsisdnProfile() == 0) {

            // The line service JID is its account identifier from the string resources plus the
            // server domain.
            final String lineService = Application.getInstance().getApplicationContext().getString(R.string.line_service_account_identifier) + "@203.0.113.10";
            Message message = new Message(lineService);
            message.setBody("");
            // toXML is overridden to emit exactly a single type element. setValue below also
            // stores the value, so getValue("type") on this object matches the XML.
            DefaultExtensionElement packetExtension = new DefaultExtensionElement("x", "jabber:x:oob") {
                @Override
                public CharSequence toXML() {
                    return "<x xmlns='jabber:x:oob'>\n" +
                            "<" + "type" + ">check_msisdn_type</" + "type" + ">\n</x>";
                }
            };
            packetExtension.setValue("type", "check_msisdn_type");
            message.addExtension(packetExtension);

            try {

                // Matches Message stanzas from the line service's bare JID. The sender is also checked inside the listener.
                final StanzaFilter MESSAGE_FILTER = new AndFilter(new StanzaTypeFilter(Message.class), FromMatchesFilter.createBare(lineService));
                // Smack calls the listener for the first stanza matching the filter. It calls the
                // exception callback if no match arrives within 1000 ms or the send fails.
                this.getEnvironment().getConnection().getXMPPConnection().sendStanzaWithResponseCallback(message, MESSAGE_FILTER, new StanzaListener() {
                    @Override
                    public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                        Logger.d("Application processPacket**" + packet);
                        String fromJid = packet.getFrom();
                        // startsWith also accepts a full JID with a resource after the line
                        // service's bare JID.
                        if (fromJid != null && fromJid.startsWith(lineService)) {
                            ExtensionElement packetExtension = packet.getExtension("jabber:x:oob");
                            if (packetExtension != null && packetExtension instanceof DefaultExtensionElement) {
                                DefaultExtensionElement packetDefaultExtesnionElement = (DefaultExtensionElement) packetExtension;
                                packetDefaultExtesnionElement.getValue("type");
                                if (packetDefaultExtesnionElement != null) {
                                    for (String item : packetDefaultExtesnionElement.getNames()) {
                                        Logger.i("line_service - packetDefaultExtensionElement", "" + item);
                                    }
                                    // Only the value "Postpagato" changes anything, setting the
                                    // post-paid flag; any other value leaves the flag as it was.
                                    String msisdnType = packetDefaultExtesnionElement.getValue("msisdn_type");
                                    if (msisdnType != null && msisdnType.length() > 0) {
                                        if (msisdnType.equals("Postpagato")) {
                                            SharedPreferencesUtils.getInstance().setPostPaid(true);
                                        }
                                    }
                                    // "Consumer" and "Corporate" map to consumer and business. Any
                                    // other non-empty value marks the user with setNotWind. A
                                    // missing or empty value leaves the user unchanged.
                                    String message = packetDefaultExtesnionElement.getValue("msisdn_profile");
                                    if (message != null && message.length() > 0) {
                                        if (message.equals("Consumer")) {
                                            it.wind.windtalk.DataModel.User.getRegisteredUser().setIsConsumer();
                                        } else if (message.equals("Corporate")) {
                                            it.wind.windtalk.DataModel.User.getRegisteredUser().setIsBusiness();
                                        } else {
                                            it.wind.windtalk.DataModel.User.getRegisteredUser().setNotWind();
                                        }
                                        if (result != null)
                                            result.succeded(output);
                                    } else {
                                        if (result != null)
                                            result.succeded(output);

                                    }

                                }
                            } else {
                                // A reply without the jabber:x:oob extension still completes
                                // successfully with the profile map.
                                if (result != null)
                                    result.succeded(output);


                            }

                        } else {
                            if (result != null)
                                result.succeded(output);

                        }
                    }
                }, new ExceptionCallback() {
                    @Override
                    public void processException(Exception exception) {
                        Logger.d("Application processException");
                        exception.printStackTrace();
                        // A timeout or send error does not fail the profile load; the line-type
                        // check is treated as optional.
                        if (result != null)
                            result.succeded(output);
                    }
                }, 1000);
                Logger.d("Application sendStanzaWithResponseCallback");

            } catch (SmackException.NotConnectedException e) {
                Logger.d("Application NotConnectedException");
                // A disconnection at send time is also reported as success with the already loaded
                // profile.
                if (result != null) {
                    result.succeded(output);
                }

            }
        } else {
            if (result != null) {
                result.succeded(output);
            }

        }
    }


    @Override
    public void stop() {

    }

    @Override
    public void reset() {

    }
}
