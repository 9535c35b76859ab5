/*
 * Shows the about screen: a header with a back button, a notification checkbox, three buttons that
 * open legal pages in a browser, and a feedback e-mail action. Each legal button carries its
 * target URL as its view tag, and the shared onClick uses that tag together with the button id to
 * choose an analytics label and a title string before opening the page.
 */
package nl.bririlio.whattowear;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import java.net.MalformedURLException;
import java.net.URL;

import nl.bririlio.whattowear.component.WWTextView;
import nl.bririlio.whattowear.util.AnalyticsUtil;
import nl.bririlio.whattowear.util.Util;

/**
 * Serves as the click listener for the three legal buttons; the feedback action is a separate
 * public method.
 */
public class AboutActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String URL_COPYRIGHT = "https://service.publisher.example/optiext/optiextension.dll?ID=YOUR_SERVICE_ID&type=cr&sn=brand&tld=nl&pub=2";
    private static final String URL_DISCLAIMER = "https://service.publisher.example/optiext/optiextension.dll?ID=YOUR_SERVICE_ID&type=pc&sn=brand&tld=nl&pub=2";
    private static final String URL_PRIVACY = "https://service.publisher.example/optiext/optiextension.dll?ID=YOUR_SERVICE_ID&type=pc&sn=brand&tld=nl&pub=2";

    private ActivityAdapter helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about);
        // Must come after setContentView, because the ActivityAdapter constructor looks up
        // R.id.toolbar in the content just set.
        helper = new ActivityAdapter(this);

        final View v = LayoutInflater.from(this).inflate(R.layout.header_settings, null);

        if(this.getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setCustomView(v);
        }

        // The lookup follows setCustomView, so a back button that sits inside the inflated
        // header_settings view is already attached and can be found.
        View headerButtonBack = findViewById(R.id.headerButtonBack);
        headerButtonBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        AppCompatCheckBox notificationCheckbox = (AppCompatCheckBox) findViewById(R.id.notifications);
        // The same helper is called with true while the screen is set up and with false on each
        // later user change.
        Util.setNotificationCheckbox(notificationCheckbox, this, true);
        notificationCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                Util.setNotificationCheckbox(v, AboutActivity.this, false);
            }
        });

        WWTextView copyRightButton = (WWTextView) findViewById(R.id.about_button_copyright);
        WWTextView disclaimerButton = (WWTextView) findViewById(R.id.about_button_disclaimer);
        WWTextView privacyButton = (WWTextView) findViewById(R.id.about_button_privacy);

        copyRightButton.setOnClickListener(this);
        disclaimerButton.setOnClickListener(this);
        privacyButton.setOnClickListener(this);

        // The tags are set in order, so a malformed URL leaves that button and every later one
        // without a URL tag; onClick then ignores clicks on them.
        try {
            copyRightButton.setTag(new URL(URL_COPYRIGHT));
            disclaimerButton.setTag(new URL(URL_DISCLAIMER));
            privacyButton.setTag(new URL(URL_PRIVACY));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        helper.hideMenuButton();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only on creation, so each return to this screen is tracked
        // again.
        AnalyticsUtil.getInstance().trackScreen(getString(R.string.nl_bririlio_whattowear_AboutActivity), AnalyticsUtil.Tracking.COMSCORE_MEASURE_TYPE_ARTICLE);
    }


    @Override
    public void onClick(View v) {
        // Any view whose tag is not a URL is ignored, including buttons whose tag was never set.
        if (!(v.getTag() instanceof URL)) {
            return;
        }

        String title_tag = null;
        switch (v.getId()) {
            case R.id.about_button_copyright:
                title_tag = "copyright";
                break;
            case R.id.about_button_disclaimer:
                title_tag = "disclaimer";
                break;
            case R.id.about_button_privacy:
                title_tag = "privacy";
                break;
        }

        URL url = (URL) v.getTag();
        AnalyticsUtil.getInstance().trackEvent("settings", "tap", title_tag);

        // Builds the resource name from the label, e.g. the disclaimer button gives
        // "title_disclaimer"; getIdentifier returns 0 when no such string exists, which stops the
        // click below.
        int title_id = getResources().getIdentifier("title_" + title_tag, "string", getApplicationInfo().packageName);

        if (title_id <= 0) {
            return;
        }
        String title = getString(title_id);
        Util.showUrlInBrowser(this, url, title);
    }

    /**
     * Tracks the tap, then sends an e-mail whose body is formatted from the Android release, the
     * device model and the app's version name.
     */
    public void feedbackClicked(View v) {
        AnalyticsUtil.getInstance().trackEvent("settings", "tap", "feedback");

        String device = Build.VERSION.RELEASE;
        String model = Build.MODEL;
        String version = "unknown";

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // If the package lookup fails, version keeps the value "unknown".
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }

        Util.sendEmail(this, getString(R.string.feedback_email_address), getString(R.string.feedback_subject), getString(R.string.feedback_text, device, model, version));
    }
}
