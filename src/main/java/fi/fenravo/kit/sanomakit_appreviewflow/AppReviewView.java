/*
 * A two-button review prompt, built as a LinearLayout, that moves through three screens: a first
 * question, then a rate screen after yes or a feedback screen after no. The texts, colors and
 * borders of each screen come from an AppReviewFlowConfigSet given through setConfigSet, and
 * showFirstView must be called after that to fill in the first screen. Clicks on the two buttons
 * go through onClick to the handlers. On the first screen a handler switches screen and restyles
 * the same views. On a second-step screen it reports the choice to the AppReviewFlowListener.
 */
package fi.fenravo.kit.sanomakit_appreviewflow;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppReviewView extends LinearLayout implements View.OnClickListener  {

    /**
     * Holds the configuration for each screen and stays null until setConfigSet runs, so the show
     * methods need it set first.
     */
    private AppReviewFlowConfigSet configSet;

    private TextView requestText;
    private Button yesButton;
    private Button noButton;

    /**
     * The current screen. It starts at FIRST_VIEW in init and only ever changes from FIRST_VIEW to
     * RATE or FEEDBACK, so once a second-step screen is shown the view never leaves it.
     */
    private ViewType viewType;

    private AppReviewFlowListener listener;

    public AppReviewView(final Context context) {
        super(context);
        init();
    }

    public AppReviewView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppReviewView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public AppReviewView(final Context context,
                         final AttributeSet attrs,
                         final int defStyleAttr,
                         final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Inflates the layout into this view and wires both buttons. Every constructor calls it, so
     * the child views exist before any styling. It applies no configuration, so the layout's own
     * texts show until showFirstView runs.
     */
    protected void init() {
        inflate(getContext(), R.layout.app_review_view, this);

        requestText = (TextView) findViewById(R.id.requestText);
        yesButton = (Button) findViewById(R.id.yesButton);
        noButton = (Button) findViewById(R.id.noButton);

        viewType = ViewType.FIRST_VIEW;

        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);

    }

    public void setListener(final AppReviewFlowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(final View view) {
        // Branches on the view id, so only the two buttons wired in init trigger anything and any
        // other id is ignored.
        if(view.getId() == R.id.yesButton) {
            handleYesButton();
            return;
        }
        if(view.getId() == R.id.noButton) {
            handleNoButton();
            return;
        }
    }

    /**
     * On the first screen, yes only moves to the rate screen. On the rate screen the rated flag is
     * stored before the listener is told, so the flag is saved even when no listener is set.
     */
    private void handleYesButton() {
        if(viewType == ViewType.FIRST_VIEW) {
            viewType = ViewType.RATE;
            showRateView();
        } else if(viewType == ViewType.FEEDBACK) {
            if(listener != null) {
                listener.feedBackClicked();
            }
        } else if(viewType == ViewType.RATE) {
            AppReviewFlowPreferencesHelper.setRated(getContext());
            if(listener != null) {
                listener.rateClicked();
            }
        }
    }
    /**
     * Mirrors handleYesButton: no on the first screen moves to feedback, and on the later screens
     * it only informs the listener, if one is set.
     */
    private void handleNoButton() {
        if(viewType == ViewType.FIRST_VIEW) {
            viewType = ViewType.FEEDBACK;
            showFeedbackView();
        } else if(viewType == ViewType.FEEDBACK) {
            if(listener != null) {
                listener.feedbackNoClicked();
            }
        } else if(viewType == ViewType.RATE) {
            if(listener != null) {
                listener.rateNoClicked();
            }
        }
    }

    /**
     * Throws NullPointerException when setConfigSet has not been called, because configSet is read
     * directly. A null first-view config leaves the view unchanged.
     */
    void showFirstView() {
        init(configSet.getFirstView());
    }


    private void showRateView() {
        init(configSet.getRateView());
    }

    private void showFeedbackView() {
        init(configSet.getFeedbackView());
    }

    /**
     * Applies one screen's config to the shared views. A null config is skipped, so the screen
     * type changes but the previous texts stay. Colors of 0 count as unset and keep whatever an
     * earlier screen applied, because nothing is reset between screens. For each of the root, yes
     * and no, at most one of setBackgroundColors and setBorders has an effect, chosen by the
     * border type.
     */
    private void init(AppReviewFlowViewConfigSet viewConfigSet) {
        if(viewConfigSet == null) {
            return;
        }
        requestText.setText(viewConfigSet.getRequestText());
        yesButton.setText(viewConfigSet.getYesButtonText());
        noButton.setText(viewConfigSet.getNoButtonText());

        setTextColors(viewConfigSet);
        setBackgroundColors(viewConfigSet);
        setBorders(viewConfigSet);

        // Asks for a new layout pass, because new texts can change the measured size.
        requestLayout();
    }

    private void setBorders(final AppReviewFlowViewConfigSet viewConfigSet) {
        if(viewConfigSet == null) {
            return;
        }

        // A root border is drawn only when the border type is not NONE and the border color is
        // nonzero. Any nonzero root background is then filled inside the same drawable, because
        // setBackgroundColors skips the root in this case.
        if(viewConfigSet.getRootBorderType() != AppReviewFlowViewConfigSet.BorderType.NONE
                && viewConfigSet.getRootViewBorderColor() != 0) {
            GradientDrawable gradientDrawable = new GradientDrawable();

            if(viewConfigSet.getRootViewBackgroundColor() != 0) {
                gradientDrawable.setColor(viewConfigSet.getRootViewBackgroundColor());
            }

            // The border thickness and radius are shared by the root and both buttons, and
            // GradientDrawable takes them in pixels.
            gradientDrawable.setStroke(viewConfigSet.getBorderThickness(),
                    viewConfigSet.getRootViewBorderColor()
            );

            // Only ROUND gets a corner radius; any other type that is not NONE keeps square
            // corners.
            if(viewConfigSet.getRootBorderType() == AppReviewFlowViewConfigSet.BorderType.ROUND) {
                gradientDrawable.setCornerRadius(viewConfigSet.getBorderRadius());
            }
            setBackgroundDrawable(gradientDrawable);
        }

        // Button borders use a state list, so the pressed and focused look is darker than the
        // normal one.
        if(viewConfigSet.getYesButtonBorderType() != AppReviewFlowViewConfigSet.BorderType.NONE
                && viewConfigSet.getYesButtonBorderColor() != 0) {

            StateListDrawable stateList = getStateListGradientDrawable(
                    viewConfigSet.getYesButtonBorderType(),
                    viewConfigSet.getYesButtonBackgroundColor(),
                    viewConfigSet.getYesButtonBorderColor(),
                    viewConfigSet.getBorderThickness(),
                    viewConfigSet.getBorderRadius());

            yesButton.setBackgroundDrawable(stateList);
        }

        if(viewConfigSet.getNoButtonBorderType() != AppReviewFlowViewConfigSet.BorderType.NONE
                && viewConfigSet.getNoButtonBorderColor() != 0) {

            StateListDrawable stateList = getStateListGradientDrawable(
                    viewConfigSet.getNoButtonBorderType(),
                    viewConfigSet.getNoButtonBackgroundColor(),
                    viewConfigSet.getNoButtonBorderColor(),
                    viewConfigSet.getBorderThickness(),
                    viewConfigSet.getBorderRadius());

            noButton.setBackgroundDrawable(stateList);
        }
    }

    private void setBackgroundColors(final AppReviewFlowViewConfigSet viewConfigSet) {
        if(viewConfigSet == null) {
            return;
        }
        // A plain fill is used only when the element's border type is NONE. With a border,
        // setBorders paints the fill inside its drawable instead.
        if(viewConfigSet.getRootViewBackgroundColor() != 0
                && viewConfigSet.getRootBorderType() == AppReviewFlowViewConfigSet.BorderType.NONE) {
            setBackgroundColor(viewConfigSet.getRootViewBackgroundColor());
        }
        if(viewConfigSet.getYesButtonBackgroundColor() != 0
                && viewConfigSet.getYesButtonBorderType() == AppReviewFlowViewConfigSet.BorderType.NONE) {
            yesButton.setBackgroundDrawable(getStateListColorDrawable(viewConfigSet.getYesButtonBackgroundColor()));
        }
        if(viewConfigSet.getNoButtonBackgroundColor() != 0
                && viewConfigSet.getNoButtonBorderType() == AppReviewFlowViewConfigSet.BorderType.NONE) {
            noButton.setBackgroundDrawable(getStateListColorDrawable(viewConfigSet.getNoButtonBackgroundColor()));
        }
    }

    /**
     * Builds a pressed, focused and normal selector from one color. The pressed color keeps hue
     * and saturation and scales the HSV value by 0.8, and HSVToColor without an alpha argument
     * makes it opaque. For example, 0xFF808080 has a value of about 0.502, which becomes about
     * 0.402 and gives 0xFF666666.
     */
    @NonNull
    private StateListDrawable getStateListColorDrawable(int drawableBackgroundColor) {
        float[] hsv = new float[3];
        Color.colorToHSV(drawableBackgroundColor, hsv);
        hsv[2] *= 0.8f;
        int pressedDrawableBackgroundColor = Color.HSVToColor(hsv);

        StateListDrawable gradientDrawableSelector = new StateListDrawable();
        gradientDrawableSelector.addState(new int[] {android.R.attr.state_pressed},
                new ColorDrawable(pressedDrawableBackgroundColor));
        gradientDrawableSelector.addState(new int[] {android.R.attr.state_focused},
                new ColorDrawable(pressedDrawableBackgroundColor));
        // The empty state set matches any state, so it must be added last. StateListDrawable picks
        // the first matching entry, so placed earlier it would hide the pressed and focused
        // colors.
        gradientDrawableSelector.addState(new int[] {},
                new ColorDrawable(drawableBackgroundColor));
        return gradientDrawableSelector;
    }

    /**
     * Builds the bordered selector for a button from two GradientDrawables with the same stroke
     * and corners that differ only in fill; the pressed fill is the darkened background. Callers
     * pass only nonzero border colors, so the fill is always set for them, and a background of 0
     * gives a transparent fill.
     */
    @NonNull
    private StateListDrawable getStateListGradientDrawable(final AppReviewFlowViewConfigSet.BorderType borderType,
                                                           final int backgroundColor, final int borderColor,
                                                           final int borderThickness,
                                                           final int borderRadius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        if (borderColor != 0) {
            gradientDrawable.setColor(backgroundColor);
        }
        gradientDrawable.setStroke(borderThickness, borderColor);

        if (borderType == AppReviewFlowViewConfigSet.BorderType.ROUND) {
            gradientDrawable.setCornerRadius(borderRadius);
        }

        // Same 0.8 darkening as getStateListColorDrawable, but the alpha is kept, so a
        // transparent (0) background stays transparent when pressed.
        float[] hsv = new float[3];
        Color.colorToHSV(backgroundColor, hsv);
        hsv[2] *= 0.8f;
        int pressedBackgroundColor = Color.HSVToColor(Color.alpha(backgroundColor), hsv);

        GradientDrawable gradientDrawablePressed = new GradientDrawable();
        if (borderColor != 0) {
            gradientDrawablePressed.setColor(pressedBackgroundColor);
        }
        gradientDrawablePressed.setStroke(borderThickness, borderColor);

        if (borderType == AppReviewFlowViewConfigSet.BorderType.ROUND) {
            gradientDrawablePressed.setCornerRadius(borderRadius);
        }

        // Uses the same state order as getStateListColorDrawable, with the catch-all state last.
        StateListDrawable gradientDrawableSelector = new StateListDrawable();
        gradientDrawableSelector.addState(new int[] {android.R.attr.state_pressed},
                gradientDrawablePressed);
        gradientDrawableSelector.addState(new int[] {android.R.attr.state_focused},
                gradientDrawablePressed);
        gradientDrawableSelector.addState(new int[] {},
                gradientDrawable);
        return gradientDrawableSelector;
    }

    /**
     * Each text color is set only when nonzero, so 0 keeps the color from the layout or from an
     * earlier screen.
     */
    private void setTextColors(final AppReviewFlowViewConfigSet viewConfigSet) {
        if(viewConfigSet == null) {
            return;
        }

        if(viewConfigSet.getRequestTextTextColor() != 0) {
            requestText.setTextColor(viewConfigSet.getRequestTextTextColor());
        }
        if(viewConfigSet.getNoButtonTextColor() != 0) {
            noButton.setTextColor(viewConfigSet.getNoButtonTextColor());
        }
        if(viewConfigSet.getYesButtonTextColor() != 0) {
            yesButton.setTextColor(viewConfigSet.getYesButtonTextColor());
        }

    }

    public void setConfigSet(AppReviewFlowConfigSet configSet) {
        this.configSet = configSet;
    }

    /**
     * The three screens: FIRST_VIEW leads to RATE on yes and to FEEDBACK on no.
     */
    private enum ViewType {
        FIRST_VIEW, FEEDBACK, RATE
    }

    /**
     * Receives the outcome of the second-step screens; none of its methods is called from the
     * first screen, and no callback is made while no listener is set.
     */
    public interface AppReviewFlowListener {
        void feedbackNoClicked();
        void feedBackClicked();
        void rateNoClicked();
        void rateClicked();
    }
}
