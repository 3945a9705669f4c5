/*
 * Loads active, on-sale products, newest first, for the home screen's promotions section and shows
 * up to three of them, adding a see-all cell when more came back. The constructor builds the URL,
 * looks up the section views and shows the header, separator and grid at once, so it must run
 * before makeRequestHome. makeRequestHome shows the progress bar and sends an authenticated GET.
 * Its success handler appends to data and passes it to setProduitslistHome, while a failed request
 * hides the whole section. Clicks open a product's detail or the product list filtered to
 * promotions.
 */
package tn.odc.artisanArt.utils.JsonRequests;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tn.odc.artisanArt.ListProduitsActivity;
import tn.odc.artisanArt.ProduitProfile;
import tn.odc.artisanArt.R;
import tn.odc.artisanArt.adapter.ProduitsAdapter;
import tn.odc.artisanArt.utils.MySingleton;
import tn.odc.artisanArt.utils.gridViewManager;

public class JSONListPromotions {


     String url;
    GridView gridPromotions;
    AppCompatActivity context;
    WindowManager windowManager;

    HashMap<String, String> map;
    /**
     * Created once with the instance, not per response; the loop below appends to it while it
     * holds fewer than three maps.
     */
    ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
    TextView SectionName;
    View SectionSeparator;
    ProgressBar progressBar;
    RelativeLayout voirTout;

    public JSONListPromotions(int Limit, final AppCompatActivity context, WindowManager w) {


        // Besides active and on-sale, the query limits id_supplier to a fixed numeric range, sorts
        // by id descending and caps the count at Limit.
        url = "https://www.crafts-portal.example/api/products/?output_format=JSON&filter[active]=1" +
                    "&filter[on_sale]=1&sort=id_DESC&display=full&filter[id_supplier]=[1,10000000000000]&limit=" + Limit;
            this.context = context;
            this.windowManager = w;
            gridPromotions = (GridView) context.findViewById(R.id.gridPromotionsList);
            SectionName = (TextView) context.findViewById(R.id.txtPromotionsHome);
            SectionSeparator = context.findViewById(R.id.PromotionSeparator);
            SectionName.setText(context.getString(R.string.Section_Promotions));
            progressBar = (ProgressBar) context.findViewById(R.id.ProgressBarPromotions);
            voirTout = (RelativeLayout) context.findViewById(R.id.voir_tout_promo_home);
            SectionName.setVisibility(View.VISIBLE);
            SectionSeparator.setVisibility(View.VISIBLE);
            gridPromotions.setVisibility(View.VISIBLE);
        }


    public void makeRequestHome() {
        // The bar is shown before the request is queued and hidden when the reply is handled or
        // the request fails.
        progressBar.setVisibility(View.VISIBLE);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, (String) null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // If the products key is missing, JSONException skips straight to the catch,
                    // before the grid is set up.
                    JSONArray Produits = response.getJSONArray("products");
                    for (int i = 0; i < Produits.length(); i++) {
                        // Only the first three products are read: with 6 products, indices 0 to 2
                        // are stored and 3 to 5 are skipped.
                        if(data.size()<3 ){
                            JSONObject Produit = Produits.getJSONObject(i);
                            map = new HashMap<>();
                            // Android's getString turns numeric JSON values into text, so id,
                            // price and the other ids arrive as strings; any missing key throws
                            // and ends parsing.
                            map.put("id", Produit.getString("id"));
                            map.put("id_manufacturer", Produit.getString("id_manufacturer"));
                            map.put("id_supplier", Produit.getString("id_supplier"));
                            map.put("id_category_default", Produit.getString("id_category_default"));
                            map.put("idImage", Produit.getString("id_default_image"));
                            map.put("price", Produit.getString("price"));
                            map.put("nom", Produit.getString("name"));
                            map.put("type", "promotion");
                            data.add(map);

                        }

                    }
                    // More than three products returned means some are hidden: with Limit 10 and 7
                    // on-sale products, the grid gets 3 product cells plus the see-all cell, 4 in
                    // all.
                    if(Produits.length()>3) {
                        map = new HashMap<>();
                        map.put("id", "-1");
                        data.add(map);
                        voirTout.setVisibility(View.VISIBLE);
                    } else voirTout.setVisibility(View.GONE);
                    setProduitslistHome(data);
                    progressBar.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Logs the error message under an empty tag before showing any toast.
                VolleyLog.d("", "Error: " + error.getMessage());
                // Timeout and no-connection are separate Volley types, so at most one toast shows;
                // any other error just hides the section.
                if(error instanceof TimeoutError){///////////////////time out error
                    Toast.makeText(context, context.getString(R.string.time_out),Toast.LENGTH_LONG).show();
                }
                if(error instanceof NoConnectionError){
                    Toast.makeText(context, context.getString(R.string.no_connection),Toast.LENGTH_LONG).show();
                }
                SectionName.setVisibility(View.GONE);
                gridPromotions.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                SectionSeparator.setVisibility(View.GONE);
                voirTout.setVisibility(View.GONE);
            }
        }) {
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // HTTP Basic auth, with the key from the string resource as user name and an empty
                // password, Base64-encoded on one line.
                String credentials = String.format("%s:%s",context.getString(R.string.CLE_WEBSERVICE), "");
                String auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", auth);
                return headers;
            }
        };
        MySingleton.getInstance( context).addToRequestQueue(jsObjRequest);
    }

    public void setProduitslistHome(final ArrayList<HashMap<String, String>> data) {
        ProduitsAdapter adapter = new ProduitsAdapter(context,data);
        gridViewManager manager = new gridViewManager();
        // Cell size handed to gridViewManager: 165 on phones and 265 on large or extra-large
        // screens.
        int mSize=165;
        if(isTablet(context))
            mSize=265;
        // data.size() already includes the see-all cell when one was added, so the layout accounts
        // for it.
        manager.setSettings(gridPromotions,data.size(),windowManager,mSize);

        gridPromotions.setAdapter(adapter);
        gridPromotions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                // The "-1" cell opens the product list with OnSale set to promotion, the same
                // target as the see-all link below.
                if(data.get(position).get("id").equals("-1")){
                    Intent intent = new Intent(context, ListProduitsActivity.class);
                    intent.putExtra("OnSale","promotion");
                    context.startActivity(intent);
                    // overridePendingTransition must follow startActivity directly so the slide
                    // animation applies to this transition.
                    context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }else {

                    Intent intent = new Intent(context, ProduitProfile.class);
                    // Only the product id is sent to the detail screen; there is no flag extra
                    // here.
                    intent.putExtra("id_product", data.get(position).get("id"));
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });
        voirTout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ListProduitsActivity.class);
                intent.putExtra("OnSale","promotion");
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });


    }
    /**
     * The size bits of screenLayout are compared with SIZE_LARGE (3): large (3) and extra-large
     * (4) screens count as tablets, and small (1) and normal (2) screens do not.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
