/*
 * Font styles, each tied to an asset path; the custom views pick one by ordinal from their XML
 * font attribute.
 */
package nl.bririlio.whattowear.component;

public enum FontTypes {
    FUTURA_BOOK("fonts/FuturaStd-Book.otf"),
    FUTURA_BOLD("fonts/FuturaStd-Bold.otf"),
    FUTURA_HEAVY("fonts/FuturaStd-Heavy.otf");

    private final String mPath;

    FontTypes(final String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }
}
