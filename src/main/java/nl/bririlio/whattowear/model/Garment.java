/*
 * Serializable model of one clothing item in an outfit, filled either from a JSON object or
 * through setters. getThumbnailUrl(width, height) rewrites a trailing size in the stored thumbnail
 * address so an image can be asked for at a chosen size.
 */
package nl.bririlio.whattowear.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Garment implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private URL storeUrl;

	private String name;

	private String brand;

	private String thumbnailUrl;

	private String price;

	private String vendor;


	public Garment() {
	}


	/**
	 * Every key read here is required: getString throws JSONException when a key is missing. A
	 * malformed store_url is rethrown as JSONException, so callers deal with a single exception
	 * type. id is not read here and stays null until setId.
	 */
	public Garment(JSONObject json) throws JSONException {
		name = json.getString("name");
		brand = json.getString("brand");
		thumbnailUrl = json.getString("image_thumb");
		price = json.getString("price");
		vendor = json.getString("vendor");
		try {
			storeUrl = new URL(json.getString("store_url"));
		} catch (MalformedURLException e) {
			throw new JSONException("Invalid URL " + e);
		}
	}


	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getThumbnailUrl() {
		return thumbnailUrl;
	}


	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}


	/**
	 * Get thumbnail URL formatted with width and height
	 */
	public String getThumbnailUrl(int width, int height) {
		// A null or empty URL is returned unchanged.
		if (TextUtils.isEmpty(thumbnailUrl)) {
			return thumbnailUrl;
		}

		// Only the last two numeric path segments are replaced, e.g. ".../img/400/300" with 200
		// and 150 becomes ".../img/200/150". This branch is checked first, so a "//" address that
		// ends in sizes is resized but gets no "https:" prefix.
		if (thumbnailUrl.matches(".*" + "/[0-9]+/[0-9]+$")) {
			return thumbnailUrl.replaceFirst("/[0-9]+/[0-9]+$", "/" + width + "/" + height);
		} else if (thumbnailUrl.startsWith("//")) {
			return "https:" + thumbnailUrl;
		} else {
			return thumbnailUrl;
		}
	}


	public URL getStoreUrl() {
		return storeUrl;
	}


	public void setStoreUrl(URL storeUrl) {
		this.storeUrl = storeUrl;
	}


	public String getBrand() {
		return brand;
	}


	public void setBrand(String brand) {
		this.brand = brand;
	}


	public String getPrice() {
		return price;
	}


	public void setPrice(String price) {
		this.price = price;
	}


	public String getVendor() {
		return vendor;
	}

}
