/*
 * Fetches one supplier record from the web service and fills a product screen's supplier panel
 * with it. The constructor looks up every panel view in the activity and builds the filtered
 * request URL, so the activity's layout must already hold those views. makeRequest sends an
 * authenticated GET through the shared request queue. On success the first supplier is copied into
 * a string map, which is handed to setArtisanDetailOfProduit, and its id is passed to
 * setArtisanImage. The flag given at construction decides the panel's form: either the supplier
 * image opens the supplier profile, or setSimpleSupllierDetails collapses the panel to a name and
 * tagline.
 */
package tn.odc.artisanArt.utils.JsonRequests;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tn.odc.artisanArt.ArtisanProfile;
import tn.odc.artisanArt.R;
import tn.odc.artisanArt.utils.AppConfig;
import tn.odc.artisanArt.utils.MySingleton;

public class JSONDetailSupplierOfProduct {
    //All views
    CircleImageView ArtisanImage;
    LinearLayout ArtisanImageContainer;
    TextView ArtisanName;
    TextView txtfabriquant,txtArtisanAccroche;
    RatingBar SupplierRatings;
    TextView SupplierAvis;
    LinearLayout RatingContainerSupplier;
    LinearLayout SupplierDetailsContainer;
    //Data Variables
    String Url;
    /**
     * Assigned only when a response is parsed, so it stays null until then;
     * setSimpleSupllierDetails reads the supplier type from this field rather than from its
     * parameters.
     */
    HashMap<String, String> map;
    AppCompatActivity context;
    ImageLoader imageLoader;
    /**
     * Compared only against 1: any other value keeps the image and ratings visible and makes the
     * image open the profile.
     */
    int flag; //1: simple details without profile link
    AppConfig appConfig;

    public JSONDetailSupplierOfProduct(AppCompatActivity context, String id_supplier, int flag) {
        this.context = context;
        this.flag = flag;
        // The supplier id is appended as the filter value, so the response's suppliers array is
        // expected to hold the record for that id.
        Url = "https://www.crafts-shop.example/api/suppliers/?output_format=JSON&display=full&filter[id]=" + id_supplier;
        ArtisanImage = (CircleImageView) context.findViewById(R.id.image_artisan);
        ArtisanImageContainer = (LinearLayout) context.findViewById(R.id.click_info_artisan);
        ArtisanName = (TextView) context.findViewById(R.id.ArtisanName);
        txtfabriquant = (TextView) context.findViewById(R.id.txtfabriquant);
        SupplierRatings = (RatingBar) context.findViewById(R.id.SupplierRatings);
        SupplierAvis = (TextView) context.findViewById(R.id.SupplierAvis);
        RatingContainerSupplier = (LinearLayout) context.findViewById(R.id.RatingContainerSupplier);
        SupplierDetailsContainer = (LinearLayout) context.findViewById(R.id.info_artisan_container);
        txtArtisanAccroche = (TextView) context.findViewById(R.id.txtArtisanAccroche);
        imageLoader = ImageLoader.getInstance();
        // The application is cast to AppConfig to reach the shared image display options used by
        // setArtisanImage.
        appConfig = (AppConfig) context.getApplication();
    }

    public void makeRequest() {

        // The request runs asynchronously and its listeners are called later through Volley's
        // delivery, so this method returns before any view has changed.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                Url, (String) null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    //Get The Root array suppliers:[]
                    JSONArray jsonArray = response.getJSONArray("suppliers");
                    //Get the the Element from The Array
                    JSONObject obj = jsonArray.getJSONObject(0);

                    map = new HashMap<String, String>();
                    //Put All The Data In The map
                    map.put("id", String.valueOf(obj.getInt("id")));
                    map.put("nom", obj.getString("name"));
                    map.put("video_url", obj.getString("video_url"));
                    map.put("description", obj.getString("description"));
                    map.put("type", obj.getString("type"));
                    map.put("total_ratings", obj.getString("total_ratings"));
                    map.put("ratings_nbr", obj.getString("ratings_nbr"));
                    map.put("active", obj.getString("active"));
                    map.put("accroche", obj.getString("accroche"));
                    map.put("Catégorie", "suppliers");

                    // Text and listeners are set first; the image load needs only the id.
                    setArtisanDetailOfProduit(map);
                    setArtisanImage(map.get("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("", "Error: " + error.getMessage());
                // Only timeouts and lost connections produce a message for the user; any other
                // error is only logged.
                if (error instanceof TimeoutError) {
                    Toast.makeText(context, context.getString(R.string.time_out), Toast.LENGTH_LONG).show();
                }
                if (error instanceof NoConnectionError) {
                    Toast.makeText(context, context.getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                }

            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The web service key from string resources is the Basic user name with an empty
                // password, Base64-encoded with NO_WRAP so the header value stays on one line.
                String creds = String.format("%s:%s", context.getString(R.string.CLE_WEBSERVICE), "");
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", auth);
                return headers;
            }

        };


            // Access the RequestQueue through your singleton class.
            MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);


    }
    /**
     * Collapses the panel to a centred name and optional tagline. The review count, image, image
     * container and rating row are hidden and paddings shrink. The type label comes from the map
     * field, so this must run after a response has filled it, as it does when called from
     * setArtisanDetailOfProduit.
     */
    public void setSimpleSupllierDetails(String name,String accroche){
        SupplierAvis.setVisibility(View.GONE);
        // Only the exact type "artisant" gets the R.string.fab label; every other type, including
        // a differently cased one, gets R.string.vendeur.
        if (TextUtils.equals(map.get("type"), "artisant")) {
            txtfabriquant.setText(context.getString(R.string.fab));
        }else {
            txtfabriquant.setText(context.getString(R.string.vendeur));
        }
        // An empty tagline leaves the tagline view's visibility as it already was.
        if(!accroche.isEmpty()){
            txtArtisanAccroche.setVisibility(View.VISIBLE);
            txtArtisanAccroche.setText(context.getString(R.string.accroche,accroche));
            // setTextAlignment exists only from API 17, so older devices keep the view's default
            // alignment.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                txtArtisanAccroche.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
        }
        ArtisanImage.setVisibility(View.GONE);
        ArtisanImageContainer.setVisibility(View.GONE);
        RatingContainerSupplier.setVisibility(View.GONE);
        SupplierDetailsContainer.setPadding(10,6,6,6);
        ArtisanName.setText(name);
        ((LinearLayout) context.findViewById(R.id.supplier_basic_info)).setGravity(Gravity.CENTER);
        ((LinearLayout) context.findViewById(R.id.supplier_basic_info)).setPadding(6,6,6,6);
    }


