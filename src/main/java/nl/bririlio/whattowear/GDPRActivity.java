/*
 * Shows a one-time consent screen whose HTML body text has its links replaced by GDPRUrlSpan
 * instances. A boolean in private shared preferences records approval, and the screen finishes on
 * creation once it is set. Only the approve button sets it and closes the screen, because back
 * presses are ignored.
 */
package nl.bririlio.whattowear;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;

import nl.bririlio.whattowear.component.WWButton;
import nl.bririlio.whattowear.component.WWTextView;
import nl.bririlio.whattowear.util.GDPRUrlSpan;

public class GDPRActivity extends AppCompatActivity {

	/**
	 * Preferences file name; the key below holds the approval flag.
	 */
	private static final String PREFERENCES_GDPR = "pref_gdpr";
	private static final String PREFERENCES_GDPR_SHOWN = "pref_gdpr_shown";

	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gdpr);

		if(!shouldShowGDPR()){
			finish();
		}

		WWButton approveButton = findViewById(R.id.main_button);
		approveButton.setOnClickListener((v) -> {
			// The flag is written before finishing so later launches skip the screen.
			setGDPRShown();
			finish();
		});

		WWTextView textView = findViewById(R.id.text);
		// Without a movement method the link spans would not receive clicks.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		String body = getResources().getString(R.string.gdpr_body);
		// The factory copy is mutable, so spans can be removed and replaced in it.
		Spannable spannable =  Spannable.Factory.getInstance().newSpannable(Html.fromHtml(body));
		spannable = applyCustomSpanOnText(spannable);
		textView.setText(spannable);
	}

	private void setGDPRShown() {
		SharedPreferences share = GDPRActivity.this.getSharedPreferences(PREFERENCES_GDPR, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = share.edit();
		edit.putBoolean(PREFERENCES_GDPR_SHOWN, true);
		// apply writes to disk in the background, but the in-memory value updates at once, so
		// shouldShowGDPR sees it immediately.
		edit.apply();
	}

	private boolean shouldShowGDPR() {
		SharedPreferences share = GDPRActivity.this.getSharedPreferences(PREFERENCES_GDPR, Context.MODE_PRIVATE);
		// Defaults to false, so the screen shows until approval has been stored.
		return !share.getBoolean(PREFERENCES_GDPR_SHOWN, false);
	}

	private Spannable applyCustomSpanOnText(Spannable spannable) {
		// The spans are collected into an array first, so replacing them in the loop does not
		// change what is being iterated.
		URLSpan[] urlSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);
		for (URLSpan urlSpan : urlSpans) {
			int start = spannable.getSpanStart(urlSpan);
			int end = spannable.getSpanEnd(urlSpan);
			// The old span is removed so only the custom span handles the click; reusing start and
			// end keeps the same link range.
			spannable.removeSpan(urlSpan);
			GDPRUrlSpan customSpan = new GDPRUrlSpan(this, urlSpan.getURL());
			customSpan.setContentLinkClickable(true);
			customSpan.setRemoveUnderlinesFromUrl(true);
			spannable.setSpan(customSpan, start, end, 0);
		}
		return spannable;
	}

	/**
	 * Ignoring back leaves the approve button as the only way to close the screen.
	 */
	@Override
	public void onBackPressed() {
		//NO-OP
	}
}
