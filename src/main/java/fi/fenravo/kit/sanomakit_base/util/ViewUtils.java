package fi.fenravo.kit.sanomakit_base.util;

import android.view.View;

public class ViewUtils {

    private ViewUtils() {
        // No instances
    }

    /**
     * True when the view is shown and some part of it lies on the screen below the status bar.
     * Always false while the screen size or the view size is still 0.
     */
    public static boolean isOnScreen(View view, int statusBarHeight, int screenWidth, int screenHeight) {
        if (screenWidth <= 0 || screenHeight <= 0 || !view.isShown()) {
            return false;
        }
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0] < screenWidth && location[0] + width > 0
                && location[1] < screenHeight && location[1] + height > statusBarHeight;
    }
}
