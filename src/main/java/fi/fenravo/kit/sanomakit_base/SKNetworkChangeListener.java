package fi.fenravo.kit.sanomakit_base;

/**
 * Told by FenravoKit.notifyNetworkChange whether the device is connected after a connectivity change.
 */
public interface SKNetworkChangeListener {

    void onNetworkChanged(boolean connected);
}
