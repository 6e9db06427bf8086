/*
 * Shared constants: bundle and intent keys, custom intent action strings, and numeric codes for
 * system type and user type.
 */
package it.wind.windtalk.UI.Activity;

public final class Constants {

    public static final double SCALE_PRICE_OPERATION = 5.0d;

    public static final String PROMO = "PROMO";
    public static final String PROMO_TYPE = "PROMO_TYPE";
    public static final String PROMO_GAMIFICATION = "PROMO_GAMIFICATION";

    public static final String NUM_CREDIT_TRANSFER = "4243";
    public static final String CREDIT_TRANSFER = "0";
    public static final String FIND_ME_GROUP_START_NAME = "seguimi_";
    /**
     * These keys use their own constant name as their value, so the writer and the reader must
     * share the constant.
     */
    public static final String BUNDLE_LOCATION_FIND_ME = "BUNDLE_LOCATION_FIND_ME";
    public static final String BUNDLE_SEND_DATE_FIND_ME = "BUNDLE_SEND_DATE_FIND_ME";

    /**
     * Custom intent action strings; the sender and the receiver must use the same constant.
     */
    public static final String SMS_INTENT = "wind.intent.action.SEND_SMS";
    public static final String FIND_ME_INTENT_ACTION = "FIND_ME_INTENT_ACTION";
    public static final String SMS_TICKET_INTENT = "wind.intent.action.SEND_TICKET";
    public static final String UPDATE_EXPIRED_DATE = "UPDATE_EXPIRED_DATE";
    public static final String SMS_CREDIT_NUMBER = "smsCreditNumber";
    public static final String SMS_CREDIT = "smsCredit";
    public static final String SMS_ID = "smsID";
    public static final String TICKET_SENDER = "ticketSender";
    public static final String IS_SEGUIMI = "isSeguimi";
    public static final String USER_FIND_ME = "USER_FIND_ME";
    public static final int SystemTypeiOS = 1;
    public static final int SystemTypeAndroid = 2;
    /**
     * User type codes with distinct values. UserTypeConsumer is the one compared with
     * getMsisdnProfile in BlockingPageActivity to pick the consumer page.
     */
    public static final int UserTypeConsumer = 1;
    public static final int UserTypeBusiness = 2;
    public static final int UserTypeAll = 3;
}
