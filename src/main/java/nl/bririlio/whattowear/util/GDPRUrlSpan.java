/*
 * A link span that can drop its underline or ignore clicks, and treats "settings:" URLs specially.
 * On click, a "settings" URL becomes an intent whose action is the URL's host, started through the
 * context given at construction; any other scheme falls back to URLSpan's own handling. The ads
 * privacy action gets an explicit package and the default category, while any other action gets a
 * "package:" URI naming the app that owns the clicked widget. If no activity matches, the click is
 * only logged.
 */
package nl.bririlio.whattowear.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;

public class GDPRUrlSpan extends URLSpan {
    private static final String SETTINGS_ADS_ACTIVITY_ACTION = "com.google.android.gms.settings.ADS_PRIVACY";
    private static final String SETTINGS_ADS_ACTIVITY_PACKAGE = "com.google.android.gms";
    private Context context;
    private boolean contentLinkClickable = true;
    private boolean removeUnderlinesFromUrl = false;

    public GDPRUrlSpan (Context context, String url) {
        super(url);
        this.context = context;
    }

    public void setContentLinkClickable(boolean contentLinkClickable) {
        this.contentLinkClickable = contentLinkClickable;
    }

    public void setRemoveUnderlinesFromUrl (boolean removeUnderlinesFromUrl) {
        this.removeUnderlinesFromUrl = removeUnderlinesFromUrl;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Runs after super so this choice replaces the default underline; it stays underlined
        // unless setRemoveUnderlinesFromUrl(true) was called.
        ds.setUnderlineText(!removeUnderlinesFromUrl);
    }

    @Override
    public void onClick (View widget) {
        // A null or empty URL, or a span made unclickable, makes the click do nothing at all.
        if(!TextUtils.isEmpty(getURL()) && contentLinkClickable) {
            Uri uri = Uri.parse(getURL());
            if ("settings".equals(uri.getScheme())) {
                String action = uri.getHost();
                Intent intent;
                if(SETTINGS_ADS_ACTIVITY_ACTION.equals(action)) {
                    intent = new Intent(SETTINGS_ADS_ACTIVITY_ACTION);
                    intent.setPackage(SETTINGS_ADS_ACTIVITY_PACKAGE);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                } else {
                    intent = new Intent(action);
                    intent.setData(Uri.fromParts("package", widget.getContext().getPackageName(), null));
                }
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ane) {
                    Log.w("GDPRUrlSpan", "Activity was not found for intent, " + intent.toString());
                }
            } else {
                super.onClick(widget);
            }
        }
    }
}
