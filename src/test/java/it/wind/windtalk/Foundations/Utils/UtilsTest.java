package it.wind.windtalk.Foundations.Utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The number rules of registration and the address book, and the date texts of the chat and of
 * the messages' wire form.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void italianNumbersAreReadAsRegistrationAndTheAddressBookExpect() throws Exception {
        // Registration validates the typed number, then sends it as "0039" + number.
        assertTrue(Utils.isAPhoneNumber("3331234567"));
        assertTrue(Utils.isAPhoneNumber("0039" + "3331234567"));
        assertFalse(Utils.isAPhoneNumber("12345"));
        assertFalse(Utils.isAPhoneNumber("not a number"));
        // Step 2 shows the prefixed number in national form.
        assertEquals("333 123 4567", Utils.getPhoneFormatted("00393331234567"));

        // The address book offers only Italian mobiles among the numbers to invite.
        Phonenumber.PhoneNumber mobile = Utils.getItaPhoneNumber("00393331234567");
        assertEquals(39, mobile.getCountryCode());
        assertEquals(3331234567L, mobile.getNationalNumber());
        assertEquals(PhoneNumberUtil.PhoneNumberType.MOBILE, PhoneNumberUtil.getInstance().getNumberType(mobile));
        assertEquals(PhoneNumberUtil.PhoneNumberType.FIXED_LINE,
                PhoneNumberUtil.getInstance().getNumberType(Utils.getItaPhoneNumber("0039064567890")));
        assertNull(Utils.getItaPhoneNumber("abc"));
        assertNull(Utils.getItaPhoneNumber(null));

        // Chats are keyed by the account id, the user part of the JID.
        assertEquals("00393331234567", Utils.filterJID("00393331234567@203.0.113.10/Smack"));
    }

    @Test
    public void datesReadAsTheChatShowsThemAndAsMessagesCarryThem() {
        Locale.setDefault(Locale.ITALY);
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        assertArrayEquals(new String[]{"oggi", now}, Utils.getLastAccessString(0));
        assertEquals("ieri", Utils.getLastAccessString(24 * 3600)[0]);
        Calendar longAgo = Calendar.getInstance();
        longAgo.add(Calendar.DAY_OF_MONTH, -3);
        assertEquals(new SimpleDateFormat("dd/MM/yy").format(longAgo.getTime()), Utils.getLastAccessString(3 * 24 * 3600)[0]);

        // Event creation labels, month 0-based as the picker gives it.
        assertEquals("05 mar 2018", Utils.dateFormat_dd_MMM_yyyy(2018, Calendar.MARCH, 5));
        assertEquals("09:05", Utils.hourFormat_HH_mm(9, 5));

        // Seguimi expiry and event dates travel in UTC and read back to the same instant.
        assertEquals("1970-01-01T00:00:00.000Z", Utils.getFormattedDatetime(new Date(0)));
        Date sent = new Date(1520258400123L);
        assertEquals(sent, Utils.getDatetime(Utils.getFormattedDatetime(sent)));
        assertNull(Utils.getDatetime("5 marzo"));
        // A golden ticket's expiry is a day.
        Calendar expiry = Calendar.getInstance();
        expiry.setTime(Utils.getDatetimeGGMMYYYY("31/12/2018"));
        assertEquals(2018, expiry.get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, expiry.get(Calendar.MONTH));
        assertEquals(31, expiry.get(Calendar.DAY_OF_MONTH));
        assertEquals("31/12/2018", Utils.getFormattedDatetimeGGMMYYYY(expiry.getTime()));
    }
}
