package fi.fenravo.kit.sanomakit_base;

/**
 * Checked exception thrown while FenravoKit has not been initialized.
 */
public class InitializationException extends Exception {

    public InitializationException(String message) {
        super(message);
    }
}
