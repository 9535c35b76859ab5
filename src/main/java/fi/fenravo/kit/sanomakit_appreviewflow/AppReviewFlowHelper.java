package fi.fenravo.kit.sanomakit_appreviewflow;

import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import fi.fenravo.kit.sanomakit_base.SKLogger;
import fi.fenravo.kit.sanomakit_base.FenravoKit;
import fi.fenravo.kit.sanomakit_base.FenravoKitInitRunnableItem;
import fi.fenravo.kit.sanomakit_base.util.PropertiesUtils;

import java.io.IOException;
import java.util.Properties;

/**
 * This is a helper class for the app review flow.
 * The very abstract idea of this flow is as follows:
 *
 * On every start, "increaseCounter" is called. "shouldRatingRequestBeShown" then decides from the
 * app start counter, the start count limit and the number of times the review has already been
 * shown whether the AppReviewView should be shown.
 * If so, show the first view of the AppReviewView and listen to the button interactions of each
 * AppReviewView.
 */
public class AppReviewFlowHelper implements FenravoKitInitRunnableItem {

    private static final String TAG = AppReviewFlowHelper.class.getName();
    private static AppReviewFlowHelper instance;

    private static final String PROPERTIES_FILE_NAME = "appreview.properties";
    private static final String PROP_START_COUNT = "start_counter_limit";
    private static final String PROP_TOTAL_SHOW_NUMBER = "total_show_number";

    private static final int DEFAULT_START_COUNT = 10;
    private static final int DEFAULT_TOTAL_SHOW_NUMBER = 3;

    private static final String ERROR_FAILED_TO_READ_PROPERTY_FILE = "Failed to read property file.";

    private int startCount = DEFAULT_START_COUNT;
    private int totalShowNumber = DEFAULT_TOTAL_SHOW_NUMBER;

    private boolean shouldShowAlwaysAfterCounterLimit = false;

    private Context context;

    /**
     * The properties file is read once, here. A default (10 starts, 3 shows) stays in place for
     * any value that is missing, empty or not a number.
     */
    private AppReviewFlowHelper(Context context) {
        this.context = context;
        initAppReviewFlowFromConfig();
    }

