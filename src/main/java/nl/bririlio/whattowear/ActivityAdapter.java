/*
 * Wraps an AppCompatActivity and drives its shared header and outfit controls. The constructor
 * installs the layout's toolbar as the action bar. setHeader then inflates the custom header,
 * looks up the optional buttons and routes their clicks to onClick. setOutfit stores the current
 * outfit, which the show methods and onClick read afterwards, so it should be called before them.
 * The show and hide methods only touch views found by setHeader. Static helpers format dates in
 * Dutch and temperatures, and turn a drawable into a bitmap for sharing.
 */
package nl.bririlio.whattowear;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.TransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import hu.bririlio.net.UrlShortener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import nl.bririlio.whattowear.component.FontTypes;
import nl.bririlio.whattowear.component.WWTextView;
import nl.bririlio.whattowear.model.Outfit;
import nl.bririlio.whattowear.model.WeatherInfo;
import nl.bririlio.whattowear.ui.WTWTypefaceSpan;
import nl.bririlio.whattowear.util.AnalyticsUtil;
import nl.bririlio.whattowear.util.FavoritesStore;
import nl.bririlio.whattowear.util.SaveImageTask;
import nl.bririlio.whattowear.util.ShareUtil;
import nl.bririlio.whattowear.util.Util;

public class ActivityAdapter implements View.OnClickListener {
    private AppCompatActivity activity;

    private Toolbar toolbar;

    private TextView headerTitle;

    /**
     * The nullable views are null until setHeader runs, and stay null when the current layout
     * lacks them; every use of them checks for null first.
     */
    @Nullable
    private ImageView favoritesButton;

    @Nullable
    private ImageView settingsButton;

    @Nullable
    private TextView shareButton;

    @Nullable
    private WWTextView btnDetail;

    private AppCompatTextView homeFavorite;

    private TextView homeAdvert;

    /**
     * Looked up only while still null, so a box found once is kept across later setHeader calls.
     */
    @Nullable
    private View buttonBox;

    /**
     * The outfit last passed to setOutfit; the visibility checks, the share listener and all
     * outfit click actions read it.
     */
    private Outfit outfit;

    /**
     * Expects setContentView to have run already, since the toolbar is searched in the activity's
     * content. Zero content insets stop the toolbar from indenting the custom header.
     */
    public ActivityAdapter(AppCompatActivity activity) {
        this.activity = activity;

        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Set contentInsetStart to 0.
        if (this.toolbar != null) {
            toolbar.setContentInsetsAbsolute(0, 0);
            activity.setSupportActionBar(this.toolbar);
        }
    }

    public Toolbar getToolbar() {
        return this.toolbar;
    }

    /**
     * Needs a header that contains R.id.headerTitle, because the title view is used without a null
     * check. Favourites and share start invisible until showButtons or the single show methods
     * reveal them.
     */
    public void setHeader(String title) {
        final View v = LayoutInflater.from(activity).inflate(R.layout.header, null);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
            activity.getSupportActionBar().setCustomView(v);
        }

        headerTitle = (TextView) activity.findViewById(R.id.headerTitle);

        this.favoritesButton = (ImageView) activity.findViewById(R.id.headerButtonFavorites);
        this.settingsButton = (ImageView) activity.findViewById(R.id.headerButtonSettings);
        this.shareButton = (TextView) activity.findViewById(R.id.btnShare);


        if (this.favoritesButton != null) {
            this.favoritesButton.setOnClickListener(this);
        }
        if (this.settingsButton != null) {
            this.settingsButton.setOnClickListener(this);
        }
        if (this.shareButton != null) {
            this.shareButton.setOnClickListener(this);
        }
        if (buttonBox == null) {
            buttonBox = activity.findViewById(R.id.button_box);
        }
        homeFavorite = (AppCompatTextView) activity.findViewById(R.id.home_favorite);
        if (homeFavorite != null) {
            homeFavorite.setOnClickListener(this);
        }

        homeAdvert = (TextView) activity.findViewById(R.id.home_advert);

        btnDetail = (WWTextView) activity.findViewById(R.id.home_detail);
        if (btnDetail != null) {
            btnDetail.setOnClickListener(this);
        }

