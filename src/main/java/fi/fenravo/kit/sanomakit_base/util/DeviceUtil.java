package fi.fenravo.kit.sanomakit_base.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class DeviceUtil {

    private DeviceUtil() {
        // No instances
    }

    /**
     * Screen width (x) and height (y) in pixels.
     */
    public static Point getScreenSizePixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
