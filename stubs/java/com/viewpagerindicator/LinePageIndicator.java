// Stand-in for the customised LinePageIndicator of ViewPagerIndicator (com.viewpagerindicator),
// which no registry serves in this form. A working view: one line per pager page, the current one
// in the selection colour, plus the app's three members (selection colour of the last line, and
// an invalid position: a pager page without a line of its own).
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class LinePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private static final int SELECTED_COLOR = 0xFF1E5AA8;
    private static final int UNSELECTED_COLOR = 0xFFCCCCCC;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineWidth;
    private final float gapWidth;
    private final float minHeight;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    private int invalidPosition = -1;
    private boolean useSelectionColorOnLastItem = true;

    public LinePageIndicator(Context context) {
        this(context, null);
    }

    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        lineWidth = 16 * density;
        gapWidth = 4 * density;
        minHeight = 8 * density;
        paint.setStrokeWidth(3 * density);
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        notifyDataSetChanged();
    }

    /** The listener gets the pager's page changes through this indicator. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the pager. The item is numbered as HomeActivity.selectPage numbers it: after the
     * invalid position, an item is one higher than its pager page.
     */
    public void setCurrentItem(int item) {
        int page = invalidPosition != -1 && item > invalidPosition ? item - 1 : item;
        if (viewPager != null) {
            viewPager.setCurrentItem(page);
        }
        currentPage = page;
        invalidate();
    }

    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    /** When set to false, the last line never takes the selection colour; it is true by default. */
    public void setUseSelectionColorOnLastItem(boolean useSelectionColorOnLastItem) {
        this.useSelectionColorOnLastItem = useSelectionColorOnLastItem;
        invalidate();
    }

    /** @return the pager page that has no line, -1 for none */
    public int getInvalidPosition() {
        return invalidPosition;
    }

    /** The pager page at this position gets no line and later pages move one line back; -1 for none. */
    public void setInvalidPosition(int invalidPosition) {
        this.invalidPosition = invalidPosition;
    }

    private int getPageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    private int getLineCount() {
        int pages = getPageCount();
        return invalidPosition >= 0 && invalidPosition < pages ? pages - 1 : pages;
    }

    /** @return the line of a pager page, -1 for the page at the invalid position */
    private int lineOf(int page) {
        if (invalidPosition < 0 || page < invalidPosition) {
            return page;
        }
        return page == invalidPosition ? -1 : page - 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getLineCount();
        float width = getPaddingLeft() + getPaddingRight() + count * lineWidth + Math.max(0, count - 1) * gapWidth;
        float height = getPaddingTop() + getPaddingBottom() + minHeight;
        setMeasuredDimension(resolveSize((int) Math.ceil(width), widthMeasureSpec),
                resolveSize((int) Math.ceil(height), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getLineCount();
        if (count == 0) {
            return;
        }
        float available = getWidth() - getPaddingLeft() - getPaddingRight();
        float width = Math.max(0, Math.min(lineWidth, (available - (count - 1) * gapWidth) / count));
        float left = getPaddingLeft() + (available - count * width - (count - 1) * gapWidth) / 2f;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int current = lineOf(currentPage);
        for (int i = 0; i < count; i++) {
            boolean selected = i == current && (i < count - 1 || useSelectionColorOnLastItem);
            paint.setColor(selected ? SELECTED_COLOR : UNSELECTED_COLOR);
            float x = left + i * (width + gapWidth);
            canvas.drawLine(x, y, x + width, y, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
