/*
 * Button drawn with a custom font, resolved through Typefaces.get. The font is named in its layout
 * by ttf_name or given in code.
 */
package it.wind.windtalk.UI.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import it.wind.windtalk.Foundations.Errors.ErrorManager;

/**
 * To set a custom font.
 */
public class CustomButton extends Button implements CustomizableFont {

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont(attrs);
    }

    /**
     * This constructor skips attribute parsing; fontName goes straight to the Typefaces lookup.
     */
    public CustomButton(Context context, String fontName) {
        super(context);
        setTypeface(fontName);
    }

    private void setFont(AttributeSet attrs) {

        if(ErrorManager.check(attrs != null)) {
            String fontName = attrs.getAttributeValue(PREFIX, FONT_ATTRIBUTE);
            // Every inflated CustomButton must declare ttf_name or the constructor throws. The
            // message carries no view id.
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
