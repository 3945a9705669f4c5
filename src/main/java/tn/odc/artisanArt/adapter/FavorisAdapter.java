/*
 * Shows liked products with image, name, region and supplier name, where the name comes from a
 * cache keyed by supplier id that is filled on demand. getView reads the cache; on a miss it shows
 * an empty owner and calls getSupplierName. That method marks the id, sends an authenticated
 * Volley GET, stores the returned name and calls notifyDataSetChanged, so every visible row binds
 * again and finds the name. The cache lives as long as the adapter.
 */
package tn.odc.artisanArt.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tn.odc.artisanArt.ProduitProfile;
import tn.odc.artisanArt.R;
import tn.odc.artisanArt.model.Favoris;
import tn.odc.artisanArt.utils.AppConfig;
import tn.odc.artisanArt.utils.MySingleton;

/**
 * Produits aimés (page favoris) : image, nom, fournisseur et région. Favoris ne garde que l'id du
 * fournisseur, son nom est donc demandé une fois par fournisseur. Un appui ouvre le produit.
 */
public class FavorisAdapter extends ArrayAdapter<Favoris> {
    Context context;
    AppConfig appConfig;
    /**
     * Noms des fournisseurs par id ; une entrée vide marque une demande en cours.
     */
    HashMap<String, String> suppliers = new HashMap<>();

    public FavorisAdapter(Context context, List<Favoris> items) {
        super(context, 0, items);
        this.context = context;
        this.appConfig = (AppConfig) context.getApplicationContext();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder Holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_favoris, parent, false);
            Holder = new ViewHolder();
            Holder.image = (ImageView) view.findViewById(R.id.image);
            Holder.name = (TextView) view.findViewById(R.id.name);
            Holder.owner = (TextView) view.findViewById(R.id.owner);
            Holder.region = (TextView) view.findViewById(R.id.region);
            view.setTag(Holder);
        } else
            Holder = (ViewHolder) view.getTag();

        final Favoris favoris = getItem(position);
        Holder.name.setText(favoris.product_name);
        Holder.region.setText(favoris.region);
        // containsKey rather than a non-empty test: a pending "" entry also counts, so ten rows of
        // the same supplier send one request and show a blank owner until the answer arrives.
        if (suppliers.containsKey(favoris.supplier))
            Holder.owner.setText(suppliers.get(favoris.supplier));
        else {
            Holder.owner.setText("");
            getSupplierName(favoris.supplier);
        }
        // The image path is built from the product id and its default image id.
        ImageLoader.getInstance().displayImage("https://www.crafts-store.example/api/images/products/"
                + favoris.id_product + "/" + favoris.id_default_image, Holder.image, appConfig.options);

        // The listener is reset on every bind, so a recycled row opens the product it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProduitProfile.class);
                // The whole Favoris object travels as the "product" extra, which this putExtra
                // call accepts only because Favoris is Serializable or Parcelable.
                intent.putExtra("product", favoris);
                context.startActivity(intent);
            }
        });
        return view;
    }

    private void getSupplierName(final String id_supplier) {
        // The placeholder is stored before the request goes out, so rows bound while it is pending
        // do not send duplicates.
        suppliers.put(id_supplier, "");
        String url = "https://www.crafts-shop.example/api/suppliers/?output_format=JSON&display=full&filter[id]=" + id_supplier;
        // The Basic credentials pair the web service key resource with an empty password part;
        // they are built here because getHeaders runs later, when the request is sent.
        final String creds = String.format("%s:%s", context.getString(R.string.CLE_WEBSERVICE), "");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (String) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Takes the "name" of the first object in the "suppliers" array; a
                            // reply of another shape is only logged.
                            suppliers.put(id_supplier, response.getJSONArray("suppliers").getJSONObject(0).getString("name"));
                            // Redraws every row, and getView then finds the name in the cache.
                            notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Redemandé au prochain affichage de la ligne.
                suppliers.remove(id_supplier);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // NO_WRAP keeps the encoded value on one line, since a header value cannot contain
                // a line break.
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", auth);
                return headers;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    static class ViewHolder {
        ImageView image;
        TextView name;
        TextView owner;
        TextView region;
    }
}
