/*
 * Fills one search-result row per Produit with its name, owner and region in a light font from the
 * assets, and shows its product image. A recycled row layout is reused, but the child views are
 * found again on every call. The image URL joins the product id and its image id. The request goes
 * through the shared ImageLoader with options that carry an HTTP Basic Authorization header built
 * from the CLE_WEBSERVICE string.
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
import tn.odc.artisanArt.model.Produit;

public class RechercheProduitAdapter extends ArrayAdapter<Produit> {
    Context context;
    public RechercheProduitAdapter(Context context, List<Produit> prods) {
        // Resource id 0 is passed because getView inflates item_recherche itself.
        super(context, 0, prods);
        this.context = context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Typeface font = Typeface.createFromAsset(context.getAssets(), "helveticaneuelight.ttf");
        Produit prod = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_recherche, parent, false);
        }
        // Lookup view for data population
        ImageView imageView = (ImageView) convertView.findViewById(R.id.img);
        TextView tvName = (TextView) convertView.findViewById(R.id.name);
        tvName.setTypeface(font);
        TextView tvOwner = (TextView) convertView.findViewById(R.id.owner);
        tvOwner.setTypeface(font);
        TextView tvLieu=(TextView) convertView.findViewById(R.id.lieu);
        tvLieu.setTypeface(font);
            tvName.setText(prod.getName());

            tvOwner.setText(prod.getOwner());

        // Unlike the artisan rows, the region label is never hidden, so an empty region leaves a
        // single space showing.
        tvLieu.setText(" "+prod.getRegion());
        // The path is the id followed by id_image, so id 7 and id_image 21 end the URL with /7/21.
        String url = "https://www.crafts-store.example/api/images/products/" + prod.getId() + "/" + prod.getId_image();
        HashMap<String, String> headers = new HashMap<String, String>();
        String apikey = String.format("%s:%s", context.getString(R.string.CLE_WEBSERVICE), "");
        // The Basic credentials are the key with an empty password, encoded with NO_WRAP so the
        // header holds no newline.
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
        // The cache is in memory only, with RGB_565 bitmaps. A gray fill shows while loading and
        // the placeholder shows when the load fails or the URL is empty.
        ImageLoader.getInstance().displayImage(url, imageView, options);
// Return the completed view to render on screen
        return convertView;
    }

}
