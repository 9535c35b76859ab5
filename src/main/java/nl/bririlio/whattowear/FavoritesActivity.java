/*
 * Shows the saved favorite outfits as swipeable pages, one FavoriteFragment per outfit, or an
 * empty-state layout when the store holds none. onCreate picks the layout from
 * FavoritesStore.isEmpty() and builds the list only if that layout contains a pager. favoriteList
 * is filled from the store once, in onCreate, and the inner adapter reads it for its page count
 * and pages. So the pages show the store as it was when the screen was created. The back controls
 * in the header and in the empty layout both finish the activity.
 */
package nl.bririlio.whattowear;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.viewpagerindicator.LinePageIndicator;

import java.util.ArrayList;
import java.util.List;

import nl.bririlio.whattowear.fragment.FavoriteFragment;
import nl.bririlio.whattowear.model.Outfit;
import nl.bririlio.whattowear.util.AnalyticsUtil;
import nl.bririlio.whattowear.util.FavoritesStore;

public class FavoritesActivity extends AppCompatActivity {

	private ViewPager favoritesPager;
	private List<Outfit> favoriteList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final FavoritesStore favoritesStore = FavoritesStore.getInstance(this);
		// The two layouts contain different views, so the lookups below null-check views that only
		// one of them may hold.
		setContentView(favoritesStore.isEmpty() ? R.layout.favorites_empty : R.layout.favorites);

		updateToolbar();

        favoritesPager = findViewById(R.id.favorites_pager);

        if (favoritesPager != null) {
            createFavoriteList(favoritesStore);
            // The pager is hidden when the copied list holds no outfits.
            favoritesPager.setVisibility(favoriteList.isEmpty() ? View.GONE : View.VISIBLE);

            LinePageIndicator pageIndicator = findViewById(R.id.pageindicator);
            // Bound after the pager has its adapter, so the indicator can read the page count;
            // this expects the indicator to exist whenever the pager does.
            pageIndicator.setViewPager(favoritesPager);
        }

		((TextView)findViewById(R.id.headerTitle)).setText(getString(R.string.favorites_title));

		findViewById(R.id.headerButtonBack).setOnClickListener(v -> finish());

		final View back = findViewById(R.id.back);

		if (back != null) {
		    back.setOnClickListener(v -> finish());
		}

		// The text is parsed as HTML so its markup renders as styled text.
		final TextView titlePart3View = findViewById(R.id.title_part_3);

		if (titlePart3View != null) {
			titlePart3View.setText(Html.fromHtml(getString(R.string.favorites_empty_title_part_3)));
		}
	}

	@Override
    protected void onStart() {
        super.onStart();

        AnalyticsUtil.getInstance().trackScreen(getString(R.string.nl_bririlio_whattowear_FavoritesActivity), AnalyticsUtil.Tracking.COMSCORE_MEASURE_TYPE_INDEX);
	}

	private void createFavoriteList(FavoritesStore favoritesStore) {
		// A new list is assigned on every call, so the adapter sees an empty list rather than null
		// when the store is empty.
		favoriteList = new ArrayList<>();
		if (favoritesStore != null && !favoritesStore.isEmpty()) {
			favoriteList.addAll(favoritesStore);
		}
		FavoritesPagerAdapter favoritesPagerAdapter = new FavoritesPagerAdapter(getSupportFragmentManager());
		favoritesPager.setAdapter(favoritesPagerAdapter);
	}

	private void updateToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setContentInsetsAbsolute(0, 0);
            setSupportActionBar(toolbar);
        }

        View vg = LayoutInflater.from(this).inflate(R.layout.header_small, null);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setCustomView(vg);
        }
	}

	/**
	 * Reads the outer favoriteList on each call, so it serves pages only after createFavoriteList
	 * has run.
	 */
	private class FavoritesPagerAdapter extends FragmentStatePagerAdapter {

		FavoritesPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions beyond the list yield null instead of an index error.
			return favoriteList != null && favoriteList.size() > position ?
				FavoriteFragment.getInstance(favoriteList.get(position)) : null;
		}

		@Override
		public int getCount() {
			// Reports no pages while the list has not been created.
			return favoriteList != null ? favoriteList.size() : 0;
		}
	}
}