    /**
     * Fills the label, tagline, name, rating and review count, then either wires the image to open
     * the profile or, when flag is 1, collapses the panel. The map parameter is final because the
     * click listener reads it later.
     */
    public void setArtisanDetailOfProduit(final HashMap<String, String> map) {

        if (TextUtils.equals(map.get("type"), "artisant")) {
            txtfabriquant.setText(context.getString(R.string.fab));
        }
        else {

            txtfabriquant.setText(context.getString(R.string.vendeur));
        }
        if(!map.get("accroche").isEmpty()){
            txtArtisanAccroche.setVisibility(View.VISIBLE);
            txtArtisanAccroche.setText(context.getString(R.string.accroche,map.get("accroche")));
        }

        ArtisanName.setText(map.get("nom"));
        // The rating arrives as a string and is parsed here, e.g. "4.5" becomes 4.5f.
        SupplierRatings.setRating(Float.valueOf(map.get("total_ratings")));
        // R.string.Avis is a format string that takes the ratings count as its argument.
        String Avis = context.getString(R.string.Avis,map.get("ratings_nbr"));
        SupplierAvis.setText(Avis);
        if(flag != 1) {
            // Taps on the container are forwarded to the image, so both share one handler.
            ArtisanImageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArtisanImage.performClick();
                }
            });
            ArtisanImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only an active value of exactly "1" opens the profile; for any other value a
                    // tap does nothing.
                    if (map.get("active").equals("1")) {
                        // The profile receives the id and type as string extras. The slide
                        // animation is set right after startActivity, which is where
                        // overridePendingTransition must be called.
                        Intent intent = new Intent(context, ArtisanProfile.class);
                        intent.putExtra("id_supplier", map.get("id"));
                        intent.putExtra("type", map.get("type"));
                        context.startActivity(intent);
                        context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            });
        }else {
            setSimpleSupllierDetails(map.get("nom"),map.get("accroche"));
        }
    }
    /**
     * Shows the supplier image from the memory cache when an exact entry exists; otherwise it
     * loads the image through the image loader with the shared options.
     */
    public void setArtisanImage(String id) {
        String SupplierImageUrl = "https://www.crafts-shop.example/api/images/suppliers/" + id;
        List<Bitmap> Bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(SupplierImageUrl, imageLoader.getMemoryCache());
        if (Bitmaps.isEmpty()) {
            imageLoader.displayImage(SupplierImageUrl, ArtisanImage, appConfig.options);
        } else {
            // The cache lookup can return entries for other URIs that begin with the same text,
            // e.g. id 1 and id 12. Splitting each key on "_" and comparing the part before the
            // size suffix with the URL keeps only exact matches.
            List<String> BitmapsKeys = MemoryCacheUtils.findCacheKeysForImageUri(SupplierImageUrl, imageLoader.getMemoryCache());
            //a flag to detect if the image of this supplier is in cache
            Boolean find = false;
            for (int i = 0; i < Bitmaps.size(); i++) {
                String[] array = BitmapsKeys.get(i).split("_");
                if (array[0].equals(SupplierImageUrl)) {
                    ArtisanImage.setImageBitmap(Bitmaps.get(i));
                    // find stays true after any match; when several sizes are cached, the last
                    // matching bitmap is the one shown.
                    find = true;
                }
            }
            // Every cached entry belonged to another supplier, so a normal load is done instead.
            if (!find)
                imageLoader.displayImage(SupplierImageUrl, ArtisanImage, appConfig.options);
        }

    }
}
