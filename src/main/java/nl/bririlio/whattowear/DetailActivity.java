/*
 * Shows one outfit, passed in as the "outfit" intent extra, with its date, its weather
 * (temperature and icon) and a list of its garments with store links. A garment link can be
 * followed two ways: goToShop opens the browser at once, and onClick opens a dialog offering
 * either the webshop or an email with the link. Both paths store the chosen URL in clickedUrl,
 * request a short URL for it, and log an analytics event labelled with the matching garment's
 * vendor and name. onCreate must set outfit before the garment list is built or any link is
 * handled, because both read its garments.
 */
package nl.bririlio.whattowear;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;

import hu.bririlio.net.UrlShortener;

import java.net.URL;
import java.util.Date;

import nl.bririlio.whattowear.component.WWTextView;
import nl.bririlio.whattowear.model.Garment;
import nl.bririlio.whattowear.model.Outfit;
import nl.bririlio.whattowear.model.WeatherInfo;
import nl.bririlio.whattowear.util.AnalyticsUtil;
import nl.bririlio.whattowear.util.GarmentAdapter;
import nl.bririlio.whattowear.util.Util;

public class DetailActivity extends AppCompatActivity implements View.OnClickListener, GarmentAdapter.GoToShopListener {

	private Outfit outfit;

	/**
	 * Link picked most recently, shared by onClick, goToShop and onCreateDialog; it stays null
	 * until a link is picked, and onClick sets it before calling showDialog so the dialog is built
	 * for that link.
	 */
	private URL clickedUrl;

	private RecyclerView pricesContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.details);

		updateToolbar();

		findViewById(R.id.headerButtonBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		outfit = (Outfit) getIntent().getSerializableExtra("outfit");

		// With no outfit there is nothing to show; the return stops updateWeather and
		// setupPricesList from running against a null outfit.
		if (outfit == null) {
			finish();
			return;
		}

		Date requestDate = outfit.getDate();
		WeatherInfo weatherInfo = outfit.getWeather();

		updateWeather(requestDate, weatherInfo);

		setupPricesList();
	}

	private void updateToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		if (toolbar != null) {
			toolbar.setContentInsetsAbsolute(0, 0);
			setSupportActionBar(toolbar);
		}

		// Inflated with no parent because the action bar hosts it as its custom view, which only
		// happens when an action bar exists.
		View vg = LayoutInflater.from(this).inflate(R.layout.header_detail, null);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			getSupportActionBar().setCustomView(vg);
		}
	}

	private void updateWeather(Date date, WeatherInfo weather) {
		WWTextView dateLabel = (WWTextView) findViewById(R.id.date);
		WWTextView degrees = (WWTextView) findViewById(R.id.weathertemp);
		ImageView weatherIcon = (ImageView) findViewById(R.id.weathericon);

		if (date != null) {
			ActivityAdapter.setDate(dateLabel, date);
		}

		// Without weather data both the temperature and the icon are hidden rather than left
		// empty.
		if (weather != null) {
			degrees.setText(ActivityAdapter.formatTemperature(weather.getTemp()));
			weatherIcon.setImageResource(weather.getIconResource());
		} else {
			degrees.setVisibility(View.GONE);
			weatherIcon.setVisibility(View.GONE);
		}
	}

	private void setupPricesList() {
		// The null check makes setup run once; later calls keep the existing adapter.
		if (pricesContainer == null) {
			final GarmentAdapter adapter = new GarmentAdapter(outfit);
			// Registering the activity lets garment rows call goToShop.
			adapter.setListener(this);

			pricesContainer = (RecyclerView) findViewById(R.id.pricesTable);
			pricesContainer.setFocusable(false);
			pricesContainer.setLayoutManager(new LinearLayoutManager(this));
			pricesContainer.setAdapter(adapter);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		AnalyticsUtil.getInstance().trackScreen(getTrackedViewName(), AnalyticsUtil.Tracking.COMSCORE_MEASURE_TYPE_ARTICLE);
	}

	public String getTrackedViewName() {
		return "A";
	}

	public String getTrackedEventName() {
		// Strips one leading slash and turns the remaining slashes into underscores, so "/a/b"
		// becomes "a_b"; a name without slashes passes through unchanged.
		return getTrackedViewName().replaceFirst("^/", "").replace("/", "_");
	}

	private void trackEvent(String action, String id) {
		AnalyticsUtil.getInstance().trackEvent(getTrackedEventName(), action, id);
	}

	public void onClick(View v) {
		if (v instanceof TableRow && v.getTag() instanceof URL) {
			clickedUrl = (URL) v.getTag();

			UrlShortener.requestShortUrl(clickedUrl);

			// Id 0 is handed back to onCreateDialog, which later passes it to removeDialog.
			showDialog(0);
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// With no picked link there is no dialog to build.
		if (clickedUrl == null) {
			return null;
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getString(R.string.buy_question));

		String eventId = "";
		// The label comes from the garment whose store URL equals the picked one; if several
		// match, the last one wins, and if none match the label stays as initialised.
		for (Garment garment : outfit.getGarments()) {
			if (clickedUrl.equals(garment.getStoreUrl())) {
				eventId = garment.getVendor() + "_" + garment.getName();
			}
		}

		final String eventLabel = eventId;

		builder.setItems(new CharSequence[]{getString(R.string.buy_webshop), getString(R.string.buy_email)}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int value) {
				// The index follows the item array: 0 is the webshop entry and 1 the email entry.
				switch (value) {
					case 0:
						trackEvent("gotowebshop", eventLabel);
						Util.showUrlInBrowser(DetailActivity.this, clickedUrl, getResources().getString(R.string.buy_this_outfit));
						break;

					case 1:
						trackEvent("mailme", eventLabel);
						// The email body is the share_email string filled in with the picked URL.
						Util.sendEmail(DetailActivity.this, "", getString(R.string.share_subject), getString(R.string.share_email, clickedUrl));
						break;
				}
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				trackEvent("annuleren", eventLabel);
			}
		});

		AlertDialog dialog = builder.create();

		// Removing the dialog on dismiss makes the next showDialog(0) call onCreateDialog again,
		// so a new link gets a fresh label instead of the cached dialog.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				removeDialog(id);
			}
		});

		return dialog;
	}

	@Override
	public void goToShop(URL url) {
		this.clickedUrl = url;

		UrlShortener.requestShortUrl(this.clickedUrl);

		String eventId = "";
		for (Garment garment : outfit.getGarments()) {
			if (clickedUrl.equals(garment.getStoreUrl())) {
				eventId = garment.getVendor() + "_" + garment.getName();
			}
		}
		trackEvent("gotowebshop", eventId);
		Util.showUrlInBrowser(this, this.clickedUrl, getResources().getString(R.string.buy_this_outfit));
	}
}
