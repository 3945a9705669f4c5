/*
 * Fetches category lists from a JSON web service through Volley and shows them in a GridView,
 * either as a short home-screen section or as a full list that pages in more rows. The constructor
 * sets the request URL and looks up the views the later callbacks use. makeRequestHome also needs
 * appConfig and the section views, which only the WindowManager constructor sets. Each response
 * becomes a list of string maps (id, nom, description, type, hasSousCat and others) held in the
 * shared data field. The setter methods bind that list to an adapter and read it in click handlers
 * to choose the next activity. In the full list, a pull-up on the PtrFrameLayout calls
 * customLoadMore, which rebuilds url from offset and runs makeRequestLoadMore to append rows to
 * data.
 */
package tn.odc.artisanArt.utils.JsonRequests;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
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
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler2;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tn.odc.artisanArt.ListCategoriesActivity;
import tn.odc.artisanArt.ListProduitsActivity;
import tn.odc.artisanArt.ListSousCategorieActivity;
import tn.odc.artisanArt.R;
import tn.odc.artisanArt.adapter.CategorieAdapter;
import tn.odc.artisanArt.adapter.homeAdapter;
import tn.odc.artisanArt.utils.AppConfig;
import tn.odc.artisanArt.utils.ConnectivityDialog;
import tn.odc.artisanArt.utils.EndlessScrollListener;
import tn.odc.artisanArt.utils.MySingleton;
import tn.odc.artisanArt.utils.gridViewManager;

public class JSONListCategories {

    /**
     * Start index of the next page. The first full request already fetched ten rows, so the first
     * load-more uses 10, then 20, and so on; it grows only after a successful page.
     */
    int offset = 10;
    /**
     * Rows shown by the grid. makeRequestHome and makeRequestFull replace it with a new list.
     * makeRequestLoadMore appends to it and then notifies categorieAdapter.
     */
    ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
    /**
     * Scratch reference for the row being built; each row gets a new HashMap, so rows in data
     * never share a map.
     */
    HashMap<String, String> map;
    AppCompatActivity context;
    GridView gridCategories;
    CategorieAdapter categorieAdapter;
    View SectionSeparator;
    TextView SectionName;
    ProgressBar progressBar;
    /**
     * Set in setCategorieslistFull; makeRequestLoadMore calls refreshComplete on it, so a
     * load-more must not run before the full list has been bound.
     */
    PtrFrameLayout frame;
    AppConfig appConfig;
    RelativeLayout voirToutHomeCategories;

    WindowManager windowManager;

    /**
     * customLoadMore compares this to "2" to choose which URL form to build.
     */
    String id_parent = "";
    /**
     * Set by each constructor and overwritten by customLoadMore before every load-more request.
     */
    String url = "";

    /**
     * Set up for the full list of categories whose parent id is 2, first page of ten sorted by id
     * descending, using the list screen's grid and progress bar.
     */
    public JSONListCategories(AppCompatActivity act) {

        url = "https://www.craftshop.example/api/categories/?output_format=JSON&display=full&filter[active]=1&filter[id_parent]=2&limit=10&sort=id_DESC";

        this.context = act;
        this.id_parent = "2";
        gridCategories = (GridView) act.findViewById(R.id.gridListCategories);
        progressBar = (ProgressBar) act.findViewById(R.id.ProgressBar);
    }

    /**
     * Set up for the home section; the title, separator and grid are made visible at once, so they
     * show while loading, and are hidden later if the response is empty or fails.
     */
    public JSONListCategories(AppCompatActivity act, WindowManager windowManager) {

        url = "https://www.craftshop.example//ws/cat_home.php";

        this.context = act;
        this.appConfig = (AppConfig) act.getApplication();
        this.windowManager = windowManager;
        gridCategories = (GridView) act.findViewById(R.id.gridCatégoriesList);
        SectionName = (TextView) act.findViewById(R.id.txtCatégoriesHome);
        SectionSeparator = act.findViewById(R.id.CatégorieSeparator);
        progressBar = (ProgressBar) act.findViewById(R.id.ProgressBarCategories);
        voirToutHomeCategories = (RelativeLayout) act.findViewById(R.id.voir_tout_cat_home);
        
        SectionName.setText(act.getString(R.string.Section_Categories));
        SectionName.setVisibility(View.VISIBLE);
        SectionSeparator.setVisibility(View.VISIBLE);
        gridCategories.setVisibility(View.VISIBLE);
    }

