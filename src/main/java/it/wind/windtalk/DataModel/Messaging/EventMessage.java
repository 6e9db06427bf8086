package it.wind.windtalk.DataModel.Messaging;

import it.wind.windtalk.DataModel.Thread;
import it.wind.windtalk.Foundations.Utils.StorageUtility;

import java.util.Date;
import java.util.Set;

/**
 * Group event (type 16): name, start and end, place, description, an image, and the account
 * identifiers of who said they take part and who said they do not.
 */
public class EventMessage extends Message {

    /* ATTRIBUTES */
    private String imageFilename;
    private String imageUrl;
    private String name;
    private Date startDate;
    private Date endDate;
    private String location;
    private String description;
    private Set<String> participants;
    private Set<String> notParticipants;

    /* CONSTRUCTORS */
    public EventMessage(Thread thread, Date sendDate, String imageFilename, String imageUrl, String name, Date startDate, Date endDate, String location, String description, String senderAccountIdentifier, String serverMessageId, int statusMessage, String messageArchivedId, Set<String> participants, Set<String> notParticipants) {
        super(thread, sendDate, senderAccountIdentifier, null, serverMessageId, statusMessage, messageArchivedId);
        this.imageFilename = imageFilename;
        this.imageUrl = imageUrl;
        this.name = name;
        this.startDate = startDate;
        this.endDate = endDate;
        this.location = location;
        this.description = description;
        this.participants = participants;
        this.notParticipants = notParticipants;
    }

    /* ACCESS */
    public String getImageFilename() {
        return imageFilename;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getLocation() {
        return location;
    }

    public String getDescription() {
        return description;
    }

    public Set<String> getParticipants() {
        return participants;
    }

    public Set<String> getNotParticipants() {
        return notParticipants;
    }

    /**
     * An event is expired once its end date has passed; one with no end date never expires.
     */
    public boolean isExpired() {
        return endDate != null && endDate.before(new Date());
    }

    /**
     * Stores the event image, taken from a local path, under the name the server gave it.
     * @param originalPath local path of the image
     * @param filename name of the uploaded image on the server
     */
    public void save(String originalPath, String filename) {
        this.imageFilename = filename;
        StorageUtility.getInstance().saveAvatarToStorage(originalPath, filename);
    }
}
