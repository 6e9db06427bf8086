/*
 * Declares helper server calls: fetching lists, offers and attachments, place search, file upload
 * and download, the minimum version and location upload. Each returns an AsyncOperation, and
 * HttpOperationsFactory implements them all.
 */
package it.wind.windtalk.Services.Server.Events;

import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Request.SendLocationRequestModel;

import java.io.File;
import java.util.List;

public interface HelperServerService {

    AsyncOperation createGetTicketsListOperation();
    AsyncOperation createGetShopsWindListOperation();
    AsyncOperation createGetRequestActivateGoldenTicketOperation(String msisdn, boolean sendApnTokenId);
    AsyncOperation createGetRequestOfferOperation(String msisdn, String hintZone, String ropz);
    AsyncOperation createGetRequestAttachmentOperation(String url);
    AsyncOperation createFindPoiOperation(double lat, double lon, int radius, String apiKey);
    /**
     * HttpOperationsFactory requires file and the third argument but passes thumbFile through
     * unchecked, so thumbFile may be null.
     */
    AsyncOperation createSendFileOperation(File file, File thumbFile, String filename);
    AsyncOperation createDownloadFileOperation(String filename);
    AsyncOperation createGetMinVersionOperation();
    AsyncOperation createSendLocationsOperation(List<SendLocationRequestModel> sendLocationRequestModels);
}
