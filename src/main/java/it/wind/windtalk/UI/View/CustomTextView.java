/*
 * Emoji-capable text view (EmojiconTextView) that applies a named custom font, given in the layout
 * or in code, resolving it through Typefaces.get.
 */
package it.wind.windtalk.UI.View;

import android.content.Context;
import android.util.AttributeSet;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import it.wind.windtalk.Foundations.Errors.ErrorManager;

/**
 * To set a custom font.
 */
public class CustomTextView extends EmojiconTextView implements CustomizableFont {

    /**
     * Both inflation constructors let the superclass finish setup first, then read ttf_name. The
     * view id in a missing-attribute error comes from the inflated attributes.
     */
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont(attrs);
    }

    /**
     * Used from code: fontName is applied directly and no layout attribute is required.
     */
    public CustomTextView(Context context, String fontName) {
        super(context);
        setTypeface(fontName);
    }

    private void setFont(AttributeSet attrs) {

        if(ErrorManager.check(attrs != null)) {
            String fontName = attrs.getAttributeValue(PREFIX, FONT_ATTRIBUTE);
            if(fontName == null) {
                throw new RuntimeException("Missing ttf_name value in View with id " + getId());
            }
            setTypeface(fontName);
        }

        }


    public void setTypeface(String fontName) {
        setTypeface(Typefaces.get(getContext(), fontName));
    }
}
