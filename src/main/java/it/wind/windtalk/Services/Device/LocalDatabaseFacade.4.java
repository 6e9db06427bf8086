package it.wind.windtalk.Services.Device;
import io.realm.RealmQuery;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Device.Database.CreditTransferMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.AudioMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.ImageMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.InvioCreditoMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.LocationMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.MessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.PreviewUrlMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.SeguimiMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.TextMessagesTable;
import it.wind.windtalk.Services.Device.Realm.RealmContext;
import it.wind.windtalk.Services.Device.Realm.RealmManager;
import it.wind.windtalk.Services.Device.Realm.RealmWriteOperation;
import it.wind.windtalk.Utilities.Application;
import java.util.Date;

/**
 * Saves the different kinds of chat messages (text, preview, credit, location, tracking, image,
 * audio) into the local Realm database.
 */
public class LocalDatabaseFacade {

    /**
     * All writes go through this shared manager's executeSync, and each public creator returns
     * what completed() reports for its operation.
     */
    private RealmManager manager = RealmManager.getManager();

    /**
     * Builds the text payload row and its MessagesTable entry inside a write that is already open.
     * It returns false without writing anything when accountIdentifier or text is null.
     */
    private boolean createTextMessageImmediate(RealmContext realmContext, final String accountIdentifier, String text, int threadId, String serverMessageId,
                                               int statusMessage, String messageArchivedId, Date messageSendDate) {

        boolean toReturn;

        // These checks repeat the ones in createTextMessage, so a caller holding its own
        // RealmContext gets the same rejection.
        if (!ErrorManager.check(accountIdentifier != null)) {
            toReturn = false;
        } else if (!ErrorManager.check(text != null)) {
            toReturn = false;
        } else {
            // textMessage: next identifier is the current max + 1, or 1 if none can be read
            int identifier = 1;
            try {
                // Realm's max() returns null when the table has no rows, so unboxing throws here
                // and the catch leaves identifier at 1. Otherwise it is the highest stored
                // identifier plus one, e.g. 41 gives 42. The maximum is taken over
                // TextMessagesTable only, not over MessagesTable, so identifiers repeat across
                // message kinds. The int cast drops the high bits of a value beyond int range.
                identifier = (int) ((Long) realmContext.getRealm().where(TextMessagesTable.class).max("identifier") + 1L);
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }

            TextMessagesTable textMessagesTable = new TextMessagesTable();
            textMessagesTable.setIdentifier(identifier);
            textMessagesTable.setTextMessage(text);
            realmContext.getRealmObjectList().add(textMessagesTable);


            // The account id is resolved after the payload row is queued. createMessage needs both
            // this id and the payload identifier to link the message to its text row.
            int id = loadIdByAccountIdentifier(realmContext.getRealm(), accountIdentifier);

            // Text messages pass the text itself as the last argument. The other creators pass a
            // localized resource string instead. The constant 0 in this position is specific to
            // text messages here, and every creator in this class passes a different one.
            createMessage(realmContext, accountIdentifier, id, identifier, threadId, 0, serverMessageId, statusMessage, messageArchivedId, messageSendDate, text);

            toReturn = true;
        }

        return toReturn;
    }

