package nl.bririlio.whattowear.util;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.net.URL;
import java.util.List;

import nl.bririlio.whattowear.R;
import nl.bririlio.whattowear.model.Garment;
import nl.bririlio.whattowear.model.Outfit;

/**
 * Adapter for displaying a Garment
 */
public class GarmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int TYPE_HEADER = 0;
    private final static int TYPE_ITEM = 1;
    private final static int TYPE_ADVERTISEMENT = 3;

    private final Outfit outfit;
    private final List<Garment> garmentList;
    private GoToShopListener listener;

    /**
     * A null outfit gives an empty adapter with no header or ad rows.
     */
    public GarmentAdapter(Outfit outfit) {
        this.outfit = outfit;
        if (outfit != null)
            garmentList = outfit.getGarments();
        else
            garmentList = null;
    }

    public void setListener(GoToShopListener listener) {
        this.listener = listener;
    }

    /**
     * Interface that allows clicks on the Garment's product links
     */
    public interface GoToShopListener {
        /**
         * Open the shop where the Garment can be bought to target URL
         *
         * @param url URL of the shop where the Garment can be bought
         */
        void goToShop(URL url);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View headerView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.outfit_header, parent, false);
            return new GarmentHeaderHolder(headerView);
        }else if(viewType == TYPE_ADVERTISEMENT){
            View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.outfit_advertisement, parent, false);
            return new GarmentAdvertisementHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.outfit_item, parent, false);
            return new GarmentViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder class, not the view type, decides what gets bound, so each type needs its own
        // holder class.
        if (holder instanceof GarmentViewHolder) {
            ((GarmentViewHolder) holder).fillData(get(position));
            ((GarmentViewHolder) holder).setListener(listener);
        } else if (holder instanceof GarmentHeaderHolder) {
            ((GarmentHeaderHolder) holder).fillData(outfit);
        } else if(holder instanceof GarmentAdvertisementHolder){
            ((GarmentAdvertisementHolder) holder).fillData(outfit);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The ad is resumed only while its row is on screen and paused when it scrolls out.
        if(holder instanceof GarmentAdvertisementHolder){
            ((GarmentAdvertisementHolder) holder).attached();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if(holder instanceof GarmentAdvertisementHolder){
            ((GarmentAdvertisementHolder) holder).detached();
        }
    }


    @Override
    public int getItemCount() {
        // n garments give n + 2 rows: the header at 0, the ad at 4, and garments elsewhere. With
        // fewer than 3 garments the ad row is never reached, so there are n + 1 rows.
        return garmentList != null ? garmentList.size() + (garmentList.size() >= 3 ? 2 : 1) : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;
        else if(isAdvertisement(position))
            return TYPE_ADVERTISEMENT;
        else
            return TYPE_ITEM;
    }

    /**
     * Returns the Garment for the corresponding position
     *
     * @param position The position requested
     * @return Garment for position
     */
    public Garment get(int position) {
        if (garmentList == null || garmentList.isEmpty())
            return null;

        // Maps a row to a garment index by skipping the header, and the ad row for rows past it.
        // Example: 1 gives 0, 3 gives 2, 5 gives 3, 6 gives 4.
        if (position >= 5) {
            position--;
        }
        position--;

        // Any index past the end maps to the last garment; getItemCount gives no row past it.
        if(position >= garmentList.size())
            position = garmentList.size()-1;

        return garmentList.get(position);
    }

    private boolean isAdvertisement(int position){
        // The ad row is fixed at 4. getItemCount gives it a row only with 3 or more garments.
        return (position == 4);
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }
}
