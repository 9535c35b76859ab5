/*
 * Text span that applies one typeface both when text is measured and when it is drawn, keeping
 * widths consistent with the drawn glyphs; a null typeface leaves the paint's font unchanged.
 */
package nl.bririlio.whattowear.ui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class WTWTypefaceSpan extends MetricAffectingSpan {

    @Nullable
    private final Typeface typeface;

    public WTWTypefaceSpan(@Nullable Typeface typeface) {
        this.typeface = typeface;
    }

    @Override public void updateMeasureState(@NonNull TextPaint ds) {
        updateTypeface(ds);
    }

    @Override public void updateDrawState(TextPaint ds) {
        updateTypeface(ds);
    }

    private void updateTypeface(@NonNull Paint p) {
        if (typeface == null) {
            return;
        }

        p.setTypeface(typeface);
    }

}
