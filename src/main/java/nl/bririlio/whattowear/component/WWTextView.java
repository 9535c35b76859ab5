/*
 * A text view whose typeface comes from a FontTypes value chosen by an XML attribute, loaded
 * through the application's shared typeface cache.
 */
package nl.bririlio.whattowear.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import nl.bririlio.whattowear.R;
import nl.bririlio.whattowear.WhatToWearApplication;

public class WWTextView extends AppCompatTextView {
    public WWTextView(final Context context) {
        super(context);
        initFont(null);
    }

    public WWTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initFont(attrs);
    }

    public WWTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initFont(attrs);
    }

    private void initFont(final AttributeSet attrs) {
        int fontStyleIndex = 0;
        if (attrs != null) {
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.WWTextView);
            // Index 0 of the WWTextView styleable; when the attribute is unset this returns 0
            // (FUTURA_BOOK), matching the null attrs case from code.
            fontStyleIndex = attributes.getInt(0, 0);
            attributes.recycle();
        }

        // The value indexes FontTypes by ordinal, so it has to lie between 0 and 2 or the lookup
        // throws.
        setFontType(FontTypes.values()[fontStyleIndex]);
    }

    /*package*/ void setFontType(final FontTypes fontType) {
        setTypeface(WhatToWearApplication.getTypefaceForFontType(fontType));
    }
}
