/*
 * Base for one element of a generic message: it stores the element's type, caption, action,
 * trigger, target, target URL and value, and leaves downloading, saving and loading of any media
 * to subclasses. Four nested enums map the string codes used for these properties to constants
 * through case-insensitive fromString lookups. ItemType falls back to DEFAULT on unknown input,
 * while the other three return null.
 */
package it.wind.windtalk.DataModel.Messaging.generic;

import android.webkit.URLUtil;

import it.wind.windtalk.Foundations.Process.Async.OperationResult;

import java.io.File;

public abstract class GenericMessageItem {

    private ActionTrigger trigger;
    private Action action;
    private ItemType type;
    private String caption;
    private ActionTarget target;
    private String actionTargetUrl;
    private String value;

    public GenericMessageItem(ItemType type, String caption, Action action, ActionTrigger trigger, ActionTarget target, String actionTargetUrl, String value) {
        this.action = action;
        this.caption = caption;
        this.type = type;
        this.trigger = trigger;
        this.target = target;
        this.actionTargetUrl = actionTargetUrl;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Action getAction() {
        return action;
    }

    public String getCaption() {
        return caption;
    }

    public ItemType getType() {
        return type;
    }

    public ActionTrigger getTrigger() {
        return trigger;
    }

    public ActionTarget getTarget() {
        return target;
    }

    public String getActionTargetUrl() {
        return actionTargetUrl;
    }

    /**
     * Derives a file name from value only when it is a valid URL, using Android's guess from the
     * URL path with no content disposition or MIME type; for example, a value ending in
     * /media/pic.jpg gives pic.jpg, and a non-URL value gives null.
     */
    protected String getFilename() {
        return URLUtil.isValidUrl(value)? URLUtil.guessFileName(value, null, null) : null;
    }

    /**
     * Subclasses define how the item fetches its media and reports through result;
     * GenericMessage.save calls this only when isDownloaded returns false.
     */
    public abstract void download(OperationResult result);

    public abstract boolean isDownloaded();

    /**
     * Subclass hook for storing fetched bytes under filename; getFilename offers a name derived
     * from value.
     */
    protected abstract void save(byte[] data, String filename);

    public abstract File load();

    public enum ActionTarget {
        NEXT_ITEM("next_item"),
        URL("URL");

        private String target;

        ActionTarget(String target){
            this.target = target;
        }

        public String getTarget(){
            return target;
        }

        /**
         * Matches case-insensitively against the stored code, so "url" and "URL" both give URL;
         * null or an unknown code gives null, which callers must handle.
         */
        public static ActionTarget fromString(String target){

            if(target != null) {
                for(ActionTarget t : ActionTarget.values()){
                    if(target.equalsIgnoreCase(t.target)){
                        return t;
                    }
                }
            }
            return null;
        }
    }

    public enum ActionTrigger {
        TAP("press"),
        DOUBLE_TAP("double_press"),
        LONG_PRESS("long_press");

        private String trigger;

        ActionTrigger(String trigger){
            this.trigger = trigger;
        }

        public String getTrigger(){
            return trigger;
        }

        /**
         * "PRESS" resolves to TAP; null or unmatched input returns null rather than a default.
         */
        public static ActionTrigger fromString(String trigger){

            if(trigger != null) {
                for(ActionTrigger candidate : ActionTrigger.values()){
                    if(trigger.equalsIgnoreCase(candidate.trigger)){
                        return candidate;
                    }
                }
            }
            return null;
        }
    }

    public enum Action {
        TEXT_CHANGE("change_text"),
        IMAGE_CHANGE("change_image"),
        IMAGE_OPEN("open_image"),
        OPEN_BROWSER("open_browser"),
        HTTP_CALL_CONFIRM("http_call_confirm"),
        HTTP_CALL("http_call"),
        CHECKIN_ORDER("checkin_order");

        private String action;

        Action(String action){
            this.action = action;
        }

        public String getAction(){
            return action;
        }

        public static Action fromString(String action){

            if(action != null) {
                for(Action candidate : Action.values()){
                    if(action.equalsIgnoreCase(candidate.action)){
                        return candidate;
                    }
                }
            }
            return null;
        }
    }

    public enum ItemType {
        DEFAULT("default"),
        IMAGE("image/jpg"),
        VIDEO("video/mp4"),
        ANIMATION("image/gif"),
        TEXT("text"),
        AUDIO("audio/mp4");

        private String type;

        ItemType(String type){
            this.type = type;
        }

        public String getType(){
            return type;
        }

        /**
         * Unlike the other lookups, null or an unknown code such as image/png yields DEFAULT, so
         * this result is never null.
         */
        public static ItemType fromString(String type){

            if(type != null) {
                for(ItemType i : ItemType.values()){
                    if(type.equalsIgnoreCase(i.type)){
                        return i;
                    }
                }
            }
            return DEFAULT;
        }
    }
}
