package fi.fenravo.kit.sanomakit_advertisement;

/**
 * Checked exception for an ad that cannot be set up or fetched.
 */
public class SKAdException extends Exception {

    public SKAdException(String message) {
        super(message);
    }
}
