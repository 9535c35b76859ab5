/*
 * Binds one garment row to its name, price, vendor label and thumbnail, and reports taps as a
 * request to open the garment's store URL. Taps on the vendor label and on the whole row go to the
 * same onClick. It acts only once both a listener has been set and a garment bound, in either
 * order.
 */
package nl.bririlio.whattowear.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Locale;

import nl.bririlio.whattowear.R;
import nl.bririlio.whattowear.model.Garment;

class GarmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView garmentName;
    private TextView garmentPrice;
    private TextView goToShop;
    private ImageView garmentImage;
    private Context context;
    private GarmentAdapter.GoToShopListener listener;
    private Garment garment;


    GarmentViewHolder(View itemView) {
        super(itemView);

        this.context = itemView.getContext();

        garmentImage = itemView.findViewById(R.id.outfitImage);
        garmentName = itemView.findViewById(R.id.outfitName);
        garmentPrice = itemView.findViewById(R.id.outfitPrice);
        goToShop = itemView.findViewById(R.id.goToShop);

        goToShop.setOnClickListener(this);
        itemView.setOnClickListener(this);
    }

    void fillData(Garment garment) {
        this.garment = garment;

        garmentName.setText(garment.getName());

        // The garment_price resource is a format string filled with the price under the device
        // locale.
        String priceText = String.format(Locale.getDefault(), context.getString(R.string.garment_price), garment.getPrice());
        garmentPrice.setText(priceText);

        goToShop.setText(garment.getVendor());

        // Asks for a square thumbnail of 200 dp converted to pixels, e.g. 400 × 400 on a screen
        // density of 2.0.
        int size = Util.convertDip2Pixels(itemView.getContext(), 200);

        Picasso.get()
                .load(garment.getThumbnailUrl(size, size))
                .into(garmentImage);
    }

    @Override
    public void onClick(View v) {
        if (listener != null && garment != null) {
            listener.goToShop(garment.getStoreUrl());
        }
    }

    void setListener(GarmentAdapter.GoToShopListener listener) {
        this.listener = listener;
    }
}
