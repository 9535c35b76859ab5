package fi.fenravo.kit.sanomakit_base;

/**
 * Work registered with FenravoKit.registerItemToRunAtInit. doAtInit runs on the init worker thread.
 */
public interface FenravoKitInitRunnableItem {

    void doAtInit();
}
