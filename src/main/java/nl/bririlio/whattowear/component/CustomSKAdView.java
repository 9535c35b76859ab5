package nl.bririlio.whattowear.component;

import android.content.Context;
import android.util.AttributeSet;

import fi.fenravo.kit.sanomakit_advertisement.SKAdView;

/**
 * The app's ad view. It is the kit's SKAdView, made inflatable from the app's layouts.
 */
public class CustomSKAdView extends SKAdView {

    public CustomSKAdView(final Context context) {
        super(context);
    }

    public CustomSKAdView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSKAdView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
