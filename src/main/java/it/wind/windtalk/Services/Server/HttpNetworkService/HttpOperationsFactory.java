/*
 * Creates the HTTP operations behind both AccountServerService and HelperServerService from one
 * shared instance. Each method checks its required arguments with ErrorManager.check in parameter
 * order and returns null at the first one that fails. Otherwise it builds a new object of the
 * matching HTTP operation class and returns it, and nothing here starts it. Callers must handle a
 * null result and run the operation themselves.
 */
package it.wind.windtalk.Services.Server.HttpNetworkService;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.AsyncOperation;
import it.wind.windtalk.Services.Server.Events.AccountServerService;
import it.wind.windtalk.Services.Server.Events.HelperServerService;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Request.SendLocationRequestModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.Operations.AuthorizationHTTPOperation;
import it.wind.windtalk.Services.Server.HttpNetworkService.Operations.DeleteAccountHTTPOperation;
import it.wind.windtalk.Services.Server.HttpNetworkService.Operations.DownloadFileHTTPOperation;
import it.wind.windtalk.Services.Server.HttpNetworkService.Operations.FindPoiHTTPOperation;
import it.wind.windtalk.Services.Server.HttpNetworkService.Operations.GetIpHTTPOperation;
import it.wind.windtalk.Services.Server.HttpNetworkService.Operations.GetMinVersionHTTPOperation;
import it.wind.windtalk.Services.Server.HttpNetworkService.Operations.GetRequestActivateGoldenTicketHTTPOperation;
import it.wind.windtalk.Services.Server.HttpNetworkService.Operations.GetRequestAttachmentHTTPOperation;
import it.wind.windtalk.Services.Server.HttpNetworkService.Operations.GetRequestOfferHTTPOperation;
import it.wind.windtalk.Services.Server.HttpNetworkService.Operations.GetShopsWindListHTTPOperation;
import it.wind.windtalk.Services.Server.HttpNetworkService.Operations.GetStringsHTTPOperation;
import it.wind.windtalk.Services.Server.HttpNetworkService.Operations.GetTicketsListHTTPOperation;
import it.wind.windtalk.Services.Server.HttpNetworkService.Operations.RegistrationHTTPOperation;
import it.wind.windtalk.Services.Server.HttpNetworkService.Operations.SendFileHTTPOperation;
import it.wind.windtalk.Services.Server.HttpNetworkService.Operations.SendLocationsHTTPOperation;
import it.wind.windtalk.Services.Server.HttpNetworkService.Operations.StoreGcmTokenHTTPOperation;
import it.wind.windtalk.Services.Server.HttpNetworkService.Operations.UsersSearchHTTPOperation;

import java.io.File;
import java.util.List;

public class HttpOperationsFactory implements AccountServerService, HelperServerService {

    /**
     * Built eagerly when the class loads. Every getInstance call returns this object, and since
     * the factory holds no other fields, sharing it adds no shared mutable data.
     */
    private static HttpOperationsFactory instance = new HttpOperationsFactory();

    public static HttpOperationsFactory getInstance() {
        return instance;
    }

    @Override
    public AsyncOperation createRegistrationOperation(String msisdn) {
        // ErrorManager.check is used for its boolean result, so a null msisdn yields null here and
        // never an operation.
        if (!ErrorManager.check(msisdn != null)) return null;

        AsyncOperation registrationOperation = new RegistrationHTTPOperation(msisdn);
        return registrationOperation;
    }

    @Override
    public AsyncOperation createAuthorizationOperation(String msisdn, String challenge) {
        // The interface calls this argument token, and it is forwarded as the challenge. msisdn is
        // checked first, so with both null only the msisdn check runs.
        if (!ErrorManager.check(msisdn != null)) return null;
        if (!ErrorManager.check(challenge != null)) return null;

        AsyncOperation authorizationOperation = new AuthorizationHTTPOperation(msisdn, challenge);
        return authorizationOperation;
    }

    @Override
    public AsyncOperation createDeleteAccountOperation(String msisdn, String tokenId) {
        // Both arguments are required. When msisdn is null the tokenId check is never reached.
        if (!ErrorManager.check(msisdn != null)) return null;
        if (!ErrorManager.check(tokenId != null)) return null;

        AsyncOperation deleteAccountOperation = new DeleteAccountHTTPOperation(msisdn, tokenId);
        return deleteAccountOperation;
    }

    @Override
    public AsyncOperation createGetIpOperation() {
        // Takes no arguments, so this creator and the other argument-free ones always return a new
        // operation, never null.
        AsyncOperation getIpOperation = new GetIpHTTPOperation();
        return getIpOperation;
    }

    @Override
    public AsyncOperation createGetStringsOperation() {
        AsyncOperation getStringsOperation = new GetStringsHTTPOperation();
        return getStringsOperation;
    }

