/*
 * Feeds JSON replies through Retrofit's GsonConverter into the response model classes. It then
 * checks the fields that hold the token, the users found, the uploaded file's addresses, and a
 * place search result.
 */
package it.wind.windtalk.Services.Server.HttpNetworkService;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.FindPoiResponseModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.PoiResultsResponseModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.SendFileResponseModel;
import it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response.ServerResponseModel;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;

/**
 * The replies of the backend, read through the converter the RestClient adapters use, fill the
 * fields the operations read.
 */
public class ResponseModelsTest {

    /**
     * Parses a reply body the way Retrofit does: UTF-8 bytes with a JSON content type, converted
     * to the given type by a default Gson.
     */
    private static Object read(String json, Type type) throws Exception {
        return new GsonConverter(new Gson()).fromBody(new TypedByteArray("application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8)), type);
    }

    @Test
    public void backendRepliesFillTheModels() throws Exception {
        // The status field is a string, so "200" arrives quoted; the token sits under body.
        ServerResponseModel authorized = (ServerResponseModel) read("{\"status\":\"200\",\"body\":{\"token\":\"5f1c\"}}", ServerResponseModel.class);
        assertEquals("200", authorized.getStatus());
        assertEquals("5f1c", authorized.getBody().getToken());

        // users is a list of strings, and the first entry is read.
        ServerResponseModel found = (ServerResponseModel) read("{\"status\":\"200\",\"body\":{\"users\":[\"00393331112222\"]}}", ServerResponseModel.class);
        assertEquals("00393331112222", found.getBody().getUsers().get(0));

        // An upload reply carries two addresses under body: url for the file and thumb for its
        // thumbnail.
        SendFileResponseModel uploaded = (SendFileResponseModel) read("{\"status\":\"200\",\"body\":{\"url\":\"https://chat-backend.example/api/v1/attachments/pictures/a1.jpg\","
                + "\"thumb\":\"https://chat-backend.example/api/v1/attachments/pictures/a1_thumb.jpg\"}}", SendFileResponseModel.class);
        assertEquals("https://chat-backend.example/api/v1/attachments/pictures/a1.jpg", uploaded.getBody().getUrl());
        assertEquals("https://chat-backend.example/api/v1/attachments/pictures/a1_thumb.jpg", uploaded.getBody().getThumb());

        // Place replies put results at the top level instead of under body, with nested
        // geometry.location and geometry.viewport objects, and their status is "OK".
        FindPoiResponseModel places = (FindPoiResponseModel) read("{\"status\":\"OK\",\"results\":[{\"name\":\"Duomo\",\"vicinity\":\"Piazza del Duomo\","
                + "\"icon\":\"https://maps.example/icon.png\",\"geometry\":{\"location\":{\"lat\":45.4642,\"lng\":9.19},"
                + "\"viewport\":{\"northeast\":{\"lat\":45.47,\"lng\":9.2},\"southwest\":{\"lat\":45.46,\"lng\":9.18}}}}]}", FindPoiResponseModel.class);
        assertEquals("OK", places.getStatus());
        PoiResultsResponseModel place = places.getResults().get(0);
        assertEquals("Piazza del Duomo", place.getVicinity());
        // Doubles are compared within 1e-9, which is close enough for values parsed from the same
        // decimal text.
        assertEquals(45.4642, place.getGeometry().getLocation().getLat(), 1e-9);
        assertEquals(9.19, place.getGeometry().getLocation().getLng(), 1e-9);
    }
}
