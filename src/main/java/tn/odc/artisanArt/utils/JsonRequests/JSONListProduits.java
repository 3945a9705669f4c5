/*
 * Loads product lists from the shop's JSON web service with Volley and binds them to grid views of
 * the hosting activity. A constructor picks the query (default list, on-sale items, one category,
 * one supplier, or a filter of regions, categories and price) and stores it in Url.
 * makeRequestFull then fetches the first page into data and calls setListProduitsFull, which
 * creates the adapter and the pull frame; pulling up calls customLoadMore, which rebuilds Url with
 * an offset, and makeRequestLoadMore appends the new rows to the same data list. makeRequestHome
 * with setProduitslistHome is a separate path that fills a compact home grid.
 */
package tn.odc.artisanArt.utils.JsonRequests;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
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
import com.android.volley.toolbox.StringRequest;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler2;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tn.odc.artisanArt.ListProduitsActivity;
import tn.odc.artisanArt.ProduitProfile;
import tn.odc.artisanArt.R;
import tn.odc.artisanArt.adapter.ListProduitsAdapter;
import tn.odc.artisanArt.adapter.ProduitsAdapter;
import tn.odc.artisanArt.fragments.FilterFragment;
import tn.odc.artisanArt.model.Categorie;
import tn.odc.artisanArt.model.Region;
import tn.odc.artisanArt.utils.ConnectivityDialog;
import tn.odc.artisanArt.utils.EndlessScrollListener;
import tn.odc.artisanArt.utils.MySingleton;
import tn.odc.artisanArt.utils.gridViewManager;

public class JSONListProduits {

    /**
     * Rows shown in the grid, each a map with keys "id", "idImage", "nom" and "type" (the home
     * path adds one row holding only "id"); makeRequestFull replaces this list and
     * makeRequestLoadMore appends to it.
     */
    ArrayList<HashMap<String, String>> data = new ArrayList<>();
    /**
     * Row being built inside a response loop; each product gets a new map before it is added to
     * data.
     */
    HashMap<String, String> map;
    AppCompatActivity context;
    GridView gridProduitsList, gridListProduitsFull;
    TextView SectionName;
    ProgressBar progressBarHOME, progressBar;
    ListProduitsAdapter adapter;
    View SectionSeparator;
    /**
     * Url is the query of the next request and is rewritten by customLoadMore; Regions and
     * Categories hold the id strings of the filter selections and are assigned only by the filter
     * constructor.
     */
    String Url, Regions, Categories;
    LinearLayout No_products_found;
    /**
     * A non-empty id restricts results to one supplier and a non-empty id_parent to one default
     * category; customLoadMore checks id before id_parent to choose its paging query.
     */
    String id = "", id_parent = "";
    /**
     * isFromOwner adds a flag to the product intent, isFromFilter switches on the filter layout
     * handling, and isOnSale tags rows as "promotion" and selects the on-sale paging query.
     */
    Boolean isFromOwner = false, isFromFilter = false, isOnSale = false;
    PtrFrameLayout frame;
    RelativeLayout BtnResetContainer;
    Button BtnReset, Btnfiltre;
    LinearLayout BtnSelectedRegions;
    TextView txtSelectedRegions;
    LinearLayout BtnSelectedCatégories;
    TextView txtSelectedCatégories;
    /**
     * Extra query parameters for show_price and price range, built once by the filter constructor
     * and appended to every filter URL, including the paged ones.
     */
    String parms = "";
    WindowManager windowManager;
    int limit;

    /**
     * Default list: active products of suppliers in a wide id range, newest first, ten per page;
     * the view lookups assume the activity layout already contains the progress bar and the
     * empty-state view.
     */
    public JSONListProduits(AppCompatActivity context, Boolean isFromOwner) {
        this.context = context;
        this.Url = "https://www.shop.example/api/products/?output_format=JSON&display=full&sort=id_DESC&limit=10&filter[id_supplier]=[1,10000000000000]&filter[active]=1";
        this.progressBar = (ProgressBar) context.findViewById(R.id.ProgressBar);
        No_products_found = (LinearLayout) context.findViewById(R.id.No_Products);
        this.isFromOwner = isFromOwner;
    }

