package it.wind.windtalk.UI.View;

/**
 * To use custom font with {@link Typefaces}.
 */
interface CustomizableFont {
    /**
     * This is the namespace of the app's own XML attributes. The custom views read FONT_ATTRIBUTE
     * from it.
     */
    String PREFIX = "http://schemas.android.com/apk/res/it.wind.windtalk";
    String FONT_ATTRIBUTE = "ttf_name";
    boolean USE_CUSTOM_FONT = true;

}
