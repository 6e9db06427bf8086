/*
 * Turns an in-app message, held as a HashMap of named fields, into a Smack XMPP Message ready to
 * send. getSmackObject reads the integer TYPE entry and copies the fields that type needs into
 * final locals. For every type except plain text it attaches one anonymous DefaultExtensionElement
 * in the jabber:x:oob namespace, whose overridden toXML writes those locals as child elements,
 * each passed through escapeXml. After the switch it may add a delivery receipt request and app
 * information to the finished message. A null map, an empty SERVER_MESSAGE_ID or an unhandled TYPE
 * yields null instead of a message.
 */
package it.wind.windtalk.Utilities;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.R;
import it.wind.windtalk.Services.Server.OutputParameters;

import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;

/**
 * Holds only static methods and no fields, so calls share no state and can run in any order.
 */
public class SmackObjectsConverter {

    /**
     * Builds the message in three steps: stanza id, then a body and extension chosen by TYPE, then
     * the optional receipt request and app info. ableReceiptRequest decides whether a delivery
     * receipt request is attached. The keys read depend on TYPE. Keys read through toString() must
     * be present, because toString() on a missing value throws NullPointerException. Keys read
     * through a (String) cast may be absent and become null. Returns null when the map is null,
     * the id is empty or the type has no case.
     */
    public static Message getSmackObject(HashMap<String, Object> hashMessage, boolean ableReceiptRequest) {
        final Message message;
        // The result of ErrorManager.check decides here: when it reports false for a null map, the
        // method returns null before any key is read.
        if (!ErrorManager.check(hashMessage != null)) {
            return null;
        }
        message = new Message();
        // The cast requires the stored value to be a String. The id must also be non-null, because
        // the log line below calls replaceAll on it before the empty check.
        String serverMessageId = (String) hashMessage.get("SERVER_MESSAGE_ID");
        // The regex removes only one leading double quote, and only in the logged text. For
        // example, an id of "abc logs as serverMessageIdabc, while the stanza id keeps the quote.
        Logger.hardLong("serverMessageId" + serverMessageId.replaceAll("^\"", ""));
        // An empty id produces no message at all, so callers must treat null as "nothing to send".
        if (!serverMessageId.isEmpty()) {
            message.setStanzaId(serverMessageId);
        } else {
            return null;
        }
        // The cast unboxes the stored value, so TYPE must be an Integer; a Long or a null fails
        // here. Values 5, 9, 11 and 13, like any number without a case, reach default and return
        // null.
        switch ((int) hashMessage.get("TYPE")) {
            case 0:
                // Plain text is the only case that puts the content in the body and adds no
                // extension. A missing TEXT_MESSAGE gives a null body.
                String msgStr = (String) hashMessage.get("TEXT_MESSAGE");
                message.setBody(msgStr);
                break;

            case 1:
                // Location needs LATITUDE, LONGITUDE and TEXT, all present. toString() accepts
                // numbers as well as strings, so a Double 45.1 becomes "45.1".
                final String latitude = hashMessage.get("LATITUDE").toString();
                final String longitude = hashMessage.get("LONGITUDE").toString();
                final String text = hashMessage.get("TEXT").toString();

                // Extension-based types send an empty body, so the payload travels only in the x
                // element.
                message.setBody("");

                // The locals are final because the anonymous class captures them. toXML therefore
                // writes the values read at build time, not whatever is in the map when the stanza
                // is serialized.
                DefaultExtensionElement packetExtension =
                        new DefaultExtensionElement("x","jabber:x:oob") {
                            @Override
                            public CharSequence toXML() {
                                StringBuilder xml = new StringBuilder();
                                xml.append("<x xmlns='jabber:x:oob'>\n");
                                xml.append("<type>location</type>\n");
                                xml.append("<lat>").append(escapeXml(latitude)).append("</lat>\n");
                                xml.append("<lng>").append(escapeXml(longitude)).append("</lng>\n");
                                xml.append("<text>").append(escapeXml(text)).append("</text>\n");
                                xml.append("</x>");
                                return xml.toString();
                            }
                        };
                // setValue fills the element's own name/value map, read back through getValue. The
                // wire text comes from the toXML override above, so a new field must be added in
                // both places to be visible both ways.
                packetExtension.setValue("type", "location");
                packetExtension.setValue("lat", latitude);
                packetExtension.setValue("lng", longitude);
                packetExtension.setValue("text", text);

                message.addExtension(packetExtension);
                break;

            case 2:
                // Audio needs only URL. The element carries the fixed type audio plus that URL.
                final String urlAudio = hashMessage.get("URL").toString();

                // As with the other extension types, the body is left empty and the URL travels
                // only inside the extension.
                message.setBody("");

                DefaultExtensionElement audioExtensionElement =
                        new DefaultExtensionElement("x","jabber:x:oob") {
                            @Override
                            public CharSequence toXML() {
                                StringBuilder xml = new StringBuilder();
                                xml.append("<x xmlns='jabber:x:oob'>\n");
                                xml.append("<type>audio</type>\n");
                                xml.append("<url>").append(escapeXml(urlAudio)).append("</url>\n");
                                xml.append("</x>");
                                return xml.toString();
                            }
                        };
                // These map entries mirror the two child elements that toXML writes.
                audioExtensionElement.setValue("type", "audio");
                audioExtensionElement.setValue("url", urlAudio);

                message.addExtension(audioExtensionElement);
                break;

            case 3:
                // Image needs URL and THUMB present. CAPTION is cast, so it may be absent.
                final String urlImage = hashMessage.get("URL").toString();
                final String thumbImage = hashMessage.get("THUMB").toString();
                // A missing caption stays null here. toXML then writes an empty caption element
                // instead of the text null.
                final String caption = (String) hashMessage.get("CAPTION");

                message.setBody("");

                DefaultExtensionElement imageExtensionElement =
                        new DefaultExtensionElement("x","jabber:x:oob") {
                            @Override
                            public String getNamespace() {
                                return "jabber:x:oob";
                            }

                            @Override
                            public String getElementName() {
                                return "x";
                            }

                            @Override
                            public CharSequence toXML() {

                                StringBuilder xml = new StringBuilder();
                                xml.append("<x xmlns='jabber:x:oob'>\n");
                                xml.append("<type>image</type>\n");
                                xml.append("<url>").append(escapeXml(urlImage)).append("</url>\n");
                                xml.append("<thumb>").append(escapeXml(thumbImage)).append("</thumb>\n");
                                // Only the caption is guarded against null. Every other field in
                                // this file that is null becomes the text null through escapeXml
                                // and append.
                                xml.append("<caption>").append(caption != null ? escapeXml(caption) : "").append("</caption>\n");
                                xml.append("</x>");
                                return xml.toString();
                            }


                        };
                imageExtensionElement.setValue("type", "image");
                imageExtensionElement.setValue("url", urlImage);
                imageExtensionElement.setValue("thumb",thumbImage);
                imageExtensionElement.setValue("caption",caption);

                message.addExtension(imageExtensionElement);
                break;

            case 4:
                // Video needs URL and THUMB present. The element carries those plus the fixed type
                // video.
                final String urlVideo = hashMessage.get("URL").toString();
                final String thumbVideo = hashMessage.get("THUMB").toString();

                message.setBody("");

                DefaultExtensionElement videoExtensionElement =
                        new DefaultExtensionElement("x","jabber:x:oob") {
                            @Override
                            public CharSequence toXML() {

                                StringBuilder xml = new StringBuilder();
                                xml.append("<x xmlns='jabber:x:oob'>\n");
                                xml.append("<type>video</type>\n");
                                xml.append("<url>").append(escapeXml(urlVideo)).append("</url>\n");
                                xml.append("<thumb>").append(escapeXml(thumbVideo)).append("</thumb>\n");
                                xml.append("</x>");
                                return xml.toString();
                            }
                        };
                videoExtensionElement.setValue("type", "video");
                videoExtensionElement.setValue("url", urlVideo);
                videoExtensionElement.setValue("thumb",thumbVideo);

                message.addExtension(videoExtensionElement);
                break;

            // This case reads no map fields apart from TYPE. It sends only app information and the
            // fixed type get_line_data_worklight.
            case 6:
                message.setBody("");

                DefaultExtensionElement packetExtensionSaldo =
                        new DefaultExtensionElement("x","jabber:x:oob") {
                            @Override
                            public CharSequence toXML() {
                                StringBuilder xml = new StringBuilder();
                                xml.append("<x xmlns='jabber:x:oob'>\n");
                                // The version string is read from resources each time toXML runs,
                                // not when the message is built, so the Application instance must
                                // be available at serialization. Unlike the other cases, these
                                // elements are written without line breaks between them.
                                xml.append("<app_type>android</app_type>").append(
                                        "<app_version>").append(Application.getInstance().getApplicationContext().getResources().getString(R.string.app_version))
                                        .append("</app_version>");
                                xml.append("<type>get_line_data_worklight</type>");
                                xml.append("</x>");
                                return xml.toString();
                            }
                        };
                // Only the type goes into the value map; app_type and app_version exist only in
                // the serialized text.
                packetExtensionSaldo.setValue("type", "get_line_data_worklight");
                message.addExtension(packetExtensionSaldo);
                break;

            case 7:
                // Contact fields are cast, not converted, so each may be absent. A missing field
                // is written as the text null.
                final String name = (String) hashMessage.get("NAME");
                final String phone = (String) hashMessage.get("PHONE");
                final String email = (String) hashMessage.get("EMAIL");

                message.setBody("");

                DefaultExtensionElement contactsExtensionElement =
                        new DefaultExtensionElement("x","jabber:x:oob") {
                            @Override
                            public CharSequence toXML() {

                                StringBuilder xml = new StringBuilder();
                                xml.append("<x xmlns='jabber:x:oob'>\n");
                                xml.append("<type>contact</type>\n");
                                xml.append("<name>").append(escapeXml(name)).append("</name>\n");
                                xml.append("<phone>").append(escapeXml(phone)).append("</phone>\n");
                                xml.append("<email>").append(escapeXml(email)).append("</email>\n");
                                xml.append("</x>");
                                return xml.toString();
                            }
                        };
                contactsExtensionElement.setValue("type", "contact");
                contactsExtensionElement.setValue("name", name);
                contactsExtensionElement.setValue("phone", phone);
                contactsExtensionElement.setValue("email",email);

                message.addExtension(contactsExtensionElement);
                break;

            case 8:
                // Both the credit text and the transaction id must be present. Non-string values
                // are accepted through toString().
                final String invioCreditoText = hashMessage.get("INVIO_CREDITO_MESSAGE").toString();
                final String id_transfer = hashMessage.get("INVIO_CREDITO_ID_TRANSAZIONE").toString();

                message.setBody("");
                DefaultExtensionElement packetExtensionInvioCredito =
                        new DefaultExtensionElement("x","jabber:x:oob") {
                            @Override
                            public CharSequence toXML() {
                                StringBuilder xml = new StringBuilder();
                                xml.append("<x xmlns='jabber:x:oob'>\n");
                                // The type value contains a space, and it is written identically
                                // in toXML and in the map below.
                                xml.append("<type>invio credito</type>\n");
                                xml.append("<credito>").append(escapeXml(invioCreditoText)).append("</credito>\n");
                                xml.append("<idtransfer>").append(escapeXml(id_transfer)).append("</idtransfer>\n");
                                xml.append("</x>");
                                return xml.toString();
                            }
                        };
                packetExtensionInvioCredito.setValue("type", "invio credito");
                packetExtensionInvioCredito.setValue("credito", invioCreditoText);
                packetExtensionInvioCredito.setValue("idtransfer", id_transfer);
                // The reference was assigned just above, so this test always passes and the
                // extension is always added.
                if (packetExtensionInvioCredito != null) {
                    message.addExtension(packetExtensionInvioCredito);
                }
                break;

            case 10:
                // Group status: the five identity and text fields are cast and may be null. Only
                // GROUP_USER_OPERATION is read through toString().
                final String qmessage = (String) hashMessage.get("TEXT_MESSAGE");
                final String guser = (String) hashMessage.get("GROUP_USER");
                final String gusernick = (String) hashMessage.get("GROUP_USER_NICKNAME");
                final String gowner = (String) hashMessage.get("GROUP_OWNER_ID");
                final String gownernick = (String) hashMessage.get("GROUP_OWNER_NICKNAME");
                // GROUP_USER_OPERATION must be present but may be any type. For example, an
                // Integer 2 is written as "2".
                final String goperation = hashMessage.get("GROUP_USER_OPERATION").toString();

                message.setBody("");

                DefaultExtensionElement groupInfoExtensionElement =
                        new DefaultExtensionElement("x","jabber:x:oob") {
                            @Override
                            public CharSequence toXML() {
                                StringBuilder xml = new StringBuilder();
                                xml.append("<x xmlns='jabber:x:oob'>\n");
                                xml.append("<type>usergroupstatus</type>\n");
                                xml.append("<gmessage>").append(escapeXml(qmessage)).append("</gmessage>\n");
                                xml.append("<guser>").append(escapeXml(guser)).append("</guser>\n");
                                xml.append("<gusernick>").append(escapeXml(gusernick)).append("</gusernick>\n");
                                xml.append("<gowner>").append(escapeXml(gowner)).append("</gowner>\n");
                                xml.append("<gownernick>").append(escapeXml(gownernick)).append("</gownernick>\n");
                                xml.append("<goperation>").append(escapeXml(goperation)).append("</goperation>\n");
                                xml.append("</x>");
                                return xml.toString();
                            }
                        };
                groupInfoExtensionElement.setValue("type", "usergroupstatus");
                groupInfoExtensionElement.setValue("gmessage", qmessage);
                groupInfoExtensionElement.setValue("guser", guser);
                groupInfoExtensionElement.setValue("gusernick",gusernick);
                groupInfoExtensionElement.setValue("gowner",gowner);
                groupInfoExtensionElement.setValue("gownernick",gownernick);
                groupInfoExtensionElement.setValue("goperation",goperation);

                message.addExtension(groupInfoExtensionElement);
                break;

            case 12:

                // The seguimi case needs LATITUDE, LONGITUDE, TEXT, DURATION and STATUS_SEGUIMI
                // present. EXPIRED_DATE is optional.
                final String latSeguimi = hashMessage.get("LATITUDE").toString();
                final String lngSeguimi = hashMessage.get("LONGITUDE").toString();
                final String textSeguimi = hashMessage.get("TEXT").toString();
                final String durationSeguimi = hashMessage.get("DURATION").toString();
                // The expiry value is normalized to a string. A Date is formatted by
                // Utils.getFormattedDatetime, and any other object uses its own toString, so an
                // already formatted String passes through unchanged. A missing value stays null.
                Object data = hashMessage.get("EXPIRED_DATE");
                final String expiredDateSeguimi;
                if (data != null && data instanceof Date) {
                    expiredDateSeguimi = it.wind.windtalk.Foundations.Utils.Utils.getFormattedDatetime((Date) data);
                } else if (data != null) {
                    expiredDateSeguimi=data.toString();
                } else {
                    expiredDateSeguimi = null;
                }
                // The status is read after the date handling. Its toString() must succeed, so the
                // key must be present.
                final String statusSeguimi = hashMessage.get("STATUS_SEGUIMI").toString();

                message.setBody("");

                DefaultExtensionElement packetExtensionSeguimi =
                        new DefaultExtensionElement("x","jabber:x:oob") {
                            @Override
                            public CharSequence toXML() {
                                StringBuilder xml = new StringBuilder();
                                xml.append("<x xmlns='jabber:x:oob'>\n");
                                xml.append("<type>seguimi</type>\n");
                                xml.append("<lat>").append(escapeXml(latSeguimi)).append("</lat>\n");
                                xml.append("<lng>").append(escapeXml(lngSeguimi)).append("</lng>\n");
                                xml.append("<text>").append(escapeXml(textSeguimi)).append("</text>\n");
                                xml.append("<duration>").append(escapeXml(durationSeguimi)).append("</duration>\n");
                                xml.append("<expired_date>").append(escapeXml(expiredDateSeguimi)).append("</expired_date>\n");
                                xml.append("<status>").append(escapeXml(statusSeguimi)).append("</status>\n");
                                xml.append("</x>");
                                return xml.toString();
                            }
                        };
                // The seven map entries match the seven child elements written by toXML, with the
                // same names.
                packetExtensionSeguimi.setValue("type", "seguimi");
                packetExtensionSeguimi.setValue("lat", latSeguimi);
                packetExtensionSeguimi.setValue("lng", lngSeguimi);
                packetExtensionSeguimi.setValue("text", textSeguimi);
                packetExtensionSeguimi.setValue("duration", durationSeguimi);
                packetExtensionSeguimi.setValue("expired_date", expiredDateSeguimi);
                packetExtensionSeguimi.setValue("status", statusSeguimi);

                message.addExtension(packetExtensionSeguimi);
                break;

            case 14:
                // Sticker needs STICKER_SET_ID, STICKER_ID and STICKER_TEXT, all present. The text
                // is written under the tag text.
                final String sticker_set_id = hashMessage.get("STICKER_SET_ID").toString();

                final String sticker_id = hashMessage.get("STICKER_ID").toString();
                final String sticker_text = hashMessage.get("STICKER_TEXT").toString();

                message.setBody("");

                DefaultExtensionElement packetExtensionSticker =
                        new DefaultExtensionElement("x","jabber:x:oob") {
                            @Override
                            public CharSequence toXML() {
                                StringBuilder xml = new StringBuilder();
                                xml.append("<x xmlns='jabber:x:oob'>\n");
                                xml.append("<type>sticker</type>\n");
                                xml.append("<sticker_set_id>").append(escapeXml(sticker_set_id)).append("</sticker_set_id>\n");
                                xml.append("<sticker_id>").append(escapeXml(sticker_id)).append("</sticker_id>\n");
                                xml.append("<text>").append(escapeXml(sticker_text)).append("</text>\n");
                                xml.append("</x>");
                                return xml.toString();
                            }
                        };
                packetExtensionSticker.setValue("type", "sticker");
                packetExtensionSticker.setValue("sticker_set_id", sticker_set_id);
                packetExtensionSticker.setValue("sticker_id", sticker_id);
                packetExtensionSticker.setValue("text", sticker_text);

                // The reference cannot be null at this point, so the extension is always added.
                if (packetExtensionSticker != null) {
                    message.addExtension(packetExtensionSticker);
                }
                break;

            case 15:
                // Set extension information at smack object.
                final String idGoldenTicket = hashMessage.get("ID").toString();
                final String msisdnGoldenTicket = hashMessage.get("MSISDN").toString();
                final String ropzVendorGoldenTicket = hashMessage.get("ROPZ_VENDOR").toString();
                final String prefissoGoldenTicket = hashMessage.get("PREFISSO").toString();
                final String crmCodeGoldenTicket = hashMessage.get("CRM_CODE").toString();
                final String tipologiaGoldenTicket = hashMessage.get("TIPOLOGIA").toString();
                final String pinGoldenTicket = hashMessage.get("PIN").toString();
                // The offer key comes from the OutputParameters.OFFER constant, unlike the literal
                // keys around it, so its text depends on that constant.
                final String offerGoldenTicket = hashMessage.get(OutputParameters.OFFER).toString();
                final String textGoldenTicket = hashMessage.get("TEXT").toString();
                final String ticketTypeGoldenTicket = hashMessage.get("TICKET_TYPE").toString();

                // EXPIRED_DATE follows the same Date, other-object and null rule as in the seguimi
                // case. It is written under the tag dataScadenza.
                Object dataGoldenTicket = hashMessage.get("EXPIRED_DATE");
                final String expiredDateGoldenTicket;
                if (dataGoldenTicket != null && dataGoldenTicket instanceof Date) {
                    expiredDateGoldenTicket = it.wind.windtalk.Foundations.Utils.Utils.getFormattedDatetime((Date) dataGoldenTicket);
                } else if (dataGoldenTicket != null) {
                    expiredDateGoldenTicket = dataGoldenTicket.toString();
                } else {
                    expiredDateGoldenTicket = null;
                }

                message.setBody("");

                DefaultExtensionElement packetExtensionGoldenTicket =
                        new DefaultExtensionElement("x", "jabber:x:oob") {
                            @Override
                            public CharSequence toXML() {
                                StringBuilder xml = new StringBuilder();
                                // The three appends produce the same opening tag as the single
                                // literal used in the other cases.
                                xml.append("<x").append(" xmlns='jabber:x:oob'").append(">\n");
                                xml.append("<type>").append("goldenTicket").append("</type>\n");
                                xml.append("<id>").append(escapeXml(idGoldenTicket)).append("</id>\n");
                                xml.append("<msisdn>").append(escapeXml(msisdnGoldenTicket)).append("</msisdn>\n");
                                xml.append("<ropzVendor>").append(escapeXml(ropzVendorGoldenTicket)).append("</ropzVendor>\n");
                                xml.append("<prefisso>").append(escapeXml(prefissoGoldenTicket)).append("</prefisso>\n");
                                xml.append("<crmCode>").append(escapeXml(crmCodeGoldenTicket)).append("</crmCode>\n");
                                xml.append("<tipologia>").append(escapeXml(tipologiaGoldenTicket)).append("</tipologia>\n");
                                xml.append("<pin>").append(escapeXml(pinGoldenTicket)).append("</pin>\n");
                                xml.append("<dataScadenza>").append(escapeXml(expiredDateGoldenTicket)).append("</dataScadenza>\n");
                                xml.append("<offer>").append(escapeXml(offerGoldenTicket)).append("</offer>\n");
                                xml.append("<text>").append(escapeXml(textGoldenTicket)).append("</text>\n");
                                xml.append("<ticketType>").append(escapeXml(ticketTypeGoldenTicket)).append("</ticketType>\n");
                                xml.append("</x>");
                                return xml.toString();
                            }
                        };
                packetExtensionGoldenTicket.setValue("type", "goldenTicket");
                packetExtensionGoldenTicket.setValue("id", idGoldenTicket);
                packetExtensionGoldenTicket.setValue("msisdn", msisdnGoldenTicket);
                packetExtensionGoldenTicket.setValue("ropzVendor", ropzVendorGoldenTicket);
                packetExtensionGoldenTicket.setValue("prefisso", prefissoGoldenTicket);
                packetExtensionGoldenTicket.setValue("crmCode", crmCodeGoldenTicket);
                packetExtensionGoldenTicket.setValue("tipologia", tipologiaGoldenTicket);
                packetExtensionGoldenTicket.setValue("pin", pinGoldenTicket);
                packetExtensionGoldenTicket.setValue("dataScadenza", expiredDateGoldenTicket);
                packetExtensionGoldenTicket.setValue("offer", offerGoldenTicket);
                packetExtensionGoldenTicket.setValue("text", textGoldenTicket);
                packetExtensionGoldenTicket.setValue("ticket_type", ticketTypeGoldenTicket);
                message.addExtension(packetExtensionGoldenTicket);
                break;

            case 16:
                // Event needs IMAGE_URL, NAME, LOCATION and DESCRIPTION present. START_DATE and
                // END_DATE are read as plain objects and may be absent.
                final String imageUrlEvent = hashMessage.get("IMAGE_URL").toString();
                final String nameEvent = hashMessage.get("NAME").toString();
                Object startDateEvent = hashMessage.get("START_DATE");
                Object endDateEvent = hashMessage.get("END_DATE");
                final String locationEvent = hashMessage.get("LOCATION").toString();
                final String descriptionEvent = hashMessage.get("DESCRIPTION").toString();

                // The start date follows the shared rule. A Date is formatted, any other object
                // uses toString, and null stays null.
                final String startDateEventString;
                if (startDateEvent != null && startDateEvent instanceof Date) {
                    startDateEventString = it.wind.windtalk.Foundations.Utils.Utils.getFormattedDatetime((Date) startDateEvent);
                } else if (startDateEvent != null) {
                    startDateEventString = startDateEvent.toString();
                } else {
                    startDateEventString = null;
                }

                // The end date is converted independently, so one date may be a Date while the
                // other is already a String.
                final String endDateEventString;
                if (endDateEvent != null && endDateEvent instanceof Date) {
                    endDateEventString = it.wind.windtalk.Foundations.Utils.Utils.getFormattedDatetime((Date) endDateEvent);
                } else if (endDateEvent != null) {
                    endDateEventString = endDateEvent.toString();
                } else {
                    endDateEventString = null;
                }

                message.setBody("");
                DefaultExtensionElement packetExtensionEvent =
                        new DefaultExtensionElement("x","jabber:x:oob") {
                            @Override
                            public CharSequence toXML() {
                                StringBuilder xml = new StringBuilder();
                                xml.append("<x xmlns='jabber:x:oob'>\n");
                                xml.append("<type>event</type>\n");
                                xml.append("<image>").append(escapeXml(imageUrlEvent)).append("</image>\n");
                                xml.append("<name>").append(escapeXml(nameEvent)).append("</name>\n");
                                xml.append("<startDate>").append(escapeXml(startDateEventString)).append("</startDate>\n");
                                xml.append("<endDate>").append(escapeXml(endDateEventString)).append("</endDate>\n");
                                xml.append("<location>").append(escapeXml(locationEvent)).append("</location>\n");
                                xml.append("<description>").append(escapeXml(descriptionEvent)).append("</description>\n");
                                xml.append("</x>");
                                return xml.toString();
                            }
                        };
                packetExtensionEvent.setValue("type", "event");
                packetExtensionEvent.setValue("image", imageUrlEvent);
                packetExtensionEvent.setValue("name", nameEvent);
                packetExtensionEvent.setValue("startDate", startDateEventString);
                packetExtensionEvent.setValue("endDate", endDateEventString);
                packetExtensionEvent.setValue("location", locationEvent);
                packetExtensionEvent.setValue("description", descriptionEvent);

                message.addExtension(packetExtensionEvent);
                break;

            case 17:
                // Participation needs EVENT_ID and EVENT_CHOICE present. They are written under
                // the tags eventId and choice.
                final String eventId = hashMessage.get("EVENT_ID").toString();
                final String eventChoice = hashMessage.get("EVENT_CHOICE").toString();

                message.setBody("");
                DefaultExtensionElement packetExtensionPartEvent =
                        new DefaultExtensionElement("x", "jabber:x:oob") {
                            @Override
                            public CharSequence toXML() {
                                StringBuilder xml = new StringBuilder();
                                xml.append("<x xmlns='jabber:x:oob'>\n");
                                xml.append("<type>participationEvent</type>\n");
                                xml.append("<eventId>").append(escapeXml(eventId)).append("</eventId>\n");
                                xml.append("<choice>").append(escapeXml(eventChoice)).append("</choice>\n");
                                xml.append("</x>");
                                return xml.toString();
                            }
                        };
                packetExtensionPartEvent.setValue("type", "participationEvent");
                packetExtensionPartEvent.setValue("eventId", eventId);
                packetExtensionPartEvent.setValue("choice", eventChoice);
                message.addExtension(packetExtensionPartEvent);
                break;

            case 18:

                // Attachment is the only extension type with a non-empty body. BODY is sent as the
                // body alongside the extension.
                final String body_attachment = hashMessage.get("BODY").toString();

                final String attachment_type = hashMessage.get("ATTACHMENT_TYPE").toString();
                // The thumbnail is copied as given and escaped like any other text; this method
                // does not encode or decode it.
                final String attachment_thumb_64 = hashMessage.get("ATTACHMENT_THUMB").toString();
                final String attachment_id = hashMessage.get("ATTACHMENT_ID").toString();
                final String case_id = hashMessage.get("CASE_ID").toString();
                final String secret = hashMessage.get("SECRET").toString();
                final String filename = hashMessage.get("FILENAME").toString();
                final String mimetype = hashMessage.get("MIMETYPE").toString();

                message.setBody(body_attachment);

                DefaultExtensionElement packetExtensionAttachment =
                        new DefaultExtensionElement("x", "jabber:x:oob") {
                            @Override
                            public CharSequence toXML() {
                                StringBuilder xml = new StringBuilder();
                                xml.append("<x xmlns='jabber:x:oob'>\n");
                                xml.append("<type>attachment</type>\n");
                                xml.append("<attachment-type>").append(escapeXml(attachment_type)).append("</attachment-type>\n");
                                xml.append("<attachment-thumb>").append(escapeXml(attachment_thumb_64)).append("</attachment-thumb>\n");
                                xml.append("<attachment-id>").append(escapeXml(attachment_id)).append("</attachment-id>\n");
                                xml.append("<caseid>").append(escapeXml(case_id)).append("</caseid>\n");
                                xml.append("<secret>").append(escapeXml(secret)).append("</secret>\n");
                                xml.append("<filename>").append(escapeXml(filename)).append("</filename>\n");
                                xml.append("<mimetype>").append(escapeXml(mimetype)).append("</mimetype>\n");
                                xml.append("</x>");
                                return xml.toString();
                            }
                        };

                // These map entries are set after construction. toXML does not read them; it uses
                // the captured locals.
                packetExtensionAttachment.setValue("type", "attachment");
                packetExtensionAttachment.setValue("attachment-type", attachment_type);
                packetExtensionAttachment.setValue("attachment-thumb",attachment_thumb_64);
                packetExtensionAttachment.setValue("caseid",case_id);
                packetExtensionAttachment.setValue("secret",secret);
                packetExtensionAttachment.setValue("filename",filename);
                packetExtensionAttachment.setValue("mimetype",mimetype);

                message.addExtension(packetExtensionAttachment);
                break;

            case 19:
                // Credit transfer needs CREDIT_AMOUNT and CREDIT_RECEIVER present.
                final String amountCreditTransfer = hashMessage.get("CREDIT_AMOUNT").toString();
                final String receiverCreditTransfer = hashMessage.get("CREDIT_RECEIVER").toString();

                message.setBody("");

                DefaultExtensionElement creditTransferExtensionElement =
                        new DefaultExtensionElement("x","jabber:x:oob") {
                            @Override
                            public CharSequence toXML() {
                                StringBuilder xml = new StringBuilder();
                                xml.append("<x xmlns='jabber:x:oob'>\n");
                                xml.append("<type>transfer_credit</type>\n");
                                // app_type and app_version are read from resources at
                                // serialization time and appended without escapeXml. The receiver
                                // and amount are escaped.
                                xml.append("<app_type>").append(Application.getInstance().getApplicationContext().getResources().getString(R.string.app_type)).append("</app_type>\n");
                                xml.append("<app_version>").append(Application.getInstance().getApplicationContext().getResources().getString(R.string.app_version)).append("</app_version>\n");
                                xml.append("<receiver>").append(escapeXml(receiverCreditTransfer)).append("</receiver>\n");
                                xml.append("<amount>").append(escapeXml(amountCreditTransfer)).append("</amount>\n");
                                xml.append("</x>");
                                return xml.toString();
                            }
                        };
                // Only type, receiver and amount go into the value map; the app fields exist only
                // in the XML text.
                creditTransferExtensionElement.setValue("type","transfer_credit");
                creditTransferExtensionElement.setValue("receiver", receiverCreditTransfer);
                creditTransferExtensionElement.setValue("amount", amountCreditTransfer);

                message.addExtension(creditTransferExtensionElement);
                break;

            case 20:
                // This is the only case that sets a recipient. Every other type leaves the
                // recipient for the caller to set.
                final String accountIdentifier = hashMessage.get("ACCOUNT_IDENTIFIER").toString();

                final String latitude1 = hashMessage.get("LATITUDE").toString();
                final String longitude1 = hashMessage.get("LONGITUDE").toString();
                // DATE must be a non-null Date, or the cast or getTime fails. getTime gives
                // milliseconds since the epoch as a decimal string; for example, a Date at 1500 ms
                // becomes "1500".
                Date date = (Date) hashMessage.get("DATE");
                final String locationDate = date.getTime()+"";

                message.setBody("");

                // Addressed to a random resource between 1 and 4
                Random random = new Random();
                // nextInt(4) returns 0 to 3, so the +1 gives 1 to 4. For example, a draw of 2
                // gives resource 3.
                int number = random.nextInt(4)+1;
                message.setTo(accountIdentifier + "@203.0.113.10/" + number);

                DefaultExtensionElement locationSendPacketExtension =
                        new DefaultExtensionElement("x","jabber:x:oob") {
                            @Override
                            public CharSequence toXML() {
                                StringBuilder xml = new StringBuilder();
                                xml.append("<x xmlns='jabber:x:oob'>\n");
                                xml.append("<type>new_location</type>\n");
                                xml.append("<latitude>").append(escapeXml(latitude1)).append("</latitude>\n");
                                xml.append("<longitude>").append(escapeXml(longitude1)).append("</longitude>\n");
                                xml.append("<date>").append(escapeXml(locationDate)).append("</date>\n");
                                // Here app_type and app_version are fixed literals rather than
                                // resource strings, unlike the transfer_credit and
                                // get_line_data_worklight cases.
                                xml.append("<app_type>android</app_type>\n");
                                xml.append("<app_version>1.6.7.4</app_version>\n");
                                xml.append("</x>");
                                return xml.toString();
                            }
                        };
                // The map repeats every element of toXML, including the fixed app fields, under
                // the same names.
                locationSendPacketExtension.setValue("type", "new_location");
                locationSendPacketExtension.setValue("latitude", latitude1);
                locationSendPacketExtension.setValue("longitude", longitude1);
                locationSendPacketExtension.setValue("date", locationDate);
                locationSendPacketExtension.setValue("app_type","android");
                locationSendPacketExtension.setValue("app_version","1.6.7.4");

                message.addExtension(locationSendPacketExtension);
                break;

            case 21:
                // Every preview field is optional and falls back to an empty string. This case
                // therefore never writes the text null and never throws on a missing key.
                final String title = hashMessage.get("TITLE") != null ?
                        hashMessage.get("TITLE").toString() : "";
                final String description = hashMessage.get("DESCRIPTION") != null ?
                        hashMessage.get("DESCRIPTION").toString() : "";
                final String imageUrl = hashMessage.get("IMAGE_URL") != null ?
                        hashMessage.get("IMAGE_URL").toString() : "";
                final String site = hashMessage.get("SITE") != null ?
                        hashMessage.get("SITE").toString() : "";
                final String textPreview = hashMessage.get("TEXT_MESSAGE") != null ?
                        hashMessage.get("TEXT_MESSAGE").toString() : "";

                // Even though TEXT_MESSAGE is read here, the body stays empty. The text travels
                // only as the text child of the extension.
                message.setBody("");

                DefaultExtensionElement previewUrlPacketExtension =
                        new DefaultExtensionElement("x","jabber:x:oob") {
                            @Override
                            public CharSequence toXML() {
                                StringBuilder xml = new StringBuilder();
                                xml.append("<x xmlns='jabber:x:oob'>\n");
                                xml.append("<type>preview_url</type>\n");
                                xml.append("<title>").append(escapeXml(title)).append("</title>\n");
                                xml.append("<description>").append(escapeXml(description)).append("</description>\n");
                                xml.append("<image_url>").append(escapeXml(imageUrl)).append("</image_url>\n");
                                xml.append("<site>").append(escapeXml(site)).append("</site>\n");
                                xml.append("<text>").append(escapeXml(textPreview)).append("</text>\n");
                                xml.append("</x>");
                                return xml.toString();
                            }
                        };
                previewUrlPacketExtension.setValue("type", "preview_url");
                previewUrlPacketExtension.setValue("title", title);
                previewUrlPacketExtension.setValue("description", description);
                previewUrlPacketExtension.setValue("image_url",imageUrl);
                previewUrlPacketExtension.setValue("site",site);
                previewUrlPacketExtension.setValue("text",textPreview);

                message.addExtension(previewUrlPacketExtension);
                break;
            // An unhandled type discards the message built so far, including its stanza id.
            default:
                return null;

        }

        // The receipt request is added only after a case succeeded, so messages rejected by the
        // switch never reach this step. Smack stores the request in its own receipts namespace, so
        // the jabber:x:oob lookup below does not find it.
        if (ableReceiptRequest)
            DeliveryReceiptRequest.addTo(message);
        // This logs only the stanza id, not the extension values.
        Logger.hardLong("message"+message.getStanzaId());

        // containsKey guards only a missing key. When present, INFO_APP must be a non-null
        // Boolean, because the cast unboxes it.
        if (hashMessage.containsKey("INFO_APP") && (boolean) hashMessage.get("INFO_APP")) {

            // This looks up the message's extension by namespace alone. Every type above adds
            // exactly one jabber:x:oob element, so that element is the one found. It is already on
            // the message, so it is not added again.
            ExtensionElement extension = message.getExtension("jabber:x:oob");

            // instanceof is false for null, so the else branch covers both a message without an
            // oob element (TYPE 0) and a foreign element type. The existing element is reused so
            // the message never holds a second oob element.
            if (extension != null && extension instanceof DefaultExtensionElement) {

                ((DefaultExtensionElement) extension).setValue("app_type", "android");
                ((DefaultExtensionElement) extension).setValue("app_version", "1.6.7.4");
            }
            else {
                // The fallback element has no toXML override, so Smack's default serialization
                // writes each stored name/value pair as a child element. app_type and app_version
                // therefore appear in its XML.
                DefaultExtensionElement defaultExtensionElement = new DefaultExtensionElement("x", "jabber:x:oob");
                defaultExtensionElement.setValue("app_type", "android");
                defaultExtensionElement.setValue("app_version", "1.6.7.4");
                message.addExtension(defaultExtensionElement);
            }
        }

        // The returned message carries the stanza id, the body and any extensions, and a recipient
        // only for TYPE 20. Sending it is left to the caller.
        return message;
    }

    /**
     * Replaces the five XML special characters with entities and copies every other character
     * unchanged. For example, a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;. A null value returns
     * null, and StringBuilder.append then writes the four letters null between the tags, so a
     * missing NAME shows up as the text null on the wire.
     */
    public static String escapeXml(String value) {
        // Passing null through lets callers append the result directly. StringBuilder then writes
        // the text null rather than throwing.
        if (value == null) {
            return null;
        }
        // The input length is only a starting capacity, and the builder grows when entities
        // lengthen the text. For example, a&b (3 chars) becomes a&amp;b (7 chars).
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Each character is checked on its own, so an existing entity such as &amp; is escaped
            // again into &amp;amp;.
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                // Every other character, including non-ASCII letters and line breaks, is copied
                // unchanged.
                default: out.append(c);
            }
        }
        return out.toString();
    }

}
