package it.wind.windtalk.Services.Server.HttpNetworkService.Models.Request;

import java.util.List;

/**
 * JSON body of the users search: the msisdns to look for.
 */
public class UsersSearchRequestModel {
    private List<String> nodes;

    public List<String> getNodes() {
        return nodes;
    }
    public void setNodes(List<String> nodes) {
        this.nodes = nodes;
    }
}
