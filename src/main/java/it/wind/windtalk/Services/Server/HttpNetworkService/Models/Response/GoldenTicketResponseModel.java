package it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response;

/**
 * Reply of the golden ticket and offer calls. A non-empty success is the message to show; error may hold HTML.
 */
public class GoldenTicketResponseModel {
    private String success;
    private String error;

    public String getSuccess() {
        return success;
    }
    public void setSuccess(String success) {
        this.success = success;
    }

    public String getError() {
        return error;
    }
    public void setError(String error) {
        this.error = error;
    }
}
