/*
 * Fills one search-result row per Artisan with its name, accroche text and region in a light font
 * from the app assets, plus the supplier image for the artisan's id. The row layout is reused when
 * the list passes back a convertView. Its child views are still looked up again on every call,
 * since no holder is kept. The image goes through the shared ImageLoader with per-row options that
 * attach an HTTP Basic Authorization header built from the CLE_WEBSERVICE string.
 */
package tn.odc.artisanArt.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import tn.odc.artisanArt.R;
import tn.odc.artisanArt.model.Artisan;

public class RechercheArtisanAdapter extends ArrayAdapter<Artisan> {

    Context context;
    public RechercheArtisanAdapter(Context context, List<Artisan> artisans) {

        // Resource id 0 is passed because getView inflates item_recherche_arti itself and never
        // uses ArrayAdapter's default view.
        super(context, 0, artisans);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The typeface is created from assets on every call and applied to all three text views
        // below.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "helveticaneuelight.ttf");
// Get the data item for this position
        Artisan artisan = getItem(position);
// Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_recherche_arti, parent, false);
        }
// Lookup view for data population
        TextView tvName = (TextView) convertView.findViewById(R.id.name);
        tvName.setTypeface(font);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.img);
// Populate the data into the template view using the data object
        TextView tvAccroche = (TextView) convertView.findViewById(R.id.accroche);
        tvAccroche.setTypeface(font);

        TextView tvLieu = (TextView) convertView.findViewById(R.id.lieu);
        tvLieu.setTypeface(font);
        tvName.setText(artisan.getName());


        tvLieu.setText(" " + artisan.getRegion());
        // Visibility is decided from the raw region and not from the space-prefixed text, so an
        // empty region hides the label. A null region throws here.
        if (artisan.getRegion().isEmpty()){
            tvLieu.setVisibility(View.GONE);
        }else
            tvLieu.setVisibility(View.VISIBLE);

        // Only a null accroche hides the label; an empty string leaves it visible with no text.
        // Both branches set visibility because a recycled row may still carry the other state.
        if (artisan.getAccroche()!=null){
            tvAccroche.setText(artisan.getAccroche());
            tvAccroche.setVisibility(View.VISIBLE);
        }else
            tvAccroche.setVisibility(View.GONE);

        String url = "https://www.crafts-store.example/api/images/suppliers/" + artisan.getId();
        HashMap<String, String> headers = new HashMap<String, String>();
        // The key becomes the user name with an empty password ("key:"). It is Base64-encoded with
        // NO_WRAP so the header value holds no line break.
        String apikey = String.format("%s:%s", context.getString(R.string.CLE_WEBSERVICE), "");
        String auth = "Basic " + Base64.encodeToString(apikey.getBytes(), Base64.NO_WRAP);
        headers.put("Authorization", auth);
        // Display options sending the web service key as a header with the image request
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(context.getResources().getColor(R.color.gray)))
                .showImageForEmptyUri(R.mipmap.place_holder)
                .showImageOnFail(R.mipmap.place_holder).cacheInMemory(true)
                .extraForDownloader(headers)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(false)
                .considerExifParams(true)
                .build();
        // The options cache in memory but not on disk, so the image is fetched again once memory
        // drops it. A gray fill shows while loading, and the placeholder shows on failure or an
        // empty URL.
        ImageLoader.getInstance().displayImage(url, imageView,options);

// Return the completed view to render on screen
        return convertView;
    }
}
