/*
 * Sizes itself to the width it is offered and derives its height from the drawable's aspect ratio,
 * falling back to normal measuring when there is no drawable.
 */
package nl.bririlio.whattowear.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An image view that automatically scales its height according to the image's
 * aspect ratio.
 */
public class WWFixedWidthImageView extends ImageView {

    public WWFixedWidthImageView(Context context) {
        super(context);
    }

    public WWFixedWidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WWFixedWidthImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();

        if (drawable != null) {
            // The width is the spec size whatever its mode, so the view fills the width offered.
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // The height rounds up: a 400x300 image at width 201 gives 300*201/400 = 150.75,
            // measured as 151.
            int height = (int) Math.ceil(drawable.getIntrinsicHeight() * width / (double) drawable.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
