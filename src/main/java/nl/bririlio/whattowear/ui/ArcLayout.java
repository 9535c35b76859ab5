/*
 * Draws its children with the top edge cut into a downward curve, plus a faint line along that
 * curve. The curve is a quadratic path from the top-left to the top-right corner with its control
 * point at the horizontal middle, and dispatchDraw erases everything above it in an offscreen
 * layer. The paths depend on the measured size and the arc height, so calculateLayout rebuilds
 * them when layout bounds change or when the arc height is set after sizing.
 */
package nl.bririlio.whattowear.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import nl.bririlio.whattowear.R;

public class ArcLayout extends LinearLayout {

    /**
     * ARGB color with alpha 0x10, so the line is black at about 6% opacity.
     */
    public static final int GRADIENT_COLOR = 0x10000000;
    /**
     * In dp; toPx converts it, e.g. 3 dp on a density-2 screen is 6 px.
     */
    public static final int STROKE_WIDTH = 3;

    private Path mClipPath;

    private Path mGradientPath;

    private int height = 0;

    private int width = 0;

    private Paint paint;

    private Paint gradientPaint;

    private PorterDuffXfermode porterDuffXfermode;

    private float mArcHeight = 80;

    public ArcLayout(final Context context) {
        super(context);
        init(context, null);
    }

    public ArcLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void init(final Context context, final AttributeSet attrs) {
        porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);

        /**
         * Set gradient
         */
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        gradientPaint.setStyle(Paint.Style.STROKE);
        gradientPaint.setStrokeWidth(toPx(STROKE_WIDTH));
        gradientPaint.setColor(GRADIENT_COLOR);

        // Reads a fractional resource value, resolving references, and uses it as a share of the
        // screen height for the minimum height.
        final TypedValue typedValue = new TypedValue();
        getContext().getResources()
                .getValue(R.dimen.WTW_arc_height_percent, typedValue, true);
        setMinHeightPercent(typedValue.getFloat());

        final float arcHeight = getContext().getResources().getDimension(R.dimen.WTW_gdpr_arc_height);

        setArcHeight(arcHeight);
    }

    public void setMinHeightPercent(final float ratio) {
        // E.g. a ratio of 0.25 on a 2000 px tall display gives a minimum height of 500 px; the
        // product is truncated to int.
        setMinimumHeight((int) (getContext().getResources()
                .getDisplayMetrics().heightPixels * ratio));
    }

    private float toPx(final int dp) {
        final Resources r = getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    private Path createClipPath() {
        final Path path = new Path();
        // With no moveTo the path starts at (0, 0); a quadratic curve's midpoint lies halfway to
        // its control point, so a control y of 2 × mArcHeight makes the curve dip exactly
        // mArcHeight at width / 2, e.g. 80 px for the default.
        path.quadTo(width / 2, mArcHeight * 2, width, 0);
        // Closing returns along the top edge, so the filled area is the region between the top
        // edge and the curve.
        path.close();
        return path;
    }

    /**
     * Create gradient path
     *
     * @return Gradient path
     */
    private Path createGradientPath() {
        final Path path = new Path();
        path.quadTo(width / 2, mArcHeight * 2, width, 0);
        //an amount which less than remaining height (between bottom of arc and bottom of this view)
        path.offset(0, -(toPx(STROKE_WIDTH) / 2));

        return path;
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            calculateLayout();
        }
    }

    /**
     * Set height of arc
     *
     * @param height Height of arc
     */
    public void setArcHeight(final float height) {
        mArcHeight = height;

        if (hasSizes()) {
            calculateLayout();
        }
    }

    private void calculateLayout() {
        height = getMeasuredHeight();
        width = getMeasuredWidth();
        if (hasSizes()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ViewCompat.setElevation(this, getElevation());
            }
            mClipPath = createClipPath();
            mGradientPath = createGradientPath();
        }
    }

    private boolean hasSizes() {
        return width > 0 && height > 0;
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        // The offscreen layer makes the CLEAR paint erase only the children's pixels, not what
        // lies behind this view.
        final int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                Canvas.MATRIX_SAVE_FLAG |
                        Canvas.CLIP_SAVE_FLAG |
                        Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                        Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                        Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        super.dispatchDraw(canvas);
        paint.setXfermode(porterDuffXfermode);
        canvas.drawPath(mClipPath, paint);
        canvas.restoreToCount(count);
        paint.setXfermode(null);
        // Drawn after the layer is restored, so the CLEAR pass cannot erase it.
        canvas.drawPath(mGradientPath, gradientPaint);
    }
}
