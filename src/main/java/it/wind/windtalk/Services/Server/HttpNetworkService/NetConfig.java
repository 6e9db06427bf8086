/*
 * Holds constants for the HTTP layer: base addresses, endpoint paths, request key names, timeouts
 * and header strings. RestClient reads the timeouts and the User-Agent key, and the other
 * constants are plain values for code that builds requests.
 */
package it.wind.windtalk.Services.Server.HttpNetworkService;

public class NetConfig {

    /**
     * Base server
     */
    public static final String BASE_SERVER_URL = "https://chat-backend.example";
    /**
     * A second base address, separate from BASE_SERVER_URL. A client built on this base resolves
     * the paths below against this host.
     */
    public static final String BASE_SERVER_FIND_POI_URL = "https://maps.googleapis.com";

    /**
     * Server REST endpoints
     */
    public static final String REGISTRATION_URL = "/api/v1/users";
    /**
     * Each path starts with a slash and carries no host. It is joined to whatever endpoint the
     * service client was built with, so the same path on a different base reaches a different
     * server.
     */
    public static final String AUTHORIZATION_URL = "/api/v1/users/authorize";
    public static final String GET_IP_URL = "/status_tls.json";
    public static final String GET_STRINGS_URL = "/strings.json";
    public static final String STORE_GCM_TOKEN_URL = "/api/v1/notifications/store_token";
    public static final String DELETE_URL = "/api/v1/users/delete";
    public static final String USERS_SEARCH_URL = "/api/v1/users/search";
    public static final String GET_TICKETS_URL = "/v1/municipalitiesnew.json";
    public static final String GET_SHOPS_WIND_URL_TEST = "/api/shops";
    public static final String GET_INFO_GOLDEN_TICKET_URL = "/api/v1/gt5/info";
    public static final String GET_ACTIVATE_GOLDEN_TICKET_URL = "/api/v1/gt5/accept";
    /**
     * The query string is part of the constant, so every request on this path sends os=android.
     * Any further parameter must follow the existing question mark.
     */
    public static final String GET_MIN_VERSION_URL = "/api/v1/minimum_app_version?os=android";
    public static final String ATTACHMENTS_URL = "/api/v1/attachments";
    public static final String FIND_POI_URL = "/maps/api/place/search/json";
    public static final String IMAGE_FILE_URL = "/api/v1/attachments/pictures";
    public static final String VIDEO_FILE_URL = "/api/v1/attachments/videos";
    public static final String AUDIO_FILE_URL = "/api/v1/attachments/audios";
    public static final String AVATAR_FILE_URL = "/api/v1/attachments/avatars";
    public static final String AVATAR_GROUP_FILE_URL = "/api/v1/attachments/gravatar";
    public static final String SEND_LOCATIONS_URL = "/api/v1/locations";

    /**
     * Names of request fields and parameters, kept here so every request uses the same spelling.
     */
    public static final String KEY_STORE_KEY = "key";
    public static final String TOKEN_KEY = "token";
    public static final String RADIUS_KEY = "radius";
    public static final String ROPZ_KEY = "ropz";
    public static final String MSISDN_KEY = "msisdn";
    public static final String ATTACHMENT_KEY = "attachment";
    public static final String THUMBNAIL_KEY = "thumbnail";
    public static final String LOCATION_KEY = "location";
    public static final String LOCATIONS_KEY = "locations";

    /**
     * Connection timeouts
     */
    public static final long CONNECT_TIMEOUT_SECONDS = 60;
    /**
     * RestClient applies all three values, in seconds, to each OkHttpClient it builds. A connect,
     * write or read step that waits longer than 60 seconds fails the call.
     */
    public static final long WRITE_TIMEOUT_SECONDS = 60;
    public static final long READ_TIMEOUT_SECONDS = 60;

    /**
     * MIME type string for multipart request bodies, such as attachment uploads with an optional
     * thumbnail part.
     */
    public static final String MULTIPART_FORM_DATA = "multipart/form-data";

    /**
     * Written as a whole header line, with name and value, rather than as a bare value.
     */
    public static final String CONTENT_TYPE_JSON = "Content-Type: application/json; charset=UTF-8";
    /**
     * Header name only. RestClient pairs it with its own value built from the platform API level.
     */
    public static final String USER_AGENT_KEY = "User-Agent";
}
