/*
 * Base class for screen view events: it holds the section hierarchy, title, an optional referring
 * view, visibility time and event type, and builds the analytics title string. getGTMString hands
 * the work to CustomContentView subclasses; otherwise it joins the custom title or the hierarchy
 * with the title and puts the title in front for ArticleView.
 */
package fi.fenravo.kit.sanomakit_analytics_base.events;

import android.text.TextUtils;

import fi.fenravo.kit.sanomakit_analytics_base.ActionRef;

public abstract class ContentView extends UiEvent {

    private static final long serialVersionUID = -5497786868522222219L;
    /**
     * Not set by this constructor; subclass constructors assign it after calling super.
     */
    protected String id;
    private String[] sectionHierarchy;
    private String title;
    private ContentView contentRef;
    private long visibilityTime;
    private ViewEventType eventType;
    private String customTitle;
    private boolean ignoreSpring;

    public ContentView(String title, ContentView contentRef, ActionRef actionRef, String navPos, long visibilityTime, ViewEventType eventType, String... hierarchy) {
        super(actionRef, navPos);
        sectionHierarchy = hierarchy;
        this.title = title;
        // Clears the referring view's own reference before storing it, so each view keeps only one
        // level of referrer; the passed view is changed in place.
        if (contentRef != null) {
            contentRef.setContentRef(null);
        }
        this.contentRef = contentRef;
        this.visibilityTime = visibilityTime;
        this.eventType = eventType;
    }

    public String[] getSectionHierarchy() {
        return sectionHierarchy;
    }

    public void setSectionHierarchy(String[] sectionHierarchy) {
        this.sectionHierarchy = sectionHierarchy;
    }

    public String getTitle() {
        return title;
    }

    public ContentView getContentRef() {
        return contentRef;
    }

    public void setContentRef(ContentView contentRef) {
        this.contentRef = contentRef;
    }

    public long getVisibilityTime() {
        return visibilityTime;
    }

    public void setVisibilityTime(long visibilityTime) {
        this.visibilityTime = visibilityTime;
    }

    public ViewEventType getEventType() {
        return eventType;
    }

    public void setEventType(ViewEventType eventType) {
        this.eventType = eventType;
    }

    public String getCustomTitle() {
        return customTitle;
    }

    public void setCustomTitle(String customTitle) {
        this.customTitle = customTitle;
    }

    public boolean isIgnoreSpring() {
        return ignoreSpring;
    }

    public void setIgnoreSpring(boolean ignoreSpring) {
        this.ignoreSpring = ignoreSpring;
    }

    public String getId() {
        return id;
    }

    /**
     * Uses a fixed default host, which becomes the result when there is no hierarchy and no custom
     * title.
     */
    public String getGTMString() {
        return getGTMString("android.news.example");
    }

    /**
     * As {@link #getGTMString()}, with the given host where the views have no sections.
     */
    public String getGTMString(String host) {
        if(this instanceof CustomContentView) {
            return ((CustomContentView) this).constructTitle(host);
        } else {
            String hierarchyString;
            String customTitle = getCustomTitle();

            // A custom title replaces the whole hierarchy, e.g. custom title "Sport" and title
            // "Match" give "Sport - Match".
            hierarchyString = customTitle != null ? constructSectionTitle(new String[]{customTitle}, host) : constructSectionTitle(getSectionHierarchy(), host);
            return this instanceof ArticleView ? getTitle() + " - " + hierarchyString : hierarchyString;
        }
    }

    /**
     * Example: hierarchy {"News","Local"} with title "Fire" gives "News - Local - Fire"; a null or
     * empty hierarchy returns the fallback, which callers pass as the host, without the title.
     */
    private String constructSectionTitle(String[] hierarchy, String fallbackTitle) {
        String sectionTitle;
        if(hierarchy == null || hierarchy.length <= 0) {
            sectionTitle = fallbackTitle;
        } else {
            sectionTitle = TextUtils.join(" - ", hierarchy);
            sectionTitle += " - "+title;
        }
        return sectionTitle;
    }

    public enum ViewEventType {
        Appear,
        Disappear,
        Click,
        Save,
        Fav,
        ScrollDepth
    }
}
