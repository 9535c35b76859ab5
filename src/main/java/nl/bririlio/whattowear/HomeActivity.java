/*
 * Shows the daily outfit feed as a swipeable pager on the home screen: one page per outfit in list
 * order, an optional advertisement page five pages before the end, and a last countdown page
 * toward the next daily feed change at 19:00. Outfits come from the splash screen's intent extras
 * on start, or from a background download that checkFeed starts when the newest outfit is older
 * than today or the change time has passed. showFeed swaps the list in, keeps the outfit in view
 * selected and moves the indicator. updatePageSelection maps a page to its outfit, skipping the ad
 * page, and updates the header, buttons and analytics through the shared ActivityAdapter. A
 * once-a-minute feed check runs only between onResume and onPause.
 */
package nl.bririlio.whattowear;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.NativeAdResponse;
import com.appnexus.opensdk.ResultCode;
import com.viewpagerindicator.LinePageIndicator;

import fi.fenravo.kit.sanomakit_advertisement.SKAdException;
import fi.fenravo.kit.sanomakit_advertisement.providers.SKAdProviderAppNexus;

import hu.bririlio.net.ImageCache;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import nl.bririlio.whattowear.component.CustomSKAdView;
import nl.bririlio.whattowear.component.WWTextView;
import nl.bririlio.whattowear.model.Outfit;
import nl.bririlio.whattowear.provider.OutfitsProvider;
import nl.bririlio.whattowear.util.AnalyticsUtil;
import nl.bririlio.whattowear.util.Appreview;
import nl.bririlio.whattowear.util.CountdownTicker;
import nl.bririlio.whattowear.util.FavoritesStore;
import nl.bririlio.whattowear.util.Util;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = HomeActivity.class.getName();

    /**
     * With feedChangeMinute, sets the daily switch time to 19:00; checkFeed, the countdown target
     * and isAfterDailyDownloadTime all read these two values.
     */
    private static final int feedChangeHour = 19;
    private static final int feedChangeMinute = 0;

    private Toolbar toolbar;
    private List<Outfit> outfits;
    private OutfitPagerAdapter outfitPagerAdapter;
    private LinePageIndicator indicator;
    private ViewPager pager;
    /**
     * The clamped page index last chosen by updatePageSelection, the only method that writes it;
     * getTrackedViewName and selectPage read it, so it must be set before they run.
     */
    private int currentPagerIndex;
    /**
     * Owns the header, its date and the share, detail and favourite buttons; every page change and
     * every button click on a page goes through it.
     */
    private ActivityAdapter helper;

    private ScheduledExecutorService periodicFeedDownloadScheduler;
    private ScheduledFuture<?> periodicFeedDownload;

    /**
     * True while showFeed rebuilds the pages, so that page-change events fired by the rebuild do
     * not call updatePageSelection a second time.
     */
    private boolean updatePosition = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        helper = new ActivityAdapter(this);

        //start GDPRActivity
        startActivity(new Intent(this, GDPRActivity.class));

        helper.setHeader(getString(R.string.app_name));

        helper.showButtons();

        pager = (ViewPager) findViewById(R.id.outfitpager);
        // Keeps pages up to seven away from the current one attached, so most of a week's outfits
        // stay built while swiping.
        pager.setOffscreenPageLimit(7);
        outfitPagerAdapter = new OutfitPagerAdapter();
        pager.setAdapter(outfitPagerAdapter);

        indicator = (LinePageIndicator) findViewById(R.id.pageindicator);
        // The indicator is bound to the pager, so page-change listeners are set on the indicator
        // rather than on the pager.
        indicator.setViewPager(pager);

        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (updatePosition) return;

                updatePageSelection(position);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The extras are removed once read, so a later onStart, for example on return from the
        // detail screen, falls through to checkFeed instead of applying the same list again.
        Intent intent = getIntent();
        if (intent.hasExtra(SplashActivity.RESULT)) {
            @SuppressWarnings("unchecked") List<Outfit> outfits = (List<Outfit>) intent.getSerializableExtra(SplashActivity.RESULT);
            intent.removeExtra(SplashActivity.RESULT);
            refreshFeed(outfits);
        } else if (intent.hasExtra(SplashActivity.ERROR)) {
            showError(intent.getStringExtra(SplashActivity.ERROR));
            intent.removeExtra(SplashActivity.ERROR);
            // After an error the feed is shown as empty: only the countdown page, plus the ad page
            // if one is loaded.
            refreshFeed(null);
        } else {
            checkFeed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new single-thread pool is needed on every resume because onPause shuts the previous
        // one down. The first check runs 60 seconds after resuming, then once a minute; that
        // background thread hands each check to the UI thread, which owns the outfits.
        periodicFeedDownloadScheduler = Executors.newScheduledThreadPool(1);
        periodicFeedDownload = periodicFeedDownloadScheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkFeed();
                    }
                });
            }
        }, 60, 60, TimeUnit.SECONDS);

        // Rebuilds every page, since getItemPosition returns POSITION_NONE, so favourite marks and
        // checkbox states changed on other screens show up again.
        if (outfitPagerAdapter != null) {
            outfitPagerAdapter.notifyDataSetChanged();
        }
        if (indicator != null) {
            // The last indicator item is drawn in the selection colour when notifications are on,
            // matching the checkbox on the countdown page.
            indicator.setUseSelectionColorOnLastItem(Util.isAlarmed(this));
            indicator.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the repeating check started in onResume; the pool is shut down here and a new one
        // is made on the next resume.
        periodicFeedDownload.cancel(true);
        periodicFeedDownloadScheduler.shutdown();
    }

    private void refreshFeed(List<Outfit> outfits) {
        showFeed(outfits);
    }

    private void showFeed(List<Outfit> loadedOutfits) {
        // The first update is recognised by outfits still being null; after this call outfits is
        // never null again.
        boolean firstUpdate = this.outfits == null;

        Outfit currentOutfit = null;
        // This local shadows the field. The page shown is turned into an index of the feed shown
        // so far: pages after the ad page are one past their outfit.
        int currentPagerIndex = pager.getCurrentItem();
        // getCount still reflects the old list here, since outfits is replaced below. With 7
        // outfits and the ad, the count is 9 and the ad sits at page 4, so page 6 maps to outfit
        // 5.
        if (outfitPagerAdapter.hasAdvertisement() && currentPagerIndex > outfitPagerAdapter.getCount() - 5) {
            currentPagerIndex -= 1;
        }
        // An index past the old list means the countdown page was in view, so no outfit is kept
        // and currentOutfit stays null.
        if (!firstUpdate && currentPagerIndex < outfits.size()) {
            currentOutfit = outfits.get(currentPagerIndex);
        }

        if (loadedOutfits != null) {
            outfits = loadedOutfits;
        } else {
            outfits = new ArrayList<>();
        }

        // disable onPageSelected events while updating the number of pages
        boolean foundSelection = false;
        // Set before any selection change and cleared only at the end, so page-change events
        // during the rebuild are ignored.
        updatePosition = true;

        // try to move to pager to the position of the current outfit
        // (it might change page position when a new one is added to the top)
        int position;
        // indexOf relies on Outfit equality to find the same outfit in the new list; the
        // adjustment below uses getCount of the new list.
        if (!firstUpdate && currentOutfit != null && (position = outfits.indexOf(currentOutfit)) >= 0) {
            // back to a page: from the ad page on, outfits sit one page later
            if (outfitPagerAdapter.hasAdvertisement() && position >= outfitPagerAdapter.getCount() - 5) {
                position += 1;
            }
            updatePageSelection(position);
            foundSelection = true;
        }

        // on the first update, or when the current outfit is gone, select the newest outfit
        if (firstUpdate || currentOutfit != null && !foundSelection) {
            // With 7 outfits and no ad, this selects index 6, the newest outfit; with the ad page
            // before it, page 7. With an empty feed, -1 is clamped to 0, the countdown page.
            updatePageSelection(outfits.size() - 1 + (outfitPagerAdapter.hasAdvertisement() ? 1 : 0));
        } else if (currentOutfit == null) {
            // the countdown or ad page was in view: the page now at that index gets its header
            updatePageSelection(pager.getCurrentItem());
        }

        // the pager and its indicator learn of the new pages before the pager is moved
        outfitPagerAdapter.notifyDataSetChanged();
        // The indicator reads the pager's page count, so it is told only after the adapter has
        // been notified.
        indicator.notifyDataSetChanged();

        // update the page indicator and scroll pager to selected page
        selectPage();
        updatePosition = false;
    }

    private void downloadFeed() {
        // onPostExecute runs on the UI thread, so refreshFeed can touch the pager directly;
        // errorMessage is a field of the provider.
        new OutfitsProvider(this) {
            @Override
            protected void onPostExecute(List<Outfit> outfits) {
                // An empty list without an error changes nothing: the feed already shown stays in
                // place.
                if (outfits != null && !outfits.isEmpty() && errorMessage == null) {
                    refreshFeed(outfits);
                } else {
                    if (errorMessage != null) {
                        showError(errorMessage);
                    }
                }
            }
        }.execute((Void) null);
    }

    private void checkFeed() {
        // Midnight at the start of today, used to tell yesterday's feed from today's.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        Calendar newestFeedDate = null;
        if (outfits != null && !outfits.isEmpty()) {
            newestFeedDate = Calendar.getInstance();
            // The newest outfit is taken to be the last in the list, the same one the countdown
            // page counts on from.
            newestFeedDate.setTime(outfits.get(outfits.size() - 1).getDate());
        }

        // download a new feed if there is none, the newest date is before today,
        // or the daily feed change time has passed and the newest outfit is today's
        boolean updateRequired = (newestFeedDate == null ||
                newestFeedDate.before(today) ||
                (isAfterDailyDownloadTime() && newestFeedDate.equals(today)));
        if (updateRequired) {
            downloadFeed();
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.galleryitemimage || v.getId() == R.id.outfitpager) {
            Intent intent = new Intent(this, DetailActivity.class);
            // The outfit travels as the image's tag, set when the outfit page was built.
            intent.putExtra("outfit", (Outfit) v.getTag());
            startActivity(intent);
        }
    }

    /**
     * Builds the analytics name: the activity name, "/", then the current outfit date as yyyyMMdd.
     * On the countdown page, or the ad page, which has no outfit either, "countdown" is used
     * instead. This requires outfits to be non-null.
     */
    public String getTrackedViewName() {
        String viewName = getString(R.string.nl_bririlio_whattowear_HomeActivity) + "/";
        // pages after the ad page are one past their outfit, as in updatePageSelection
        int outfitIndex = currentPagerIndex;
        int advertPosition = outfitPagerAdapter.getCount() - 5;
        if (outfitPagerAdapter.hasAdvertisement() && currentPagerIndex >= advertPosition) {
            outfitIndex = currentPagerIndex == advertPosition ? outfits.size() : currentPagerIndex - 1;
        }
        if (outfitIndex < outfits.size()) {
            viewName += ActivityAdapter.formatDate(outfits.get(outfitIndex).getDate(), "yyyyMMdd");
        } else {
            viewName += "countdown";
        }
        return viewName;
    }

    public String getTrackedEventName() {
        // Strips a leading slash, then turns each remaining slash into an underscore, so a name
        // like A/countdown becomes A_countdown.
        return getTrackedViewName().replaceFirst("^/", "").replace("/", "_");
    }

    private void updatePageSelection(int position) {
        Log.i(TAG, "updatePageSelection: " + position);
        Log.i(TAG, "outfitPagerAdapter.getCount(): " + outfitPagerAdapter.getCount());
        Log.i(TAG, "outfitPagerAdapter.hasAdvertisement(): " + outfitPagerAdapter.hasAdvertisement());

        // Clamps the page into the pager's range: with a count of 9, -1 becomes 0 and 12 becomes
        // 8.
        currentPagerIndex = position;
        if (position < 0) {
            currentPagerIndex = 0;
        } else if (position >= outfitPagerAdapter.getCount()) {
            currentPagerIndex = outfitPagerAdapter.getCount() - 1;
        } else {
            currentPagerIndex = position;
        }
        Log.i(TAG, "currentPagerIndex: " + currentPagerIndex);

        int actualPosition;
        // the advertisement page sits five pages before the end
        int advertPosition = outfitPagerAdapter.getCount() - 5;
        if (outfitPagerAdapter.hasAdvertisement() && currentPagerIndex == advertPosition) {
            // advertisement found so it does not have any position itself
            // fake the position of an outfit, because no outfit is selected here
            actualPosition = outfits.size();
        } else if (outfitPagerAdapter.hasAdvertisement() && (currentPagerIndex > advertPosition)) {
            // outfits after advertisement position will be off-by-one
            actualPosition = currentPagerIndex - 1;
        } else {
            actualPosition = currentPagerIndex;
        }

        Log.i(TAG, "outfits.size(): " + outfits.size());
        Log.i(TAG, "actualPosition: " + actualPosition);

        // An outfit page shows the outfit's header and all four buttons; the countdown and ad
        // pages fall to the else branch.
        if (!outfits.isEmpty() && actualPosition < outfits.size()) {
            helper.setOutfit(outfits.get(actualPosition));
            helper.showShareButton();
            helper.showDetailButton();
            helper.showHomeFavouriteButton();
            helper.showFavoritesButton();

        } else {
            // either the feed is empty, or the countdown page is shown: show/hide/calculate appropriate UI elements
            // (no outfit first: setOutfit(null) clears the date, which is then set below)
            helper.setOutfit(null);

            Calendar feedDate = Calendar.getInstance();
            if (!outfits.isEmpty()) {
                // set next day's outfit feed date on the day UI element
                feedDate.setTime(outfits.get(outfits.size() - 1).getDate());
                // With the newest outfit dated on a given day, the header shows the following day,
                // the one the countdown leads to.
                feedDate.add(Calendar.DAY_OF_MONTH, 1); // next day

                helper.setDate(feedDate.getTime());
            } else {
                // clear header date display
                helper.setDate(null);
            }

            helper.hideShareButton();
            helper.hideDetailButton();
            helper.hideHomeFavouriteButton();
        }

        // Tracked on every selection, including the ones made while showFeed rebuilds the pages.
        AnalyticsUtil.getInstance().trackScreen(getTrackedViewName(), AnalyticsUtil.Tracking.COMSCORE_MEASURE_TYPE_HOME);
    }

    public void selectPage() {
        int adjustedCurrentPagerPosition = currentPagerIndex;
        int invalidPosition = indicator.getInvalidPosition();
        // Example: an invalid position of 5 and a current index of 7 move the indicator to item 8;
        // with -1, nothing is shifted.
        if (invalidPosition != -1 && this.currentPagerIndex > indicator.getInvalidPosition()) {
            // positions after the indicator's invalid position are shifted by one
            adjustedCurrentPagerPosition += 1;
        }

        indicator.setCurrentItem(adjustedCurrentPagerPosition);
    }

    private void showError(String errorMessage) {
        Toast.makeText(HomeActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
    }

    private static boolean isAfterDailyDownloadTime(Calendar date) {
        // True from 19:00 up to midnight: 19:00 and 23:10 give true, 18:59 gives false.
        return date.get(Calendar.HOUR_OF_DAY) > feedChangeHour ||
                date.get(Calendar.HOUR_OF_DAY) == feedChangeHour && date.get(Calendar.MINUTE) >= feedChangeMinute;
    }

    private static boolean isAfterDailyDownloadTime() {
        Calendar cal = Calendar.getInstance();
        return isAfterDailyDownloadTime(cal);
    }

    public static Calendar getTargetTime() {
        Calendar date = Calendar.getInstance();

        // target date: "tomorrow" after the download time, "today" before it
        if (isAfterDailyDownloadTime(date)) {
            // At 20:00 the target is tomorrow at 19:00; at 10:00 it is today at 19:00.
            date.add(Calendar.DAY_OF_MONTH, 1);
        }
        // at the daily feed change hour and minute
        date.set(Calendar.HOUR_OF_DAY, feedChangeHour);
        date.set(Calendar.MINUTE, feedChangeMinute);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);

        return date;
    }

    @Override
    public void onBackPressed() {
        // Stopped here as well as in onDestroy, so the review handler does not outlive a back
        // press.
        Appreview.getInstance().stopAppreviewHandler();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        Appreview.getInstance().stopAppreviewHandler();
        super.onDestroy();
    }

    /**
     * Builds one page per position; positions, count and outfit index all follow the rule that the
     * ad page, when present, sits five pages before the end and shifts later pages by one.
     */
    private class OutfitPagerAdapter extends PagerAdapter {

        /**
         * Changes the page count by one, so each change is followed by notifyDataSetChanged in the
         * ad listener.
         */
        private boolean hasAdvertisement = false;

        boolean hasAdvertisement() {
            return hasAdvertisement;
        }

        public void setHasAdvertisement(boolean hasAdvertisement) {
            this.hasAdvertisement = hasAdvertisement;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Example with 7 outfits and the ad: a count of 9 places the ad at 4; page 8 maps to
            // index 7, past the list, and becomes the countdown page.
            final int advertPosition = getCount() - 5;
            int outfitPosition = position;
            if (hasAdvertisement) {
                // pages after the advertisement are shifted by one
                if (position > advertPosition) {
                    outfitPosition -= 1;
                }
            }

            View view;
            if (hasAdvertisement && position == advertPosition) {
                //Render advert
                view = getLayoutInflater().inflate(R.layout.advertisement, container, false);
                try {
                    ArrayList<Pair<String, String>> keyValues = new ArrayList<>();
                    CustomSKAdView banner = (CustomSKAdView) view;
                    // The view inflated from the advertisement layout is itself the ad view, so
                    // the cast holds; a 300 by 250 ad is requested with an empty key-value list.
                    banner
                            .loadAdWithAdProvider(new SKAdProviderAppNexus(7463, "whattowear-nl_asc_ros_h1")
                                    .setAdSize(300, 250)
                                    .setEnableCustomMacro(true)
                                    .setCustomKeyValues(keyValues)
                                    .setAdListener(new AdListener() {
                                        @Override
                                        public void onAdLoaded(NativeAdResponse nativeAdResponse) {

                                        }

                                        @Override
                                        public void onAdLoaded(AdView adView) {
                                            // The guard on the invalid position keeps repeated
                                            // load callbacks from rebuilding the pages more than
                                            // once.
                                            hasAdvertisement = true;
                                            if (indicator.getInvalidPosition() == -1) {
                                                // The pages are rebuilt and the indicator moved so
                                                // the page in view stays the same after the ad page
                                                // is added.
                                                indicator.setInvalidPosition(5);
                                                notifyDataSetChanged();
                                                indicator.notifyDataSetChanged();

                                                selectPage();
                                            }
                                        }

                                        @Override
                                        public void onAdRequestFailed(AdView adView, ResultCode resultCode) {
                                            // Reverses the load case: the flag is cleared and, if
                                            // the indicator was marked, the mark is removed and
                                            // the pages rebuilt.
                                            hasAdvertisement = false;
                                            if (indicator.getInvalidPosition() != -1) {
                                                indicator.setInvalidPosition(-1);
                                                notifyDataSetChanged();
                                                indicator.notifyDataSetChanged();

                                                selectPage();
                                            }
                                        }

                                        @Override
                                        public void onAdClicked(AdView adView) {

                                        }

                                        @Override
                                        public void onAdClicked(AdView adView, String clickUrl) {

                                        }

                                        @Override
                                        public void onAdExpanded(AdView adView) {

                                        }

                                        @Override
                                        public void onAdCollapsed(AdView adView) {

                                        }
                                    }));
                } catch (SKAdException e) {
                    // On this failure the ad page stays in place without an ad.
                    Log.e(TAG, "Failed to load ad", e);
                }
            } else {
                // Reached for outfit pages and for the last page; an index past the list, or an
                // empty list, gives the countdown page.
                if (outfits != null && !outfits.isEmpty() && outfitPosition < outfits.size()) {
                    Outfit outfit = outfits.get(outfitPosition);

                    view = getLayoutInflater().inflate(R.layout.galleryitem, container, false);

                    TextView advertTitle = (TextView) view.findViewById(R.id.advert_text);
                    ImageView image = (ImageView) view.findViewById(R.id.galleryitemimage);
                    image.setTag(outfit);
                    image.setOnClickListener(HomeActivity.this);

                    View buttonBox = view.findViewById(R.id.button_box);
                    WWTextView btnAddToFavorites = (WWTextView) view.findViewById(R.id.home_favorite);

                    WWTextView btnShare = (WWTextView) view.findViewById(R.id.btnShare);

                    TextView advertHome = (TextView) view.findViewById(R.id.home_advert);
                    WWTextView btnHomeDetail = (WWTextView) view.findViewById(R.id.home_detail);

                    if (outfit.getOutfitType() == Outfit.OutfitType.OUTFIT) {
                        advertTitle.setVisibility(View.GONE);
                        advertHome.setVisibility(View.GONE);

                        image.setVisibility(View.VISIBLE);
                        buttonBox.setVisibility(View.VISIBLE);
                        btnHomeDetail.setVisibility(View.VISIBLE);

                        // The favourites store is asked on each build, so rebuilding the pages
                        // updates the heart and text.
                        boolean isFavorite = FavoritesStore.getInstance(view.getContext()).isFavorite(outfit);

                        int favButtonText = isFavorite ? R.string.already_favorites_button : R.string.add_to_favorites_button;
                        int favButtonDrawable = isFavorite ? R.drawable.ic_heart_black_filled : R.drawable.ic_heart_black;
                        btnAddToFavorites.setCompoundDrawablesWithIntrinsicBounds(favButtonDrawable, 0, 0, 0);
                        btnAddToFavorites.setText(favButtonText);
                        btnAddToFavorites.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                helper.onClick(v);
                            }
                        });

                        btnShare.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                helper.onClick(v);
                            }
                        });

                        btnHomeDetail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                helper.onClick(v);
                            }
                        });

                        ImageCache imageCache = ImageCache.getInstance(HomeActivity.this);
                        // Loads the thumbnail into the image view, showing a progress indicator
                        // meanwhile.
                        imageCache.obtainImageWithProgressIndicator(outfit.getThumbnailUrl(), image);
                    } else if (outfit.getOutfitType() == Outfit.OutfitType.BANNER) {
                        advertTitle.setVisibility(View.VISIBLE);
                        advertHome.setVisibility(View.VISIBLE);

                        image.setVisibility(View.GONE);
                        buttonBox.setVisibility(View.GONE);
                        btnHomeDetail.setVisibility(View.GONE);

                        CustomSKAdView banner = outfit.getBanner();

                        if (banner != null) {
                            // Stretches the banner to the page width, with its height taken from
                            // its content.
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            banner.setBackgroundResource(R.drawable.image_border);

                            banner.setLayoutParams(layoutParams);
                            // The banner is kept by the outfit, so it leaves an earlier page first.
                            if (banner.getParent() != null) {
                                ((ViewGroup) banner.getParent()).removeView(banner);
                            }
                            ((RelativeLayout) view).addView(banner);
                        }
                    }
                } else {

                    view = getLayoutInflater().inflate(R.layout.counter, container, false);

                    TextView hours = (TextView) view.findViewById(R.id.counter_text_hours);
                    helper.setUpperCase(hours);

                    TextView minutes = (TextView) view.findViewById(R.id.counter_text_minutes);
                    helper.setUpperCase(minutes);

                    TextView seconds = (TextView) view.findViewById(R.id.counter_text_seconds);
                    helper.setUpperCase(seconds);

                    // The ticker counts down to the next 19:00 and downloads the feed when it
                    // ends.
                    new CountdownTicker(new Handler(), view, getTargetTime(), new Runnable() {
                        @Override
                        public void run() {
                            downloadFeed();
                        }
                    });

                    final AppCompatCheckBox keepMeInformedCheckBox = (AppCompatCheckBox) view.findViewById(R.id.keepMeInformedSwitch);
                    // initial setup of the keepMeInformed checkbox
                    keepMeInformedCheckBox.setOnCheckedChangeListener(null);
                    Util.setNotificationCheckbox(keepMeInformedCheckBox, HomeActivity.this, true);

                    // Styles the checkbox for the state just set, before any user change.
                    updateCheckBoxStyle(keepMeInformedCheckBox, keepMeInformedCheckBox.isChecked());

                    keepMeInformedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            Util.setNotificationCheckbox(keepMeInformedCheckBox, HomeActivity.this, false);
                            updateCheckBoxStyle(keepMeInformedCheckBox, isChecked);
                            // for the active colors on the pageindicator
                            indicator.setUseSelectionColorOnLastItem(isChecked);
                            indicator.notifyDataSetChanged();
                        }
                    });
                }
            }
            container.addView(view);
            return view;
        }

        private void updateCheckBoxStyle(AppCompatCheckBox checkBox, boolean isChecked) {
            Context context = checkBox.getContext();

            // instead of the standard checkbox+label style, we're displaying just one element
            // with regular background, opaque text and hidden checkbox... except when checked, when that checkmark is visible
            int backgroundResource = isChecked ? R.drawable.bg_button_blue_border : R.drawable.bg_button_blue;
            // Checked: blue bordered background with blue text; unchecked: filled blue background
            // with white text.
            int textColor = isChecked ? ResourcesCompat.getColor(context.getResources(), R.color.blue, context.getTheme()) : Color.WHITE;
            String stringOn = getString(R.string.keep_me_informed_on);
            String stringOff = getString(R.string.keep_me_informed_off);
            int bottomPadding = 0;

            if (isChecked) {
                SpannableString spannableText = new SpannableString(stringOn);
                Drawable drawableTick = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_checkmark_black, context.getTheme());
                if (drawableTick != null) {
                    // replace the character sequence {img} with the checkmark image
                    int iPosTick = stringOn.indexOf("{img}");
                    // Six density-independent pixels in screen pixels; on a screen of density 2.0
                    // that is 12 pixels, used as bottom padding only when the checkmark is shown.
                    bottomPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());

                    // fix size of vector images
                    drawableTick.setBounds(0, 0, drawableTick.getIntrinsicWidth(), drawableTick.getIntrinsicHeight());

                    // Covers the five characters of {img} with the checkmark image, aligned to the
                    // text's bottom.
                    spannableText.setSpan(new ImageSpan(drawableTick, ImageSpan.ALIGN_BOTTOM), iPosTick, iPosTick + 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                checkBox.setText(spannableText);
            } else {
                checkBox.setText(stringOff);
            }

            checkBox.setPadding(0, 0, 0, bottomPadding);
            checkBox.setBackgroundResource(backgroundResource);
            checkBox.setTextColor(textColor);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added and returned as the page key.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // add one for the countdown item
            int size = (outfits != null ? outfits.size() : 0) + 1;
            // Example: 7 outfits give 8 pages, and 9 with the ad page; an empty or null feed gives
            // 1, the countdown page alone.
            return size + (hasAdvertisement ? 1 : 0);
        }

        @Override
        public int getItemPosition(Object object) {
            // force all pages to be recreated on notifyDataSetChanged
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }
    }
}
