/*
 * Plain holder for lists of topic classifications (location, company, industry, content, IAB
 * categories, smart segments) attached to an Event through setLeikiInformation; every field starts
 * null, so callers must check before iterating.
 */
package fi.fenravo.kit.sanomakit_analytics_base.events;

import java.util.List;

public class SKLeikiInformation {
    /**
     * Each list is stored and returned by reference, so changes the caller makes after setting it
     * show up here.
     */
    private List<String> leikiLocation;
    private List<String> leikiCompany;
    private List<String> leikiIndustry;
    private List<String> leikiContent;
    private List<String> leikiIAB;
    private List<String> leikiSmartSegments;


    public List<String> getLeikiLocation() {
        return leikiLocation;
    }

    public void setLeikiLocation(List<String> leikiLocation) {
        this.leikiLocation = leikiLocation;
    }

    public List<String> getLeikiCompany() {
        return leikiCompany;
    }

    public void setLeikiCompany(List<String> leikiCompany) {
        this.leikiCompany = leikiCompany;
    }

    public List<String> getLeikiIndustry() {
        return leikiIndustry;
    }

    public void setLeikiIndustry(List<String> leikiIndustry) {
        this.leikiIndustry = leikiIndustry;
    }

    public List<String> getLeikiContent() {
        return leikiContent;
    }

    public void setLeikiContent(List<String> leikiContent) {
        this.leikiContent = leikiContent;
    }

    public List<String> getLeikiIAB() {
        return leikiIAB;
    }

    public void setLeikiIAB(List<String> leikiIAB) {
        this.leikiIAB = leikiIAB;
    }

    public List<String> getLeikiSmartSegments() {
        return leikiSmartSegments;
    }

    public void setLeikiSmartSegments(List<String> leikiSmartSegments) {
        this.leikiSmartSegments = leikiSmartSegments;
    }
}
