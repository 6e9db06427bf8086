package it.wind.windtalk.Services.Device;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.StorageUtility;
import it.wind.windtalk.Services.Device.Database.AttachmentMessagesTable;
import it.wind.windtalk.Services.Device.Database.CreditTransferMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.AudioMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.ContactsMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.GroupsTable;
import it.wind.windtalk.Services.Device.Realm.Database.ImageMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.InfoGroupMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.InvioCreditoMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.LocationMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.MessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.SaldoMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.SeguimiMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.ThreadsTable;
import it.wind.windtalk.Services.Device.Realm.Database.VideoMessagesTable;
import it.wind.windtalk.Services.Device.Realm.Database.genericMessage.GenericMessagesTable;
import it.wind.windtalk.Services.Device.Realm.RealmContext;
import it.wind.windtalk.Services.Device.Realm.RealmManager;
import it.wind.windtalk.Services.Device.Realm.RealmReadOperation;
import it.wind.windtalk.Services.Device.Realm.RealmWriteOperation;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Reads and writes on the thread, message, and group tables. Each public method runs one
 * synchronous Realm operation through manager. Writes are queued by adding the changed object to
 * the context's object list.
 */
public class LocalDatabaseFacade
{
    private RealmManager manager = RealmManager.getManager();

    private StorageUtility storageUtility;

    /**
     * Each removeConversation helper deletes the single row with this identifier from its own
     * table. It returns false when no row matches and true after deleting.
     */
    private Boolean removeConversationInvioCreditoMessage(RealmContext realmContext, int identifier)
    {
        RealmQuery<InvioCreditoMessagesTable> invioCreditoMessageQuery = realmContext.getRealm().where(InvioCreditoMessagesTable.class);
        InvioCreditoMessagesTable invioCreditoMessage = invioCreditoMessageQuery.equalTo("identifier", identifier).findFirst();

        if(invioCreditoMessage == null)
        {
            return false;
        }
        else
        {
            invioCreditoMessage.deleteFromRealm();
            return true;
        }
    }
    private Boolean removeConversationCreditTransferMessage(RealmContext realmContext, int identifier)
    {
        RealmQuery<CreditTransferMessagesTable> creditTransferMessageQuery = realmContext.getRealm().where(CreditTransferMessagesTable.class);
        CreditTransferMessagesTable creditTransferMessage = creditTransferMessageQuery.equalTo("identifier", identifier).findFirst();

        if(creditTransferMessage == null)
        {
            return false;
        }
        else
        {
            creditTransferMessage.deleteFromRealm();
            return true;
        }
    }
    private Boolean removeConversationLocationMessage(RealmContext realmContext, int identifier)
    {
        RealmQuery<LocationMessagesTable> locationMessageQuery = realmContext.getRealm().where(LocationMessagesTable.class);
        LocationMessagesTable locationMessage = locationMessageQuery.equalTo("identifier", identifier).findFirst();

        if(locationMessage == null)
        {
            return false;
        }
        else
        {
            locationMessage.deleteFromRealm();
            return true;
        }
    }
    private Boolean removeConversationSeguimiMessage(RealmContext realmContext, int identifier)
    {
        RealmQuery<SeguimiMessagesTable> seguimiMessageQuery = realmContext.getRealm().where(SeguimiMessagesTable.class);
        SeguimiMessagesTable seguimiMessage = seguimiMessageQuery.equalTo("identifier", identifier).findFirst();

        if(seguimiMessage == null)
        {
            return false;
        }
        else
        {
            seguimiMessage.deleteFromRealm();
            return true;
        }
    }
    /**
     * Besides the row, the audio file named by the row is removed from storage.
     */
    private Boolean removeConversationAudioMessage(RealmContext realmContext, int identifier)
    {
        RealmQuery<AudioMessagesTable> audioMessageQuery = realmContext.getRealm().where(AudioMessagesTable.class);
        AudioMessagesTable audioMessages = audioMessageQuery.equalTo("identifier", identifier).findFirst();

        if(audioMessages == null)
        {
            return false;
        }
        else
        {
            // rimuovo il file audio dallo storage
            storageUtility.deleteAudioFromStorage(audioMessages.getFilename());
            // The filename is read before deleteFromRealm, because a Realm object can no longer be
            // read once it has been deleted.
            audioMessages.deleteFromRealm();
            return true;
        }
    }
    /**
     * Besides the row, both the image file and its thumbnail are removed from storage.
     */
    private Boolean removeConversationImageMessage(RealmContext realmContext, int identifier)
    {
        RealmQuery<ImageMessagesTable> imageMessageQuery = realmContext.getRealm().where(ImageMessagesTable.class);
        ImageMessagesTable imageMessages = imageMessageQuery.equalTo("identifier", identifier).findFirst();

        if(imageMessages == null)
        {
            return false;
        }
        else
        {
            // rimuovo l'immagine e la miniatura dallo storage
            storageUtility.deleteImageFromStorage(imageMessages.getFilename());
            storageUtility.deleteThumbImageFromStorage(imageMessages.getFilenameThumb());
            // The row is deleted only after both storage files, since both filenames are read from
            // it.
            imageMessages.deleteFromRealm();
            return true;
        }
    }
    private Boolean removeConversationVideoMessage(RealmContext realmContext, int identifier)
    {
        RealmQuery<VideoMessagesTable> videoMessageQuery = realmContext.getRealm().where(VideoMessagesTable.class);
        VideoMessagesTable videoMessages = videoMessageQuery.equalTo("identifier", identifier).findFirst();

        if(videoMessages == null)
        {
            return false;
        }
        else
        {
            // rimuovo il video e la miniatura dallo storage
            storageUtility.deleteVideoFromStorage(videoMessages.getFilename());
            storageUtility.deleteThumbImageFromStorage(videoMessages.getFilenameThumb());
            // As with images, the row is deleted last so its filenames can still be read.
            videoMessages.deleteFromRealm();
            return true;
        }
    }
    private Boolean removeConversationSaldoMessage(RealmContext realmContext, int identifier)
    {
        RealmQuery<SaldoMessagesTable> saldoMessageQuery = realmContext.getRealm().where(SaldoMessagesTable.class);
        SaldoMessagesTable saldoMessages = saldoMessageQuery.equalTo("identifier", identifier).findFirst();

        if(saldoMessages == null)
        {
            return false;
        }
        else
        {
            saldoMessages.deleteFromRealm();
            return true;
        }
    }

