/*
 * Carries one GTM event: a category, action and label fixed at construction, plus optional page
 * values set afterwards through setters. The class holds no logic. Each getter returns exactly
 * what the constructor or the matching setter stored last.
 */
package fi.fenravo.kit.sanomakit_analytics_google.events;

import fi.fenravo.kit.sanomakit_analytics_base.events.Event;

/**
 * An event for the GTM backend: its category, action and label, and the page values pushed with
 * it. Values not set are pushed as null.
 */
public class GTMEvent extends Event {

    private static final long serialVersionUID = -6320377725612393391L;

    /**
     * Only the constructor assigns these three, and they have no setters, so they stay as given
     * for the event's whole life.
     */
    private String category;
    private String action;
    private String label;
    /**
     * These page values start null and are each filled only by their own setter. A later call to a
     * setter replaces the earlier value, and passing null clears it again.
     */
    private String viewPath;
    private String pageID;
    private String publishedDate;
    private String pageName;
    private String author;
    private String themeTags;
    private String source;
    private String categoryId;
    private String fullCategory;
    private String pageType;

    /**
     * No value is checked, so any of the three may be null or empty.
     */
    public GTMEvent(String category, String action, String label) {
        this.category = category;
        this.action = action;
        this.label = label;
    }

    public String getCategory() {
        return category;
    }

    public String getAction() {
        return action;
    }

    public String getLabel() {
        return label;
    }

    public String getViewPath() {
        return viewPath;
    }

    public void setViewPath(String viewPath) {
        this.viewPath = viewPath;
    }

    public String getPageID() {
        return pageID;
    }

    public void setPageID(String pageID) {
        this.pageID = pageID;
    }

    public String getPublishedDate() {
        return publishedDate;
    }

    public void setPublishedDate(String publishedDate) {
        this.publishedDate = publishedDate;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getThemeTags() {
        return themeTags;
    }

    public void setThemeTags(String themeTags) {
        this.themeTags = themeTags;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getFullCategory() {
        return fullCategory;
    }

    public void setFullCategory(String fullCategory) {
        this.fullCategory = fullCategory;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }
}
