/*
 * Serializable model of one outfit entry: date, weather, description, image, article link and the
 * garments it contains. The JSON constructor builds the WeatherInfo and every Garment and marks
 * the entry as an OUTFIT. Entries built with the empty constructor carry a type and an optional
 * banner view set afterwards. Ordering, equality and hashing all depend on the date alone.
 */
package nl.bririlio.whattowear.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.bririlio.whattowear.component.CustomSKAdView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Outfit implements Serializable, Comparable<Outfit> {

	public enum OutfitType {
		OUTFIT, BANNER, COUNTDOWN
	}

	private static final long serialVersionUID = 1L;

	private String description;

	private String thumbnailUrl;

	private WeatherInfo weather;

	private Date date;

	private URL articleUrl;

	private List<Garment> garments;

	private OutfitType outfitType;

	private CustomSKAdView banner;


	public Outfit() {
	}


	/**
	 * A bad date is rethrown as JSONException, but a malformed article_url is tolerated and stored
	 * as null. A single garment that fails to parse makes the whole outfit fail.
	 */
	public Outfit(JSONObject json) throws JSONException {
		// A new formatter is made for each call, and parsing uses the device's default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			date = format.parse(json.getString("date"));
		} catch (ParseException e) {
			throw new JSONException("Error parsing date: " + e);
		}
		description = json.getString("description");
		// The weather is assembled from two flat keys, temperature and weather_type, not from a
		// nested object.
		weather = new WeatherInfo();
		weather.setTemp(json.getInt("temperature"));
		weather.setType(json.getString("weather_type"));
		thumbnailUrl = json.getString("image");
		try {
			articleUrl = new URL(json.getString("article_url"));
		} catch (MalformedURLException e) {
			articleUrl = null;
		}
		JSONArray garmentsArray = json.getJSONArray("garments");
		garments = new ArrayList<Garment>();
		for (int i = 0; i < garmentsArray.length(); i++) {
			garments.add(new Garment(garmentsArray.getJSONObject(i)));
		}
		// Only this constructor sets the type; the empty constructor leaves it null until
		// setOutfitType.
		outfitType = OutfitType.OUTFIT;
	}


	public String getThumbnailUrl() {
		if (TextUtils.isEmpty(thumbnailUrl)) {
			return thumbnailUrl;
		} else if (thumbnailUrl.startsWith("//")) {
			return "https:" + thumbnailUrl;
		} else {
			return thumbnailUrl;
		}
	}


	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}


	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	public List<Garment> getGarments() {
		return garments;
	}


	public void setGarments(List<Garment> garments) {
		this.garments = garments;
	}


	public WeatherInfo getWeather() {
		return weather;
	}


	public void setWeather(WeatherInfo weather) {
		this.weather = weather;
	}


	public Date getDate() {
		return date;
	}


	public void setDate(Date date) {
		this.date = date;
	}


	public URL getArticleUrl() {
		return articleUrl;
	}


	public OutfitType getOutfitType() {
		return outfitType;
	}


	public void setOutfitType(OutfitType outfitType) {
		this.outfitType = outfitType;
	}


	public CustomSKAdView getBanner() {
		return banner;
	}


	public void setBanner(CustomSKAdView banner) {
		this.banner = banner;
	}


	/**
	 * Compare by date.
	 */
	@Override
	public int compareTo(Outfit another) {
		// A null date on either side, or a null argument, counts as a tie and returns 0.
		if (getDate() == null || another == null || another.getDate() == null) {
			return 0;
		}

		return (this.getDate().compareTo(another.getDate()));
	}


	/**
	 * Compare by date.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Outfit)) {
			return false;
		}

		Outfit another = (Outfit) o;
		// Since this goes through compareTo, two outfits with the same date are equal whatever
		// their other fields, and so is any pair where either date is null.
		return compareTo(another) == 0;
	}


	/**
	 * Generate hash code by date.
	 */
	@Override
	public int hashCode() {
		// Hashes only the date, which matches how equals decides equality.
		return 17 + getDate().hashCode();
	}

}
