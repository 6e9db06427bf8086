package it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response;

import java.util.List;

/**
 * Reply of the place search: a status (OK, ZERO_RESULTS, ...) and the places found.
 */
public class FindPoiResponseModel {
    private String status;
    private List<PoiResultsResponseModel> results;

    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }

    public List<PoiResultsResponseModel> getResults() {
        return results;
    }
    public void setResults(List<PoiResultsResponseModel> results) {
        this.results = results;
    }
}
