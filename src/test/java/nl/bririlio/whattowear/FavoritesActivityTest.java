/*
 * Drives FavoritesActivity after seeding FavoritesStore with outfits, using the helpers of
 * DetailActivityTest to build outfits, reset the store, wait for images and check favourite and
 * share state. start() brings the activity up visible, and page() takes the fragment behind the
 * pager's current item and returns its view for clicks and checks.
 */
package nl.bririlio.whattowear;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.bririlio.whattowear.model.Outfit;
import nl.bririlio.whattowear.util.FavoritesStore;

import static nl.bririlio.whattowear.DetailActivityTest.assertFavorite;
import static nl.bririlio.whattowear.DetailActivityTest.assertShared;
import static nl.bririlio.whattowear.DetailActivityTest.outfit;
import static nl.bririlio.whattowear.DetailActivityTest.restartFavoritesStore;
import static nl.bririlio.whattowear.DetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Favorites screen: a pager of the stored outfits, or the empty layout.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Picasso needs its provider for page images, and the store is dropped so that only what
        // this test adds is stored.
        Robolectric.setupContentProvider(PicassoProvider.class);
        restartFavoritesStore();
    }

    /** Without favourites the empty layout shows, and its back button closes the screen. */
    @Test
    public void emptyStoreShowsEmptyLayout() {
        FavoritesActivity activity = Robolectric.buildActivity(FavoritesActivity.class).setup().get();

        // With nothing stored, the pager is not in the layout at all, not just hidden.
        assertNull(activity.findViewById(R.id.favorites_pager));
        assertTrue(((TextView) activity.findViewById(R.id.title_part_3)).getText().toString().startsWith("Je hebt nog geen favorieten."));
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    /** One page per stored outfit, oldest first, with date, weather and a detail link. */
    @Test
    public void pagerShowsStoredOutfits() throws Exception {
        Outfit older = outfit("2026-12-13");
        // The newer outfit is added first, so finding the older one on page 0 shows that pages
        // follow outfit date, not the order of adding.
        FavoritesStore.getInstance(app).add(outfit("2026-12-15"));
        FavoritesStore.getInstance(app).add(older);
        ViewPager pager = start().findViewById(R.id.favorites_pager);

        assertEquals(2, pager.getAdapter().getCount());
        View page = page(pager);
        assertEquals("ZONDAG 13 DEC", ((TextView) page.findViewById(R.id.date)).getText().toString());
        // The temperature shows as whole degrees followed by "°C".
        assertEquals("1°C", ((TextView) page.findViewById(R.id.weathertemp)).getText().toString());
        assertEquals(R.drawable.ic_weather_sunny,
                shadowOf(((ImageView) page.findViewById(R.id.weathericon)).getDrawable()).getCreatedFromResId());

        page.findViewById(R.id.detail).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The extra comes back deserialized as a different object, so the test compares dates.
        assertEquals(older.getDate(), ((Outfit) detail.getSerializableExtra("outfit")).getDate());
        // The detail intent also flags that it came from favourites.
        assertTrue(detail.getBooleanExtra("from_favorites", false));
    }

    /** The page's heart and label follow the stored state, and a restart shows what was stored. */
    @Test
    public void favouriteToggleOnPageIsStored() throws Exception {
        Outfit outfit = outfit("2026-12-13");
        FavoritesStore.getInstance(app).add(outfit);
        TextView favorite = page(start().findViewById(R.id.favorites_pager)).findViewById(R.id.favorite);
        assertFavorite(favorite, true);

        favorite.performClick();
        assertFavorite(favorite, false);
        // Unfavouriting on a page removes the outfit from the store at once, while the page stays
        // open.
        assertFalse(FavoritesStore.getInstance(app).isFavorite(outfit));
        favorite.performClick();
        assertFavorite(favorite, true);

        // The outfit was toggled back on, so after a restart it is still stored and the screen
        // shows the pager, not the empty layout.
        restartFavoritesStore();
        assertTrue(FavoritesStore.getInstance(app).isFavorite(outfit));
        assertNotNull(start().findViewById(R.id.favorites_pager));
    }

    /** Share on a page writes the page's image and opens the chooser. */
    @Test
    public void shareFromPageOpensChooser() throws Exception {
        FavoritesStore.getInstance(app).add(outfit("2026-12-15"));
        View page = page(start().findViewById(R.id.favorites_pager));
        ImageView image = page.findViewById(R.id.image);
        // The share image is drawn from the loaded picture, so the test waits until Picasso sets
        // it.
        waitFor(() -> image.getDrawable() != null);

        assertShared(page.findViewById(R.id.share), "15 dec.");
    }

    private FavoritesActivity start() {
        return Robolectric.buildActivity(FavoritesActivity.class).setup().visible().get();
    }

    private static View page(ViewPager pager) {
        // Asks the adapter for the current position's item and expects a fragment whose view has
        // already been created by setup and visible.
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        assertNotNull(fragment.getView());
        return fragment.getView();
    }
}
