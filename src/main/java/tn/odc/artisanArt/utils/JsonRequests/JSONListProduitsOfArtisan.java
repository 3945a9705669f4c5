/*
 * Loads an artisan's active products, newest first, and shows up to three of them in the artisan
 * profile grid, adding a see-all cell when more came back. The constructor stores the supplier id,
 * builds the URL from it and the limit, and looks up the views. makeLimitedRequest then sends an
 * authenticated GET, and its success handler fills data and passes it to
 * setListProduitsInArtisanProfile. The section keeps the visibility the layout gave it until a
 * reply arrives, and any failure hides it. Product cells and the see-all entries start the product
 * detail or product list activities, passing the artisan id along.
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

public class JSONListProduitsOfArtisan {

 /**
  * id_Artisan is the supplier filter in Url and also the extra handed to the product list on
  * see-all.
  */
 String id_Artisan,Url="";
    GridView gridArtisanProducts;
   TextView SectionProduits;
    RelativeLayout voirTout;
    AppCompatActivity context;
    WindowManager windowManager;
    HashMap<String,String> map;
    /**
     * Rows for the grid, rebuilt on each successful response; a map holding only id "-1" stands
     * for the see-all cell.
     */
    ArrayList<HashMap<String,String>> data;
    public JSONListProduitsOfArtisan(int Limit, final AppCompatActivity context, WindowManager w,String id) {
        this.context=context;
        this.windowManager=w;
        this.id_Artisan=id;
        SectionProduits=(TextView)context.findViewById(R.id.txtArtisanProducts);
        gridArtisanProducts = (GridView)context.findViewById(R.id.gridArtisanProducts);

        // Limit goes straight into the query as limit=Limit, and see-all needs more than three
        // products back, so a Limit of 3 or less never shows it.
        Url="https://www.crafts-portal.example/api/products/?output_format=JSON&display=full&sort=id_DESC&filter[active]=1&filter[id_supplier]="+id+"&limit="+Limit;
        // The constructor changes no view's visibility; only the reply handlers do.
        voirTout=(RelativeLayout)context.findViewById(R.id.voir_tout_container);

    }

    public void makeLimitedRequest(){
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, Url, (String) null, new Response.Listener<JSONObject> () {

            @Override
            public void onResponse(JSONObject response) {
                // The section is shown before parsing; a JSONException hides it again.
                SectionProduits.setVisibility(android.view.View.VISIBLE);
                gridArtisanProducts.setVisibility(android.view.View.VISIBLE);
                try {
                    // If the products key is missing, JSONException jumps to the catch, which
                    // hides the section.
                    JSONArray Produits = response.getJSONArray("products");
                    data = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < Produits.length(); i++) {
                        // Every product is parsed, even one that will not be kept, so a missing
                        // key in the fourth or a later product also makes the whole list fail.
                        JSONObject Produit = Produits.getJSONObject(i);
                        map= new HashMap<>();
                        map.put("id",String.valueOf(Produit.getInt("id")));
                        map.put("idImage",Produit.getString("id_default_image"));
                        map.put("nom", Produit.getString("name"));
                        map.put("type","produit");
                        // Indices 0, 1 and 2 are kept: with 5 products, 3 maps go into data and
                        // the other two only count toward the see-all test below.
                        if(i <= 2) {

                            data.add(map);

                        }
                    }

                    // More than three products means some were left out, so the see-all cell and
                    // link appear; with exactly 3, neither appears.
                    if(Produits.length()>3) {
                        map = new HashMap<>();
                        map.put("id", "-1");
                        data.add(map);
                        voirTout.setVisibility(android.view.View.VISIBLE);
                    }
                    else voirTout.setVisibility(android.view.View.GONE);

                    // The grid is set up only after the see-all decision, so data.size() already
                    // includes that cell.
                    setListProduitsInArtisanProfile(data);

                } catch (JSONException e) {
                    e.printStackTrace();
                    SectionProduits.setVisibility(android.view.View.GONE);
                    gridArtisanProducts.setVisibility(android.view.View.GONE);
                    voirTout.setVisibility(android.view.View.GONE);
                }}
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                // Logs the error message under an empty tag before the toasts and hiding.
                VolleyLog.d("", "Error: " + error.getMessage());
                // Timeout and no-connection are separate Volley types, so at most one toast
                // appears; any other error hides the section silently.
                if(error instanceof TimeoutError){///////////////////time out error
                    Toast.makeText(context, context.getString(R.string.time_out),Toast.LENGTH_LONG).show();
                }
                if(error instanceof NoConnectionError){
                    Toast.makeText(context, context.getString(R.string.no_connection),Toast.LENGTH_LONG).show();
                }
                SectionProduits.setVisibility(android.view.View.GONE);
                gridArtisanProducts.setVisibility(android.view.View.GONE);
                voirTout.setVisibility(android.view.View.GONE);
            }
        }) {
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The header carries HTTP Basic auth with the key from the string resource as user
                // name and an empty password, encoded without line breaks.
                String credentials = String.format("%s:%s",context.getString(R.string.CLE_WEBSERVICE), "");
                String auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", auth);
                return headers;
            }
        };
        MySingleton.getInstance( context).addToRequestQueue(jsObjRequest);

    }

    public void setListProduitsInArtisanProfile(final ArrayList<HashMap<String,String>>data){
        gridViewManager manager = new gridViewManager();
        // Cell size handed to gridViewManager: 165 on phones and 265 on large or extra-large
        // screens.
        int mSize=165;
        if(isTablet(context))
            mSize=265;
        manager.setSettings(gridArtisanProducts,data.size(),windowManager,mSize);
        ProduitsAdapter adapter = new ProduitsAdapter(context,data);
        gridArtisanProducts.setAdapter(adapter);
        gridArtisanProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, android.view.View view, int i, long l) {
                // An id of "-1" is the see-all cell and opens the full product list for this
                // artisan; any other cell opens that product's detail.
                if(data.get(i).get("id").equals("-1")) {
                    Intent intent = new Intent(context, ListProduitsActivity.class);
                    intent.putExtra("Id_Artisan", id_Artisan);
                    context.startActivity(intent);
                    // overridePendingTransition must come right after startActivity so the slide
                    // animation applies to that transition.
                    context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                else{
                    Intent intent = new Intent(context,ProduitProfile.class);
                    intent.putExtra("id_product",data.get(i).get("id"));
                    // A fixed flag text travels with the product id.
                    intent.putExtra("flag","activity started from owner");
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });
        voirTout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, ListProduitsActivity.class);
                intent.putExtra("Id_Artisan", id_Artisan);
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }
    /**
     * The size bits of screenLayout are compared with SIZE_LARGE (3), so large (3) and extra-large
     * (4) screens count as tablets, and small and normal screens do not.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

}
