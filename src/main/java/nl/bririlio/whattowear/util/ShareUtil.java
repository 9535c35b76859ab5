/*
 * Opens the system share chooser for an outfit image together with a Dutch message naming the
 * outfit's date. The file reaches other apps through a content URI rather than a file path, and
 * the message is converted to HTML before it is attached.
 */
package nl.bririlio.whattowear.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.text.Html;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import nl.bririlio.whattowear.R;
import nl.bririlio.whattowear.model.Outfit;

public class ShareUtil {
    public static void share(Activity activity, Outfit outfit, File file) {
        // The authority must match a FileProvider declared for the app, and the file must lie
        // under a path that provider serves, or this call throws IllegalArgumentException.
        Uri contentUri = FileProvider.getUriForFile(activity, "nl.bririlio.whattowear", file);

        String dateString = "";
        // A null outfit leaves the date empty, and the message is still sent without it.
        if (outfit != null) {
            // Dutch, like the text it goes into, whatever the device language, e.g. "5 mrt.".
            dateString = new SimpleDateFormat("d MMM", new Locale("nl"))
                    .format(outfit.getDate());
        }

        String shareText = String.format("Bekijk de look van %s met de Fashionchick “What to Wear” app. https://play.google.com/store/apps/details?id=nl.bririlio.whattowear", dateString);
        String htmlText;
        // Parsing and serializing again turns the plain text into HTML markup for setHtmlText; the
        // API 24 flags only change how paragraphs are separated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            htmlText = Html.toHtml(Html.fromHtml(shareText, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH), 0);
        } else {
            htmlText = Html.toHtml(Html.fromHtml(shareText));
        }

        // The flags go on the chooser intent; the read grant lets the chosen app open the content
        // URI.
        Intent shareIntent = ShareCompat.IntentBuilder.from(activity)
                .setType("image/png")
                .setSubject(activity.getText(R.string.share_subject).toString())
                .setHtmlText(htmlText)
                .setStream(contentUri)
                .setChooserTitle(activity.getText(R.string.share_via).toString())
                .createChooserIntent()
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(shareIntent);
    }
}