    /**
     * Same list limited to products flagged on sale, with isOnSale set so rows are tagged
     * "promotion" and paging keeps the on-sale filter.
     */
    public JSONListProduits(AppCompatActivity context, Boolean isFromOwner, Boolean isOnSale) {
        this.context = context;
        this.isOnSale = isOnSale;
        this.Url = "https://www.shop.example/api/products/?output_format=JSON&filter[active]=1&filter[on_sale]=1&sort=id_DESC&display=full&limit=10&filter[id_supplier]=[1,10000000000000]";
        this.progressBar = (ProgressBar) context.findViewById(R.id.ProgressBar);
        No_products_found = (LinearLayout) context.findViewById(R.id.No_Products);
        this.isFromOwner = isFromOwner;
    }

    /**
     * Category list; isFromOwner keeps its default of false, and the first page is requested as
     * "limit=0,10", that is ten rows starting at offset 0.
     */
    public JSONListProduits(AppCompatActivity context, String id_parent) {
        this.context = context;
        this.id_parent = id_parent;
        No_products_found = (LinearLayout) context.findViewById(R.id.No_Products);
        this.Url = "https://www.shop.example/api/products/?output_format=JSON&display=full&sort=id_DESC&filter[active]=1&filter[id_supplier]=[1,10000000000000]&&filter[id_category_default]=" + id_parent + "&limit=0,10";

        this.progressBar = (ProgressBar) context.findViewById(R.id.ProgressBar);
    }

    /**
     * Supplier list: the URL has no limit, so the first request may return every active product of
     * supplier id.
     */
    public JSONListProduits(AppCompatActivity context, String id, Boolean isFromOwner) {
        this.context = context;
        this.id = id;
        this.isFromOwner = isFromOwner;
        this.Url = "https://www.shop.example/api/products/?output_format=JSON&display=full&sort=id_DESC&filter[active]=1&filter[id_supplier]=" + id;
        this.progressBar = (ProgressBar) context.findViewById(R.id.ProgressBar);
        No_products_found = (LinearLayout) context.findViewById(R.id.No_Products);
    }