    /**
     * Same as the first constructor, but for the children of idParent; the id is appended to the
     * URL unchanged.
     */
    public JSONListCategories(AppCompatActivity act, String idParent) {

        url = "https://www.craftshop.example/api/categories/?output_format=JSON&display=full&limit=10&sort=id_DESC&filter[active]=1&filter[id_parent]=" + idParent;

        this.context = act;
        this.id_parent = idParent;
        gridCategories = (GridView) act.findViewById(R.id.gridListCategories);
        progressBar = (ProgressBar) act.findViewById(R.id.ProgressBar);
    }

    /**
     * Expects a bare JSON array in which name and description are nested objects whose text sits
     * under the "language" key.
     */
    public void makeRequestHome() {

        progressBar.setVisibility(View.VISIBLE);

        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET, url, (String) null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                progressBar.setVisibility(View.GONE);

                try {
                    // A fresh list, so repeated calls do not pile up rows from earlier responses.
                    data = new ArrayList<HashMap<String, String>>();

                    if (response.length() != 0) {

                        for (int i = 0; i < response.length(); i++) {

                            JSONObject cat = response.getJSONObject(i);
                            map = new HashMap<String, String>();

                            //  Categories
                            map.put("id", (String.valueOf(cat.getInt("id"))));
                            map.put("nom", cat.getJSONObject("name").getString("language"));
                            map.put("description", cat.getJSONObject("description").getString("language"));
                            map.put("type", "categories");

                            // A row whose associations or categories object is missing throws
                            // JSONException; that ends the loop, and setCategorieslistHome is
                            // never called for this response.
                            if (cat.getJSONObject("associations").getJSONObject("categories").has("category")) map.put("hasSousCat", "1");
                            else map.put("hasSousCat", "0");

                            if (cat.has("name_cat_mere"))
                                map.put("name_cat_mere", cat.getString("name_cat_mere"));

                            // Rows with id 1 or 2 are dropped, so data can be shorter than the
                            // response.
                            if (cat.getInt("id") > 2) data.add(map);

                        }

                        // If the app-wide Categories collection is larger than what is shown, a
                        // sentinel row with id -1 is appended and the see-all link is shown. For
                        // example, Categories of size 12 and 8 kept rows give 9 grid cells.
                        if (appConfig.Categories != null && appConfig.Categories.size() > data.size()) {
                            map = new HashMap<String, String>();
                            map.put("id", "-1");
                            data.add(map);
                            voirToutHomeCategories.setVisibility(View.VISIBLE);
                        } else
                            voirToutHomeCategories.setVisibility(View.GONE);

                        setCategorieslistHome(data);
                    }

                    else {

                        // An empty array hides the whole section, including the see-all link.
                        SectionName.setVisibility(View.GONE);
                        SectionSeparator.setVisibility(View.GONE);
                        gridCategories.setVisibility(View.GONE);
                        voirToutHomeCategories.setVisibility(View.GONE);
                    }


                } catch (JSONException ex) {
                    ex.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Only timeouts and lost connections produce a toast; every error type still hides
                // the section below.
                if( error instanceof TimeoutError ) {

                    Toast.makeText(context, context.getString(R.string.time_out), Toast.LENGTH_LONG).show();
                }
                if( error instanceof NoConnectionError ) {

                    Toast.makeText(context, context.getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                }

                SectionName.setVisibility(View.GONE);
                SectionSeparator.setVisibility(View.GONE);
                gridCategories.setVisibility(View.GONE);

                progressBar.setVisibility(View.GONE);

                voirToutHomeCategories.setVisibility(View.GONE);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

                // Basic auth with the service key as user name and an empty password; NO_WRAP
                // keeps the encoded value on one line, as an HTTP header requires.
                String creds = String.format("%s:%s", context.getString(R.string.CLE_WEBSERVICE), "");
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);

                return params;
            }
        };

        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Expects an object holding a "categories" array with flat name and description strings; each
     * row also keeps level_depth, which the click handler uses for routing.
     */
    public void makeRequestFull() {

        progressBar.setVisibility(View.VISIBLE);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (String) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    JSONArray categories = response.getJSONArray("categories");
                    data = new ArrayList<HashMap<String, String>>();

                    for (int i = 0; i < categories.length(); i++) {

                        JSONObject Cat = categories.getJSONObject(i);

                        //  Categories
                        map = new HashMap<String, String>();
                        map.put("id", (String.valueOf(Cat.getInt("id"))));
                        map.put("nom", Cat.getString("name"));
                        map.put("description", Cat.getString("description"));
                        map.put("level_depth", Cat.getString("level_depth"));
                        map.put("nb_products_recursive", Cat.getString("nb_products_recursive"));
                        map.put("type", "categories");

                        if (Cat.has("associations")) {

                            JSONObject associationComb = Cat.getJSONObject("associations");

                            // hasSousCat here only depends on whether associations contains a
                            // "categories" key, not on its contents.
                            if (associationComb.has("categories"))
                                map.put("hasSousCat", "1");
                            else map.put("hasSousCat", "0");

                        } else map.put("hasSousCat", "0");

                        data.add(map);

                    }

                    // The list is bound before the spinner is hidden, so the grid is filled when
                    // the progress bar disappears.
                    setCategorieslistFull(data);

                    progressBar.setVisibility(View.GONE);


                } catch (JSONException ex) {
                    ex.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors leave data and the grid unchanged; only a timeout or a lost connection
                // opens the connectivity dialog.
                VolleyLog.d("", "Error: " + error.getMessage());
                if( error instanceof TimeoutError ) {
                    ConnectivityDialog.getInstance().show(context);

                }
                if( error instanceof NoConnectionError ) {
                    ConnectivityDialog.getInstance().show(context);

                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

                String creds = String.format("%s:%s", context.getString(R.string.CLE_WEBSERVICE), "");
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);

                return params;
            }
        };

        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * count is the item total when the pull began; after the new rows are appended, the grid
     * scrolls to that position, which is the first new row.
     */
    public void makeRequestLoadMore(final int count) {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (String) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    JSONArray categories = response.getJSONArray("categories");

                    for (int i = 0; i < categories.length(); i++) {

                        JSONObject Cat = categories.getJSONObject(i);

                        // Rows whose nb_products_recursive is -1 are skipped, so a page can add
                        // fewer than ten rows.
                        if (Integer.parseInt(Cat.getString("nb_products_recursive")) != -1) {

                            //  Categories
                            map = new HashMap<String, String>();
                            map.put("id", (String.valueOf(Cat.getInt("id"))));
                            map.put("nom", Cat.getString("name"));
                            map.put("description", Cat.getString("description"));
                            map.put("level_depth", Cat.getString("level_depth"));
                            map.put("nb_products_recursive", Cat.getString("nb_products_recursive"));
                            map.put("type", "categories");

                            if (Cat.has("associations")) {

                                JSONObject associationComb = Cat.getJSONObject("associations");

                                if (associationComb.has("categories"))
                                    map.put("hasSousCat", "1");
                                else map.put("hasSousCat", "0");

                            } else map.put("hasSousCat", "0");

                            data.add(map);
                        }
                    }

                    // Advanced only after a page parses, so a failed page is asked for again at
                    // the same offset on the next pull.
                    offset = offset+10;


                    // Refresh the adapter before scrolling so the new positions exist, then close
                    // the footer.
                    categorieAdapter.notifyDataSetChanged();
                    gridCategories.smoothScrollToPosition(count);
                    frame.refreshComplete();

                }

                catch (JSONException ex) {
                    ex.printStackTrace();
                }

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
                // Closes the footer on failure too; otherwise the load-more footer would stay
                // open.
                frame.refreshComplete();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

                String creds = String.format("%s:%s",context.getString(R.string.CLE_WEBSERVICE), "");
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);

                return params;
            }
        };

        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Builds the home grid. The cell width is 165, or 265 on large screens, and data.size()
     * includes the see-all sentinel, so gridViewManager sizes the grid for that extra cell.
     */
    public void setCategorieslistHome(final ArrayList<HashMap<String, String>> data) {

        homeAdapter adapter = new homeAdapter(context, data);
        gridViewManager gridViewManager = new gridViewManager();
        int largeur = 165;
        if (isTablet(context))
            largeur = 265;

        gridViewManager.setSettings(gridCategories, data.size(), this.windowManager, largeur);

        gridCategories.setAdapter(adapter);

        gridCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The sentinel row holds only "id", so it must be checked first; reading its
                // hasSousCat would return null and throw on equals.
                if ((data.get(i).get("id")).equals("-1")) {
                    Intent in = new Intent(context, ListCategoriesActivity.class);
                    context.startActivity(in);
                }

                else {
                    // Categories with children open the sub-category list; the others open their
                    // products, both receiving the id as id_parent.
                    if (data.get(i).get("hasSousCat").equals("1")) {
                        Intent in = new Intent(context, ListSousCategorieActivity.class);
                        in.putExtra("id_parent", data.get(i).get("id"));
                        in.putExtra("nom", data.get(i).get("nom"));
                        context.startActivity(in);
                    } else {
                        Intent in = new Intent(context, ListProduitsActivity.class);
                        in.putExtra("id_parent", data.get(i).get("id"));
                        in.putExtra("nom", data.get(i).get("nom"));
                        context.startActivity(in);
                    }
                }
            }
        });

        // The see-all link opens the same screen as the sentinel cell.
        voirToutHomeCategories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(context, ListCategoriesActivity.class);
                context.startActivity(in);
            }
        });
    }

    /**
     * Binds the full list, keeps the adapter in categorieAdapter so load-more can notify it, and
     * sets up paging on the PtrFrameLayout.
     */
    public void setCategorieslistFull(final ArrayList<HashMap<String, String>> data) {

        categorieAdapter = new CategorieAdapter(context, data);        
        gridCategories.setAdapter(categorieAdapter);

        gridCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Routing depends on depth: depth 2 goes to sub-categories or products depending
                // on hasSousCat, depth 3 always goes to products, and any other depth ignores the
                // click.
                if (Integer.parseInt(data.get(i).get("level_depth")) == 2) {

                    if (Integer.parseInt(data.get(i).get("hasSousCat")) == 1) {
                        Intent in = new Intent(context, ListSousCategorieActivity.class);
                        in.putExtra("id_parent", data.get(i).get("id"));
                        in.putExtra("nom", data.get(i).get("nom"));
                        context.startActivity(in);
                    } else {
                        Intent in = new Intent(context, ListProduitsActivity.class);
                        in.putExtra("id_parent", data.get(i).get("id"));
                        in.putExtra("nom", data.get(i).get("nom"));
                        context.startActivity(in);
                    }

                } else if (Integer.parseInt(data.get(i).get("level_depth")) == 3) {
                    Intent in = new Intent(context, ListProduitsActivity.class);
                    in.putExtra("id_parent", data.get(i).get("id"));
                    in.putExtra("nom", data.get(i).get("nom"));
                    context.startActivity(in);
                }
            }
        });

                // LOAD_MORE mode makes pulling up at the bottom of the grid call onLoadMoreBegin;
                // header and footer each show a text animation and are registered as UI handlers
                // so they follow the pull.
                frame = (PtrFrameLayout) context.findViewById(R.id.store_house_ptr_frame);
                frame.setMode(PtrFrameLayout.Mode.LOAD_MORE);

                StoreHouseHeader headerFullScreen = new StoreHouseHeader(context);
                headerFullScreen.setPadding(0, 20, 0, 20);
                headerFullScreen.initWithString("Ultra PTR");
                frame.setDurationToCloseHeader(1500);
                frame.setHeaderView(headerFullScreen);
                frame.addPtrUIHandler(headerFullScreen);

                StoreHouseHeader footerFullScreen = new StoreHouseHeader(context);
                footerFullScreen.setPadding(0, 20, 0, 20);
                footerFullScreen.initWithString("Chargement ...");
                footerFullScreen.setTextColor(context.getResources().getColor(R.color.orange));
                frame.setFooterView(footerFullScreen);
                frame.addPtrUIHandler(footerFullScreen);

        // Each scroll event installs a new PtrHandler2 holding the current totalItemCount, so a
        // load-more always scrolls back to the end of the rows loaded so far.
        gridCategories.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, final int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                frame.setPtrHandler(new PtrHandler2() {
                    @Override
                    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                    }

                    @Override
                    public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View header) {
                        return PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, header);
                    }

                    @Override
                    public void onLoadMoreBegin(PtrFrameLayout frame) {
                        customLoadMore(totalItemCount);
                    }

                    // A pull-down does not reload anything; it only closes the header after 1500
                    // ms.
                    @Override
                    public void onRefreshBegin(PtrFrameLayout frame) {
                        final PtrFrameLayout fFrame = frame;
                        fFrame.postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                fFrame.refreshComplete();
                            }
                        }, 1500);
                    }
                });
            }

            // Paging is driven by the frame's onLoadMoreBegin, not by this listener.
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                return false;
            }
        });
    }

    /**
     * Sends the offset and a page size of 10 in the limit parameter. For example, with offset 20
     * and parent 2 the query ends in limit=20,10; offset is advanced later, by
     * makeRequestLoadMore.
     */
    public void customLoadMore(int nbResult) {

        if (id_parent.equalsIgnoreCase("2"))
            url = "https://www.craftshop.example/api/categories/?output_format=JSON&display=full&filter[active]=1&filter[id_parent]=2&limit=" + offset + ",10&sort=id_DESC";
        else
            url = "https://www.craftshop.example/api/categories/?output_format=JSON&display=full&limit=10&filter[active]=1&filter[id_parent]=" + id_parent + "&limit=" + offset + ",10&sort=id_DESC";

        makeRequestLoadMore(nbResult);
    }

    /**
     * Counts large and xlarge screens as tablets by masking the size bits of screenLayout.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
