/*
 * Groups the texts, colors, border styles and border sizes for one screen of the review flow. The
 * constructor sets only the three texts. Colors start at 0 and border types at null until their
 * setters run, while radius and thickness start at 10 and 4. Every field has a plain getter and
 * setter with no checks, so values are stored exactly as given.
 */
package fi.fenravo.kit.sanomakit_appreviewflow;

/**
 * This class groups every configuration a single view could have.
 */
public class AppReviewFlowViewConfigSet {

    /**
     * Starting values for borderRadius and borderThickness on each new instance; the setters can
     * change them per instance.
     */
    private static final int DEFAULT_BORDER_RADIUS = 10;
    private static final int DEFAULT_BORDER_THICKNESS = 4;

    /**
     * The three texts come only from the constructor or their setters; null is accepted and kept
     * as is.
     */
    private String requestText;
    private String yesButtonText;
    private String noButtonText;

    /**
     * Colors are held as plain ints. Any color not set explicitly stays 0, because no default is
     * assigned.
     */
    private int rootViewBackgroundColor;
    private int rootViewBorderColor;
    /**
     * The yes and no buttons keep separate background, text and border colors, so each button can
     * be styled on its own.
     */
    private int yesButtonBackgroundColor;
    private int noButtonBackgroundColor;
    private int requestTextTextColor;
    private int yesButtonTextColor;
    private int noButtonTextColor;
    private int yesButtonBorderColor;
    private int noButtonBorderColor;

    /**
     * Border types are null until set, so a reader must handle null as well as the three enum
     * values.
     */
    private BorderType rootBorderType;
    private BorderType yesButtonBorderType;
    private BorderType noButtonBorderType;

    /**
     * A single radius and a single thickness hold for this whole configuration: the root view and
     * both buttons share them.
     */
    private int borderRadius = DEFAULT_BORDER_RADIUS;
    private int borderThickness = DEFAULT_BORDER_THICKNESS;

    /**
     * Only the texts are required here; every styling field keeps its default until a setter is
     * called.
     */
    public AppReviewFlowViewConfigSet(String requestText, String yesButtonText, String noButtonText) {
        this.requestText = requestText;
        this.yesButtonText = yesButtonText;
        this.noButtonText = noButtonText;
    }

    public String getRequestText() {
        return requestText;
    }

    public void setRequestText(String requestText) {
        this.requestText = requestText;
    }

    public String getYesButtonText() {
        return yesButtonText;
    }

    public void setYesButtonText(String yesButtonText) {
        this.yesButtonText = yesButtonText;
    }

    public String getNoButtonText() {
        return noButtonText;
    }

    public void setNoButtonText(String noButtonText) {
        this.noButtonText = noButtonText;
    }

    public int getRootViewBackgroundColor() {
        return rootViewBackgroundColor;
    }

    public void setRootViewBackgroundColor(int rootViewBackgroundColor) {
        this.rootViewBackgroundColor = rootViewBackgroundColor;
    }

    public int getRootViewBorderColor() {
        return rootViewBorderColor;
    }

    public void setRootViewBorderColor(int rootViewBorderColor) {
        this.rootViewBorderColor = rootViewBorderColor;
    }

    public int getYesButtonBackgroundColor() {
        return yesButtonBackgroundColor;
    }

    public void setYesButtonBackgroundColor(int yesButtonBackgroundColor) {
        this.yesButtonBackgroundColor = yesButtonBackgroundColor;
    }

    public int getNoButtonBackgroundColor() {
        return noButtonBackgroundColor;
    }

    public void setNoButtonBackgroundColor(int noButtonBackgroundColor) {
        this.noButtonBackgroundColor = noButtonBackgroundColor;
    }

    public int getRequestTextTextColor() {
        return requestTextTextColor;
    }

    public void setRequestTextTextColor(int requestTextTextColor) {
        this.requestTextTextColor = requestTextTextColor;
    }

    public int getYesButtonTextColor() {
        return yesButtonTextColor;
    }

    public void setYesButtonTextColor(int yesButtonTextColor) {
        this.yesButtonTextColor = yesButtonTextColor;
    }

    public int getNoButtonTextColor() {
        return noButtonTextColor;
    }

    public void setNoButtonTextColor(int noButtonTextColor) {
        this.noButtonTextColor = noButtonTextColor;
    }

    public int getYesButtonBorderColor() {
        return yesButtonBorderColor;
    }

    public void setYesButtonBorderColor(int yesButtonBorderColor) {
        this.yesButtonBorderColor = yesButtonBorderColor;
    }

    public int getNoButtonBorderColor() {
        return noButtonBorderColor;
    }

    public void setNoButtonBorderColor(int noButtonBorderColor) {
        this.noButtonBorderColor = noButtonBorderColor;
    }

    public BorderType getRootBorderType() {
        return rootBorderType;
    }

    public void setRootBorderType(BorderType rootBorderType) {
        this.rootBorderType = rootBorderType;
    }

    public BorderType getYesButtonBorderType() {
        return yesButtonBorderType;
    }

    public void setYesButtonBorderType(BorderType yesButtonBorderType) {
        this.yesButtonBorderType = yesButtonBorderType;
    }

    public BorderType getNoButtonBorderType() {
        return noButtonBorderType;
    }

    public void setNoButtonBorderType(BorderType noButtonBorderType) {
        this.noButtonBorderType = noButtonBorderType;
    }

    public int getBorderRadius() {
        return borderRadius;
    }

    public void setBorderRadius(int borderRadius) {
        this.borderRadius = borderRadius;
    }

    public int getBorderThickness() {
        return borderThickness;
    }

    public void setBorderThickness(int borderThickness) {
        this.borderThickness = borderThickness;
    }

    /**
     * The border styles that can be chosen separately for the root view, the yes button and the no
     * button.
     */
    public enum BorderType {
        NONE, EDGE, ROUND
    }
}
