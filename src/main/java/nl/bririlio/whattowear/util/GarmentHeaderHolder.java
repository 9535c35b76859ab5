/*
 * Binds the header row of an outfit detail list: it loads the outfit image, shows and toggles its
 * favorite state, expands or collapses an HTML description, and shares the image. Sharing runs in
 * two steps. share() hands the displayed drawable as a bitmap to SaveImageTask, which writes it
 * off the main thread and calls onDocumentSaved back. That callback then passes the file and the
 * outfit last given to fillData to ShareUtil. The outfit field is that shared state, so a share
 * started before a rebind uses the newer outfit.
 */
package nl.bririlio.whattowear.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

import nl.bririlio.whattowear.ActivityAdapter;
import nl.bririlio.whattowear.R;
import nl.bririlio.whattowear.component.WWTextView;
import nl.bririlio.whattowear.model.Outfit;

class GarmentHeaderHolder extends RecyclerView.ViewHolder implements SaveImageTask.OnSaveDocumentListener {

    private final WWTextView description;
    private final WWTextView moreButton;
    private final View descriptionBox;
    private final ImageView image;
    private final WWTextView favoriteButton;
    private final WWTextView shareButton;
    private final Context context;
    /**
     * Set by every fillData call, including to null, and read when the saved image comes back.
     */
    private Outfit outfit;

    GarmentHeaderHolder(View itemView) {
        super(itemView);

        this.context = itemView.getContext();
        this.image = itemView.findViewById(R.id.detailsImage);
        this.favoriteButton = itemView.findViewById(R.id.favorite);
        this.shareButton = itemView.findViewById(R.id.share);
        descriptionBox = itemView.findViewById(R.id.description_box);
        description = itemView.findViewById(R.id.description);
        moreButton = itemView.findViewById(R.id.more_button);
    }

    void fillData(final Outfit outfit) {
        // Stored before the null check, so a null bind clears the outfit while the image, buttons
        // and listeners keep whatever the previous bind set.
        this.outfit = outfit;

        if (outfit == null) {
            return;
        }

        Picasso.get()
                .load(outfit.getThumbnailUrl())
                .into(image);

        updateFavoriteButton(outfit);

        // The listener captures this bind's outfit parameter; toggling first writes the store,
        // then reads it back so the button shows the stored state.
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateFavoriteState(context, outfit);
                updateFavoriteButton(outfit);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });

        // An empty or null description hides the whole box, including the more button.
        if (TextUtils.isEmpty(outfit.getDescription())) {
            descriptionBox.setVisibility(View.GONE);
        } else {
            descriptionBox.setVisibility(View.VISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                description.setText(!TextUtils.isEmpty(outfit.getDescription()) ? Html.fromHtml(outfit.getDescription(), Html.FROM_HTML_MODE_LEGACY) : "");
            } else {
                description.setText(!TextUtils.isEmpty(outfit.getDescription()) ? Html.fromHtml(outfit.getDescription()) : "");
            }

            // Needed so that links in the parsed HTML respond to taps.
            description.setMovementMethod(LinkMovementMethod.getInstance());

            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The expanded state is read back from the view: exactly 3 lines counts as
                    // collapsed and anything else as expanded, so the layout must start the
                    // description at 3 lines. Example: 3 lines, then a tap gives 1000 lines, the
                    // show_less label and the up arrow; another tap gives 3 lines, show_more and
                    // the down arrow.
                    boolean collapsed = description.getMaxLines() == 3;
                    description.setMaxLines(collapsed ? 1000 : 3);
                    moreButton.setText(collapsed ? R.string.show_less : R.string.show_more);

                    int resourceId = collapsed ? R.drawable.ic_up : R.drawable.ic_down;
                    moreButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, resourceId, 0);

                    moreButton.setText(collapsed ? R.string.show_less : R.string.show_more);
                }
            });

        }
    }

    /**
     * Flips membership in the favorites store: a favorite outfit is removed, any other is added.
     */
    private void updateFavoriteState(Context context, Outfit outfit) {
        if (FavoritesStore.getInstance(context).isFavorite(outfit)) {
            FavoritesStore.getInstance(context).remove(outfit);
        } else {
            FavoritesStore.getInstance(context).add(outfit);
        }
    }

    /**
     * Shows a filled heart and the already-in-favorites text when the store holds the outfit, and
     * an outline heart and the add text otherwise.
     */
    private void updateFavoriteButton(Outfit outfit) {
        boolean isFavorite = FavoritesStore.getInstance(favoriteButton.getContext()).isFavorite(outfit);
        int resourceId = isFavorite ? R.drawable.ic_heart_black_filled : R.drawable.ic_heart_black;
        int descId = isFavorite ? R.string.already_favorites_button : R.string.add_to_favorites_button;

        favoriteButton.setCompoundDrawablesWithIntrinsicBounds(resourceId, 0, 0, 0);
        favoriteButton.setText(descId);
    }

    /**
     * Shares what the image view currently shows, not a fresh download of the thumbnail.
     */
    private void share() {
        Drawable drawable = image.getDrawable();
        Bitmap bitmap = ActivityAdapter.drawableToBitmap(drawable);
        SaveImageTask async = new SaveImageTask(context, this);
        async.execute(bitmap);
    }

    @Override
    public void onDocumentSaved(File file) {
        ShareUtil.share((Activity) context, outfit, file);
    }
}
