/*
 * Drives DetailActivity with outfits read from the JSON files under stubs/data, with each image
 * name rewritten to an absolute file URI so images load from disk. start() puts the outfit into
 * the intent and brings the activity up visible. row() idles the main looper and returns the
 * list's item view at an adapter position, and the tests click those views and check the text,
 * drawables, started intents and log lines that result. The static helpers for outfits, waiting,
 * favourite state, sharing and resetting the store are also used by FavoritesActivityTest.
 */
package nl.bririlio.whattowear;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.appnexus.opensdk.BannerAdView;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import nl.bririlio.whattowear.component.CustomSKAdView;
import nl.bririlio.whattowear.model.Garment;
import nl.bririlio.whattowear.model.Outfit;
import nl.bririlio.whattowear.util.FavoritesStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Detail screen: header, garment rows, ad row, favourite and share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class DetailActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Registers Picasso's content provider, from which Picasso's singleton takes its context,
        // so header and garment images can load.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Each test gets a new application, so the store singleton is dropped and built again
        // against this test's files.
        restartFavoritesStore();
    }

    /** Header description with more/less, one row per garment, and a garment tap opens Web with the shop. */
    @Test
    public void showsOutfitRowsAndOpensShop() throws Exception {
        Outfit outfit = outfit("2026-12-15");
        RecyclerView list = start(outfit).get().findViewById(R.id.pricesTable);

        // The header sits at position 0, one row follows per garment, and one more row comes last.
        // With three garments the count is five.
        assertEquals(outfit.getGarments().size() + 2, list.getAdapter().getItemCount());
        View header = row(list, 0);
        TextView description = header.findViewById(R.id.description);
        TextView more = header.findViewById(R.id.more_button);
        assertTrue(description.getText().toString().startsWith("Sneeuw! Trek gevoerde laarzen"));
        more.performClick();
        // Expanding sets the description's max lines to 1000, and collapsing sets them back to 3.
        assertEquals(1000, description.getMaxLines());
        assertEquals(app.getString(R.string.show_less), more.getText().toString());
        more.performClick();
        assertEquals(3, description.getMaxLines());
        assertEquals(app.getString(R.string.show_more), more.getText().toString());

        // Only the first three garments are checked, so this outfit file must hold at least three.
        for (int i = 0; i < 3; i++) {
            Garment garment = outfit.getGarments().get(i);
            View item = row(list, i + 1);
            assertEquals(garment.getName(), ((TextView) item.findViewById(R.id.outfitName)).getText().toString());
            // The price label is the euro sign, a space and the price exactly as Garment returns
            // it.
            assertEquals("€ " + garment.getPrice(), ((TextView) item.findViewById(R.id.outfitPrice)).getText().toString());
            assertEquals(garment.getVendor(), ((TextView) item.findViewById(R.id.goToShop)).getText().toString());
        }

        // Position 1 is the first garment, so position 2 is the garment at index 1, whose store
        // URL must be the data of the Web intent.
        row(list, 2).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(outfit.getGarments().get(1).getStoreUrl().toString(), web.getDataString());
        assertEquals(app.getString(R.string.buy_this_outfit), web.getStringExtra(WebActivity.INTENT_EXTRA_WINDOW_TITLE));
    }

    /** No outfit closes the screen; two garments give two rows and no ad; an empty description hides its box. */
    @Test
    public void missingOutfitClosesAndShortOutfitHasNoAd() throws Exception {
        // Without the outfit extra, the activity finishes during setup.
        Activity empty = Robolectric.buildActivity(DetailActivity.class).setup().get();
        assertTrue(empty.isFinishing());

        Outfit outfit = outfit("2026-12-16");
        outfit.setDescription("");
        RecyclerView list = start(outfit).get().findViewById(R.id.pricesTable);
        // Three rows are the header and two garments, so this outfit has no ad row.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(outfit.getGarments().get(1).getName(),
                ((TextView) row(list, 2).findViewById(R.id.outfitName)).getText().toString());
        // With an empty description, the whole description box is gone rather than empty.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.description_box).getVisibility());
    }

    /** The ad row loads an AppNexus banner into its CustomSKAdView; attach and detach reach the provider. */
    @Test
    public void adRowLoadsBannerAndForwardsResumePause() throws Exception {
        RecyclerView list = start(outfit("2026-12-11")).get().findViewById(R.id.pricesTable);

        // With three garments, the ad row comes after the header and the garment rows at positions
        // 1 to 3, at position 4.
        CustomSKAdView ad = row(list, 4).findViewById(R.id.advertisement);
        assertEquals(1, ad.getChildCount());
        assertTrue(ad.getChildAt(0) instanceof BannerAdView);
        // These lines come from the ad SDK's own log tag and show the banner size and the
        // placement the ad view requested.
        assertTrue(logged("AppNexus", "BannerAdView[320x100"));
        assertTrue(logged("AppNexus", "inventoryCode=whattowear-nl_asc_ros_h2 member=7463"));
        // Attaching the row has sent resume to the ad provider, and nothing has sent pause yet.
        assertTrue(logged("AppNexus", "activityOnResume"));
        assertFalse(logged("AppNexus", "activityOnPause"));

        // Removing the adapter detaches every row, and the ad view passes that on to the provider
        // as pause.
        list.setAdapter(null);
        assertTrue(logged("AppNexus", "activityOnPause"));
    }

    /** The header heart and label follow the stored state, which survives a restart. */
    @Test
    public void favouriteToggleIsStoredAndSurvivesRestart() throws Exception {
        Outfit outfit = outfit("2026-12-13");
        TextView favorite = row(start(outfit).get().findViewById(R.id.pricesTable), 0).findViewById(R.id.favorite);
        assertFavorite(favorite, false);

        favorite.performClick();
        assertFavorite(favorite, true);
        // Storing a favourite writes this file into the app's files directory.
        assertTrue(app.getFileStreamPath("what-to-wear-favorites.dat").exists());

        // Dropping the singleton makes the next screen read state only from the file, which proves
        // the toggle was persisted.
        restartFavoritesStore();
        favorite = row(start(outfit).get().findViewById(R.id.pricesTable), 0).findViewById(R.id.favorite);
        assertFavorite(favorite, true);
        favorite.performClick();
        assertFavorite(favorite, false);
        assertFalse(FavoritesStore.getInstance(app).isFavorite(outfit));
        // Removing the last favourite deletes the file rather than leaving an empty one.
        assertFalse(app.getFileStreamPath("what-to-wear-favorites.dat").exists());
    }

    /** Share writes the header image to cache/documents/outfit.png and opens a chooser with its content URI. */
    @Test
    public void shareWritesImageAndOpensChooser() throws Exception {
        View header = row(start(outfit("2026-12-15")).get().findViewById(R.id.pricesTable), 0);
        ImageView image = header.findViewById(R.id.detailsImage);
        // The share image comes from the loaded picture, and Picasso loads off the main thread, so
        // the test waits for a drawable.
        waitFor(() -> image.getDrawable() != null);

        assertShared(header.findViewById(R.id.share), "15 dec.");
    }

    /**
     * Checks the label text, and through the drawable's shadow the resource behind the left
     * compound drawable (index 0), against the stored state.
     */
    static void assertFavorite(TextView favorite, boolean stored) {
        int heart = stored ? R.drawable.ic_heart_black_filled : R.drawable.ic_heart_black;
        int label = stored ? R.string.already_favorites_button : R.string.add_to_favorites_button;
        assertEquals(favorite.getContext().getString(label), favorite.getText().toString());
        assertEquals(heart, shadowOf(favorite.getCompoundDrawables()[0]).getCreatedFromResId());
    }

    /**
     * Taps share, waits for the background save, then checks the file and the chooser. FileProvider's
     * static cache of roots is cleared first: each test has its own cache directory, a process has one.
     */
    static void assertShared(View share, String day) throws Exception {
        // The private field name must match the support library's; if it were renamed, this lookup
        // would throw NoSuchFieldException.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        share.performClick();

        Application app = RuntimeEnvironment.getApplication();
        // peek leaves the intent queued, so the chooser is read and consumed further down.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The picture is saved under the cache directory as documents/outfit.png and must not be
        // empty.
        assertTrue(new File(app.getCacheDir(), "documents/outfit.png").length() > 0);

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT, and that inner intent carries
        // the stream, subject and text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The content URI maps the documents path of the cache directory through the FileProvider
        // registered for the app's package.
        assertEquals("content://nl.bririlio.whattowear/documents/outfit.png", stream.toString());
        assertEquals(app.getString(R.string.share_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Bekijk de look van " + day));
    }

    /**
     * visible() attaches the window, so the list lays out its rows and row() can find their
     * holders.
     */
    private ActivityController<DetailActivity> start(Outfit outfit) {
        // The outfit goes in as a Serializable extra under the key "outfit", which is the key the
        // activity reads.
        Intent intent = new Intent(app, DetailActivity.class).putExtra("outfit", outfit);
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().visible();
    }

    private static View row(RecyclerView list, int position) {
        // Idling runs pending layout and adapter posts before the holder is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // A null holder means the row was not laid out. The class's 1600dp-high screen lets every
        // row fit at once.
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static boolean logged(String tag, String text) {
        // Matches any log under the tag whose message contains the text. ShadowLog keeps every log
        // of the current test.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    /** Pumps the main looper (and its clock) until the condition holds, at most 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 passes of 50 ms each give the 10 s limit. The sleep lets background threads
        // work, and idleFor moves the looper clock on by the same 50 ms.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Fails the test if the condition still does not hold after the last pass.
        assertTrue(condition.getAsBoolean());
    }

    /** The outfit of a stubs/data day, its images read from stubs/data/images through file URLs. */
    static Outfit outfit(String day) throws Exception {
        // The path is relative, so tests must run with the module root as the working directory.
        JSONObject json = new JSONObject(new String(Files.readAllBytes(
                new File("stubs/data/outfits/" + day + ".json").toPath()), StandardCharsets.UTF_8));
        // Both the outfit's image and each garment's image_thumb are replaced before the Outfit is
        // built, so the model only ever sees file URIs.
        json.put("image", imageUrl(json.getString("image")));
        JSONArray garments = json.getJSONArray("garments");
        for (int i = 0; i < garments.length(); i++) {
            garments.getJSONObject(i).put("image_thumb", imageUrl(garments.getJSONObject(i).getString("image_thumb")));
        }
        return new Outfit(json);
    }

    private static String imageUrl(String name) {
        // toURI gives an absolute file: URI, which Picasso can load straight from disk.
        return new File("stubs/data/images", name).getAbsoluteFile().toURI().toString();
    }

    /** Drops the store's singleton as a new process would, so the next getInstance reads the stored file. */
    static void restartFavoritesStore() throws Exception {
        // Reflection on the private static field "instance"; a null value makes getInstance create
        // a new store.
        Field instance = FavoritesStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
