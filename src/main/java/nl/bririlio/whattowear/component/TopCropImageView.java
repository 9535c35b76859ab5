/*
 * Scales its drawable to cover the view's padded area while keeping the aspect ratio, anchored at
 * the top-left so any overflow is cut off at the right or bottom. The scale is recomputed in
 * setFrame, which runs whenever the view's bounds are assigned, and is applied through the image
 * matrix.
 */
package nl.bririlio.whattowear.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that crops the images it shows so that they are always top aligned
 * (vertically) and use the available space as much as possible.
 */
public class TopCropImageView extends ImageView {

    public TopCropImageView(Context context) {
        super(context);
        // The MATRIX scale type makes the view draw with the matrix set in setFrame; every
        // constructor sets it.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TopCropImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setScaleType(ImageView.ScaleType.MATRIX);
    }


    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            // Nothing to scale yet
            return super.setFrame(l, t, r, b);
        }

        Matrix matrix = getImageMatrix();

        float scaleFactor;

        int width = r - l - this.getPaddingLeft() - this.getPaddingRight();
        int height = b - t - this.getPaddingTop() - this.getPaddingBottom();

        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();

        // Cross-multiplying compares the aspect ratios without dividing. A 200x100 image in a
        // 100x100 area gives 20000 > 10000, so the image is relatively wider: it is scaled by
        // height (1.0) and the extra 100 pixels of width are cropped.
        if (drawableWidth * height > drawableHeight * width) {
            scaleFactor = (float) height / (float) drawableHeight;
        } else {
            scaleFactor = (float) width / (float) drawableWidth;
        }

        // Only a scale is set, with no translation, which is what pins the image to the top-left.
        matrix.setScale(scaleFactor, scaleFactor);
        setImageMatrix(matrix);

        return super.setFrame(l, t, r, b);
    }
}