    /**
     * Runs createTextMessageImmediate in a synchronous write and returns what completed() reports
     * for that operation.
     */
    public Boolean createTextMessage(final String accountIdentifier, final String text, final int threadId, final String serverMessageId,
                                     final int statusMessage, final String messageArchivedId, final Date messageSendDate) {
        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(final RealmContext realmContext) {
                boolean toReturn;

                if (!ErrorManager.check(accountIdentifier != null)) {
                    toReturn = false;
                } else if (!ErrorManager.check(text != null)) {
                    toReturn = false;
                } else {
                    toReturn = createTextMessageImmediate(realmContext, accountIdentifier, text, threadId, serverMessageId,
                            statusMessage, messageArchivedId, messageSendDate);
                }

                return toReturn;
            }
        }).completed();
    }

    /**
     * This works like createTextMessageImmediate. Only accountIdentifier and text are required,
     * and title, description, image and site may be null.
     */
    private boolean createPreviewUrlMessageImmediate(RealmContext realmContext, final String accountIdentifier, String title, String description, String imageUrl, String imageFilename,
                                                     String site, String text, int threadId, String serverMessageId,
                                                     int statusMessage, String messageArchivedId, Date messageSendDate) {

        boolean toReturn;

        if (!ErrorManager.check(accountIdentifier != null)) {
            toReturn = false;
        } else if (!ErrorManager.check(text != null)) {
            toReturn = false;
        } else {
            // previewUrlMessage
            int identifier = 1;
            try {
                // The next identifier is the preview table's max plus one, falling back to 1 when
                // the table is empty.
                identifier = (int) ((Long) realmContext.getRealm().where(PreviewUrlMessagesTable.class).max("identifier") + 1L);
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }

            PreviewUrlMessagesTable previewUrlMessagesTable = new PreviewUrlMessagesTable();
            previewUrlMessagesTable.setIdentifier(identifier);
            previewUrlMessagesTable.setTitle(title);
            previewUrlMessagesTable.setDescription(description);
            previewUrlMessagesTable.setImageUrl(imageUrl);
            previewUrlMessagesTable.setImageFilename(imageFilename);
            previewUrlMessagesTable.setSite(site);
            previewUrlMessagesTable.setTextMessage(text);
            realmContext.getRealmObjectList().add(previewUrlMessagesTable);

            int id = loadIdByAccountIdentifier(realmContext.getRealm(), accountIdentifier);

            // The constant 21 marks preview messages among this class's creators. Like plain text
            // messages, the text itself is passed as the last-message string.
            createMessage(realmContext, accountIdentifier, id, identifier, threadId, 21, serverMessageId, statusMessage, messageArchivedId, messageSendDate, text);

            toReturn = true;
        }

        return toReturn;
    }

    public Boolean createPreviewUrlMessage(final String accountIdentifier, final String title, final String description, final String imageUrl, final String imageFilename,
                                           final String site, final String text, final int threadId, final String serverMessageId,
                                           final int statusMessage, final String messageArchivedId, final Date messageSendDate) {
        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(final RealmContext realmContext) {
                boolean toReturn;

                if (!ErrorManager.check(accountIdentifier != null)) {
                    toReturn = false;
                } else if (!ErrorManager.check(text != null)) {
                    toReturn = false;
                } else {
                    toReturn = createPreviewUrlMessageImmediate(realmContext, accountIdentifier, title, description, imageUrl, imageFilename,
                            site, text, threadId, serverMessageId,
                            statusMessage, messageArchivedId, messageSendDate);
                }

                return toReturn;
            }
        }).completed();
    }

    /**
     * Creates or updates a credit message. It fails without writing when accountIdentifier,
     * invioCreditoText or invioCreditoIdTransazione is null. serverMessageId is not checked.
     */
    public Boolean createInvioCreditoMessage(final String accountIdentifier, final String invioCreditoText, final String invioCreditoIdTransazione, final int threadId, final String serverMessageId,
                                             final int statusMessage, final String messageArchivedId, final Date messageSendDate) {

        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(final RealmContext realmContext) {
                boolean toReturn;

                if (!ErrorManager.check(accountIdentifier != null)) {
                    toReturn = false;
                } else if (!ErrorManager.check(invioCreditoText != null)) {
                    toReturn = false;
                } else if (!ErrorManager.check(invioCreditoIdTransazione != null)) {
                    toReturn = false;
                } else {

                    RealmQuery<MessagesTable> realmQuery = realmContext.getRealm().where(MessagesTable.class);

                    // find if the messages exist already
                    MessagesTable results = realmQuery.equalTo("serverMessageId", serverMessageId).findFirst();

                    if (results == null) {


                        // invioCreditoMessage
                        int identifier = 1;
                        try {
                            // The next identifier is this table's max plus one, or 1 when it is
                            // empty.
                            identifier = (int) ((Long) realmContext.getRealm().where(InvioCreditoMessagesTable.class).max("identifier") + 1L);
                        } catch (Exception e) {
                            Logger.printStackTrace(e);
                        }

                        InvioCreditoMessagesTable invioCreditoMessagesTable = new InvioCreditoMessagesTable();
                        invioCreditoMessagesTable.setIdentifier(identifier);
                        invioCreditoMessagesTable.setInvioCreditoMessage(invioCreditoText);
                        invioCreditoMessagesTable.setInvioCreditoIdTransazione(invioCreditoIdTransazione);


                        realmContext.getRealmObjectList().add(invioCreditoMessagesTable);


                        int id = loadIdByAccountIdentifier(realmContext.getRealm(), accountIdentifier);

                        // The preview string comes from the last_message_credito resource, not
                        // from invioCreditoText.
                        createMessage(realmContext, accountIdentifier, id, identifier, threadId, 8, serverMessageId, statusMessage, messageArchivedId, messageSendDate, Application.getInstance().getResources().getString(R.string.last_message_credito));

                    } else {
                        // On the update path the identifier and the MessagesTable row stay as they
                        // are. Only the text and transaction id are rewritten, and the record is
                        // queued again so the change is saved.
                        InvioCreditoMessagesTable invioCreditoMessagesTable = loadInvioCreditoMessage(results.getMessageId());

                        invioCreditoMessagesTable.setInvioCreditoIdTransazione(invioCreditoIdTransazione);
                        invioCreditoMessagesTable.setInvioCreditoMessage(invioCreditoText);
                        realmContext.getRealmObjectList().add((invioCreditoMessagesTable));
                    }

                    // This runs on both the insert and the update path, so a repeated delivery can
                    // still move the status forward.
                    updateStatusMessage(statusMessage, serverMessageId);


                    toReturn = true;
                }

                return toReturn;
            }
        }).completed();

    }


    /**
     * Only accountIdentifier, receiver and amount are required. donor, messageId, result and text
     * are stored even when null.
     */
    public Boolean createCreditTransfertMessage(final String accountIdentifier, final String receiver, final String amount, final String donor, final String messageId, final String result, final String text, final int threadId, final String serverMessageId,
                                                final int statusMessage, final String messageArchivedId, final Date messageSendDate) {

        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(final RealmContext realmContext) {
                boolean toReturn;

                if (!ErrorManager.check(accountIdentifier != null)) {
                    toReturn = false;
                } else if (!ErrorManager.check(receiver != null)) {
                    toReturn = false;
                } else if (!ErrorManager.check(amount != null)) {
                    toReturn = false;
                } else {
                    RealmQuery<MessagesTable> realmQuery = realmContext.getRealm().where(MessagesTable.class);

                    // find if the messages exist already
                    MessagesTable results = realmQuery.equalTo("serverMessageId", serverMessageId).findFirst();

                    if (results == null) {


                        // creditTransferMessage
                        int identifier = 1;
                        try {
                            // The next identifier is the max of CreditTransferMessagesTable plus
                            // one, or 1 when the table has no rows.
                            identifier = (int) ((Long) realmContext.getRealm().where(CreditTransferMessagesTable.class).max("identifier") + 1L);
                        } catch (Exception e) {
                            Logger.printStackTrace(e);
                        }

                        CreditTransferMessagesTable creditTransferMessagesTable = new CreditTransferMessagesTable();
                        creditTransferMessagesTable.setIdentifier(identifier);
                        creditTransferMessagesTable.setReceiver(receiver);
                        creditTransferMessagesTable.setAmount(amount);
                        creditTransferMessagesTable.setDonor(donor);
                        creditTransferMessagesTable.setMessageId(messageId);
                        creditTransferMessagesTable.setResult(result);
                        creditTransferMessagesTable.setText(text);

                        realmContext.getRealmObjectList().add(creditTransferMessagesTable);


                        int id = loadIdByAccountIdentifier(realmContext.getRealm(), accountIdentifier);

                        // This shares the last_message_credito preview string with
                        // createInvioCreditoMessage but passes its own type constant, 19.
                        createMessage(realmContext, accountIdentifier, id, identifier, threadId, 19, serverMessageId, statusMessage, messageArchivedId, messageSendDate, Application.getInstance().getResources().getString(R.string.last_message_credito));

                    } else {
                        // Only the transfer fields are overwritten here. The identifier and the
                        // linked MessagesTable row are kept.
                        CreditTransferMessagesTable creditTransferMessagesTable = loadCreditTransferMessage(results.getMessageId());

                        creditTransferMessagesTable.setReceiver(receiver);
                        creditTransferMessagesTable.setAmount(amount);
                        creditTransferMessagesTable.setDonor(donor);
                        creditTransferMessagesTable.setMessageId(messageId);
                        creditTransferMessagesTable.setResult(result);
                        creditTransferMessagesTable.setText(text);


                        realmContext.getRealmObjectList().add(creditTransferMessagesTable);
                    }

                    // This runs after either branch, so the status follows the latest delivery
                    // even for a duplicate.
                    updateStatusMessage(statusMessage, serverMessageId);


                    toReturn = true;
                }

                return toReturn;
            }
        }).completed();

    }

    /**
     * The coordinates and text are required. Unlike the credit creators, this one has no
     * serverMessageId lookup, so repeated calls add new rows.
     */
    public Boolean createLocationMessage(final String accountIdentifier, final Double lng, final Double lat, final String text, final int threadId, final String serverMessageId,
                                         final int statusMessage, final String messageArchivedId, final Date messageSendDate) {

        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(final RealmContext realmContext) {
                boolean toReturn;

                if (!ErrorManager.check(accountIdentifier != null)) {
                    toReturn = false;
                } else if (!ErrorManager.check(lng != null)) {
                    toReturn = false;
                } else if (!ErrorManager.check(lat != null)) {
                    toReturn = false;
                } else if (!ErrorManager.check(text != null)) {
                    toReturn = false;
                } else {

                    // locationMessage
                    int identifier = 1;
                    try {
                        // The next identifier is the location table's max plus one, or 1 when the
                        // table is empty.
                        identifier = (int) ((Long) realmContext.getRealm().where(LocationMessagesTable.class).max("identifier") + 1L);
                    } catch (Exception e) {
                        Logger.printStackTrace(e);
                    }

                    LocationMessagesTable locationMessagesTable = new LocationMessagesTable();
                    locationMessagesTable.setIdentifier(identifier);
                    // The coordinates are stored as text via Double.toString, e.g. 45.4642 becomes
                    // "45.4642", so readers must parse them back.
                    locationMessagesTable.setLat(lat.toString());
                    locationMessagesTable.setLng(lng.toString());
                    locationMessagesTable.setText(text.toString());


                    realmContext.getRealmObjectList().add(locationMessagesTable);


                    int id = loadIdByAccountIdentifier(realmContext.getRealm(), accountIdentifier);

                    createMessage(realmContext, accountIdentifier, id, identifier, threadId, 1, serverMessageId, statusMessage, messageArchivedId, messageSendDate, Application.getInstance().getResources().getString(R.string.last_message_location));

                    toReturn = true;
                }

                return toReturn;
            }
        }).completed();

    }

    /**
     * Adds a message carrying position, duration, expiry date and status. duration and expiredDate
     * are not checked and may be stored as null. Status must be non-null.
     */
    public Boolean createSeguimiMessage(final String accountIdentifier, final Double lng, final Double lat, final String text, final int threadId, final String serverMessageId,
                                        final int statusMessage, final String messageArchivedId, final Date messageSendDate, final Long duration, final Date expiredDate, final String status) {

        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(final RealmContext realmContext) {
                boolean toReturn;

                if (!ErrorManager.check(accountIdentifier != null)) {
                    toReturn = false;
                } else if (!ErrorManager.check(lng != null)) {
                    toReturn = false;
                } else if (!ErrorManager.check(lat != null)) {
                    toReturn = false;
                } else if (!ErrorManager.check(text != null)) {
                    toReturn = false;
                } else if (!ErrorManager.check(status != null)) {
                    toReturn = false;
                } else {

                    // seguimiMessage
                    int identifier = 1;
                    try {
                        // The next identifier is the max of SeguimiMessagesTable plus one, falling
                        // back to 1 when the table is empty.
                        identifier = (int) ((Long) realmContext.getRealm().where(SeguimiMessagesTable.class).max("identifier") + 1L);
                    } catch (Exception e) {
                        Logger.printStackTrace(e);
                    }

                    SeguimiMessagesTable seguimiMessagesTable = new SeguimiMessagesTable();
                    seguimiMessagesTable.setIdentifier(identifier);
                    seguimiMessagesTable.setLat(lat.toString());
                    // This table names the longitude field "Lon", so lng is stored through setLon.
                    seguimiMessagesTable.setLon(lng.toString());
                    seguimiMessagesTable.setText(text.toString());

                    seguimiMessagesTable.setDuration(duration);
                    seguimiMessagesTable.setExpiredDate(expiredDate);
                    seguimiMessagesTable.setStatus(status);


                    realmContext.getRealmObjectList().add(seguimiMessagesTable);


                    int id = loadIdByAccountIdentifier(realmContext.getRealm(), accountIdentifier);

                    createMessage(realmContext, accountIdentifier, id, identifier, threadId, 12, serverMessageId, statusMessage, messageArchivedId, messageSendDate, Application.getInstance().getResources().getString(R.string.last_message_seguimi));

                    toReturn = true;
                }

                return toReturn;
            }
        }).completed();

    }

    /**
     * filename, thumb, caption and url are required, and filenameThumb is the only optional field.
     */
    public Boolean createImageMessage(final String accountIdentifier, final String filename, final String filenameThumb, final String caption, final String url, final String thumb, final int threadId, final String serverMessageId,
                                      final int statusMessage, final String messageArchivedId, final Date messageSendDate) {

        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(final RealmContext realmContext) {
                boolean toReturn;

                if (!ErrorManager.check(accountIdentifier != null)) {
                    toReturn = false;
                } else if (!ErrorManager.check(filename != null)) {
                    toReturn = false;
                } else if (!ErrorManager.check(thumb != null)) {
                    toReturn = false;
                } else if (!ErrorManager.check(caption != null)) {
                    toReturn = false;
                } else if (!ErrorManager.check(url != null)) {
                    toReturn = false;
                } else {

                    // imageMessage
                    int identifier = 1;
                    try {
                        // The next identifier is the image table's max plus one, or 1 when no
                        // image rows exist.
                        identifier = (int) ((Long) realmContext.getRealm().where(ImageMessagesTable.class).max("identifier") + 1L);
                    } catch (Exception e) {
                        Logger.printStackTrace(e);
                    }

                    ImageMessagesTable imageMessagesTable = new ImageMessagesTable();
                    imageMessagesTable.setIdentifier(identifier);
                    imageMessagesTable.setFilename(filename);
                    // When filenameThumb is null the field is left unset rather than written as
                    // null.
                    if (filenameThumb != null)
                        imageMessagesTable.setFilenameThumb(filenameThumb);
                    imageMessagesTable.setUrl(url);
                    imageMessagesTable.setThumb(thumb);
                    imageMessagesTable.setCaption(caption);

                    realmContext.getRealmObjectList().add(imageMessagesTable);


                    int id = loadIdByAccountIdentifier(realmContext.getRealm(), accountIdentifier);

                    createMessage(realmContext, accountIdentifier, id, identifier, threadId, 3, serverMessageId, statusMessage, messageArchivedId, messageSendDate, Application.getInstance().getResources().getString(R.string.last_message_image));

                    toReturn = true;
                }

                return toReturn;
            }
        }).completed();
    }

    /**
     * Only accountIdentifier and filename are checked, so url may be stored as null.
     */
    public Boolean createAudioMessage(final String accountIdentifier, final String filename, final String url, final int threadId, final String serverMessageId,
                                      final int statusMessage, final String messageArchivedId, final Date messageSendDate) {

        return manager.executeSync(new RealmWriteOperation() {
            @Override
            protected boolean execute(final RealmContext realmContext) {
                boolean toReturn;

                if (!ErrorManager.check(accountIdentifier != null)) {
                    toReturn = false;
                } else if (!ErrorManager.check(filename != null)) {
                    toReturn = false;
                } else {

                    // audioMessage
                    int identifier = 1;
                    try {
                        // The next identifier is the audio table's max plus one, or 1 when the
                        // table is empty.
                        identifier = (int) ((Long) realmContext.getRealm().where(AudioMessagesTable.class).max("identifier") + 1L);
                    } catch (Exception e) {
                        Logger.printStackTrace(e);
                    }

                    AudioMessagesTable audioMessagesTable = new AudioMessagesTable();
                    audioMessagesTable.setIdentifier(identifier);
                    audioMessagesTable.setFilename(filename);
                    audioMessagesTable.setUrl(url);

                    realmContext.getRealmObjectList().add(audioMessagesTable);


                    int id = loadIdByAccountIdentifier(realmContext.getRealm(), accountIdentifier);

                    createMessage(realmContext, accountIdentifier, id, identifier, threadId, 2, serverMessageId, statusMessage, messageArchivedId, messageSendDate, Application.getInstance().getResources().getString(R.string.last_message_audio));

                    toReturn = true;
                }

                return toReturn;
            }
        }).completed();

    }

}