    /**
     * Only the context from the first call is kept. Later calls ignore their argument and return
     * the same instance.
     */
    public static AppReviewFlowHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (AppReviewFlowHelper.class) {
                instance = new AppReviewFlowHelper(context);
            }
        }
        return instance;
    }

    /**
     * Overrides the start count limit and the total show number.
     */
    public void update(int startCount, int totalShowNumber) {
        this.startCount = startCount;
        this.totalShowNumber = totalShowNumber;
    }

    /**
     * Each property is parsed on its own, so one bad value does not discard the other.
     */
    private void initAppReviewFlowFromConfig() {
        Properties props = getProperties();

        if (props == null) {
            if(FenravoKit.DEBUG){
                Log.w(TAG, "appreview.properties does not exist in the Assets folder. Skipping initialization from Property file");
            }
            return;
        }

        String startCountString = props.getProperty(PROP_START_COUNT);
        String totalShowNumberString = props.getProperty(PROP_TOTAL_SHOW_NUMBER);

        if (!TextUtils.isEmpty(startCountString)) {
            try {
                startCount = Integer.parseInt(startCountString);
            } catch (NumberFormatException e) {
                String msg = "Invalid data found when tried to parse startCount from property file. Default value will be used.";
                SKLogger.log(SKLogger.LogType.ERROR, msg, e);
            }
        }

        if (!TextUtils.isEmpty(totalShowNumberString)) {
            try {
                totalShowNumber = Integer.parseInt(totalShowNumberString);
            } catch (NumberFormatException e) {
                String msg = "Invalid data found when tried to parse totalShowNumber from property file. Default value will be used.";
                SKLogger.log(SKLogger.LogType.ERROR, msg, e);
            }
        }
    }

    /**
     * This method will be called by other components to check if it should show the app
     * review view or not.
     * This will be based on the rated state, the app start count, the start count limit and the
     * total show number.
     *
     * @return true if the app review view should be shown
     */
    public boolean shouldRatingRequestBeShown() {

        // Order matters. A rated app never shows the request; after that, the show limit applies,
        // and only then is the start counter checked.
        if (isRated()) {
            return false;
        }

        int totalShowNumber = getTotalShowNumber();
        int currentNumberOfAppReviewShown = getCurrentNumberOfAppReviewShown();

        Log.d(TAG, "Total show number: " + totalShowNumber + "\nCurrent show number: " + currentNumberOfAppReviewShown + "\n");
        if (currentNumberOfAppReviewShown >= totalShowNumber) {
            return false;
        }

        int appStartCount = getAppStartCount();
        int startCount = getStartCount();

        SKLogger.log(SKLogger.LogType.DEBUG, "Start count: " + startCount + "\nApp start count: " + appStartCount + "\n");
        // In this mode every start from the limit onward qualifies. With a limit of 10, that means
        // starts 10, 11, 12 and so on, until the show limit is reached.
        if (isShouldShowAlwaysAfterCounterLimit()) {
            return appStartCount >= startCount;
        }

        // By default the request appears on multiples of startCount: with 10, that is starts 10,
        // 20, 30. A startCount of 0 means every start and avoids a modulo by zero. An app start
        // count of 0 never matches.
        return startCount == 0 || (appStartCount > 0 && appStartCount % startCount == 0);
    }

    /**
     * Returns the property file as a java.util.Properties object.
     *
     * @return Properties object or null on failure.
     */
    @Nullable
    private Properties getProperties() {
        // An IOException is logged and turned into null. The caller then keeps its defaults.
        try {
            return PropertiesUtils.readProperties(PROPERTIES_FILE_NAME, context);
        } catch (IOException e) {
            SKLogger.log(SKLogger.LogType.ERROR, ERROR_FAILED_TO_READ_PROPERTY_FILE, e);
        }

        return null;
    }

    // Getters and Setters

    public int getStartCount() {
        return startCount;
    }

    public void setStartCount(int startCount) {
        this.startCount = startCount;
    }

    public int getTotalShowNumber() {
        return totalShowNumber;
    }

    public void setTotalShowNumber(int totalShowNumber) {
        this.totalShowNumber = totalShowNumber;
    }

    public boolean isShouldShowAlwaysAfterCounterLimit() {
        return shouldShowAlwaysAfterCounterLimit;
    }

    public void setShouldShowAlwaysAfterCounterLimit(boolean shouldShowAlwaysAfterCounterLimit) {
        this.shouldShowAlwaysAfterCounterLimit = shouldShowAlwaysAfterCounterLimit;
    }

    /**
     * A show is counted as soon as the view is built, whether or not it is ever displayed. Calling
     * this twice uses up two of the allowed shows.
     */
    public AppReviewView getAppReviewView(Context context, AppReviewFlowConfigSet configSet, AppReviewView.AppReviewFlowListener listener){
        increaseCurrentNumberOfAppReviewShown();
        AppReviewView appReviewView = new AppReviewView(context);
        appReviewView.setListener(listener);
        appReviewView.setConfigSet(configSet);
        appReviewView.showFirstView();
        return appReviewView;
    }

    /**
     * The dialog is built through getAppReviewView, so creating it also counts one show.
     */
    public AlertDialog getAppReviewPopup(Context context, AppReviewFlowConfigSet configSet, AppReviewView.AppReviewFlowListener listener){
        AlertDialog.Builder builder =new AlertDialog.Builder(context);
        builder.setView(getAppReviewView(context, configSet, listener));
        return builder.create();
    }

    public void increaseCounter(){
        SKLogger.log(SKLogger.LogType.DEBUG, "Increase counter.");
        AppReviewFlowPreferencesHelper.increaseCounter(context);
    }

    public void resetCounter(){
        AppReviewFlowPreferencesHelper.resetCounter(context);
    }

    public int getAppStartCount(){
        return AppReviewFlowPreferencesHelper.getAppStartCount(context);
    }

    public void increaseCurrentNumberOfAppReviewShown(){
        AppReviewFlowPreferencesHelper.increaseCurrentNumberOfAppReviewShown(context);
    }

    public int getCurrentNumberOfAppReviewShown(){
        return AppReviewFlowPreferencesHelper.getCurrentNumberOfAppReviewShown(context);
    }

    public void resetCurrentNumberOfAppReviewShown(){
        AppReviewFlowPreferencesHelper.resetCurrentNumberOfAppReviewShown(context);
    }

    public boolean isRated(){
        return AppReviewFlowPreferencesHelper.isRated(context);
    }

    /**
     * Runs at kit initialisation, so every app start adds one to the persisted start counter.
     */
    @Override
    public void doAtInit() {
        increaseCounter();
    }
}
