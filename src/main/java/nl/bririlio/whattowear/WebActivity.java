/*
 * Shows one web page in a WebView under a custom header, for a URL passed as the launching
 * intent's data. onCreate builds the header once, titling it from the optional window title extra
 * or the app name, and wires its back button to finish the activity. onStart configures the
 * WebView and loads the page, so this runs again every time the activity returns to the
 * foreground. The review handler is stopped when the screen is created and restarted through
 * startIfNeeded when back is pressed.
 */
package nl.bririlio.whattowear;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import nl.bririlio.whattowear.util.Appreview;

/**
 * A simple activity displaying a web view. The web page to be displayed must be specified
 * as a URL via the intent data.
 */
public class WebActivity extends AppCompatActivity {
    /**
     * Intent extra key for the header title; when it is absent the app name is shown.
     */
    public static final String INTENT_EXTRA_WINDOW_TITLE = "window title";
    private ActivityAdapter helper;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Appreview.getInstance().stopAppreviewHandler();
        setContentView(R.layout.web);

        helper = new ActivityAdapter(this);

        View view = LayoutInflater.from(this).inflate(R.layout.header_settings, null);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setCustomView(view);
        }

        Intent intent = getIntent();
        String title = intent.hasExtra(INTENT_EXTRA_WINDOW_TITLE) ? intent
                .getStringExtra(INTENT_EXTRA_WINDOW_TITLE) : getString(R.string.app_name);

        ((TextView) findViewById(R.id.headerTitle)).setText(title);
        findViewById(R.id.headerButtonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        helper.hideMenuButton();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(11)
    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        Uri uri = intent.getData();

        WebView webView = (WebView) findViewById(R.id.web_view);
        // Link clicks are loaded into this same view, so navigation stays inside the activity.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });
        WebSettings settings = webView.getSettings();
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setJavaScriptEnabled(true);
        // The intent must carry data: without it getData returns null and toString throws.
        webView.loadUrl(uri.toString());
    }

    @Override
    public void onBackPressed() {
        Appreview.getInstance().startIfNeeded();
        super.onBackPressed();
    }
}
