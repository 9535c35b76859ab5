package fi.fenravo.kit.sanomakit_advertisement;

/**
 * Enum defining type of the advertisement.
 */
public enum AdvertisementType {
	BANNER,
	/**
	 * Only this type makes SKAppNexusAdListener show the ad itself when it loads.
	 */
	INTERSTITIAL,
	NATIVE,
}