    @Override
    public AsyncOperation createStoreGcmTokenOperation(String msisdn, String regId, String version) {
        // All three arguments are required. The checks run msisdn, then regId, then version, and
        // stop at the first null.
        if (!ErrorManager.check(msisdn != null)) return null;
        if (!ErrorManager.check(regId != null)) return null;
        if (!ErrorManager.check(version != null)) return null;

        AsyncOperation getStoreGcmTokenOperation = new StoreGcmTokenHTTPOperation(msisdn, regId, version);
        return getStoreGcmTokenOperation;
    }

    @Override
    public AsyncOperation createUsersSearchOperation(List<String> phoneNumbers) {
        // Only the list reference is checked. An empty list, or one holding null elements, is
        // passed to UsersSearchHTTPOperation unchanged.
        if (!ErrorManager.check(phoneNumbers != null)) return null;

        AsyncOperation usersSearchOperation = new UsersSearchHTTPOperation(phoneNumbers);
        return usersSearchOperation;
    }

    @Override
    public AsyncOperation createGetTicketsListOperation() {
        AsyncOperation getTicketsListOperation = new GetTicketsListHTTPOperation();
        return getTicketsListOperation;
    }

    @Override
    public AsyncOperation createGetShopsWindListOperation() {
        AsyncOperation getShopsWindListOperation = new GetShopsWindListHTTPOperation();
        return getShopsWindListOperation;
    }

    @Override
    public AsyncOperation createGetRequestActivateGoldenTicketOperation(String msisdn, boolean sendApnTokenId) {
        // sendApnTokenId is a primitive, so msisdn is the only argument that can fail.
        if (!ErrorManager.check(msisdn != null)) return null;

        AsyncOperation getRequestActivateGoldenTicketOperation = new GetRequestActivateGoldenTicketHTTPOperation(msisdn, sendApnTokenId);
        return getRequestActivateGoldenTicketOperation;
    }

    @Override
    public AsyncOperation createGetRequestOfferOperation(String msisdn, String hintZone, String ropz) {
        // msisdn and hintZone are required. ropz is not checked and may reach
        // GetRequestOfferHTTPOperation as null.
        if (!ErrorManager.check(msisdn != null)) return null;
        if (!ErrorManager.check(hintZone != null)) return null;

        AsyncOperation getRequestOfferOperation = new GetRequestOfferHTTPOperation(msisdn, hintZone, ropz);
        return getRequestOfferOperation;
    }

    @Override
    public AsyncOperation createGetRequestAttachmentOperation(String url) {
        // A null url returns null. Any non-null string, even an empty one, is accepted.
        if (!ErrorManager.check(url != null)) return null;

        AsyncOperation getRequestAttachmentOperation = new GetRequestAttachmentHTTPOperation(url);
        return getRequestAttachmentOperation;
    }

    @Override
    public AsyncOperation createFindPoiOperation(double lat, double lon, int radius, String apiKey) {
        // Only apiKey is checked. The coordinates and radius are primitives passed on unvalidated,
        // so a radius of 0 or -5 reaches FindPoiHTTPOperation unchanged.
        if (!ErrorManager.check(apiKey != null)) return null;

        AsyncOperation findPoiOperation = new FindPoiHTTPOperation(lat, lon, radius, apiKey);
        return findPoiOperation;
    }

    @Override
    public AsyncOperation createSendFileOperation(File file, File thumbFile, String format) {
        // file and format are required, while thumbFile is passed through even when null. The
        // interface names the third parameter filename; here it is format.
        if (!ErrorManager.check(file != null)) return null;
        if (!ErrorManager.check(format != null)) return null;

        AsyncOperation sendFileOperation = new SendFileHTTPOperation(file, thumbFile, format);
        return sendFileOperation;
    }

    @Override
    public AsyncOperation createDownloadFileOperation(String filename) {
        // A null filename returns null before any operation is built.
        if (!ErrorManager.check(filename != null)) return null;

        AsyncOperation downloadFileOperation = new DownloadFileHTTPOperation(filename);
        return downloadFileOperation;
    }

    @Override
    public AsyncOperation createGetMinVersionOperation() {
        AsyncOperation getMinVersionHTTPOperation = new GetMinVersionHTTPOperation();
        return getMinVersionHTTPOperation;
    }

    @Override
    public AsyncOperation createSendLocationsOperation(final List<SendLocationRequestModel> sendLocationRequestModels) {
        // Only the list reference is checked. Its elements go to SendLocationsHTTPOperation as
        // given, and an empty list is accepted.
        if (!ErrorManager.check(sendLocationRequestModels != null)) return null;

        AsyncOperation sendLocationsOperation = new SendLocationsHTTPOperation(sendLocationRequestModels);
        return sendLocationsOperation;
    }
}
