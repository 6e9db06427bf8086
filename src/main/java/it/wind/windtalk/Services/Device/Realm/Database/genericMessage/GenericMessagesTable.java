/*
 * Defines the Realm record for the header of a generic message. It is keyed by an int identifier
 * and carries two descriptive strings, a class action string, an int status and a RealmList of
 * GenericMessageItemTable children, each with a plain getter and setter.
 */
package it.wind.windtalk.Services.Device.Realm.Database.genericMessage;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class GenericMessagesTable extends RealmObject{

    /**
     * This primary key makes the identifier unique across stored messages.
     */
    @PrimaryKey
    private int identifier;

    private String ropz;

    private String displayMessage;
    private String classAction;
    /**
     * This status code has no values defined here, and it defaults to 0.
     */
    private int genericMessageStatus;

    public int getGenericMessageStatus() {
        return genericMessageStatus;
    }

    public void setGenericMessageStatus(int genericMessageStatus) {
        this.genericMessageStatus = genericMessageStatus;
    }

    public String getClassAction() {
        return classAction;
    }

    public void setClassAction(String classAction) {
        this.classAction = classAction;
    }

    public RealmList<GenericMessageItemTable> getItems() {
        return items;
    }

    public void setItems(RealmList<GenericMessageItemTable> items) {
        this.items = items;
    }

    /**
     * The field is declared after its accessors but is persisted like the others. On a managed
     * object, getItems returns a live list backed by the database.
     */
    private RealmList<GenericMessageItemTable> items;

    public String getRopz() {
        return ropz;
    }

    public void setRopz(String ropz) {
        this.ropz = ropz;
    }

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }

    public void setDisplayMessage(String displayMessage) {
        this.displayMessage = displayMessage;
    }
}
