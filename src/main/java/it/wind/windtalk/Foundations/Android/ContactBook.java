/*
 * Resolves display names for account identifiers and lists device contacts with phone numbers
 * normalized to an 00-prefixed, digits-only form. getDisplayNameContact first matches fixed
 * service identifiers from string resources. For identifiers starting with 0039, it then expands
 * the number into several spellings through getAllByNormalizePhoneNumber and tries each one with
 * getContactDisplayNameByNumber until a name is found. getContacts runs each stored number through
 * normalizationPhoneNumber, so its identifiers share the 0039/00 form the lookup expects. Both
 * device paths query the content resolver of the Application singleton.
 */
package it.wind.windtalk.Foundations.Android;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Foundations.Utils.Utils;
import it.wind.windtalk.R;
import it.wind.windtalk.Utilities.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactBook {
    /**
     * Returns a service nickname, a device contact name, or null. Every identifier check runs with
     * no else, so if two resource identifiers were equal, the last match would win. With
     * initContactBook true, the device lookup is skipped and any non-service identifier yields
     * null.
     */
    public static String getDisplayNameContact(final boolean initContactBook, final String contactAccountIdentifier) throws Exception {

        String result = null;

        // A null identifier yields null before any resource is read.
        if (!ErrorManager.check(contactAccountIdentifier != null)) {
            return null;
        }

        if (contactAccountIdentifier.toString().equals(Application.getInstance().getApplicationContext().getResources().getString(R.string.assistenza_account_identifier).toString())) {
            result = Application.getInstance().getApplicationContext().getResources().getString(R.string.assistenza_nickname);
        }

        if (contactAccountIdentifier.toString().equals(Application.getInstance().getApplicationContext().getResources().getString(R.string.assistenza_business_account_identifier).toString())) {
            result = Application.getInstance().getApplicationContext().getResources().getString(R.string.assistenza_nickname_business);
        }

        if (contactAccountIdentifier.toString().equals(Application.getInstance().getApplicationContext().getResources().getString(R.string.my_ticket_account_identifier).toString())) {
            result = Application.getInstance().getApplicationContext().getResources().getString(R.string.my_ticket_nickname);
        }

        if (contactAccountIdentifier.toString().equals(Application.getInstance().getApplicationContext().getResources().getString(R.string.feedback_account_identifier).toString())) {
            result = Application.getInstance().getApplicationContext().getResources().getString(R.string.feedback_nickname);
        }

        if (contactAccountIdentifier.toString().equals(Application.getInstance().getApplicationContext().getResources().getString(R.string.gamification_account_identifier).toString())) {
            result = Application.getInstance().getApplicationContext().getResources().getString(R.string.gamification_nickname);
        }

        if (contactAccountIdentifier.toString().equals(Application.getInstance().getApplicationContext().getResources().getString(R.string.negozi_wind_account_identifier).toString())) {
            result = Application.getInstance().getApplicationContext().getResources().getString(R.string.negozi_wind_nickname);
        }
        if (contactAccountIdentifier.toString().equals(Application.getInstance().getApplicationContext().getResources().getString(R.string.invita_amici_account_identifier).toString())) {
            result = Application.getInstance().getApplicationContext().getResources().getString(R.string.title_activity_invite_friends);
        }

        // The device contact book is consulted only when no service identifier matched.
        if ((result == null) && !initContactBook) {
            Logger.i("contactAccountIdentifier", contactAccountIdentifier);
            List<String> phones = getAllByNormalizePhoneNumber(contactAccountIdentifier);

            // getAllByNormalizePhoneNumber returns null for anything not starting with 0039, so
            // identifiers in other forms, such as 0044..., end here with null.
            if (!ErrorManager.check(phones != null && contactAccountIdentifier.startsWith("0039"))) {
                return null;
            }

            // Spellings are tried in order. For example, 00393331234567 is tried as itself, then
            // 3331234567, then +393331234567, stopping at the first name found.
            for (final String phone : phones) {

                result = getContactDisplayNameByNumber(phone);
                if (result != null)
                    break;
            }
        }
        return result;

    }

    /**
     * Returns one map per distinct pair of normalized number and display name, with keys
     * ACCOUNT_IDENTIFIER and NICKNAME, ordered case-insensitively by display name. Without
     * READ_CONTACTS permission it returns an empty list and queries nothing.
     */
    public static List<HashMap<String, Object>> getContacts(String phoneNumber) {

        if (Utils.checkSelfPermission_READ_CONTACTS()) {
            List<HashMap<String, Object>> contacts = new ArrayList<>();

            Uri uriContacts = ContactsContract.Contacts.CONTENT_URI;
            String id = ContactsContract.Contacts._ID;
            String contactName = ContactsContract.Contacts.DISPLAY_NAME;
            String contactHasNumber = ContactsContract.Contacts.HAS_PHONE_NUMBER;

            Uri uriContactPhone = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String contactPhoneName = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
            String number = ContactsContract.CommonDataKinds.Phone.NUMBER;

            ContentResolver contentResolver = Application.getInstance().getContentResolver();
            // The Phone table has one row per stored number, so a contact with several numbers
            // yields several entries.
            Cursor cursor = contentResolver.query(uriContactPhone, null, null, null, contactPhoneName + " COLLATE NOCASE ASC");

            if ((cursor != null) && (cursor.getCount() > 0))
                while (cursor.moveToNext()) {
                    HashMap<String, Object> contact = new HashMap<>();
                    String id_ = cursor.getString(cursor.getColumnIndex(id));

                    String nickname = cursor.getString(cursor.getColumnIndex(contactName));
                    int hasNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex(contactHasNumber)));
                    // Rows whose contact reports no phone number are skipped.
                    if (hasNumber > 0) {


                        String normalizePhoneNumber = cursor.getString(cursor.getColumnIndex(number));

                        if (normalizePhoneNumber != null) {
                            normalizePhoneNumber = normalizationPhoneNumber(normalizePhoneNumber);

                            // When the number equals phoneNumber, the map stays empty and is
                            // not added to the list.
                            if (!normalizePhoneNumber.equals(phoneNumber)) {
                                Logger.i("CONTACT", nickname + "*" + normalizePhoneNumber);
                                contact.put("ACCOUNT_IDENTIFIER", normalizePhoneNumber);
                                contact.put("NICKNAME", nickname);
                            }

                            // HashMap equality compares entries, so contains drops a repeat of the
                            // same number under the same name. The same number under a different
                            // name is kept.
                            if (!contact.isEmpty() && !contacts.contains(contact))
                                contacts.add(contact);
                        }
                    }
                }

            if (cursor != null) {
                cursor.close();
            }

            return contacts;
        } else {
            return new ArrayList<>();

        }
    }

    /**
     * Adds 00 before a leading + and adds 0039 when neither + nor 00 leads, then strips every
     * non-digit. For example, "+39 333 1234567" and "333-1234567" both become "00393331234567",
     * while "0044 20 1234" becomes "0044201234". The prefix test runs before stripping, so a
     * leading space counts as no prefix.
     */
    private static String normalizationPhoneNumber(final String phoneNumber) {

        String result = phoneNumber;
        if (result.startsWith("+"))
            result = "00" + result;
        else if (!result.startsWith("00"))
            result = "0039" + result;

        result = result.replaceAll("[^\\d]", "");

        return result;
    }

    /**
     * Builds the spellings a number may be stored under on the device: the 0039 form, the national
     * part without 0039, and the +39 form (substring(2) drops only the 00). Returns null for null,
     * empty or non-0039 input.
     */
    private static List<String> getAllByNormalizePhoneNumber(String normalizedPhoneNumber) throws Exception {
        final String phoneNumber;
        if ((normalizedPhoneNumber != null) && (normalizedPhoneNumber.length() != 0) && normalizedPhoneNumber.startsWith("0039"))
            phoneNumber = normalizedPhoneNumber;
        else
            return null;

        List<String> allByNumbers = new ArrayList<>();
        allByNumbers.add(phoneNumber);

        // without the 0039 prefix
        allByNumbers.add(phoneNumber.substring(4));

        // +39
        allByNumbers.add("+" + phoneNumber.substring(2));
        return allByNumbers;
    }

    /**
     * Queries PhoneLookup's filter URI, which matches stored numbers by phone comparison rather
     * than exact text. Returns the display name of the first row, or null when the number is null,
     * empty or unmatched.
     */
    public static String getContactDisplayNameByNumber(final String number) throws Exception {
        String result = null;

        if (ErrorManager.check(number != null && number.length() > 0)) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

            ContentResolver contentResolver = Application.getInstance().getContentResolver();
            Cursor contactLookup = contentResolver.query(uri, new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

            try {
                if ((contactLookup != null) && (contactLookup.getCount() > 0)) {
                    contactLookup.moveToNext();
                    result = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                }
            } finally {
                if (contactLookup != null) {
                    contactLookup.close();
                }
            }
        }
        return result;
    }
}
