/*
 * Emoji-capable edit text (EmojiconEditText) that takes its font from the required ttf_name layout
 * attribute. It has only inflation constructors, so it cannot be built with a font name in code.
 */
package it.wind.windtalk.UI.View;

import android.content.Context;
import android.util.AttributeSet;

import github.ankushsachdeva.emojicon.EmojiconEditText;

import it.wind.windtalk.Foundations.Errors.ErrorManager;

/**
 * To set a custom font.
 */
public class CustomEditText extends EmojiconEditText implements CustomizableFont {

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont(attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(attrs);
    }

    private void setFont(AttributeSet attrs) {

        if(ErrorManager.check(attrs != null)) {
            String fontName = attrs.getAttributeValue(PREFIX, FONT_ATTRIBUTE);
            // Throws at inflation time when ttf_name is absent, so every layout use must declare
            // it.
            if(fontName == null) {
                throw new RuntimeException("Missing ttf_name value.");
            }
            setTypeface(fontName);
        }

    }


    public void setTypeface(String fontName) {
        setTypeface(Typefaces.get(getContext(), fontName));
    }
}
