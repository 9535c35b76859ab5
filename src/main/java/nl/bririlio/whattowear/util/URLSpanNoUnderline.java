/*
 * A link span that keeps the usual link color and click behavior but draws no underline.
 */
package nl.bririlio.whattowear.util;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class URLSpanNoUnderline extends URLSpan {
    public URLSpanNoUnderline(String url) {
        super(url);
    }
    @Override public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Runs after the parent applies its link style, so it overrides the underline.
        ds.setUnderlineText(false);
    }
}