    /**
     * Builds the filtered query from the selected regions, categories and price, and wires the
     * chips, the filter button and the reset button of the filter layout; the grid and the
     * empty-state view stay hidden until makeRequestFull answers.
     */
    public JSONListProduits(final AppCompatActivity context, final ArrayList<Region> SelectedRegions, final ArrayList<Categorie> SelectedCatégories, final Boolean ShowPrice, final int SelectedPrice, int MinPrice) {
        this.context = context;
        this.isFromFilter = true;

        // Region and Categorie instances are used only as helpers that turn the selected lists
        // into id strings here and into display names further down.
        Region region = new Region();
        Regions = region.GetRegionsIds(SelectedRegions);

        Categorie categorie = new Categorie();
        Categories = categorie.getCatégoriesIds(SelectedCatégories);

        progressBar = (ProgressBar) context.findViewById(R.id.ProgressBar);
        No_products_found = (LinearLayout) context.findViewById(R.id.No_Products);
        gridListProduitsFull = (GridView) context.findViewById(R.id.gridListProduits);
        BtnResetContainer = (RelativeLayout) context.findViewById(R.id.BtnResetContainer);
        BtnReset = (Button) context.findViewById(R.id.BtnReset);
        Btnfiltre = (Button) context.findViewById(R.id.filtre);
        BtnSelectedRegions = (LinearLayout) context.findViewById(R.id.BtnSelectedRegions);
        txtSelectedRegions = (TextView) context.findViewById(R.id.txtSelectedRegions);
        BtnSelectedCatégories = (LinearLayout) context.findViewById(R.id.BtnSelectedCatégories);
        txtSelectedCatégories = (TextView) context.findViewById(R.id.txtSelectedCatégories);
        // Hiding the grid and the filter button first means a previous result is not visible while
        // the new request runs; the filter button is shown again only when no region or category
        // is selected.
        gridListProduitsFull.setVisibility(GridView.GONE);
        No_products_found.setVisibility(GridView.GONE);
        Btnfiltre.setVisibility(View.GONE);

        // When ShowPrice is false, only products with show_price set and a price of at least 1 are
        // kept.
        if (!ShowPrice)
            parms += "&filter[show_price]=1&filter[price]=[1,1000000000000000]";

        // A range is added only when the slider moved away from MinPrice; for example ShowPrice
        // true, MinPrice 10 and SelectedPrice 500 append "&filter[price]=[10,500]", while
        // ShowPrice false with MinPrice 0 uses 1 as the lower bound, giving "[1,500]".
        if (SelectedPrice != MinPrice) {
            if (!ShowPrice && MinPrice == 0)
                parms += "&filter[price]=[1," + SelectedPrice + "]";
            else
                parms += "&filter[price]=[" + MinPrice + "," + SelectedPrice + "]";
        }
        // Exactly one of four URLs is chosen by which of the two id strings are empty: regions
        // only, categories only, neither, or both; the same four cases are rebuilt with an offset
        // in customLoadMore.
        if (!Regions.isEmpty() && Categories.isEmpty())
            //Filter By region id
            Url = "https://www.shop.example/api/products/?output_format=JSON&display=full&sort=id_DESC&filter[active]=1&limit=10&filter[id_supplier]=[1,10000000000000]&filter[region]=" + Regions + parms;
        else if (!Categories.isEmpty() && Regions.isEmpty())
            //Filter by product category id
            Url = "https://www.shop.example/api/products/?output_format=JSON&display=full&sort=id_DESC&filter[active]=1&limit=10&filter[id_supplier]=[1,10000000000000]&filter[id_category_default]=" + Categories + parms;
        else if (Categories.isEmpty() && Regions.isEmpty()) {
            //get all products
            Url = "https://www.shop.example/api/products/?output_format=JSON&display=full&sort=id_DESC&filter[active]=1&limit=10&filter[id_supplier]=[1,10000000000000]" + parms;
            // With nothing selected, the filter button is the only way back into the filter
            // screen, so it is shown only in this branch.
            Btnfiltre.setVisibility(View.VISIBLE);
        } else
            //Filter by product category id and region id
            Url = "https://www.shop.example/api/products/?output_format=JSON&display=full&sort=id_DESC&filter[active]=1&limit=10&filter[id_supplier]=[1,10000000000000]&filter[id_category_default]=" + Categories + "&filter[region]=" + Regions + parms;

        // Each non-empty selection shows a chip with the selected names; tapping it reopens
        // FilterFragment in R.id.container, pre-filled with the current regions, categories, price
        // and ShowPrice so the user edits the existing filter.
        if (!SelectedRegions.isEmpty()) {
            BtnSelectedRegions.setVisibility(View.VISIBLE);
            txtSelectedRegions.setText(region.GetRegionsNames(SelectedRegions));

            // The reset container is made invisible while the filter fragment covers the list;
            // makeRequestFull shows it again once a result or an error arrives.
            BtnSelectedRegions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BtnResetContainer.setVisibility(View.INVISIBLE);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "produits");
                    bundle.putParcelableArrayList("Regions", SelectedRegions);
                    bundle.putParcelableArrayList("Catégories", SelectedCatégories);
                    bundle.putInt("Prix", SelectedPrice);
                    bundle.putBoolean("ShowPrice", ShowPrice);
                    FilterFragment dialogFragment = new FilterFragment();
                    dialogFragment.setArguments(bundle);
                    context.getSupportFragmentManager().beginTransaction().replace(R.id.container, dialogFragment).commit();
                }
            });
        } else
            BtnSelectedRegions.setVisibility(View.GONE);

        // Same chip behaviour as for regions, driven by the category selection.
        if (!SelectedCatégories.isEmpty()) {
            BtnSelectedCatégories.setVisibility(View.VISIBLE);
            txtSelectedCatégories.setText(categorie.getCatégoriesNames(SelectedCatégories));
            BtnSelectedCatégories.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BtnResetContainer.setVisibility(View.INVISIBLE);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "produits");
                    bundle.putParcelableArrayList("Regions", SelectedRegions);
                    bundle.putParcelableArrayList("Catégories", SelectedCatégories);
                    bundle.putInt("Prix", SelectedPrice);
                    bundle.putBoolean("ShowPrice", ShowPrice);
                    FilterFragment dialogFragment = new FilterFragment();
                    dialogFragment.setArguments(bundle);
                    context.getSupportFragmentManager().beginTransaction().replace(R.id.container, dialogFragment).commit();
                }
            });
        } else
            BtnSelectedCatégories.setVisibility(View.GONE);
        // The plain filter button passes only price and ShowPrice, since in this case there are no
        // regions or categories to restore.
        if (Categories.isEmpty() && Regions.isEmpty()) {
            Btnfiltre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "produits");
                    bundle.putInt("Prix", SelectedPrice);
                    bundle.putBoolean("ShowPrice", ShowPrice);
                    FilterFragment dialogFragment = new FilterFragment();
                    dialogFragment.setArguments(bundle);
                    context.getSupportFragmentManager().beginTransaction().replace(R.id.container, dialogFragment).commit();
                }
            });
        }
        // Reset restarts the activity with its own intent, so the list is rebuilt from that intent
        // and the filter state held in this object is dropped.
        BtnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
                context.startActivity(context.getIntent());
            }
        });

    }

    /**
     * Fetches products for the home grid; rows are appended to data without clearing it first, so
     * calling this twice on one instance shows the first results twice.
     */
    public void makeRequestHome() {
        progressBarHOME.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, Url, (String) null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing "products" key or a missing field throws JSONException, which is
                    // only printed, so the progress bar stays visible and the grid is not filled.
                    JSONArray results = response.getJSONArray("products");
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject c = results.getJSONObject(i);

                        map = new HashMap<>();
                        map.put("id", c.getString("id"));
                        map.put("idImage", c.getString("id_default_image"));
                        map.put("nom", c.getString("name"));
                        map.put("type", "produit");
                        data.add(map);
                    }
                    // With two or more results a sentinel row with id "-1" is appended;
                    // setProduitslistHome treats a tap on it as "show all products" and opens
                    // ListProduitsActivity.
                    if (results.length() > 1) {
                        map = new HashMap<>();
                        map.put("id", "-1");
                        data.add(map);
                    }
                    // The grid is sized and bound only after all rows, including the sentinel, are
                    // in data, because the row count is passed to gridViewManager.
                    setProduitslistHome(data);
                    progressBarHOME.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("", "Error: " + error.getMessage());
                if (error instanceof TimeoutError) {
                    Toast.makeText(context,
                            context.getString(R.string.time_out), Toast.LENGTH_LONG).show();
                }
                if (error instanceof NoConnectionError) {
                    Toast.makeText(context,
                            context.getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                }
                // On any error the whole home section (title, separator and grid) is hidden;
                // timeout and no-connection errors also get a toast.
                SectionName.setVisibility(View.GONE);
                SectionSeparator.setVisibility(View.GONE);
                gridProduitsList.setVisibility(View.GONE);
                progressBarHOME.setVisibility(View.GONE);
            }
        }) {
            // Every request uses HTTP Basic authentication with the string resource CLE_WEBSERVICE
            // as user name and an empty password; NO_WRAP keeps the Base64 value on one line as a
            // header value requires.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                String creds = String.format("%s:%s", context.getString(R.string.CLE_WEBSERVICE), "");
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }
        };
        //Add the request to the RequestQueue.
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Fetches the first page for the full list screen; on success it replaces data and hands it to
     * setListProduitsFull, which must run before any load-more request since it creates adapter
     * and frame.
     */
    public void makeRequestFull() {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        try {

                            // Parsing with JSONTokener instead of a JsonObjectRequest lets a
                            // top-level value that is not an object, such as an array, fall
                            // through to the empty-state view instead of going to the error
                            // listener.
                            Object json = new JSONTokener(response).nextValue();
                            if (json instanceof JSONObject) {
                                JSONArray products = ((JSONObject) json).getJSONArray("products");
                                // A new list is created here, so rows from an earlier call are
                                // dropped and the new adapter gets only this response's products.
                                data = new ArrayList<>();
                                if (products.length() != 0) {
                                    for (int i = 0; i < products.length(); i++) {
                                        JSONObject c = products.getJSONObject(i);
                                        map = new HashMap<>();
                                        map.put("id", c.getString("id"));
                                        map.put("idImage", c.getString("id_default_image"));
                                        try {
                                            // names arrive as Latin-1 decoded UTF-8 bytes
                                            map.put("nom", new String(c.getString("name").getBytes("ISO-8859-1"), "UTF-8"));
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        if (isOnSale)
                                            map.put("type", "promotion");
                                        else
                                            map.put("type", "produit");
                                        data.add(map);
                                    }
                                    // The adapter is created only when at least one product came
                                    // back; with zero products the empty-state view is shown and
                                    // no pull frame is set up.
                                    setListProduitsFull(data);
                                } else
                                    No_products_found.setVisibility(View.VISIBLE);
                            } else
                                No_products_found.setVisibility(View.VISIBLE);
                            // In filter mode the grid is shown only when the empty-state view is
                            // not, and the reset button is always offered once the answer arrives.
                            if (isFromFilter) {
                                gridListProduitsFull.setVisibility(No_products_found.getVisibility() == View.VISIBLE ? GridView.GONE : GridView.VISIBLE);
                                BtnResetContainer.setVisibility(RelativeLayout.VISIBLE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                VolleyLog.d("", "Error: " + error.getMessage());
                if (error instanceof TimeoutError) {
                    ConnectivityDialog.getInstance().show(context);
                }
                if (error instanceof NoConnectionError) {
                    ConnectivityDialog.getInstance().show(context);
                }
                // In filter mode an error is shown as an empty result with the reset button, so
                // the user can leave the filter.
                if (isFromFilter) {
                    No_products_found.setVisibility(LinearLayout.VISIBLE);
                    gridListProduitsFull.setVisibility(GridView.GONE);
                    BtnResetContainer.setVisibility(RelativeLayout.VISIBLE);
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                String creds = String.format("%s:%s", context.getString(R.string.CLE_WEBSERVICE), "");
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }
        };
        //Add the request to the RequestQueue.
        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Fetches one more page from Url and appends it to data; totalItemCount is the number of rows
     * before the append, used to scroll to the first new row.
     */
    public void makeRequestLoadMore(final int totalItemCount) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, Url, (String) null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray results = response.getJSONArray("products");
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject c = results.getJSONObject(i);
                        map = new HashMap<>();
                        map.put("id", c.getString("id"));
                        map.put("idImage", c.getString("id_default_image"));
                        map.put("nom", c.getString("name"));
                        if (isOnSale)
                            map.put("type", "promotion");
                        else
                            map.put("type", "produit");
                        data.add(map);
                    }
                    // The adapter was built over the list passed to setListProduitsFull, so it
                    // sees appended rows only while data still refers to that list;
                    // notifyDataSetChanged asks the grid to redraw them.
                    adapter.notifyDataSetChanged();
                    if (isFromFilter)
                        gridListProduitsFull.setVisibility(GridView.VISIBLE);
                    // Scrolling to the old count brings the first new row into view; with 10 rows
                    // already shown, position 10 is the first row of the new page.
                    gridListProduitsFull.smoothScrollToPosition(totalItemCount);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // refreshComplete closes the loading footer; it is called on success, on a JSON
                // failure and in the error listener so the frame never stays in the loading state.
                frame.refreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("", "Error: " + error.getMessage());
                if (error instanceof TimeoutError) {
                    ConnectivityDialog.getInstance().show(context);
                }
                if (error instanceof NoConnectionError) {
                    ConnectivityDialog.getInstance().show(context);
                }
                frame.refreshComplete();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                String creds = String.format("%s:%s", context.getString(R.string.CLE_WEBSERVICE), "");
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }
        };
        //Add the request to the RequestQueue.
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Rebuilds Url for the next page with "limit=Offset,10", meaning ten rows starting at row
     * Offset; for example 20 rows already shown give "limit=20,10".
     */
    public void customLoadMore(int Offset) {
        // The checks run in a fixed order: supplier id first, then filter mode, then category,
        // then on-sale, and the default list last, so an instance built for one supplier always
        // pages by supplier.
        if (!id.isEmpty())
            Url = "https://www.shop.example/api/products/?output_format=JSON&display=full&sort=id_DESC&limit=" + Offset + ",10&filter[active]=1&filter[id_supplier]=" + id;
        else if (isFromFilter) {
            if (!Regions.isEmpty() && Categories.isEmpty())
                //Filter By region id
                Url = "https://www.shop.example/api/products/?output_format=JSON&display=full&sort=id_DESC&filter[active]=1&filter[id_supplier]=[1,10000000000000]&filter[region]=" + Regions + "&limit=" + Offset + ",10" + parms;
            else if (!Categories.isEmpty() && Regions.isEmpty())
                //Filter by product category id
                Url = "https://www.shop.example/api/products/?output_format=JSON&display=full&sort=id_DESC&filter[active]=1&limit=10&filter[id_supplier]=[1,10000000000000]&filter[id_category_default]=" + Categories + "&limit=" + Offset + ",10" + parms;
            else if (Categories.isEmpty() && Regions.isEmpty())
                //get all products
                Url = "https://www.shop.example/api/products/?output_format=JSON&display=full&sort=id_DESC&filter[active]=1&limit=10&filter[id_supplier]=[1,10000000000000]&limit=" + Offset + ",10" + parms;
            else
                //Filter by product category id and region id
                Url = "https://www.shop.example/api/products/?output_format=JSON&display=full&sort=id_DESC&filter[active]=1&limit=10&filter[id_supplier]=[1,10000000000000]&filter[id_category_default]=" + Categories + "&filter[region]=" + Regions + "&limit=" + Offset + ",10" + parms;
        } else if (!id_parent.isEmpty())
            Url = "https://www.shop.example/api/products/?output_format=JSON&display=full&sort=id_DESC&filter[active]=1&filter[id_supplier]=[1,10000000000000]&filter[id_category_default]=" + id_parent + "&limit=" + Offset + ",10";
        else if (isOnSale)
            Url = "https://www.shop.example/api/products/?output_format=JSON&display=full&filter[active]=1&filter[id_supplier]=[1,10000000000000]&sort=id_DESC&filter[on_sale]=1&limit=" + Offset + ",10";
        else
            Url = "https://www.shop.example/api/products/?output_format=JSON&display=full&filter[active]=1&filter[id_supplier]=[1,10000000000000]&sort=id_DESC&limit=" + Offset + ",10";

        // The offset doubles as the scroll target, since the first new row lands at that position.
        makeRequestLoadMore(Offset);
    }

    /**
     * Binds the rows to the full grid, opens ProduitProfile on tap, and in non-filter mode sets up
     * the pull frame whose footer triggers paging.
     */
    public void setListProduitsFull(final ArrayList<HashMap<String, String>> data) {

        // The grid is looked up again because the filter constructor is the only one that assigns
        // it before this point.
        gridListProduitsFull = (GridView) context.findViewById(R.id.gridListProduits);
        adapter = new ListProduitsAdapter(context, data);
        gridListProduitsFull.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        gridListProduitsFull.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long itemId) {
                if (position <= data.size()) {
                    Intent intent = new Intent(context, ProduitProfile.class);
                    // The owner flag lets the profile screen know it was opened from an owner's
                    // list.
                    if (isFromOwner) {
                        intent.putExtra("flag", "activity started from owner");
                    }
                    // The product id and its default image id are passed so the profile screen can
                    // load both.
                    intent.putExtra("id_product", data.get(position).get("id"));
                    intent.putExtra("id_image", data.get(position).get("idImage"));
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });
        // The frame is also used by makeRequestLoadMore to close its footer, so it is assigned in
        // filter mode too even though modes and headers are set only outside it.
        frame = (PtrFrameLayout) context.findViewById(R.id.store_house_ptr_frame);
        // Outside filter mode the frame works in LOAD_MORE mode with an animated header and an
        // orange footer; in filter mode none of these are set here.
        if (!isFromFilter) {
            frame.setMode(PtrFrameLayout.Mode.LOAD_MORE);
            final StoreHouseHeader header = new StoreHouseHeader(context);
            header.setPadding(0, 20, 0, 20);
            header.initWithString("Ultra PTR");
            frame.setDurationToCloseHeader(1500);
            frame.setHeaderView(header);
            frame.addPtrUIHandler(header);

            StoreHouseHeader footer = new StoreHouseHeader(context);
            footer.setPadding(0, 20, 0, 20);
            footer.initWithString("Chargement ...");
            footer.setTextColor(context.getResources().getColor(R.color.orange));

            frame.setFooterView(footer);
            frame.addPtrUIHandler(footer);
        }
        // onLoadMore returns false, so paging is driven only by the pull frame; the listener is
        // used to learn the current item count.
        gridListProduitsFull.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                return false;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // The count is copied into a final local so the handler below can capture it.
                final int finalTotalItemCount = totalItemCount;
                // A new handler is installed on every scroll event, so the one in place when the
                // user pulls up holds the latest item count as the paging offset.
                frame.setPtrHandler(new PtrHandler2() {
                    @Override
                    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                    }

                    @Override
                    public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                        return PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer);
                    }

                    @Override
                    public void onLoadMoreBegin(PtrFrameLayout frame) {
                        // Pulling up past the last row requests the next page starting at the
                        // number of rows currently in the grid.
                        customLoadMore(finalTotalItemCount);
                    }

                    @Override
                    public void onRefreshBegin(final PtrFrameLayout frame) {
                        // Pulling down reloads nothing; the header is just closed after 1500 ms.
                        frame.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                frame.refreshComplete();
                            }
                        }, 1500);
                    }
                });
            }
        });

    }

    /**
     * Binds the home grid with its own ProduitsAdapter; the row count and item size are passed to
     * gridViewManager before the adapter is attached.
     */
    public void setProduitslistHome(final ArrayList<HashMap<String, String>> data) {
        ProduitsAdapter adapter = new ProduitsAdapter(context, data);
        gridViewManager gridViewManager = new gridViewManager();
        // Item size is 165 on phones and 265 when isTablet reports a large or extra-large screen.
        int itemSize = 165;
        if (isTablet(context))
            itemSize = 265;
        gridViewManager.setSettings(gridProduitsList, data.size(), windowManager, itemSize);
        gridProduitsList.setAdapter(adapter);
        gridProduitsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long itemId) {
                if (position <= data.size()) {
                    // The sentinel row added by makeRequestHome opens the full product list; any
                    // other row opens ProduitProfile with only the product id, without the image
                    // id or owner flag.
                    if (data.get(position).get("id").equals("-1")) {
                        Intent intent = new Intent(context, ListProduitsActivity.class);
                        context.startActivity(intent);
                        context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    } else {
                        Intent intent = new Intent(context, ProduitProfile.class);
                        intent.putExtra("id_product", data.get(position).get("id"));
                        context.startActivity(intent);
                        context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            }
        });
    }

    /**
     * Masks the screen size bits of the configuration and compares them with
     * SCREENLAYOUT_SIZE_LARGE, so large and extra-large screens count as tablets while small and
     * normal ones do not.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
