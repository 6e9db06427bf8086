/*
 * Declares the server's HTTP endpoints for Retrofit as paths relative to the base URL given to
 * RestClient. Each method returns void and takes a Callback, so a call returns at once and the
 * result or RetrofitError arrives through that callback. The methods use several request styles:
 * form fields, JSON bodies with an explicit content type, multipart file uploads, and GETs whose
 * path or query the caller supplies.
 */
package it.wind.windtalk.Services.Server.HttpNetworkService.Service;

import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Request.AuthorizationRequestModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Request.DeleteAccountRequestModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Request.RegistrationRequestModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Request.StoreGcmTokenRequestModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Request.UsersSearchRequestModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.AttachmentResponseModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.FindPoiResponseModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.GetIpResponseModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.GetStringsResponseModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.GoldenTicketResponseModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.SendFileResponseModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.SendLocationsResponseModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.ServerResponseModel;

import java.util.HashMap;
import java.util.LinkedHashMap;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.QueryMap;
import retrofit.mime.TypedFile;

public interface ServerServices {


    /**
     * Form-encoded POST with msisdn and token as fields; the accept call below sends the same two
     * fields to a different path.
     */
    @FormUrlEncoded
    @POST("/api/v1/gt5/info")
    void getRequestInfoGoldenTicket(@Field("msisdn") String msisdn,
                                    @Field("token") String token,
                                    Callback<GoldenTicketResponseModel> callback);

    @FormUrlEncoded
    @POST("/api/v1/gt5/accept")
    void getRequestActivateGoldenTicket(@Field("msisdn") String msisdn,
                                  @Field("token") String token,
                                  Callback<GoldenTicketResponseModel> callback);

    /**
     * The caller picks the whole path. encode = false inserts it unescaped, so "a/b" is sent as
     * "/a/b" and not with an escaped slash. The response is parsed as GoldenTicketResponseModel.
     */
    @FormUrlEncoded
    @POST("/{path}")
    void getRequestOffer(@Path(value = "path", encode = false) String pathFile,
                               @Field("msisdn") String msisdn,
                               @Field("token") String token,
                               @Field("ropz") String ropz,
                               Callback<GoldenTicketResponseModel> callback);

    /**
     * Query parameters come from the map; a LinkedHashMap keeps them in the order they were added.
     */
    @GET("/{path}")
    void getRequestAttachment(@Path(value = "path", encode = false) String pathFile,
                              @QueryMap LinkedHashMap<String, String> params,
                              Callback<AttachmentResponseModel> callback);

    /**
     * Takes a raw Response, so the caller reads the downloaded bytes from its body itself.
     */
    @GET("/{path}")
    void downloadFile(@Path(value = "path", encode = false) String pathFile,
                      @QueryMap LinkedHashMap<String, String> params,
                      Callback<Response> callback);


    /**
     * The os query is fixed in the annotation, so this call takes no arguments besides the
     * callback.
     */
    @GET("/api/v1/minimum_app_version?os=android")
    void getMinVersion(Callback<Response> callback);

    @GET("/strings.json")
    void getStrings(Callback<GetStringsResponseModel> callback);

    /**
     * These JSON POSTs name the content type explicitly; the body object is serialized by the
     * converter RestClient configures.
     */
    @Headers("Content-Type: application/json; charset=UTF-8")
    @POST("/api/v1/users/authorize")
    void authorization(@Body AuthorizationRequestModel authorizationRequestModel,
                       Callback<ServerResponseModel> callback);


    @Headers("Content-Type: application/json; charset=UTF-8")
    @POST("/api/v1/users")
    void registration(@Body RegistrationRequestModel authorizationRequestModel,
                       Callback<ServerResponseModel> callback);

    @Headers("Content-Type: application/json; charset=UTF-8")
    @POST("/api/v1/users/delete")
    void deleteAccount(@Body DeleteAccountRequestModel requestModel,
                       Callback<ServerResponseModel> callback);

    /**
     * Each upload sends the file as a multipart part named "attachment"; only the path differs
     * between audio, picture, avatar and group avatar.
     */
    @Multipart
    @POST("/api/v1/attachments/audios")
    void sendFileAudio(@Part("attachment") TypedFile file,
                       Callback<SendFileResponseModel> callback);

    @Multipart
    @POST("/api/v1/attachments/pictures")
    void sendFileImage(@Part("attachment") TypedFile file,
                            Callback<SendFileResponseModel> callback);

    /**
     * Video uploads add a second part, "thumbnail", next to the attachment.
     */
    @Multipart
    @POST("/api/v1/attachments/videos")
    void sendFileVideo(@Part("attachment") TypedFile file,
                       @Part("thumbnail") TypedFile thumbnail,
                           Callback<SendFileResponseModel> callback);

    @Multipart
    @POST("/api/v1/attachments/avatars")
    void sendFileAvatar(@Part("attachment") TypedFile file,
                           Callback<SendFileResponseModel> callback);

    @Multipart
    @POST("/api/v1/attachments/gravatar")
    void sendFileAvatarGroup(@Part("attachment") TypedFile file,
                        Callback<SendFileResponseModel> callback);

    @Headers("Content-Type: application/json; charset=UTF-8")
    @POST("/api/v1/users/search")
    void usersSearch(@Body UsersSearchRequestModel requestModel,
                    Callback<ServerResponseModel> callback);

    @Headers("Content-Type: application/json; charset=UTF-8")
    @POST("/api/v1/notifications/store_token")
    void storeGcmToken(@Body StoreGcmTokenRequestModel requestModel,
                       Callback<ServerResponseModel> callback);

    /**
     * The locations form field carries the whole list already turned into one JSON string by
     * SendLocationsHTTPOperation.
     */
    @FormUrlEncoded
    @POST("/api/v1/locations")
    void sendLocations(@Field("locations") String requestString,
                     Callback<SendLocationsResponseModel> callback);

    /**
     * Sends both a body and query parameters; a HashMap gives no fixed parameter order.
     */
    @POST("/maps/api/place/search/json")
    void findPoi(@Body String body, @QueryMap HashMap<String, String> params,
                     Callback<FindPoiResponseModel> callback);

    /**
     * The calls with raw Response callbacks leave parsing of the body to the caller.
     */
    @GET("/v1/municipalitiesnew.json")
    void getTickets(Callback<Response> callback);

    @GET("/api/shops")
    void getShopsWind(Callback<Response> callback);

    @GET("/status_tls.json")
    void getIp(Callback<GetIpResponseModel> callback);
}
