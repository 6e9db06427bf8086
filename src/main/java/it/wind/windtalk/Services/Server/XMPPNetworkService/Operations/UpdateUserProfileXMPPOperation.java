/*
 * Publishes the user's profile over the XMPP connection. It can first upload an avatar through the
 * helper service's send-file operation. It then saves a vCard holding the avatar URL and
 * thumbnail, the nickname and a device-information extension, and finally sends an available
 * presence with the given status. When a connection exists, onExecute reaches saveVCard either
 * directly or from the upload callback, and saveVCard reports the outcome to the OperationResult.
 * The VCardManager field is set in onExecute before saveVCard reads it, so saveVCard depends on
 * that order. Failures are reported as failed(null); success carries the url passed to saveVCard,
 * which may be null.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Operations;

import android.os.Build;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.NetworkUtils;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.SendFileResponseModel;
import it.wind.windtalk.Services.Server.ServerException;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;
import it.wind.windtalk.Utilities.Application;
import it.wind.windtalk.Utilities.SmackObjectsConverter;

import java.io.File;
import java.util.Locale;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class UpdateUserProfileXMPPOperation extends AbstractXMPPOperation
{
    /**
     * Bound to the current connection in onExecute and read by saveVCard for both loading and
     * saving the vCard.
     */
    private VCardManager vCardManager;
    private String pathAvatar=null;
    private String nickname = null;
    private String status = null;
    /**
     * Only when true is a real avatar path uploaded; when false the path is handed to saveVCard
     * unchanged as the URL.
     */
    private final boolean updateAvatar;

    public UpdateUserProfileXMPPOperation(XMPPEnvironment environment, String pathAvatar,String nickname,String status,boolean updateAvatar)
    {
        super(environment);
        this.pathAvatar=pathAvatar;
        this.nickname = nickname;
        this.status = status;
        this.updateAvatar = updateAvatar;
    }

    @Override
    public void stop()
    {

    }

    @Override
    public void reset()
    {

    }

    @Override
    protected void onExecute(final OperationResult result) throws ServerException
    {
        // The failure branch runs whenever the connection is absent, and reports only when a
        // result exists.
        if(getEnvironment().getConnection().getXMPPConnection()==null)
        {
            if(result!=null)
                result.failed(null);
        }
        else
        {
            // Obtained at execution time, so it belongs to the connection that was just checked
            // above.
            vCardManager =  VCardManager.getInstanceFor(getEnvironment().getConnection().getXMPPConnection());

            // The upload runs only for a real path with updateAvatar set. Otherwise pathAvatar
            // goes to saveVCard as the URL: "default" is stored as the url field, an existing path
            // is stored unchanged, and null makes saveVCard keep the avatar fields from the
            // server's stored vCard.
            if(pathAvatar!=null && !pathAvatar.equals("default") && updateAvatar == true)
            {
                File file=new File(pathAvatar);
                // The file is sent with the "avatar" type; the answer arrives in this callback,
                // which continues to saveVCard on success.
                ServerOperationsFactory.getHelperService().createSendFileOperation(file,null,"avatar").execute(new OperationResult()
                {
                    @Override
                    public void onSuccess(Object data)
                    {
                        // Only a SendFileResponseModel body is read; its URL and thumbnail become
                        // the vCard's url and thumb fields.
                        if(ErrorManager.check(data!=null && data instanceof SendFileResponseModel))
                        {
                            SendFileResponseModel model = (SendFileResponseModel) data;
                            String url = model.getBody().getUrl();
                            String thumb = model.getBody().getThumb();

                            // An upload that returns no URL counts as failure, so neither vCard
                            // nor presence is sent.
                            if(url == null)
                            {
                                if(result!=null)
                                    result.failed(null);
                            }
                            else
                            {
                                saveVCard(result,url,thumb);
                            }
                        }
                    }

                    @Override
                    public void onFail(Object error)
                    {
                        // The upload error object is not forwarded; the caller sees only
                        // failed(null).
                        if(result!=null)
                            result.failed(null);
                    }
                });
            }
            else
                saveVCard(result, pathAvatar, null);
        }
    }

    /**
     * Builds the vCard, attaches the device-information extension, saves it, then sends the
     * presence. The url argument is both the avatar value written and the value later passed to
     * succeded.
     */
    private void saveVCard(OperationResult result, String url, String thumb) {
        VCard vcard = new VCard();

        // A non-null url, whether uploaded or passed through from pathAvatar, overwrites both
        // avatar fields with url and thumb.
        if(url!=null)
        {
            vcard.setField("url", url, true);
            vcard.setField("thumb", thumb, true);
        }
        else
        {
            try
            {
                // With no new URL the stored vCard is loaded so its avatar carries over; the
                // loaded object replaces the fresh one, and its other fields go along with it.
                vcard = vCardManager.loadVCard();

                String oldUrl = vcard.getField("url");
                String oldThumb = vcard.getField("thumb");
                // Lowercase url and thumb are tried first, then the uppercase URL and THUMB pair;
                // if neither URL exists the avatar fields stay as loaded.
                if(oldUrl != null)
                {
                    vcard.setField("url", oldUrl, true);
                    vcard.setField("thumb", oldThumb, true);
                }
                else
                {
                    oldUrl = vcard.getField("URL");
                    oldThumb = vcard.getField("THUMB");
                    if(oldUrl != null)
                    {
                        vcard.setField("URL", oldUrl, true);
                        vcard.setField("THUMB", oldThumb, true);
                    }
                }
            }
            catch (SmackException.NoResponseException | XMPPException.XMPPErrorException e)
            {
                // If the server gives no answer or returns an error, the fresh vCard gets url
                // "default", the same value onExecute treats as meaning no upload.
                vcard.setField("url","default", true);
            }
            catch (SmackException.NotConnectedException e)
            {
                // A lost connection here is only logged; the code goes on with the fresh vCard and
                // leaves the outcome to the save below.
                ErrorManager.exception(e);
            }
        }


        // Set on both the fresh and the loaded vCard.
        vcard.setNickName(nickname);

        // Device information travels as an extension inside the vCard; its content is produced
        // each time toXML runs, so all values are read at that moment.
        ExtensionElement packetExtension=new ExtensionElement()
        {
            @Override
            public CharSequence toXML()
            {
                Application application = Application.getInstance();
                // Network values are XML-escaped before insertion; the Build fields and os.version
                // below are appended as they are.
                String operatorName = SmackObjectsConverter.escapeXml(NetworkUtils.getNetworkOperatorName(application));
                String networkType = SmackObjectsConverter.escapeXml(NetworkUtils.getNetworkType(application));
                String levelSignal = SmackObjectsConverter.escapeXml(NetworkUtils.getNetworkLevelSignal(application));
                String cellID = SmackObjectsConverter.escapeXml(NetworkUtils.getCellId(application));
                String cellLocation = SmackObjectsConverter.escapeXml(NetworkUtils.getCellLocation(application));
                String myWind = SmackObjectsConverter.escapeXml(NetworkUtils.getMyWindVersion(application));
                String displayLanguage = SmackObjectsConverter.escapeXml(Locale.getDefault().toString());

                Logger.i("displayLanguage", displayLanguage);

                // Each entry is an info element with a name attribute, and entries are joined by
                // four spaces. The Build entries always appear. The network, app version, my_wind
                // and language entries appear only when present, and a cell id or cell location
                // containing "-1" is dropped, so a cell id of "-1" yields no network_cell_id
                // element.
                StringBuilder xml = new StringBuilder("<x xmlns='" + getNamespace() + "'>\n")
                        .append("    <info name='os_version' >").append(System.getProperty("os.version")).append("</info>")
                        .append("    <info name='incremental' >").append(Build.VERSION.INCREMENTAL).append("</info>")
                        .append("    <info name='manufacturer' >").append(Build.MANUFACTURER).append("</info>")
                        .append("    <info name='codename' >").append(Build.VERSION.CODENAME).append("</info>")
                        .append("    <info name='sdk_int' >").append(Build.VERSION.SDK_INT).append("</info>")
                        .append("    <info name='release' >").append(Build.VERSION.RELEASE).append("</info>")
                        .append("    <info name='fingerprint' >").append(Build.FINGERPRINT).append("</info>")
                        .append("    <info name='bootloader' >").append(Build.BOOTLOADER).append("</info>")
                        .append("    <info name='hardware' >").append(Build.HARDWARE).append("</info>")
                        .append("    <info name='display' >").append(Build.DISPLAY).append("</info>")
                        .append("    <info name='product' >").append(Build.PRODUCT).append("</info>")
                        .append("    <info name='unknown' >").append(Build.UNKNOWN).append("</info>")
                        .append("    <info name='device' >").append(Build.DEVICE).append("</info>")
                        .append("    <info name='serial' >").append(Build.SERIAL).append("</info>")
                        .append("    <info name='brand' >").append(Build.BRAND).append("</info>")
                        .append("    <info name='model' >").append(Build.MODEL).append("</info>")
                        .append("    <info name='board' >").append(Build.BOARD).append("</info>")
                        .append("    <info name='host' >").append(Build.HOST).append("</info>")
                        .append("    <info name='tags' >").append(Build.TAGS).append("</info>")
                        .append("    <info name='type' >").append(Build.TYPE).append("</info>")
                        .append("    <info name='user' >").append(Build.USER).append("</info>")
                        .append("    <info name='time' >").append(Build.TIME).append("</info>")
                        .append("    <info name='id' >").append(Build.ID).append("</info>")
                        .append((operatorName!=null && operatorName.length()>0)?"    <info name='network_operator' >"+operatorName+"</info>":"")
                        .append((networkType!=null && networkType.length()>0)?"    <info name='network_type' >"+networkType+"</info>":"")
                        .append((application!=null)? "    <info name='app_version' >"+(application.getResources().getString(R.string.app_version))+"</info>":"")
                        .append((levelSignal!=null && levelSignal.length()>0)?"    <info name='network_level_signal' >"+levelSignal+"</info>":"")
                        .append((cellID!=null && cellID.length()>0 && !cellID.contains("-1"))?"    <info name='network_cell_id' >"+cellID+"</info>":"")
                        .append((cellLocation!=null && cellLocation.length()>0 && !cellLocation.contains("-1"))?"    <info name='network_cell_location' >"+cellLocation+"</info>":"")
                        .append((!myWind.isEmpty())?"    <info name='my_wind' >"+myWind+"</info>":"")
                        .append((!displayLanguage.isEmpty())?"    <info name='language' >"+displayLanguage+"</info>":"")
                        .append("</x>");

                return xml.toString();
            }

            @Override
            public String getNamespace()
            {
                // Also written as the xmlns of the opening x tag built above, so it must stay in
                // step with getElementName.
                return "monksoftware:x:deviceinfo";
            }

            @Override
            public String getElementName()
            {
                return "x";
            }
        };

        vcard.addExtension(packetExtension);

        // Available presence carrying the caller's status, sent only after the vCard save returns.
        final Presence setPresence = new Presence(Presence.Type.available);
        setPresence.setPriority(128);
        setPresence.setStatus(status);


        try
        {
            vCardManager.saveVCard(vcard);
            // The connection is fetched again after the save; when it is gone and a result exists,
            // the operation fails before any presence is sent.
            if (getEnvironment().getConnection().getXMPPConnection() == null && result != null) {
                result.failed(null);
                return;
            }
            getEnvironment().getConnection().getXMPPConnection().sendStanza(setPresence);


        }
        catch (SmackException.NoResponseException |SmackException.NotConnectedException |
                XMPPException.XMPPErrorException e)
        {
            // Smack timeouts, lost connections and server errors end the operation as failed with
            // no detail.
            if(result!=null)
                result.failed(null);
            return;
        }
        catch (Throwable e)
        {
            // Any other throwable, including runtime errors from sending the presence, is reported
            // the same way.
            if(result!=null)
                result.failed(null);
            return;
        }


        // Success is reported with the url argument, so a run that kept the stored avatar reports
        // null.
        if(result!=null)
            result.succeded(url);
    }
}
