/*
 * Defines the Realm record for one item of a generic message: an int primary key, four int codes
 * and three strings, each with a plain getter and setter. GenericMessagesTable keeps these records
 * in its items list.
 */
package it.wind.windtalk.Services.Device.Realm.Database.genericMessage;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class GenericMessageItemTable extends RealmObject {

    /**
     * These numeric codes have no meaning defined here. Realm stores them as plain ints, and they
     * default to 0 when never set.
     */
    private int trigger, type, action, target;
    /**
     * As the Realm primary key, no two stored items may share an identifier, so a plain insert of
     * a used value fails.
     */
    @PrimaryKey
    private int identifier;
    /**
     * These strings may be null, because no setter checks its argument.
     */
    private String caption, actionTargetUrl, value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getActionTargetUrl() {
        return actionTargetUrl;
    }

    public void setActionTargetUrl(String actionTargetUrl) {
        this.actionTargetUrl = actionTargetUrl;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public int getTrigger() {
        return trigger;
    }

    public void setTrigger(int trigger) {
        this.trigger = trigger;
    }

}