    private Boolean removeConversationContactsMessage(RealmContext realmContext, int identifier)
    {
        RealmQuery<ContactsMessagesTable> contactsMessageQuery = realmContext.getRealm().where(ContactsMessagesTable.class);
        ContactsMessagesTable contactsMessages = contactsMessageQuery.equalTo("identifier", identifier).findFirst();

        if(contactsMessages == null)
        {
            return false;
        }
        else
        {
            contactsMessages.deleteFromRealm();
            return true;
        }
    }

    private Boolean removeConversationAttachmentMessage(RealmContext realmContext, int identifier)
    {
        RealmQuery<AttachmentMessagesTable> attachmentMessageQuery = realmContext.getRealm().where(AttachmentMessagesTable.class);

        AttachmentMessagesTable attachmentMessages = attachmentMessageQuery.equalTo("identifier", identifier).findFirst();

        if(attachmentMessages == null)
        {
            return false;
        }
        else
        {
            attachmentMessages.deleteFromRealm();
            return true;
        }
    }

    /**
     * Same pattern as the other removal helpers, applied to the generic message table.
     */
    private Boolean removeGenericMessage(RealmContext realmContext, int identifier)
    {
        RealmQuery<GenericMessagesTable> attachmentMessageQuery = realmContext.getRealm().where(GenericMessagesTable.class);

        GenericMessagesTable attachmentMessages = attachmentMessageQuery.equalTo("identifier", identifier).findFirst();

        if(attachmentMessages == null)
        {
            return false;
        }
        else
        {
            attachmentMessages.deleteFromRealm();
            return true;
        }
    }

