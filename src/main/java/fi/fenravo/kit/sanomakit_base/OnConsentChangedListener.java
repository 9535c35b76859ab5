package fi.fenravo.kit.sanomakit_base;

/**
 * Told by the ConsentManager when the use-IAB flag or the latest IAB consent string changes.
 */
public interface OnConsentChangedListener {

    void onConsentUseChanged(boolean isUseIABConsent);

    void onConsentStringChanged(String consentString);
}
