/*
 * Upgrades a stored Realm database schema, step by step, to version 17 when Realm opens the file
 * with an older schema version. migrate reads the RealmSchema from the DynamicRealm it is given,
 * then runs a chain of blocks, each guarded by oldVersion equal to one number. Each block edits
 * classes named by their model class's simple name and then increments the local oldVersion, so
 * the next block in the chain matches. The steps add primary keys, fields, indexes and
 * nullability, and create classes, some with list links to classes created earlier in the same
 * step. A failing step is reported through ErrorManager and ends the chain, and the final check
 * throws if version 17 was not reached.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import it.wind.windtalk.Application.Errors.WindTalkException;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Services.Device.Database.AttachmentMessagesTable;
import it.wind.windtalk.Services.Device.Database.CreditTransferMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.genericMessage.GenericMessageItemTable;
import it.wind.windtalk.Services.Device.Realm.Database.genericMessage.GenericMessagesTable;
import it.wind.windtalk.Utilities.Utils;

import java.util.Date;

//this method is called when there is a Schema change.
public class Migration implements RealmMigration {

    /**
     * Log tag taken from the simple class name, so it follows a rename of the class. migrate
     * passes it to Logger.i.
     */
    public static final String TAG = Migration.class.getSimpleName();

    /**
     * Realm calls this through RealmMigration with the version stored in the file and the
     * requested one. Here oldVersion serves as a local step counter, and newVersion is only
     * logged. The completion check compares against the literal 17, not newVersion, so a new step
     * needs an "oldVersion == 17" block and that literal raised to match. Worked example: a file
     * at 9 runs the blocks for 9 through 16 in order, oldVersion goes from 9 to 17, and the method
     * returns normally. A file at 0 runs all seventeen blocks.
     */
    @Override
    public void migrate(final DynamicRealm realm, long oldVersion, long newVersion) {

        // Only the target version is logged. The starting version does not appear in this message,
        // but a failure message carries the step number.
        Logger.i(TAG, "Migration: version-> " + newVersion);

        // All blocks share this one schema object, so a class created or changed by an earlier
        // block is visible to later ones. For example, step 6 fetches SeguimiMessagesTable with
        // get right after step 5 created it.
        RealmSchema schema = realm.getSchema();

        // migrate to version 1: add primary keys
        if (oldVersion == 0) {

            // If any call in this try throws, the catch reports it and oldVersion stays 0. None of
            // the later blocks then match, and the method throws at its end without running them.
            // Every block below behaves the same way.
            try {

                // set PRIMARY KEY AccountTable
                RealmObjectSchema accountSchema = schema.get(AccountTable.class.getSimpleName());
                // The hasPrimaryKey guard leaves a class that already has a primary key on any
                // field untouched, so its key is not switched to identifier. addPrimaryKey only
                // names a field and does not create one, so each of these classes must already
                // contain an identifier field.
                if (!accountSchema.hasPrimaryKey()) {
                    accountSchema
                        .addPrimaryKey("identifier");
                }
                // set PRIMARY KEY AudioMessagesTable
                RealmObjectSchema audioMessageschema = schema.get(AudioMessagesTable.class.getSimpleName());
                // Same guarded pattern as AccountTable. Each class in this step is handled in
                // turn, and a failure stops the remaining classes in the list.
                if (!audioMessageschema.hasPrimaryKey()) {
                    audioMessageschema
                        .addPrimaryKey("identifier");
                }
                // set PRIMARY KEY ContactsMessagesTable
                RealmObjectSchema contactsMessagesSchema = schema.get(ContactsMessagesTable.class.getSimpleName());
                if (!contactsMessagesSchema.hasPrimaryKey()) {
                    contactsMessagesSchema
                        .addPrimaryKey("identifier");
                }
                // set PRIMARY KEY GroupsTable
                RealmObjectSchema goupsSchema = schema.get(GroupsTable.class.getSimpleName());
                if (!goupsSchema.hasPrimaryKey()) {
                    goupsSchema
                        .addPrimaryKey("identifier");
                }
                // set PRIMARY KEY ImageMessagesTable
                RealmObjectSchema imageMessagesSchema = schema.get(ImageMessagesTable.class.getSimpleName());
                if (!imageMessagesSchema.hasPrimaryKey()) {
                    imageMessagesSchema
                        .addPrimaryKey("identifier");
                }
                // set PRIMARY KEY InfoGroupMessagesTable
                RealmObjectSchema infoGroupMessagesSchema = schema.get(InfoGroupMessagesTable.class.getSimpleName());
                if (!infoGroupMessagesSchema.hasPrimaryKey()) {
                    infoGroupMessagesSchema
                        .addPrimaryKey("identifier");
                }
                // set PRIMARY KEY InvioCreditoMessagesTable
                RealmObjectSchema invioCreditoMessagesSchema = schema.get(InvioCreditoMessagesTable.class.getSimpleName());
                if (!invioCreditoMessagesSchema.hasPrimaryKey()) {
                    invioCreditoMessagesSchema
                        .addPrimaryKey("identifier");
                }
                // set PRIMARY KEY LocationMessagesTable
                RealmObjectSchema locationMessagesSchema = schema.get(LocationMessagesTable.class.getSimpleName());
                if (!locationMessagesSchema.hasPrimaryKey()) {
                    locationMessagesSchema
                        .addPrimaryKey("identifier");
                }
                // set PRIMARY KEY MessagesTable
                RealmObjectSchema messagesSchema = schema.get(MessagesTable.class.getSimpleName());
                // MessagesTable gets its key here. In step 14 several of its fields are kept out
                // of the nullability change.
                if (!messagesSchema.hasPrimaryKey()) {
                    messagesSchema
                        .addPrimaryKey("identifier");
                }
                // set PRIMARY KEY SaldoMessagesTable
                RealmObjectSchema saldoMessagesSchema = schema.get(SaldoMessagesTable.class.getSimpleName());
                if (!saldoMessagesSchema.hasPrimaryKey()) {
                    saldoMessagesSchema
                        .addPrimaryKey("identifier");
                }
                // set PRIMARY KEY TextMessagesTable
                RealmObjectSchema textMessagesSchema = schema.get(TextMessagesTable.class.getSimpleName());
                if (!textMessagesSchema.hasPrimaryKey()) {
                    textMessagesSchema
                        .addPrimaryKey("identifier");
                }
                // set PRIMARY KEY ThreadsTable
                RealmObjectSchema threadsSchema = schema.get(ThreadsTable.class.getSimpleName());
                // ThreadsTable's key is set here, before step 2 adds lastSenderGroup to the same
                // class.
                if (!threadsSchema.hasPrimaryKey()) {
                    threadsSchema
                        .addPrimaryKey("identifier");
                }
                // set PRIMARY KEY TicketsTable
                RealmObjectSchema ticketsSchema = schema.get(TicketsTable.class.getSimpleName());
                if (!ticketsSchema.hasPrimaryKey()) {
                    ticketsSchema
                        .addPrimaryKey("identifier");
                }
                // set PRIMARY KEY VideoMessagesTable
                RealmObjectSchema videoMessagesSchema = schema.get(VideoMessagesTable.class.getSimpleName());
                if (!videoMessagesSchema.hasPrimaryKey()) {
                    videoMessagesSchema
                        .addPrimaryKey("identifier");
                }

                // This is reached only when every class above succeeded. It moves the counter from
                // 0 to 1, so the step-2 block runs next in this same call.
                oldVersion++;
            }
            catch (Exception e) {
                // The message holds oldVersion at the value the step started from; a failure here
                // reports 0. The original exception is kept as the cause. The catch takes any
                // Exception, runtime ones from Realm included, and control continues to the later
                // checks instead of leaving the method.
                ErrorManager.exception(new WindTalkException("Migrazione " + oldVersion + " Fallita " + e.getMessage(), e));
            }
        }

        // migrate to version 2: add field lastSenderGroup to ThreadsTable
        if (oldVersion == 1) {

            try {

                RealmObjectSchema threadsSchema = schema.get(ThreadsTable.class.getSimpleName());
                // If lastSenderGroup already exists, with whatever type, the class is left as is.
                // Adding it as a String column leaves existing threads without a value for it.
                if (!threadsSchema.hasField("lastSenderGroup")) {
                    threadsSchema
                        .addField("lastSenderGroup", String.class);
                }

                oldVersion++;
            }
            catch (Exception e) {
                // Reports with the counter still at 1, so this failure reads as step 1.
                ErrorManager.exception(new WindTalkException("Migrazione " + oldVersion + " Fallita " + e.getMessage(), e));
            }
        }

        // migrate to version 3: add field blocked to AccountTable
        if (oldVersion == 2) {

            try {

                RealmObjectSchema accountSchema = schema.get(AccountTable.class.getSimpleName());
                // boolean.class makes a primitive, required column, and existing accounts get
                // false. Step 14 excludes "blocked" from its nullability loop, so the column stays
                // required.
                if (!accountSchema.hasField("blocked")) {
                    accountSchema
                        .addField("blocked", boolean.class);
                }

                oldVersion++;
            }
            catch (Exception e) {
                // Reports with the counter still at 2.
                ErrorManager.exception(new WindTalkException("Migrazione " + oldVersion + " Fallita " + e.getMessage(), e));
            }
        }

        // migrate to version 4: add field specialPrice to TicketsTable
        if (oldVersion == 3) {

            try {

                RealmObjectSchema ticketSchema = schema.get(TicketsTable.class.getSimpleName());
                // Same guarded add as step 2, this time on TicketsTable. Existing tickets get no
                // specialPrice value.
                if (!ticketSchema.hasField("specialPrice")) {
                    ticketSchema
                        .addField("specialPrice", String.class);
                }
                oldVersion++;
            }
            catch (Exception e) {
                // Reports with the counter still at 3.
                ErrorManager.exception(new WindTalkException("Migrazione " + oldVersion + " Fallita " + e.getMessage(), e));
            }
        }

        // migrate to version 5: create SeguimiMessagesTable
        if (oldVersion == 4) {

            try {

                // create builds a new, empty class. Unlike the steps that call get, nothing here
                // checks whether SeguimiMessagesTable already exists, so any exception from create
                // or the fields below goes to the catch and ends the chain at 4.
                RealmObjectSchema seguimiMessagesSchema = schema.create(SeguimiMessagesTable.class.getSimpleName());
                // The key field must exist before addPrimaryKey can name it, so it is added first.
                // The new class has no rows yet, so there are no existing values that could clash.
                seguimiMessagesSchema.addField("identifier", int.class);
                // A class fresh from create has no primary key, so this guard passes and
                // identifier becomes the key.
                if (!seguimiMessagesSchema.hasPrimaryKey()) {
                    seguimiMessagesSchema
                        .addPrimaryKey("identifier");
                }
                // Coordinates are stored as Strings, not numbers.
                seguimiMessagesSchema.addField("lat", String.class);
                seguimiMessagesSchema.addField("lon", String.class);
                seguimiMessagesSchema.addField("text", String.class);
                // duration is a primitive int, so it is required. Step 14 keeps it required by
                // skipping it in its nullability loop.
                seguimiMessagesSchema.addField("duration", int.class);
                // Date.class adds a date column; step 14 later makes it nullable along with the
                // other non-excluded fields.
                seguimiMessagesSchema.addField("expiredDate", Date.class);
                oldVersion++;
            }
            catch (Exception e) {
                ErrorManager.exception(new WindTalkException("Migrazione " + oldVersion + " Fallita " + e.getMessage(), e));
            }
        }

        // migrate to version 6: add status field to SeguimiMessagesTable
        if (oldVersion == 5) {

            try {

                // Depends on the class created in step 5, whether that ran earlier in this call or
                // in an earlier migration.
                RealmObjectSchema seguimiMessagesSchema = schema.get(SeguimiMessagesTable.class.getSimpleName());
                if (!seguimiMessagesSchema.hasField("status")) {
                    seguimiMessagesSchema.addField("status", String.class);
                }
                oldVersion++;
            }
            catch (Exception e) {
                // Reports with the counter still at 5.
                ErrorManager.exception(new WindTalkException("Migrazione " + oldVersion + " Fallita " + e.getMessage(), e));
            }
        }

        // migrate to version 7: create StickerTable+StickersSetTable+StickerMessageTable
        if (oldVersion == 6) {

            try {

                // The order matters here: StickerTable must exist before StickersSetTable can
                // declare a list of it at the addRealmListField call below.
                RealmObjectSchema stickerSchema = schema.create(StickerTable.class.getSimpleName());
                stickerSchema.addField("identifier", int.class);
                if (!stickerSchema.hasPrimaryKey()) {
                    stickerSchema
                        .addPrimaryKey("identifier");
                }
                // Sticker rows hold their own string ids, in addition to the int primary key.
                stickerSchema.addField("stickerId", String.class);
                stickerSchema.addField("stickerText", String.class);

                // The set class gets an int key, then descriptive Strings, a required boolean and
                // a required int version. Step 14 leaves stickerSetEnabled and stickerSetVersion
                // required.
                RealmObjectSchema stickerSetSchema = schema.create(StickersSetTable.class.getSimpleName());
                stickerSetSchema.addField("identifier", int.class);
                if (!stickerSetSchema.hasPrimaryKey()) {
                    stickerSetSchema
                        .addPrimaryKey("identifier");
                }
                stickerSetSchema.addField("stickerSetId", String.class);
                stickerSetSchema.addField("stickerSetName", String.class);
                stickerSetSchema.addField("stickerSetAuthor", String.class);
                stickerSetSchema.addField("stickerSetEnabled", boolean.class);
                stickerSetSchema.addField("stickerSetVersion", int.class);

                // Fetches StickerTable again by name. It is the class created above and becomes
                // the element type of the list.
                final RealmObjectSchema stickerTableSchema = schema.get(StickerTable.class.getSimpleName());
                // stickers links each set to many StickerTable objects. Step 14 skips this list
                // field when it changes nullability.
                stickerSetSchema.addRealmListField("stickers", stickerTableSchema);

                // Messages refer to a sticker and a set through String ids, not links, so they can
                // be created without those objects. The key is added after the other fields; this
                // works because identifier already exists by then.
                RealmObjectSchema stickerMessageSchema = schema.create(StickerMessageTable.class.getSimpleName());
                stickerMessageSchema.addField("identifier", int.class);
                stickerMessageSchema.addField("stickerId", String.class);
                stickerMessageSchema.addField("stickerSetId", String.class);
                stickerMessageSchema.addField("stickerText", String.class);
                if (!stickerMessageSchema.hasPrimaryKey()) {
                    stickerMessageSchema
                        .addPrimaryKey("identifier");
                }

                // A single increment covers all three classes. If any one fails, the counter stays
                // at 6 and the chain stops.
                oldVersion++;
            }
            catch (Exception e) {
                ErrorManager.exception(new WindTalkException("Migrazione " + oldVersion + " Fallita " + e.getMessage(), e));
            }
        }

        // migrate to version 8: add fields subscribed, subscribedTime and subscribedToken to GroupsTable
        if (oldVersion == 7) {

            try {

                RealmObjectSchema goupsSchema = schema.get(GroupsTable.class.getSimpleName());
                // Each of the three fields is added only if missing, so a partly upgraded class
                // still gains the rest. subscribed is a primitive boolean, so existing groups get
                // false; step 14 keeps it required.
                if (!goupsSchema.hasField("subscribed")) {
                    goupsSchema
                        .addField("subscribed", boolean.class);
                }
                // The subscription time is a Date column; existing groups have none.
                if (!goupsSchema.hasField("subscribedTime")) {
                    goupsSchema
                        .addField("subscribedTime", Date.class);
                }
                if (!goupsSchema.hasField("subscribedToken")) {
                    goupsSchema
                        .addField("subscribedToken", String.class);
                }

                // Reached after all three guarded adds, so the counter moves from 7 to 8.
                oldVersion++;
            }
            catch (Exception e) {
                ErrorManager.exception(new WindTalkException("Migrazione " + oldVersion + " Fallita " + e.getMessage(), e));
            }
        }

        // migrate to version 9: create GoldenTicketMessageTable
        if (oldVersion == 8) {

            try {

                // Creates the golden ticket message class with an int key, then only String fields
                // and one Date field. Step 14 makes every non-key field nullable.
                RealmObjectSchema goldenTicketMessagesSchema = schema.create(GoldenTicketMessageTable.class.getSimpleName());
                goldenTicketMessagesSchema.addField("identifier", int.class);
                if (!goldenTicketMessagesSchema.hasPrimaryKey()) {
                    goldenTicketMessagesSchema
                        .addPrimaryKey("identifier");
                }
                goldenTicketMessagesSchema.addField("id", String.class);
                goldenTicketMessagesSchema.addField("msisdn", String.class);
                goldenTicketMessagesSchema.addField("offer", String.class);
                goldenTicketMessagesSchema.addField("crmCode", String.class);
                goldenTicketMessagesSchema.addField("tipologia", String.class);
                goldenTicketMessagesSchema.addField("ropzVendor", String.class);
                goldenTicketMessagesSchema.addField("prefisso", String.class);
                goldenTicketMessagesSchema.addField("pin", String.class);
                // dataScadenza is the only Date field in this class.
                goldenTicketMessagesSchema.addField("dataScadenza", Date.class);

                oldVersion++;
            }
            catch (Exception e) {
                ErrorManager.exception(new WindTalkException("Migrazione " + oldVersion + " Fallita " + e.getMessage(), e));
            }
        }

        // migrate to version 10: add fields text, ticketType to GoldenTicketMessageTable
        if (oldVersion == 9) {

            try {

                // The two fields are added without hasField checks, so this step succeeds only on
                // a class that lacks them, as the one created in step 9 does. If either field
                // already exists, the exception goes to the catch and the counter stays at 9.
                RealmObjectSchema goldenTicketMessagesSchema = schema.get(GoldenTicketMessageTable.class.getSimpleName());
                goldenTicketMessagesSchema.addField("text", String.class);
                goldenTicketMessagesSchema.addField("ticketType", String.class);

                oldVersion++;
            }
            catch (Exception e) {
                ErrorManager.exception(new WindTalkException("Migrazione " + oldVersion + " Fallita " + e.getMessage(), e));
            }
        }

        // migrate to version 11: create OptionBalanceTable and add line + RealmList<> to SaldoMessagesTable
        if (oldVersion == 10) {

            try {

                // OptionBalanceTable is created first because SaldoMessagesTable's list field
                // below uses this same schema object as its element type.
                RealmObjectSchema optionBalanceSchema = schema.create(OptionBalanceTable.class.getSimpleName());
                optionBalanceSchema.addField("identifier", int.class);
                if (!optionBalanceSchema.hasPrimaryKey()) {
                    optionBalanceSchema
                        .addPrimaryKey("identifier");
                }
                // All option data is stored as Strings, so step 14 can make every non-key field
                // nullable.
                optionBalanceSchema.addField("classificazione", String.class);
                optionBalanceSchema.addField("expire", String.class);
                optionBalanceSchema.addField("options", String.class);
                optionBalanceSchema.addField("priority", String.class);
                optionBalanceSchema.addField("title", String.class);

                RealmObjectSchema saldoMessagesSchema = schema.get(SaldoMessagesTable.class.getSimpleName());
                // Guarded add: existing balance messages get no line value.
                if (!saldoMessagesSchema.hasField("line")) {
                    saldoMessagesSchema
                        .addField("line", String.class);
                }
                // Links each balance message to many option rows. Step 14 excludes "options" from
                // its nullability loop.
                if (!saldoMessagesSchema.hasField("options")) {
                    saldoMessagesSchema
                        .addRealmListField("options", optionBalanceSchema);
                }

                // Both classes must succeed before the counter moves from 10 to 11.
                oldVersion++;
            }
            catch (Exception e) {
                ErrorManager.exception(new WindTalkException("Migrazione " + oldVersion + " Fallita " + e.getMessage(), e));
            }
        }

        // migrate to version 12: add field html to SaldoMessagesTable
        if (oldVersion == 11) {

            try {

                RealmObjectSchema saldoMessagesSchema = schema.get(SaldoMessagesTable.class.getSimpleName());
                // Same guarded String add as step 11's line field. Existing rows have no html.
                if (!saldoMessagesSchema.hasField("html")) {
                    saldoMessagesSchema
                        .addField("html", String.class);
                }
                oldVersion++;
            }
            catch (Exception e) {
                ErrorManager.exception(new WindTalkException("Migrazione " + oldVersion + " Fallita " + e.getMessage(), e));
            }
        }


        // migrate to version 13: create AttachmentMessagesTable
        if (oldVersion == 12) {

            try {

                // The schema class name comes from the simple name only, so the package this model
                // is imported from does not change the name stored in Realm.
                RealmObjectSchema attachmentMessagesSchema = schema.create(AttachmentMessagesTable.class.getSimpleName());
                attachmentMessagesSchema.addField("identifier", int.class);
                if (!attachmentMessagesSchema.hasPrimaryKey()) {
                    attachmentMessagesSchema
                        .addPrimaryKey("identifier");
                }
                // Every attachment detail is a String column; step 14 makes them nullable.
                attachmentMessagesSchema.addField("body", String.class);
                attachmentMessagesSchema.addField("attachmentType", String.class);
                attachmentMessagesSchema.addField("attachmentThumb", String.class);
                attachmentMessagesSchema.addField("attachmentId", String.class);
                attachmentMessagesSchema.addField("caseid", String.class);
                attachmentMessagesSchema.addField("secret", String.class);
                attachmentMessagesSchema.addField("filename", String.class);
                attachmentMessagesSchema.addField("mimetype", String.class);

                // Moves the counter from 12 to 13, which enables the large step 14 block.
                oldVersion++;
            }
            catch (Exception e) {
                ErrorManager.exception(new WindTalkException("Migrazione " + oldVersion + " Fallita " + e.getMessage(), e));
            }
        }


        // migrate to version 14: index identifiers, make fields nullable, create CreditTransferMessagesTable and LocationTable
        if (oldVersion == 13) {

            try {

                // ACCOUNT
                RealmObjectSchema accountSchema = schema.get(AccountTable.class.getSimpleName());
                // hasIndex guards let this run over a class that already has an index on
                // identifier without adding a second one.
                if (!accountSchema.hasIndex("identifier")) {
                    accountSchema.addIndex("identifier");
                }
                // Makes every field nullable except the names listed, which keep their current
                // required state. Names are compared ignoring case, so "Identifier" would also be
                // skipped. Fields already nullable are passed over by the isNullable test. Worked
                // example: blocked, added as a primitive in step 3, is skipped and stays required.
                for (String field : accountSchema.getFieldNames()) {
                    if (!field.equalsIgnoreCase("identifier")
                            && !field.equalsIgnoreCase("persistent")
                            && !field.equalsIgnoreCase("blocked")
                            && !accountSchema.isNullable(field))
                        accountSchema.setNullable(field, true);
                }
                // AUDIO MESSAGES
                RealmObjectSchema audioMessageschema = schema.get(AudioMessagesTable.class.getSimpleName());
                if (!audioMessageschema.hasIndex("identifier")) {
                    audioMessageschema
                            .addIndex("identifier");
                }
                // Same pattern with only identifier excluded, so every other audio field becomes
                // nullable.
                for (String field : audioMessageschema.getFieldNames()) {
                    if (!field.equalsIgnoreCase("identifier")
                            && !audioMessageschema.isNullable(field))
                        audioMessageschema.setNullable(field, true);
                }
                // CONTACT MESSAGES
                RealmObjectSchema contactsMessagesSchema = schema.get(ContactsMessagesTable.class.getSimpleName());
                if (!contactsMessagesSchema.hasIndex("identifier")) {
                    contactsMessagesSchema
                            .addIndex("identifier");
                }
                for (String field : contactsMessagesSchema.getFieldNames()) {
                    if (!field.equalsIgnoreCase("identifier")
                            && !contactsMessagesSchema.isNullable(field))
                        contactsMessagesSchema.setNullable(field, true);
                }
                // GOLDEN TICKET MESSAGES
                RealmObjectSchema goldenTicketMessagesSchema = schema.get(GoldenTicketMessageTable.class.getSimpleName());
                if (!goldenTicketMessagesSchema.hasIndex("identifier")) {
                    goldenTicketMessagesSchema
                        .addIndex("identifier");
                }
                for (String field : goldenTicketMessagesSchema.getFieldNames()) {
                    if (!field.equalsIgnoreCase("identifier")
                            && !goldenTicketMessagesSchema.isNullable(field))
                        goldenTicketMessagesSchema.setNullable(field, true);
                }
                // GROUPS
                RealmObjectSchema goupsSchema = schema.get(GroupsTable.class.getSimpleName());
                if (!goupsSchema.hasIndex("identifier")) {
                    goupsSchema
                            .addIndex("identifier");
                }
                for (String field : goupsSchema.getFieldNames()) {
                    // ownerAccountId, joined and subscribed keep their required state; subscribed
                    // is the primitive boolean from step 8.
                    if (!field.equalsIgnoreCase("identifier")
                            && !field.equalsIgnoreCase("ownerAccountId")
                            && !field.equalsIgnoreCase("joined")
                            && !field.equalsIgnoreCase("subscribed")
                            && !goupsSchema.isNullable(field))
                        goupsSchema.setNullable(field, true);
                }
                // GROUPS USERS
                RealmObjectSchema groupsUsersSchema = schema.get(GroupsUsersTable.class.getSimpleName());
                // GroupsUsersTable gains an int identifier. transform visits each existing row and
                // fills it from Utils.generateRandom(9). Without this, every existing row would
                // hold the default 0, and the primary key added next needs a distinct value in
                // each row.
                if (!groupsUsersSchema.hasField("identifier")) {
                    groupsUsersSchema
                            .addField("identifier", int.class)
                            .transform(new RealmObjectSchema.Function() {
                                @Override
                                public void apply(DynamicRealmObject obj) {
                                    // Runs once per stored object, before addPrimaryKey, so the
                                    // key values exist when the key is declared.
                                    obj.setInt("identifier", Utils.generateRandom(9));
                                }
                            });
                }
                // If the class already had a primary key on another field, identifier is still
                // added and filled but does not become the key.
                if (!groupsUsersSchema.hasPrimaryKey()) {
                    groupsUsersSchema
                            .addPrimaryKey("identifier");
                }
                // Indexes identifier if it is not already indexed. No nullability loop runs for
                // this class.
                if (!groupsUsersSchema.hasIndex("identifier")) {
                    groupsUsersSchema.addIndex("identifier");
                }
                // IMAGE MESSAGES
                RealmObjectSchema imageMessagesSchema = schema.get(ImageMessagesTable.class.getSimpleName());
                if (!imageMessagesSchema.hasIndex("identifier")) {
                    imageMessagesSchema
                            .addIndex("identifier");
                }
                for (String field : imageMessagesSchema.getFieldNames()) {
                    if (!field.equalsIgnoreCase("identifier")
                            && !imageMessagesSchema.isNullable(field))
                        imageMessagesSchema.setNullable(field, true);
                }
                // INFO GROUP MESSAGES
                RealmObjectSchema infoGroupMessagesSchema = schema.get(InfoGroupMessagesTable.class.getSimpleName());
                if (!infoGroupMessagesSchema.hasIndex("identifier")) {
                    infoGroupMessagesSchema
                            .addIndex("identifier");
                }
                for (String field : infoGroupMessagesSchema.getFieldNames()) {
                    if (!field.equalsIgnoreCase("identifier")
                            && !infoGroupMessagesSchema.isNullable(field))
                        infoGroupMessagesSchema.setNullable(field, true);
                }
                // INVIO CREDITO MESSAGES
                RealmObjectSchema invioCreditoMessagesSchema = schema.get(InvioCreditoMessagesTable.class.getSimpleName());
                if (!invioCreditoMessagesSchema.hasIndex("identifier")) {
                    invioCreditoMessagesSchema
                            .addIndex("identifier");
                }
                for (String field : invioCreditoMessagesSchema.getFieldNames()) {
                    if (!field.equalsIgnoreCase("identifier")
                            && !invioCreditoMessagesSchema.isNullable(field))
                        invioCreditoMessagesSchema.setNullable(field, true);
                }
                // LOCATION MESSAGES
                RealmObjectSchema locationMessagesSchema = schema.get(LocationMessagesTable.class.getSimpleName());
                if (!locationMessagesSchema.hasIndex("identifier")) {
                    locationMessagesSchema
                            .addIndex("identifier");
                }
                for (String field : locationMessagesSchema.getFieldNames()) {
                    if (!field.equalsIgnoreCase("identifier")
                            && !locationMessagesSchema.isNullable(field))
                        locationMessagesSchema.setNullable(field, true);
                }
                // MESSAGES
                RealmObjectSchema messagesSchema = schema.get(MessagesTable.class.getSimpleName());
                if (!messagesSchema.hasIndex("identifier")) {
                    messagesSchema
                            .addIndex("identifier");
                }
                // Six fields besides identifier keep their required state. Matching ignores case,
                // so fields such as threadId or removed are skipped whatever their case.
                for (String field : messagesSchema.getFieldNames()) {
                    if (!field.equalsIgnoreCase("identifier")
                            && !field.equalsIgnoreCase("threadId")
                            && !field.equalsIgnoreCase("type")
                            && !field.equalsIgnoreCase("senderId")
                            && !field.equalsIgnoreCase("messageId")
                            && !field.equalsIgnoreCase("statusMessage")
                            && !field.equalsIgnoreCase("removed")
                            && !messagesSchema.isNullable(field))
                        messagesSchema.setNullable(field, true);
                }
                // MUNICIPALS
                RealmObjectSchema municipalsSchema = schema.get(MunicipalsTable.class.getSimpleName());
                // Same add-and-fill pattern as GroupsUsersTable, giving municipal rows a generated
                // int key.
                if (!municipalsSchema.hasField("identifier")) {
                    municipalsSchema
                            .addField("identifier", int.class)
                            .transform(new RealmObjectSchema.Function() {
                                @Override
                                public void apply(DynamicRealmObject obj) {
                                    obj.setInt("identifier", Utils.generateRandom(9));
                                }
                            });
                }
                if (!municipalsSchema.hasPrimaryKey()) {
                    municipalsSchema
                            .addPrimaryKey("identifier");
                }
                if (!municipalsSchema.hasIndex("identifier")) {
                    municipalsSchema.addIndex("identifier");
                }
                // ordinamento stays required; every other non-key field becomes nullable.
                for (String field : municipalsSchema.getFieldNames()) {
                    if (!field.equalsIgnoreCase("identifier")
                            && !field.equalsIgnoreCase("ordinamento")
                            && !municipalsSchema.isNullable(field))
                        municipalsSchema.setNullable(field, true);
                }
                // OPTION BALANCE
                RealmObjectSchema optionBalanceSchema = schema.get(OptionBalanceTable.class.getSimpleName());
                if (!optionBalanceSchema.hasIndex("identifier")) {
                    optionBalanceSchema
                            .addIndex("identifier");
                }
                for (String field : optionBalanceSchema.getFieldNames()) {
                    if (!field.equalsIgnoreCase("identifier")
                            && !optionBalanceSchema.isNullable(field))
                        optionBalanceSchema.setNullable(field, true);
                }
                // SALDO MESSAGES
                RealmObjectSchema saldoMessagesSchema = schema.get(SaldoMessagesTable.class.getSimpleName());
                if (!saldoMessagesSchema.hasIndex("identifier")) {
                    saldoMessagesSchema
                            .addIndex("identifier");
                }
                // options is the list field added in step 11. It is skipped here together with the
                // key.
                for (String field : saldoMessagesSchema.getFieldNames()) {
                    if (!field.equalsIgnoreCase("identifier")
                            && !field.equalsIgnoreCase("options")
                            && !saldoMessagesSchema.isNullable(field))
                        saldoMessagesSchema.setNullable(field, true);
                }
                // SEGUIMI MESSAGES
                RealmObjectSchema seguimiMessagesSchema = schema.get(SeguimiMessagesTable.class.getSimpleName());
                if (!seguimiMessagesSchema.hasIndex("identifier")) {
                    seguimiMessagesSchema
                            .addIndex("identifier");
                }
                // duration, the primitive int from step 5, is left required.
                for (String field : seguimiMessagesSchema.getFieldNames()) {
                    if (!field.equalsIgnoreCase("identifier")
                            && !field.equalsIgnoreCase("duration")
                            && !seguimiMessagesSchema.isNullable(field))
                        seguimiMessagesSchema.setNullable(field, true);
                }
                // SETTINGS
                RealmObjectSchema settingsSchema = schema.get(SettingsTable.class.getSimpleName());
                // The third class that receives a generated identifier and primary key in this
                // step. Existing settings rows each get a value from the transform.
                if (!settingsSchema.hasField("identifier")) {
                    settingsSchema
                            .addField("identifier", int.class)
                            .transform(new RealmObjectSchema.Function() {
                                @Override
                                public void apply(DynamicRealmObject obj) {
                                    obj.setInt("identifier", Utils.generateRandom(9));
                                }
                            });
                }
                if (!settingsSchema.hasPrimaryKey()) {
                    settingsSchema
                            .addPrimaryKey("identifier");
                }
                if (!settingsSchema.hasIndex("identifier")) {
                    settingsSchema.addIndex("identifier");
                }
                for (String field : settingsSchema.getFieldNames()) {
                    if (!field.equalsIgnoreCase("identifier")
                            && !settingsSchema.isNullable(field))
                        settingsSchema.setNullable(field, true);
                }
                // STICKER MESSAGE
                RealmObjectSchema stickerMessageSchema = schema.get(StickerMessageTable.class.getSimpleName());
                if (!stickerMessageSchema.hasIndex("identifier")) {
                    stickerMessageSchema
                            .addIndex("identifier");
                }
                for (String field : stickerMessageSchema.getFieldNames()) {
                    if (!field.equalsIgnoreCase("identifier")
                            && !stickerMessageSchema.isNullable(field))
                        stickerMessageSchema.setNullable(field, true);
                }
                // STICKER SET
                RealmObjectSchema stickersSetSchema = schema.get(StickersSetTable.class.getSimpleName());
                if (!stickersSetSchema.hasIndex("identifier")) {
                    stickersSetSchema
                            .addIndex("identifier");
                }
                // stickerSetEnabled and stickerSetVersion are the primitives from step 7, and
                // stickers is its list. All three keep their state.
                for (String field : stickersSetSchema.getFieldNames()) {
                    if (!field.equalsIgnoreCase("identifier")
                            && !field.equalsIgnoreCase("stickerSetEnabled")
                            && !field.equalsIgnoreCase("stickers")
                            && !field.equalsIgnoreCase("stickerSetVersion")
                            && !stickersSetSchema.isNullable(field))
                        stickersSetSchema.setNullable(field, true);
                }
                // STICKER
                RealmObjectSchema stickerSchema = schema.get(StickerTable.class.getSimpleName());
                if (!stickerSchema.hasIndex("identifier")) {
                    stickerSchema
                            .addIndex("identifier");
                }
                for (String field : stickerSchema.getFieldNames()) {
                    if (!field.equalsIgnoreCase("identifier")
                            && !stickerSchema.isNullable(field))
                        stickerSchema.setNullable(field, true);
                }
                // TEXT MESSAGES
                RealmObjectSchema textMessagesSchema = schema.get(TextMessagesTable.class.getSimpleName());
                if (!textMessagesSchema.hasIndex("identifier")) {
                    textMessagesSchema
                            .addIndex("identifier");
                }
                for (String field : textMessagesSchema.getFieldNames()) {
                    if (!field.equalsIgnoreCase("identifier")
                            && !textMessagesSchema.isNullable(field))
                        textMessagesSchema.setNullable(field, true);
                }
                // THREADs
                RealmObjectSchema threadSchema = schema.get(ThreadsTable.class.getSimpleName());
                if (!threadSchema.hasIndex("identifier")) {
                    threadSchema
                            .addIndex("identifier");
                }
                // accountId, groupId, archived and unReadMessagesCount keep their required state.
                for (String field : threadSchema.getFieldNames()) {
                    if (!field.equalsIgnoreCase("identifier")
                            && !field.equalsIgnoreCase("accountId")
                            && !field.equalsIgnoreCase("groupId")
                            && !field.equalsIgnoreCase("archived")
                            && !field.equalsIgnoreCase("unReadMessagesCount")
                            && !threadSchema.isNullable(field))
                        threadSchema.setNullable(field, true);
                }
                // TICKETs
                RealmObjectSchema ticketSchema = schema.get(TicketsTable.class.getSimpleName());
                if (!ticketSchema.hasIndex("identifier")) {
                    ticketSchema
                            .addIndex("identifier");
                }
                // ordinamento, isLeaf and msgRecived stay required on tickets.
                for (String field : ticketSchema.getFieldNames()) {
                    if (!field.equalsIgnoreCase("identifier")
                            && !field.equalsIgnoreCase("ordinamento")
                            && !field.equalsIgnoreCase("isLeaf")
                            && !field.equalsIgnoreCase("msgRecived")
                            && !ticketSchema.isNullable(field))
                        ticketSchema.setNullable(field, true);
                }
                // USERs
                RealmObjectSchema userSchema = schema.get(UserTable.class.getSimpleName());
                // UserTable is keyed on userId, not identifier, and must already contain a userId
                // field. Its index and its nullability exclusions also use userId.
                if (!userSchema.hasPrimaryKey()) {
                    userSchema
                            .addPrimaryKey("userId");
                }
                if (!userSchema.hasIndex("userId")) {
                    userSchema
                            .addIndex("userId");
                }
                for (String field : userSchema.getFieldNames()) {
                    // hasUserDoneProfileUpdate keeps its current state together with the key.
                    if (!field.equalsIgnoreCase("userId")
                            && !field.equalsIgnoreCase("hasUserDoneProfileUpdate")
                            && !userSchema.isNullable(field))
                        userSchema.setNullable(field, true);
                }
                // VIDEO MESSAGES
                RealmObjectSchema videoMessagesSchema = schema.get(VideoMessagesTable.class.getSimpleName());
                if (!videoMessagesSchema.hasIndex("identifier")) {
                    videoMessagesSchema
                            .addIndex("identifier");
                }
                for (String field : videoMessagesSchema.getFieldNames()) {
                    if (!field.equalsIgnoreCase("identifier")
                            && !videoMessagesSchema.isNullable(field))
                        videoMessagesSchema.setNullable(field, true);
                }
                // ATTACHMENT MESSAGES
                RealmObjectSchema attachmentMessagesSchema = schema.get(AttachmentMessagesTable.class.getSimpleName());
                if (!attachmentMessagesSchema.hasIndex("identifier")) {
                    attachmentMessagesSchema
                            .addIndex("identifier");
                }
                for (String field : attachmentMessagesSchema.getFieldNames()) {
                    if (!field.equalsIgnoreCase("identifier")
                            && !attachmentMessagesSchema.isNullable(field))
                        attachmentMessagesSchema.setNullable(field, true);
                }
                // CREDIT TRANSFER MESSAGES
                RealmObjectSchema creditTransferMessagesSchema = schema.create(CreditTransferMessagesTable.class.getSimpleName());
                creditTransferMessagesSchema.addField("identifier", int.class);
                if (!creditTransferMessagesSchema.hasPrimaryKey()) {
                    creditTransferMessagesSchema
                            .addPrimaryKey("identifier");
                }
                creditTransferMessagesSchema.addField("receiver", String.class);
                creditTransferMessagesSchema.addField("amount", String.class);
                creditTransferMessagesSchema.addField("donor", String.class);
                creditTransferMessagesSchema.addField("messageId", String.class);
                creditTransferMessagesSchema.addField("result", String.class);
                creditTransferMessagesSchema.addField("text", String.class);
                // LOCATION TABLE
                RealmObjectSchema locationSchema = schema.create(LocationTable.class.getSimpleName());
                // Unlike the other created classes, LocationTable's key is a String, so its
                // primary key values are text.
                locationSchema.addField("identifier", String.class);
                if (!locationSchema.hasPrimaryKey()) {
                    locationSchema
                            .addPrimaryKey("identifier");
                }
                locationSchema.addField("longitude", String.class);
                locationSchema.addField("latitude", String.class);
                // The date column is a Date, and both coordinates are Strings.
                locationSchema.addField("date", Date.class);

                // One increment covers every class in this step. A failure at any of them leaves
                // the counter at 13, so steps 15 through 17 do not run.
                oldVersion++;
            }
            catch (Exception e) {
                // A failure anywhere in the step is reported as step 13.
                ErrorManager.exception(new WindTalkException("Migrazione " + oldVersion + " Fallita " + e.getMessage(), e));
            }
        }


        // migrate to version 15: add field contactBookName to AccountTable
        if (oldVersion == 14) {

            try {

                RealmObjectSchema accountSchema = schema.get(AccountTable.class.getSimpleName());
                // Added without a hasField check. If contactBookName already exists, the exception
                // goes to the catch and the counter stays at 14.
                accountSchema
                    .addField("contactBookName", String.class);

                oldVersion++;
            }
            catch (Exception e) {
                ErrorManager.exception(new WindTalkException("Migrazione " + oldVersion + " Fallita " + e.getMessage(), e));
            }
        }

        // migrate to version 16: create PreviewUrlMessagesTable
        if (oldVersion == 15) {

            try {

                // Creates the preview class with an int key and six String fields. Nothing checks
                // whether the class exists first.
                RealmObjectSchema previewUrlMessagesTableSchema = schema.create(PreviewUrlMessagesTable.class.getSimpleName());
                previewUrlMessagesTableSchema.addField("identifier", int.class);
                if (!previewUrlMessagesTableSchema.hasPrimaryKey()) {
                    previewUrlMessagesTableSchema.addPrimaryKey("identifier");
                }
                // textMessage keeps the text the preview belongs to; the other fields hold the
                // preview's title, description, image and site values.
                previewUrlMessagesTableSchema.addField("textMessage", String.class);
                previewUrlMessagesTableSchema.addField("title", String.class);
                previewUrlMessagesTableSchema.addField("description", String.class);
                previewUrlMessagesTableSchema.addField("imageFilename", String.class);
                previewUrlMessagesTableSchema.addField("imageUrl", String.class);
                previewUrlMessagesTableSchema.addField("site", String.class);

                oldVersion++;
            }
            catch (Exception e) {
                ErrorManager.exception(new WindTalkException("Migrazione " + oldVersion + " Fallita " + e.getMessage(), e));
            }
        }

        // migrate to version 17: create GenericMessagesTable and GenericMessageItemTable
        if (oldVersion == 16) {

            try {

                // Generic message item
                RealmObjectSchema genericMessageItemTable = schema.create(GenericMessageItemTable.class.getSimpleName());
                // The item class is created before GenericMessagesTable so that its list field has
                // an element type to refer to.
                genericMessageItemTable.addField("identifier", int.class);
                if (!genericMessageItemTable.hasPrimaryKey()) {
                    genericMessageItemTable.addPrimaryKey("identifier");
                }
                // action, target, trigger and type are primitive ints, so new item rows require
                // them.
                genericMessageItemTable.addField("action", int.class);
                genericMessageItemTable.addField("target", int.class);
                genericMessageItemTable.addField("trigger", int.class);
                genericMessageItemTable.addField("type", int.class);
                genericMessageItemTable.addField("actionTargetUrl", String.class);
                genericMessageItemTable.addField("caption", String.class);
                genericMessageItemTable.addField("value", String.class);

                // Generic message
                RealmObjectSchema genericMessagesTable = schema.create(GenericMessagesTable.class.getSimpleName());
                // The message class gets its own int key, separate from the keys of its items.
                genericMessagesTable.addField("identifier", int.class);
                if (!genericMessagesTable.hasPrimaryKey()) {
                    genericMessagesTable.addPrimaryKey("identifier");
                }
                genericMessagesTable.addField("classAction", String.class);
                genericMessagesTable.addField("ropz", String.class);
                // items links each generic message to many GenericMessageItemTable rows, the class
                // built just above.
                genericMessagesTable.addRealmListField("items", genericMessageItemTable);
                // genericMessageStatus is a primitive int column.
                genericMessagesTable.addField("genericMessageStatus", int.class);
                genericMessagesTable.addField("displayMessage", String.class);

                // Moves the counter from 16 to 17, which lets the final check pass.
                oldVersion++;
            }
            catch (Exception e) {
                ErrorManager.exception(new WindTalkException("Migrazione " + oldVersion + " Fallita " + e.getMessage(), e));
            }
        }

        // A step that did not complete leaves oldVersion below 17; throwing keeps the
        // partial schema from being committed with the new version.
        if (oldVersion < 17) {
            // The message names the step where the chain stopped. A failure in step 14, for
            // example, reads "Migrazione 13 Fallita". A file starting at 17 or above matches no
            // block and does not throw.
            throw new IllegalStateException("Migrazione " + oldVersion + " Fallita");
        }
    }
}