        disableButton(favoritesButton);
        disableButton(shareButton);
        headerTitle.setText(title);
    }

    /**
     * Called by SaveImageTask once the bitmap has been written to a file; it shares that file with
     * the outfit held at that moment.
     */
    private SaveImageTask.OnSaveDocumentListener onSaveDocumentListener = new SaveImageTask.OnSaveDocumentListener() {

        @Override
        public void onDocumentSaved(File documentFile) {
            ShareUtil.share(activity, outfit, documentFile);
        }
    };

    /**
     * Formats in the Dutch locale and removes one trailing period. For example, if a pattern
     * ending in an abbreviated month renders as "maandag 3 mrt.", the result is "maandag 3 mrt". A
     * null date gives an empty string.
     */
    public static String formatDate(Date date, String format) {
        if (date != null) {
            final SimpleDateFormat dt = new SimpleDateFormat(format, new Locale("nl", "NL"));
            return dt.format(date).replaceAll("\\.$", "");
        } else {
            return "";
        }
    }

    public static String formatDate(Date date) {
        return formatDate(date, "EEEE d MMM");
    }

    public static String getDay(Date date) {
        return formatDate(date, "EEEE");
    }

    /**
     * For example, 21 gives "21°C" and -5 gives "-5°C".
     */
    public static String formatTemperature(int temp) {
        return temp + "°C";
    }

    public void setDate(Date date) {
        setDate((WWTextView) activity.findViewById(R.id.date), date);
    }

    /**
     * Uppercases the full date and the day name the same way, then finds the day inside the date
     * and sets it in bold Futura. For example, "MAANDAG 3 MRT" has "MAANDAG" at index 0, so
     * characters 0 to 7 get the span. If the day is not found, the text is shown with no span.
     */
    public static void setDate(TextView v, Date date) {
        Spannable dateString;
        if (date != null) {
            final String data = formatDate(date).toUpperCase();
            final String day = getDay(date).toUpperCase();
            dateString = new SpannableString(data);
            final int start = data.indexOf(day);

            if (start != -1) {
                final Typeface boldFutura = WhatToWearApplication.getTypefaceForFontType(FontTypes.FUTURA_BOLD);
                dateString.setSpan(new WTWTypefaceSpan(boldFutura), start, start + day.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            dateString = new SpannableString("");
        }
        v.setText(dateString);
    }

    /**
     * Uses INVISIBLE rather than GONE for a missing forecast, so both views keep their layout
     * space.
     */
    public void setWeather(WeatherInfo weatherInfo) {
        WWTextView temp = (WWTextView) activity.findViewById(R.id.weathertemp);
        if (weatherInfo != null) {
            temp.setVisibility(View.VISIBLE);
            temp.setText(formatTemperature(weatherInfo.getTemp()));
        } else {
            temp.setVisibility(View.INVISIBLE);
        }

        ImageView icon = (ImageView) activity.findViewById(R.id.weathericon);
        if (weatherInfo != null) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(weatherInfo.getIconResource());
        } else {
            icon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null outfit clears the date and hides the weather. A non-null outfit also starts a
     * short-URL request for its article URL.
     */
    public void setOutfit(Outfit outfit) {
        this.outfit = outfit;

        if (outfit != null) {
            setDate(outfit.getDate());
            setWeather(outfit.getWeather());
            UrlShortener.requestShortUrl(outfit.getArticleUrl());
        } else {
            setDate(null);
            setWeather(null);
        }
    }

    /**
     * Changes only how the text is displayed; getText still returns the original casing.
     */
    public void setUpperCase(TextView v) {
        v.setTransformationMethod(new TransformationMethod() {

            @Override
            public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction,
                                       Rect previouslyFocusedRect) {

            }

            @Override
            public CharSequence getTransformation(CharSequence source, View view) {
                return source.toString().toUpperCase();
            }
        });
    }

    private void showButton(TextView button) {
        if (button != null) {
            button.setVisibility(View.VISIBLE);
            button.setEnabled(true);
        }
    }

    public void showFavoritesButton() {
        if (favoritesButton != null) {
            favoritesButton.setVisibility(View.VISIBLE);
        }
        if (buttonBox != null) {
            buttonBox.setVisibility(View.VISIBLE);
        }
    }

    public void showShareButton() {
        // Only outfits of type OUTFIT can be shared; for any other type, or no outfit, the button
        // is hidden.
        if (outfit != null && outfit.getOutfitType() == Outfit.OutfitType.OUTFIT) {
            showButton(shareButton);
        } else {
            hideShareButton();
        }
    }

    public void showDetailButton() {
        if (btnDetail == null) {
            return;
        }
        final boolean showButton = outfit != null && outfit.getOutfitType() == Outfit.OutfitType.OUTFIT;
        // Uses GONE, so a hidden detail button frees its space; hideDetailButton uses INVISIBLE
        // instead.
        btnDetail.setVisibility(showButton ? View.VISIBLE : View.GONE);
    }

    /**
     * The advert is shown exactly when the favourite controls are hidden, so only one of them is
     * ever visible.
     */
    public void showHomeFavouriteButton() {
        final boolean showButtons = outfit != null && outfit.getOutfitType() == Outfit.OutfitType.OUTFIT;
        if (buttonBox != null) {
            buttonBox.setVisibility(showButtons ? View.VISIBLE : View.GONE);
        }
        if (homeFavorite != null) {
            homeFavorite.setVisibility(showButtons ? View.VISIBLE : View.GONE);
        }
        if (homeAdvert != null) {
            homeAdvert.setVisibility(showButtons ? View.GONE : View.VISIBLE);
        }

    }

    public void showButtons() {
        showFavoritesButton();
        showShareButton();
    }

    /**
     * Despite its name, this only sets the view to INVISIBLE; the view stays enabled and keeps its
     * layout space.
     */
    private void disableButton(View v) {
        if (v != null) {
            v.setVisibility(View.INVISIBLE);
        }
    }

    public void hideShareButton() {
        disableButton(shareButton);
    }

    public void hideDetailButton() {
        disableButton(btnDetail);
    }

    public void hideFavouriteButton() {
        disableButton(favoritesButton);
    }

    public void hideHomeFavouriteButton() {
        if (buttonBox != null) {
            buttonBox.setVisibility(View.GONE);
        }
        disableButton(homeFavorite);
    }

    public void hideMenuButton() {
	
    }

    public int convertDip2Pixels(int dips) {
        return Util.convertDip2Pixels(activity, dips);
    }

    /**
     * The event name comes from HomeActivity or DetailActivity; in any other activity null is
     * passed as the first argument.
     */
    private void trackEvent(String category, String action) {
        String eventName = null;
        if (activity instanceof HomeActivity) {
            eventName = ((HomeActivity) activity).getTrackedEventName();
        } else if (activity instanceof DetailActivity) {
            eventName = ((DetailActivity) activity).getTrackedEventName();
        }
        AnalyticsUtil.getInstance().trackEvent(eventName, category, action);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnShare:
                if (outfit != null) {
                    trackEvent("share", "socialmedia");
                    // Shares the image of the shown outfit: each page's image carries its outfit as
                    // its tag. SaveImageTask writes it to a file, then onSaveDocumentListener shares
                    // that file with the outfit.
                    Bitmap bitmap = ActivityAdapter.drawableToBitmap(((ImageView) activity.getWindow().getDecorView().findViewWithTag(outfit)).getDrawable());

                    new SaveImageTask(activity, onSaveDocumentListener).execute(bitmap);
                }
                break;

            // The favourites and settings buttons open their screens without passing any data.
            case R.id.headerButtonFavorites:
                // open favorites activity
                Intent favorites = new Intent(activity, FavoritesActivity.class);
                activity.startActivity(favorites);
                break;
            case R.id.headerButtonSettings:
                // open settings activity
                Intent settings = new Intent(activity, AboutActivity.class);
                activity.startActivity(settings);
                break;
            case R.id.home_detail:
                Intent detailIntent = new Intent(activity, DetailActivity.class);
                // The detail screen receives the current outfit under the "outfit" key.
                detailIntent.putExtra("outfit", outfit);
                activity.startActivity(detailIntent);
                break;
            case R.id.home_favorite:
                // Falls back to the clicked view when no home_favorite view was found. The click
                // toggles the outfit in the store and shows the matching heart icon and label.
                final AppCompatTextView fav = homeFavorite == null ? (AppCompatTextView) view : homeFavorite;
                if (FavoritesStore.getInstance(activity).isFavorite(outfit)) {
                    FavoritesStore.getInstance(activity).remove(outfit);
                    fav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_heart_black, 0, 0, 0);
                    fav.setText(R.string.add_to_favorites_button);
                } else {
                    FavoritesStore.getInstance(activity).add(outfit);
                    fav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_heart_black_filled, 0, 0, 0);
                    fav.setText(R.string.already_favorites_button);
                }
        }
    }

    /**
     * A BitmapDrawable's own bitmap is returned as it is. Any other drawable is drawn onto a new
     * ARGB_8888 bitmap at its intrinsic size. Sizes of 0 or less, such as a ColorDrawable's -1,
     * fall back to 1 by 1.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap
            // will be created of 1x1 pixel
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Resets the drawable's bounds to the bitmap size so that it fills the whole canvas; this
        // leaves the drawable with the new bounds afterwards.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