    /**
     * Looks up the message by server id. It returns false when the id is null or unknown, and true
     * otherwise.
     */
    public boolean updateStatusMessage(final int statusMessage, final String serverMessageId)
    {
        return manager.executeSync(new RealmWriteOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                // A null server id fails the operation before any query runs.
                if (!ErrorManager.check(serverMessageId != null))
                {
                    return false;
                }

                RealmQuery<MessagesTable> messageQuery = realmContext.getRealm().where(MessagesTable.class);
                MessagesTable message = messageQuery.equalTo("serverMessageId", serverMessageId).findFirst();

                if (message == null)
                {
                    return false;
                }
                else
                {
                    Logger.d("STATUS_DELIVERY_RECEIVED updateStatusMessage["+serverMessageId+"]["+statusMessage+"]type["+message.getType()+"]");

                    // messages of type 9 (info group) and 10 keep their status
                    if(message.getType() == 10  || message.getType() == 9) {}
                    else {
                        message.setStatusMessage(statusMessage);
                        // Only a message whose status actually changed is queued for writing.
                        // Types 9 and 10 still return true, so callers see success even though
                        // nothing changed.
                        realmContext.getRealmObjectList().add(message);
                    }
                    return true;
                }
            }
        }).completed();
    }

    /**
     * Returns the unread counter stored on the thread row; it does not count message rows.
     */
    public int countUnreadMessages(final int threadId)
    {
        return manager.executeSync(new RealmReadOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                RealmQuery<ThreadsTable> threadsQuery = realmContext.getRealm().where(ThreadsTable.class);

                ThreadsTable thread = threadsQuery.equalTo("identifier", threadId).findFirst();

                int unReadMessagesCount = thread.getUnReadMessagesCount();

                realmContext.setReturnedValue(unReadMessagesCount);

                return true;
            }
        }).toInt();
    }

    public Date loadLastMessageDate(final int threadId)
    {
        return (Date) manager.executeSync(new RealmReadOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                RealmQuery<ThreadsTable> threadsQuery = realmContext.getRealm().where(ThreadsTable.class);

                ThreadsTable threads = threadsQuery.equalTo("identifier", threadId).findFirst();

                // When the thread does not exist, the current time is returned instead of a stored
                // date.
                Date date = new Date();

                if (threads != null)
                {
                    date = threads.getLastMessageDate();
                }

                realmContext.setReturnedValue(date);

                return true;
            }
        }).getResult();
    }

    public String loadLastMessageString(final int threadId)
    {
        return (String) manager.executeSync(new RealmReadOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                RealmQuery<ThreadsTable> threadsQuery = realmContext.getRealm().where(ThreadsTable.class);

                ThreadsTable threads = threadsQuery.equalTo("identifier", threadId).findFirst();

                // A missing thread yields an empty string rather than null.
                String lastMessageString = "";

                if (threads != null)
                {
                    lastMessageString = threads.getLastMessageString();
                }

                realmContext.setReturnedValue(lastMessageString);

                return true;
            }
        }).getResult();
    }

    public String loadLastSenderGroupString(final int threadId)
    {
        return (String) manager.executeSync(new RealmReadOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                RealmQuery<ThreadsTable> threadsQuery = realmContext.getRealm().where(ThreadsTable.class);

                ThreadsTable threads = threadsQuery.equalTo("identifier", threadId).findFirst();

                // A missing thread yields an empty string rather than null.
                String lastSenderGroupString = "";

                if (threads != null)
                {
                    lastSenderGroupString = threads.getLastSenderGroup();
                }

                realmContext.setReturnedValue(lastSenderGroupString);

                return true;
            }
        }).getResult();
    }

    /**
     * Sets the thread's stored unread counter to 0.
     */
    public boolean resetUnreadMessages(final int threadId)
    {
        return manager.executeSync(new RealmWriteOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                RealmQuery<ThreadsTable> threadsQuery = realmContext.getRealm().where(ThreadsTable.class);

                ThreadsTable threads = threadsQuery.equalTo("identifier", threadId).findFirst();

                // A missing thread is not an error here, so the method still returns true.
                if (threads != null)
                {
                    threads.setUnReadMessagesCount(0);
                    realmContext.getRealmObjectList().add(threads);
                }

                return true;
            }
        }).completed();
    }

    public boolean resetMyTicketUnreadMessages(final String municipal)
    {
        return manager.executeSync(new RealmWriteOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                // A null municipal fails the operation before any query runs.
                if (!ErrorManager.check(municipal != null))
                {
                    return false;
                }

                RealmQuery<ThreadsTable> threadsQuery = realmContext.getRealm().where(ThreadsTable.class);

                // The thread is matched by the numeric account id resolved from municipal, not by
                // the thread identifier. Only the first matching thread is reset.
                ThreadsTable threads = threadsQuery.equalTo("accountId", loadIdByAccountIdentifier(realmContext.getRealm(), municipal)).findFirst();

                if (threads != null)
                {
                    threads.setUnReadMessagesCount(0);

                    realmContext.getRealmObjectList().add(threads);
                }

                return true;
            }
        }).completed();
    }

    /**
     * Each list entry is a map: IMAGE_MEDIA holds the image filename, while VIDEO_MEDIA and
     * VIDEO_THUMB_MEDIA hold the video and thumbnail filenames.
     */
    public List<HashMap<String, Object>> getMediaThread(final int threadId)
    {
        return (List<HashMap<String, Object>>) manager.executeSync(new RealmReadOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                RealmQuery<MessagesTable> messagesQuery = realmContext.getRealm().where(MessagesTable.class);

                // Removed messages are excluded. Sorting on sendDate keeps the media list in send
                // order.
                RealmResults<MessagesTable> messages = messagesQuery.equalTo("threadId", threadId).equalTo("removed", false).findAllSorted("sendDate");

                List<HashMap<String, Object>> allMediaMessages = new ArrayList<>();

                // Only image and video messages are collected. Every other type is skipped, so an
                // empty list means the thread has no media.
                for (MessagesTable message : messages)
                {
                    // type 3 is an image message, type 4 a video message
                    if (message.getType() == 3)
                    {
                        ImageMessagesTable imageMessage = loadImageMessage(message.getMessageId());

                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("IMAGE_MEDIA", imageMessage.getFilename());

                        allMediaMessages.add(hashMap);
                    }
                    else if (message.getType() == 4)
                    {
                        VideoMessagesTable videoMessage = loadVideoMessage(message.getMessageId());

                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("VIDEO_MEDIA", videoMessage.getFilename());
                        hashMap.put("VIDEO_THUMB_MEDIA", videoMessage.getFilenameThumb());

                        allMediaMessages.add(hashMap);
                    }
                }

                realmContext.setReturnedValue(allMediaMessages);

                return true;
            }
        }).getResult();
    }

    public Boolean leaveGroup(final String serverIdentifier)
    {
        return manager.executeSync(new RealmWriteOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                if (!ErrorManager.check(serverIdentifier != null))
                {
                    return false;
                }

                RealmQuery<GroupsTable> groupsQuery = realmContext.getRealm().where(GroupsTable.class);

                GroupsTable groups = groupsQuery.equalTo("serverIdentifier", serverIdentifier).findFirst();

                // Returns false when no group has this server identifier. Otherwise only the
                // joined flag is cleared.
                if (groups != null)
                {
                    groups.setJoined(false);

                    realmContext.getRealmObjectList().add(groups);

                    return true;
                }

                return false;
            }
        }).completed();
    }

    /**
     * Returns the server id of the oldest non-removed type 8 message with status 4 in the thread.
     */
    public String getLastMessageInvioCredito(final int threadId)
    {
        return (String) manager.executeSync(new RealmReadOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                List<String> stringList = new ArrayList<>();

                RealmQuery<MessagesTable> messagesQuery = realmContext.getRealm().where(MessagesTable.class);

                // oldest type 8 message of the thread with status 4
                RealmResults<MessagesTable> messages = messagesQuery.equalTo("threadId", threadId)
                        .equalTo("type", 8)
                        .equalTo("statusMessage", 4)
                        .equalTo("removed", false)
                        .findAllSorted("sendDate", Sort.ASCENDING);

                // With no matching message the operation returns false and sets no returned value.
                if (!ErrorManager.check(messages != null) || !ErrorManager.check(messages.size() != 0))
                {
                    return false;
                }
                else
                {
                    // The sort is ascending, so index 0 is the oldest matching message, not the
                    // newest.
                    String serverMessageId = messages.get(0).getServerMessageId();
                    realmContext.setReturnedValue(serverMessageId);
                    return true;
                }
            }
        }).getResult();
    }

    public Boolean updateGroupJoined(final boolean joined, final String serverIdentifier) {
        return manager.executeSync(new RealmWriteOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                if (!ErrorManager.check(serverIdentifier != null))
                {
                    return false;
                }

                RealmQuery<GroupsTable> groupsQuery = realmContext.getRealm().where(GroupsTable.class);

                GroupsTable group = groupsQuery.equalTo("serverIdentifier", serverIdentifier).findFirst();

                // Same lookup as leaveGroup, but joined can be set to either value.
                if (group != null)
                {
                    group.setJoined(joined);

                    realmContext.getRealmObjectList().add(group);

                    return true;
                }

                return false;
            }
        }).completed();
    }

    public Boolean createInfoGroupMessage(final String accountIdentifier, final String text,
                                     final int threadId, final String serverMessageId,
                                     final int statusMessage, final String messageArchivedId, final Date messageSendDate)
    {
        return manager.executeSync(new RealmWriteOperation()
        {
            @Override
            protected boolean execute(RealmContext realmContext)
            {
                // Both the account identifier and the text are required. Either one being null
                // fails the whole creation before anything is queued.
                if (!ErrorManager.check(accountIdentifier != null))
                {
                    return false;
                }

                if (!ErrorManager.check(text != null))
                {
                    return false;
                }

                // A null serverMessageId skips the duplicate check, so messages without a server
                // id are always created. With an id, an existing message makes the call return
                // false and nothing is written.
                boolean messageExist = serverMessageId == null ? false : messageExist(serverMessageId);

                if (messageExist)
                {
                    return false;
                }
                else
                {
                    int identifierLoaded = 1;

                    try
                    {
                        // Next identifier is the current maximum plus one, so a table whose
                        // highest identifier is 41 gives 42. On an empty table max() yields null,
                        // the unboxing throws, and the catch leaves the identifier at 1.
                        identifierLoaded = (int) ((Long) realmContext.getRealm().where(InfoGroupMessagesTable.class).max("identifier") + 1L);
                    }
                    catch (Exception e)
                    {
                        Logger.printStackTrace(e);
                    }

                    final int identifier = identifierLoaded;

                    InfoGroupMessagesTable infoGroupMessagesTable = new InfoGroupMessagesTable();
                    infoGroupMessagesTable.setIdentifier(identifier);
                    infoGroupMessagesTable.setTextMessage(text);

                    // The info group row is queued on the context before the generic message that
                    // points to it through identifier, so both belong to the same write operation.
                    realmContext.getRealmObjectList().add(infoGroupMessagesTable);

                    int senderId = loadIdByAccountIdentifier(realmContext.getRealm(), accountIdentifier);

                    // type 9 is the info group message
                    createMessage(realmContext, accountIdentifier, senderId, identifier, threadId, 9, serverMessageId, statusMessage, messageArchivedId, messageSendDate, text);

                    return true;
                }
            }
        }).completed();
    }

    /**
     * Returns a new unmanaged copy holding only identifier and text, or null when no row matches.
     * The copy is not tied to the realm the query ran on.
     */
    private InfoGroupMessagesTable loadInfoGroupMessageImmediate(RealmContext realmContext, int identifier)
    {
        RealmQuery<InfoGroupMessagesTable> infoGroupMessagesQuery = realmContext.getRealm().where(InfoGroupMessagesTable.class);

        InfoGroupMessagesTable infoGroupMessages = infoGroupMessagesQuery.equalTo("identifier", identifier).findFirst();

        InfoGroupMessagesTable infoGroupMessagesTable = null;

        if (infoGroupMessages == null)
        {
            return infoGroupMessagesTable;
        }
        else
        {
            infoGroupMessagesTable = new InfoGroupMessagesTable();
            infoGroupMessagesTable.setIdentifier(infoGroupMessages.getIdentifier());
            infoGroupMessagesTable.setTextMessage(infoGroupMessages.getTextMessage());
        }

        return infoGroupMessagesTable;
    }

}
