/*
 * Holds the fields of one item exactly as received, with plain getters and setters and no checks;
 * any field the payload omits stays null, so readers must test each one before use.
 */
package it.wind.windtalk.Services.Server.HttpNetworkService.Models.Response;

/**
 * One item of a generic (broadcast) message as the push payload carries it.
 */
public class GenericMessageItemResponseModel {
    private String type;
    private String value;
    private String caption;
    private String action;
    /**
     * Kept apart from actionTargetURL below; GetRequestOfferHTTPOperation documents its hintZone
     * path as the item's action target URL and strips a leading slash from it.
     */
    private String actionTarget;
    private String actionTargetURL;
    /**
     * trigger is text like all the other fields, and nothing here parses or validates it.
     */
    private String trigger;

    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }

    public String getCaption() {
        return caption;
    }
    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getAction() {
        return action;
    }
    public void setAction(String action) {
        this.action = action;
    }

    public String getActionTarget() {
        return actionTarget;
    }
    public void setActionTarget(String actionTarget) {
        this.actionTarget = actionTarget;
    }

    public String getActionTargetURL() {
        return actionTargetURL;
    }
    public void setActionTargetURL(String actionTargetURL) {
        this.actionTargetURL = actionTargetURL;
    }

    public String getTrigger() {
        return trigger;
    }
    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }
}
