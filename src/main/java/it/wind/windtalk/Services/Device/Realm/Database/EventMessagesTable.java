/*
 * Realm model of one group event row. An operation adds an instance to the RealmContext list, and
 * RealmManager saves or deletes it by identifier when the operation succeeds. The fields hold
 * plain values behind getters and setters, with no logic.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * Group event (message type 16); its fields are the columns named in EventMessages. Who takes part
 * and who does not are kept as JSON arrays of account identifiers.
 */
public class EventMessagesTable extends RealmObject {

    /**
     * This primary key makes copyToRealmOrUpdate in RealmContext.apply overwrite the stored row
     * with the same identifier instead of adding a second one; a deletion also finds the row by
     * this value.
     */
    @PrimaryKey
    private int identifier;

    private String imageFilename;

    private String imageUrl;

    private String name;

    private String description;

    /**
     * The JSON is kept as plain text; nothing here parses or checks it, so everything that reads
     * or writes these two fields must agree on the format.
     */
    private String participants;

    private String notParticipants;

    private Date startDate;

    private Date endDate;

    /**
     * Adding, removing or retyping a field changes the Realm schema, which RealmManager opens at
     * SCHEMA_VERSION with Migration, so such a change needs a matching migration step.
     */
    private String location;

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public String getImageFilename() {
        return imageFilename;
    }

    public void setImageFilename(String imageFilename) {
        this.imageFilename = imageFilename;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getParticipants() {
        return participants;
    }

    public void setParticipants(String participants) {
        this.participants = participants;
    }

    public String getNotParticipants() {
        return notParticipants;
    }

    public void setNotParticipants(String notParticipants) {
        this.notParticipants = notParticipants;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
