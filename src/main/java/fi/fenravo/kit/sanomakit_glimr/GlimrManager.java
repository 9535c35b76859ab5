package fi.fenravo.kit.sanomakit_glimr;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the kit's side of the Glimr geo-targeting service, an ad service that is not
 * rebuilt here. It has no tags, so ad requests get no Glimr keywords.
 */
public class GlimrManager {

    private static final GlimrManager ourInstance = new GlimrManager();

    private GlimrManager() {
    }

    public static GlimrManager getInstance() {
        return ourInstance;
    }

    /**
     * Tag lists by Ratas-style key; always empty here.
     */
    public HashMap<String, ArrayList<String>> getMapOfTags() {
        return new HashMap<>();
    }
}
