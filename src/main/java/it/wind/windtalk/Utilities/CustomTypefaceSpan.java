/*
 * A text span that puts one cached bold typeface, loaded from assets, on the paint for both
 * drawing and measuring. Doing both keeps the measured line widths in step with the drawn glyphs.
 */
package it.wind.windtalk.Utilities;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import it.wind.windtalk.UI.View.Typefaces;

/**
 * Span that draws its text in the app's title font.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {

    private static final String FONT_NAME = "Roboto-Bold.ttf";

    private final Typeface typeface = Typefaces.get(Application.getInstance(), FONT_NAME);

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
