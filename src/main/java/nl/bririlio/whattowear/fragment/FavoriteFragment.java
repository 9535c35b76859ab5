/*
 * Shows one saved outfit: its date, weather, thumbnail, a favorite toggle, a share action and a
 * link to the detail screen. The outfit arrives through the fragment arguments set in getInstance
 * and is read back in onCreate. onViewCreated binds the views only when an outfit was found. The
 * image field it stores is later read by share, which turns the shown picture into a bitmap and
 * hands it to SaveImageTask. That task reports the saved file back to onDocumentSaved, which
 * passes it on to ShareUtil together with the outfit.
 */
package nl.bririlio.whattowear.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Date;

import nl.bririlio.whattowear.ActivityAdapter;
import nl.bririlio.whattowear.DetailActivity;
import nl.bririlio.whattowear.R;
import nl.bririlio.whattowear.component.WWTextView;
import nl.bririlio.whattowear.model.Outfit;
import nl.bririlio.whattowear.model.WeatherInfo;
import nl.bririlio.whattowear.util.FavoritesStore;
import nl.bririlio.whattowear.util.SaveImageTask;
import nl.bririlio.whattowear.util.ShareUtil;

public class FavoriteFragment extends Fragment implements SaveImageTask.OnSaveDocumentListener {

	private static final String BUNDLE_OUTFIT = "outfit";

	private ImageView image;

	private Outfit outfit;


	/**
	 * Use this factory instead of the constructor: the outfit is put in the arguments Bundle as a
	 * Serializable, and the system keeps a fragment's arguments when it recreates the fragment.
	 */
	public static FavoriteFragment getInstance(Outfit outfit) {
		FavoriteFragment fragment = new FavoriteFragment();
		Bundle args = new Bundle();
		args.putSerializable(BUNDLE_OUTFIT, outfit);
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Without arguments or the key, outfit stays null, and onViewCreated then leaves the
		// inflated layout unbound.
		if (args != null && args.containsKey(BUNDLE_OUTFIT)) {
			outfit = (Outfit) args.getSerializable(BUNDLE_OUTFIT);
		}
	}


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_favorite, container, false);
	}


	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (outfit == null) {
			return;
		}

		updateWeather(view, outfit.getDate(), outfit.getWeather());

		image = (ImageView) view.findViewById(R.id.image);
		// Picasso loads the thumbnail asynchronously, so share uses whatever drawable the view
		// holds at the moment of the tap.
		Picasso.get().load(outfit.getThumbnailUrl()).into(image);

		WWTextView favorite = (WWTextView) view.findViewById(R.id.favorite);
		updateFavoriteButton(favorite);
		favorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toggle has to run before the refresh, because updateFavoriteButton reads the
				// new state back from the store.
				updateFavoriteState(v.getContext());
				updateFavoriteButton((WWTextView) v);
			}
		});

		View share = view.findViewById(R.id.share);
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share();
			}
		});

		// The image and the detail view both open the same screen with the same extras.
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openDetail(v.getContext());
			}
		});

		View detail = view.findViewById(R.id.detail);
		detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openDetail(v.getContext());
			}
		});

	}


	private void updateWeather(View view, Date date, WeatherInfo weatherInfo) {

		WWTextView dateTextView = (WWTextView) view.findViewById(R.id.date);
		WWTextView temperature = (WWTextView) view.findViewById(R.id.weathertemp);
		ImageView weatherIcon = (ImageView) view.findViewById(R.id.weathericon);

		// A null date leaves the date view as the layout defines it, while missing weather hides
		// both the temperature and the icon.
		if (date != null) {
			ActivityAdapter.setDate(dateTextView, date);
		}
		if (weatherInfo != null) {
			temperature.setText(ActivityAdapter.formatTemperature(weatherInfo.getTemp()));
			weatherIcon.setImageResource(weatherInfo.getIconResource());
		} else {
			temperature.setVisibility(View.GONE);
			weatherIcon.setVisibility(View.GONE);
		}

	}


	private void updateFavoriteState(Context context) {
		// Flips membership: an outfit already in the store is removed, any other is added.
		if (FavoritesStore.getInstance(context).isFavorite(outfit)) {
			FavoritesStore.getInstance(context).remove(outfit);
		} else {
			FavoritesStore.getInstance(context).add(outfit);
		}
	}


	private void updateFavoriteButton(WWTextView favorite) {
		boolean isFavorite = FavoritesStore.getInstance(favorite.getContext()).isFavorite(outfit);
		// For example, a stored outfit gets the filled heart and the already-favorite text, and
		// any other gets the outline heart and the add text.
		int favoritesResourceId = isFavorite ? R.string.already_favorites_button : R.string.add_to_favorites_button;
		int heartResourceId = isFavorite ? R.drawable.ic_heart_black_filled : R.drawable.ic_heart_black;
		// The heart goes in the left slot; a 0 leaves the top, right and bottom slots empty.
		favorite.setCompoundDrawablesWithIntrinsicBounds(heartResourceId, 0, 0, 0);
		favorite.setText(favoritesResourceId);
	}


	private void share() {
		// Needs the image field set in onViewCreated, so this runs only from the share button
		// bound there.
		Bitmap bitmap = ActivityAdapter.drawableToBitmap(image.getDrawable());
		new SaveImageTask(image.getContext(), this).execute(bitmap);
	}


	@Override
	public void onDocumentSaved(File file) {
		// Runs once SaveImageTask has written the bitmap, receiving the file that is shared with
		// the outfit.
		ShareUtil.share(getActivity(), outfit, file);
	}


	private void openDetail(Context context) {
		Intent intent = new Intent(context, DetailActivity.class);
		intent.putExtra("outfit", outfit);
		// Marks this launch as coming from the favorites screen, next to the outfit under the
		// "outfit" key.
		intent.putExtra("from_favorites", true);
		context.startActivity(intent);
	}

}
