/*
 * Shared constants for the app's screens: bundle and intent keys, startActivityForResult request
 * codes, paging and time limits, storage folder paths built under one root, media file extensions,
 * and image size and quality limits. All of them are compile-time constants, so classes that use
 * them inline the values and must be recompiled when one changes.
 */
package it.wind.windtalk.UI.Activity;

public class WindTalkCommon {

    public static final int DEFAULT_NUMBER_MESSAGES = 20;

    /**
     * Key strings are read and written in pairs, so the reader must use the same constant as the
     * writer. Two keys with the same value would overwrite each other in a single Bundle.
     */
    public static final String DESCRIPTION_KEY = "DescriptionKey";
    public static final String IDENTIFIER_KEY = "IdentifierKey";
    public static final String LOCATION_KEY = "LocationKey";
    public static final String CHOOSER_TYPE_KEY = "ChooserTypeKey";
    public static final String PATH_IMAGE_KEY = "PathImageKey";
    public static final String PATH_VIDEO_KEY = "PathVideoKey";
    public static final String FULL_SCREEN_IMAGE_KEY = "FullScreenImageKey";
    public static final String FULL_SCREEN_VIDEO_KEY = "FullScreenVideoKey";
    public static final String DATE_START_DAY_KEY = "DateStartDayKey";
    public static final String DATE_START_MONTH_KEY = "DateStartMonthKey";
    public static final String DATE_START_YEAR_KEY = "DateStartYearKey";
    public static final String DATE_END_DAY_KEY = "DateEndDayKey";
    public static final String DATE_END_MONTH_KEY = "DateEndMonthKey";
    public static final String DATE_END_YEAR_KEY = "DateEndYearKey";
    public static final String DATE_START_KEY = "DateStartKey";
    public static final String DATE_END_KEY = "DateEndKey";
    public static final String TIME_START_KEY = "TimeStartKey";
    public static final String TIME_END_KEY = "TimeEndKey";
    public static final String FAQ_ITEM_SELECTED_KEY = "FaqItemSelectedKey";
    public static final String FAQ_LIST_FAQ_MODEL_KEY = "FaqListFaqModelKey";
    public static final String TIME_START_HOUR_KEY = "TimeStartHourKey";
    public static final String TIME_START_MINUTE_KEY = "TimeStartMinuteKey";
    public static final String TIME_END_HOUR_KEY = "TimeEndHourKey";
    public static final String TIME_END_MINUTE_KEY = "TimeEndMinuteKey";
    public static final String ACCOUNT_IDENTIFIER_KEY = "AccountIdentifierKey";
    public static final String CAPTION_KEY = "CaptionKey";
    public static final String FULL_SCREEN_PREVIEW_VIDEO_KEY = "FullScreenPreviewVideoKey";
    public static final String AVATAR_IDENTIFIER = "AvatarIdentifier";
    public static final String STATUS_PREVIEW_KEY = "StatusPreviewKey";
    public static final String HIDE_CAPTION_KEY = "HideCaptionKey";
    public static final String NEW_FILE_PATH_KEY = "NewFilePathKey";
    public static final String FORWARD_MESSAGE_KEY = "ForwardMessageKey";
    public static final String FORWARD_EXTERNAL_MESSAGE_KEY = "ForwardExternalMessageKey";
    public static final String SUBJECT_KEY = "SubjectKey";
    public static final String SERVER_IDENTIFIER_KEY = "ServerIdentifierKey";
    public static final String PATH = "PATH";
    public static final String SERVER_MESSAGE_ID = "SERVER_MESSAGE_ID";
    /**
     * Request codes with distinct values 1 to 7, written in hex. BaseFragment.onActivityResult
     * tells a pick from a capture, and a photo from a video, by matching these values. Two equal
     * codes would send a result down the wrong branch.
     */
    public static final int TAKE_PHOTO_CODE = 0x02;
    public static final int PICK_PHOTO_CODE = 0x01;
    public static final int TAKE_VIDEO_CODE = 0x04;
    public static final int PICK_VIDEO_CODE = 0x03;
    public static final int PREVIEW_CODE = 0x05;
    public static final int VIDEO_PREVIEW_CODE = 0x06;
    public static final int SEND_POSITION_CODE = 0x07;

    public static final int SECONDS_TIME_LIVE_IP = 1200; // 20 minutes
    public static final int SEARCH_POI_RADIUS = 100;
    public static final int LAST_DATE_MESSAGE_RECEIVER = 9;
    public static final int MAX_OFFLINE_MESSAGES = 50;

    public static final String EDIT_GROUP_PREVIEW = "EDIT_GROUP_PREVIEW";
    public static final String DIRECTORY_DOWNLOADS = "WindTalk";
    /**
     * Each subfolder is joined onto DIRECTORY_DOWNLOADS; for example,
     * DIRECTORY_DOWNLOADS_LOG_SENDING becomes the root plus /log/sending. Renaming the root moves
     * every folder below it.
     */
    public static final String DIRECTORY_DOWNLOADS_AVATAR = DIRECTORY_DOWNLOADS + "/avatars";
    public static final String DIRECTORY_DOWNLOADS_THUMB_AVATAR = DIRECTORY_DOWNLOADS + "/thumbsAvatars";
    public static final String DIRECTORY_DOWNLOADS_IMAGE = DIRECTORY_DOWNLOADS + "/images";
    public static final String DIRECTORY_DOWNLOADS_IMAGE_THUMB = DIRECTORY_DOWNLOADS + "/thumbs";
    public static final String DIRECTORY_DOWNLOADS_VIDEO = DIRECTORY_DOWNLOADS + "/videos";
    public static final String DIRECTORY_DOWNLOADS_LOG = DIRECTORY_DOWNLOADS + "/log";
    public static final String DIRECTORY_DOWNLOADS_LOG_EARLIER = DIRECTORY_DOWNLOADS_LOG + "/earlier";
    public static final String DIRECTORY_DOWNLOADS_LOG_SENDING = DIRECTORY_DOWNLOADS_LOG + "/sending";
    public static final String DIRECTORY_DOWNLOADS_INVOICE = DIRECTORY_DOWNLOADS + "/invoices";

    public static final String IMAGE_FORMAT = ".jpg";
    public static final String VIDEO_FORMAT = ".mp4";
    /**
     * Audio uses the same .mp4 extension as video, so the extension alone cannot tell the two
     * apart.
     */
    public static final String AUDIO_FORMAT = ".mp4";

    /**
     * Pixel sizes and quality values for images. The profile picture keeps quality at 100, while
     * ordinary images use 80.
     */
    public static final class ImageProperties {

        public static final int MAX_WIDTH_IN_PX = 1280; // width must be 1280 or less
        public static final int IMAGE_QUALITY = 80; // 80 percent quality
        public static final int PROFILE_PICTURE_SIZE_IN_PX = 500;
        public static final int PROFILE_IMAGE_QUALITY = 100;
        public static final int THUMB_IMAGE_SIZE = 200;
        public static final int AVATAR_MAX_WIDTH_IN_PX = 480;
    }
}
