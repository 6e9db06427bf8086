/*
 * Uploads an image file through the helper service's send-file operation with the "avatar" type
 * and reports the URL the server returns. Unlike the profile update, it sends no vCard or
 * presence; the URL goes to the caller through OperationResult.succeded and nothing else is done
 * with it here. A missing path, an upload error or a missing URL is reported as failed(null).
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Operations;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.SendFileResponseModel;
import it.wind.windtalk.Services.Server.ServerException;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;

import java.io.File;

public class UploadEventAvatarXMPPOperation extends AbstractXMPPOperation
{
    private String pathAvatar = null;

    public UploadEventAvatarXMPPOperation(XMPPEnvironment environment, String pathAvatar)
    {
        super(environment);
        this.pathAvatar=pathAvatar;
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
        // A null path fails synchronously, before any upload starts.
        if(pathAvatar==null)
        {
            if(result!=null)
                result.failed(null);

            return;
        }

        File file = new File(pathAvatar);
        ServerOperationsFactory.getHelperService().createSendFileOperation(file,null,"avatar").execute(new OperationResult()
        {
            @Override
            public void onSuccess(Object data)
            {
                // Only a SendFileResponseModel is read; its thumbnail is ignored and only the URL
                // is passed on.
                if(ErrorManager.check(data!=null && data instanceof SendFileResponseModel))
                {
                    SendFileResponseModel model =(SendFileResponseModel) data;
                    String url =model.getBody().getUrl();

                    if(url==null)
                    {
                        if(result!=null)
                            result.failed(null);

                        return;
                    }
                    else
                    {
                        if(result!=null)
                            result.succeded(url);

                        return;
                    }
                }
            }

            @Override
            public void onFail(Object error)
            {
                // The upload error object is dropped; callers see only failed(null).
                if(result!=null)
                    result.failed(null);
            }
        });
    }
}
