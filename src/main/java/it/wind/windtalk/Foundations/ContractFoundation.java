/*
 * Shared format constants: date patterns in SimpleDateFormat syntax and file extensions for image,
 * audio and video media.
 */
package it.wind.windtalk.Foundations;

public class ContractFoundation {

    public static final String DATE_FORMAT_DATE = "yyyyMMdd";

    public static final String DATE_FORMAT_DATE_TIME = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static final String IMAGE_FORMAT = ".jpg";
    public static final String AUDIO_FORMAT = ".mp4";
    public static final String VIDEO_FORMAT = ".mp4";

}
