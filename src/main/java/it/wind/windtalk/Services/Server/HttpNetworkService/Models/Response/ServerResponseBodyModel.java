package it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response;

import java.util.List;

/**
 * Body of ServerResponseModel: the account password after authorization, the registered msisdns after a users search.
 */
public class ServerResponseBodyModel {
    private String token;
    private List<String> users;

    public String getToken() {
        return token;
    }
    public void setToken(String token) {
        this.token = token;
    }

    public List<String> getUsers() {
        return users;
    }
    public void setUsers(List<String> users) {
        this.users = users;
    }
}
