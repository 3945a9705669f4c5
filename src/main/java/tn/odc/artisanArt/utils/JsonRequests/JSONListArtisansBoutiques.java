/*
 * Loads supplier lists from the shop's web API with Volley and shows them in one of two layouts.
 * The first constructor with makeRequestHome fills a small home-screen grid. The second
 * constructor with makeFilteredList or handleListWithoutFilter fills a paged RecyclerView, four
 * suppliers per page. Each paged response is parsed into maps in the shared data list.
 * setRegionsName then sends one address request per entry, and regionReplied counts the answers.
 * setListFull runs only once every answer is in; it binds the adapter and installs the scroll
 * listener that asks for the next page.
 */
package tn.odc.artisanArt.utils.JsonRequests;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.jsoup.Jsoup;

import tn.odc.artisanArt.ArtisanProfile;
import tn.odc.artisanArt.ListArtisansBoutiquesActivity;
import tn.odc.artisanArt.R;
import tn.odc.artisanArt.adapter.ArtisanBoutiqueAdapter;
import tn.odc.artisanArt.adapter.homeAdapter;
import tn.odc.artisanArt.model.Categorie;
import tn.odc.artisanArt.model.Region;
import tn.odc.artisanArt.utils.AppConfig;
import tn.odc.artisanArt.utils.ItemClickSupport;
import tn.odc.artisanArt.utils.MySingleton;
import tn.odc.artisanArt.utils.gridViewManager;

public class JSONListArtisansBoutiques extends AppCompatActivity {
    /**
     * True while a page or region lookup is in flight. The scroll listener checks it so that it
     * requests no second page before the current one has arrived.
     */
    Boolean loading = false;

    /**
     * Backing list shared with the adapter; rows are appended in place so notifyItem calls match
     * indices. During a page load its last entry may be a null placeholder row.
     */
    ArrayList<HashMap<String, String>> data = new ArrayList<>();
    /**
     * Scratch reference reused by each parse loop for the row being built; each row gets a fresh
     * HashMap before it is added.
     */
    HashMap<String, String> map;
    int regionReplies;
    /**
     * Counts address lookups that have answered or failed for the current batch; compared with the
     * batch size in regionReplied.
     */
    WindowManager windowManager;
    GridView artisansGridView;
    AppCompatActivity context;
    ArtisanBoutiqueAdapter artisanAdapter;
    ProgressBar progressBar;
    TextView sectionName;
    View sectionSeparator;
    RelativeLayout voirToutArtisanHome;
    ArrayList<Region> regions;
    ArrayList<Categorie> categories;
    String type;
    View view;
    /**
     * Value 1 lets the delayed page load use the filtered POST endpoint when the filter button is
     * hidden.
     */
    int filter;
    LinearLayout noRstFound;
    /**
     * Index of the first supplier to request. Zero means a fresh list, which is cleared and gets a
     * new adapter; otherwise it equals the item count before the placeholder was added.
     */
    private int offset;
    String url;
    RecyclerView artisansRecyclerView;
    /**
     * Set once the server has nothing more to give; it stops further scroll-triggered loads and
     * keeps regionReplied from rebinding the list.
     */
    Boolean noMoreData = false;

    /**
     * Home-grid mode: limit goes straight into the query, which asks for active suppliers only,
     * newest id first. The section title, separator and grid are made visible at once, and the
     * error path of makeRequestHome hides them again.
     */
    public JSONListArtisansBoutiques(int limit, AppCompatActivity context, WindowManager windowManager) {
        this.context = context;
        this.windowManager = windowManager;
        progressBar = (ProgressBar) context.findViewById(R.id.ProgressBarArtisans);
        url = "https://www.craft-market.example/api/suppliers/?limit=" + limit
                + "&output_format=JSON&display=full&sort=id_DESC&filter[active]=1";
        artisansGridView = (GridView) context.findViewById(R.id.gridArtisansList);
        sectionName = (TextView) context.findViewById(R.id.txtArtisanHome);
        sectionSeparator = (View) context.findViewById(R.id.ArtisanSeparator);
        voirToutArtisanHome = (RelativeLayout) context.findViewById(R.id.voir_tout_artisan_home);
        sectionName.setText(context.getString(R.string.Section_Artisans));
        sectionName.setVisibility(View.VISIBLE);
        sectionSeparator.setVisibility(View.VISIBLE);
        artisansGridView.setVisibility(View.VISIBLE);
    }

    /**
     * Paged-list mode: views are looked up inside convertView rather than the activity. The
     * empty-result view depends on whether type equals "artisant" (case-insensitive), and offset
     * starts at 0 so the first request builds a fresh list.
     */
    public JSONListArtisansBoutiques(String type, View convertView, AppCompatActivity context, ArrayList<Region> regions, ArrayList<Categorie> categories, int filter) {
        this.regions = regions;
        this.categories = categories;
        this.type = type;
        this.context = context;
        this.view = convertView;
        progressBar = (ProgressBar) convertView.findViewById(R.id.ProgressBar);
        artisansRecyclerView = (RecyclerView) convertView.findViewById(R.id.ListArtisansBoutiquesFull);
        offset = 0;
        if (type.equalsIgnoreCase("artisant"))
            noRstFound = (LinearLayout) convertView.findViewById(R.id.No_artisans);
        else
            noRstFound = (LinearLayout) convertView.findViewById(R.id.No_boutique);
        this.filter = filter;
    }

    /**
     * Strips markup from supplier descriptions by parsing them with Jsoup and keeping only the
     * text content, so "<p>Bois &amp; cuir</p>" becomes "Bois & cuir".
     */
    public static String html2text(String html) {
        return Jsoup.parse(html).text();
    }

    /**
     * Requests one page of suppliers matching the chosen regions and categories by POST. It is
     * called for the first page with offset 0 and again from the scroll listener with a later
     * offset.
     */
    public void makeFilteredList() {
        String url = "https://www.craft-market.example/ws/supplier_by_category.php";

        // Re-resolved on each call because type may differ from the value seen by the
        // constructor's lookup.
        if (type.equalsIgnoreCase("artisant"))
            noRstFound = (LinearLayout) view.findViewById(R.id.No_artisans);
        else
            noRstFound = (LinearLayout) view.findViewById(R.id.No_boutique);

        // A fresh search empties the shared list and shows only the spinner until the region
        // lookups finish.
        if (offset == 0) {
            data.clear();

            progressBar.setVisibility(View.VISIBLE);
            artisansRecyclerView.setVisibility(View.GONE);
            noRstFound.setVisibility(View.GONE);
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Marks loading; it is cleared again by the region lookups through
                        // regionReplied.
                        loading = true;

                        if (offset == 0) {
                            progressBar.setVisibility(View.GONE);
                        } else {
                            // On later pages the scroll listener appended a null row; it is
                            // removed before new rows are added, and notifyItemRemoved uses the
                            // new size because that equals the removed row's index.
                            if (data.get(data.size() - 1) == null) {
                                data.remove((data.size() - 1));
                                artisanAdapter.notifyItemRemoved(data.size());
                            }
                        }
                        try {
                            // The response is tokenised rather than parsed directly, so a
                            // top-level value that is not an object is ignored instead of
                            // throwing.
                            Object json = new JSONTokener(response).nextValue();
                            if (json instanceof JSONObject) {
                                JSONObject object = (JSONObject) json;
                                JSONArray Result = object.getJSONArray("suppliers");
                                if (Result.length() != 0) {
                                    for (int i = 0; i < Result.length(); i++) {
                                        JSONObject jo = Result.getJSONObject(i);
                                        // Entries may arrive either bare or wrapped in a
                                        // "supplier" object; both shapes yield the same fields.
                                        if (jo.has("supplier")) {
                                            jo = jo.getJSONObject("supplier");
                                        }
                                        map = new HashMap<>();
                                        map.put("id", String.valueOf(jo.getInt("id")));
                                        map.put("nom", jo.getString("name"));
                                        map.put("video_url", jo.getString("video_url"));
                                        map.put("description", html2text(jo.getString("description")));
                                        map.put("total_ratings", jo.getString("total_ratings"));
                                        map.put("ratings_nbr", jo.getString("ratings_nbr"));
                                        map.put("type", jo.getString("type"));
                                        map.put("Catégorie", "suppliers");
                                        // Only rows whose returned type matches this list's type,
                                        // compared case-insensitively, are kept; the others are
                                        // parsed and dropped.
                                        if (type.equalsIgnoreCase(map.get("type")))
                                            data.add(map);
                                    }

                                    // Starts the region lookups for every row in data, not only
                                    // this page's, and the list is shown once they have all
                                    // answered.
                                    setRegionsName(data);
                                } else {
                                    // An empty page ends paging; on the first page the
                                    // empty-result view replaces the list.
                                    if (offset == 0) {
                                        noRstFound.setVisibility(View.VISIBLE);
                                        artisansRecyclerView.setVisibility(View.GONE);
                                    }
                                    noMoreData = true;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Hides the spinner and drops the placeholder row if a later page was pending, so
                // the list never keeps a stuck loading row.
                progressBar.setVisibility(View.GONE);
                if (offset != 0 && data.get(data.size() - 1) == null) {
                    data.remove((data.size() - 1));
                    artisanAdapter.notifyItemRemoved(data.size());
                }
                if (error instanceof TimeoutError) {
                    Toast.makeText(context, context.getString(R.string.time_out), Toast.LENGTH_LONG).show();
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(context, context.getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                } else {
                    // Errors that are neither timeouts nor lost connections are treated as the end
                    // of the results.
                    if (offset == 0) {
                        noRstFound.setVisibility(View.VISIBLE);
                        artisansRecyclerView.setVisibility(View.GONE);
                    }
                    noMoreData = true;
                    Toast.makeText(context, "Pas plus de résultats à afficher", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // limit1 is the starting index and limit2 the page size; with offset 8 the server
                // is asked for 4 rows from index 8.
                params.put("type", type);
                params.put("limit1", String.valueOf(offset));
                params.put("limit2", "4");
                // Each chosen region and category is sent as an indexed array field, so two
                // regions give id_state[0] and id_state[1].
                for (int i = 0; i < regions.size(); i++)
                    params.put("id_state[" + i + "]", "" + regions.get(i).getId());
                for (int i = 0; i < categories.size(); i++)
                    params.put("id_category[" + i + "]", "" + categories.get(i).getId());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                // Basic authentication uses the web-service key resource as the user name with an
                // empty password, Base64-encoded without line breaks.
                String credentials = String.format("%s:%s", context.getResources().getString(R.string.CLE_WEBSERVICE), "");
                String auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", auth);
                return headers;
            }
        };

        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Requests one page of suppliers of this type through the GET API, with no region or category
     * filter. The limit query value carries both start and size, for example "8,4" on the third
     * page.
     */
    public void handleListWithoutFilter() {
        String url = "https://www.craft-market.example/api/suppliers/?filter[type]=" + type
                + "&output_format=JSON&display=full&filter[active]=1&sort=id_DESC&limit=" + offset + ",4";
        // Resolved again here for the same reason as in makeFilteredList.
        if (type.equalsIgnoreCase("artisant"))
            noRstFound = (LinearLayout) view.findViewById(R.id.No_artisans);
        else
            noRstFound = (LinearLayout) view.findViewById(R.id.No_boutique);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (String) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loading = true;
                        JSONArray jsonArray;
                        try {
                            // Later pages drop the trailing element, the placeholder the scroll
                            // listener added; the first page starts from an empty list.
                            if (offset != 0) {
                                data.remove((data.size() - 1));
                                artisanAdapter.notifyItemRemoved(data.size());
                            } else
                                data.clear();
                            jsonArray = response.getJSONArray("suppliers");
                            // An empty page leaves data and the adapter untouched, and noMoreData
                            // is not set on this path.
                            if (jsonArray.length() != 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jssupp = jsonArray.getJSONObject(i);
                                    map = new HashMap<>();
                                    map.put("id", String.valueOf(jssupp.getInt("id")));
                                    map.put("nom", jssupp.getString("name"));
                                    map.put("video_url", jssupp.getString("video_url"));
                                    map.put("description", html2text(jssupp.getString("description")));
                                    map.put("total_ratings", jssupp.getString("total_ratings"));
                                    map.put("ratings_nbr", jssupp.getString("ratings_nbr"));
                                    map.put("type", jssupp.getString("type"));
                                    map.put("Catégorie", "suppliers");
                                    data.add(map);
                                }
                                setRegionsName(data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeout and connection failures show their toast, and the shared handling below
                // still runs for every error.
                if (error instanceof TimeoutError) {
                    Toast.makeText(context, context.getString(R.string.time_out), Toast.LENGTH_LONG).show();
                }
                if (error instanceof NoConnectionError) {
                    Toast.makeText(context, context.getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                }
                progressBar.setVisibility(View.GONE);
                // A failed first page shows the empty-result view; a failed later page ends paging
                // and removes the placeholder row.
                if (offset == 0) {
                    noRstFound.setVisibility(View.VISIBLE);
                } else {
                    noMoreData = true;
                    data.remove((data.size() - 1));
                    artisanAdapter.notifyItemRemoved(data.size());
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                String credentials = String.format("%s:%s", context.getString(R.string.CLE_WEBSERVICE), "");
                String auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", auth);
                return headers;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Binds or refreshes the RecyclerView once a page and its region names are ready, then
     * attaches the click handler and the scroll listener that loads the following page.
     */
    private void setListFull() {
        // Lets the scroll listener request again.
        loading = false;
        if (offset == 0) {
            artisanAdapter = new ArtisanBoutiqueAdapter(context, data);
            artisansRecyclerView.setAdapter(artisanAdapter);
        } else {
            // Announces only the new rows: with offset 4 and 8 rows in data, 4 items are inserted
            // from position 4.
            artisanAdapter.notifyItemRangeInserted(offset, data.size() - offset);
        }
        artisansRecyclerView.setVisibility(View.VISIBLE);

        ItemClickSupport.addTo(artisansRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Ignores taps on the null placeholder row; real rows open the profile with the
                // supplier id and type.
                if (data.get(position) != null) {
                    Intent intent = new Intent(context, ArtisanProfile.class);
                    intent.putExtra("id_supplier", data.get(position).get("id"));
                    intent.putExtra("type", data.get(position).get("type"));
                    context.startActivity(intent);
                }
            }
        });

        // Paging only works with a LinearLayoutManager, whose last-visible position the listener
        // needs; other layout managers get no listener.
        if (artisansRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) artisansRecyclerView.getLayoutManager();
            // A listener is added each time the list is bound, so several can be attached to the
            // same adapter. The loading flag set by the first one to fire keeps the others from
            // also requesting.
            artisansRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // A later list (filtered again) has replaced this one's adapter: its listener stays idle
                    if (recyclerView.getAdapter() != artisanAdapter) return;
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    int visibleThreshold = 2; // n'importe quel chiffre avec lequel tu veux pré-charger
                    // Triggers when the last visible row is within two of the end. With 4 rows,
                    // showing index 2 gives 4 <= 4, so a new page is requested.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold) && !noMoreData) {
                        /** Ajout d'un null en fin de liste, retiré à l'arrivée de la page suivante */
                        data.add(null);
                        artisanAdapter.notifyItemInserted(data.size() - 1);
                        loading = true;

                        // totalItemCount was read before the placeholder was added, so the next
                        // page starts right after the last real row.
                        offset = totalItemCount;
                        // After a two-second delay, a visible filter button selects the unfiltered
                        // request. Otherwise filter 1 selects the filtered one, and for any other
                        // value no request is sent and the placeholder row stays.
                        new android.os.Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (view.findViewById(R.id.btnFiltre).getVisibility() == View.VISIBLE)
                                    handleListWithoutFilter();
                                else if (filter == 1)
                                    makeFilteredList();
                            }
                        }, 2000);
                    }
                }
            });
        }
    }

    /**
     * Sends one address lookup per row in the list. Each is passed the full list size, so
     * regionReplied knows how many answers to wait for; with 8 rows it waits for 8.
     */
    private void setRegionsName(ArrayList<HashMap<String, String>> data) {
        for (final HashMap<String, String> map : data) {
            wsGetRegionName(map, data.size());
        }
    }

    /**
     * Looks up a supplier's region name from its first address and stores it in the row's map
     * under "region". A null map sends nothing, so it is never counted.
     */
    private void wsGetRegionName(final HashMap<String, String> map, final int max) {
        String urlR = "https://www.craft-market.example/api/addresses/?output_format=JSON&display=full&filter[id_supplier]=";
        // The reset runs for every row as setRegionsName loops through them. Replies come back
        // later through Volley, so counting starts from zero for the batch.
        regionReplies = 0;
        final AppConfig appConfig = (AppConfig) context.getApplication();
        if (map != null) {
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, urlR + map.get("id"), (String) null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String region = "";
                                // Only the first address is used; if the supplier has none, get(0)
                                // throws JSONException, the region stays unset, and the reply is
                                // still counted.
                                JSONObject address = (JSONObject) response.getJSONArray("addresses").get(0);
                                String region_id = address.getString("id_state");
                                // Matches the state id against the application's cached region
                                // list, ignoring case. With no match the region is an empty
                                // string, and if several match the last one wins.
                                for (Region r : appConfig.Regions)
                                    if (r.getId().equalsIgnoreCase(region_id))
                                        region = r.getName();
                                map.put("region", region);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Counted whether or not parsing succeeded, so one bad address cannot
                            // keep the list hidden.
                            regionReplied(max);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error instanceof TimeoutError) {
                        Toast.makeText(context, context.getString(R.string.time_out), Toast.LENGTH_LONG).show();
                    }
                    if (error instanceof NoConnectionError) {
                        Toast.makeText(context, context.getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                    }
                    // A failed lookup also counts toward the batch, so the list still appears,
                    // only without that region name.
                    progressBar.setVisibility(View.GONE);
                    regionReplied(max);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    String credentials = String.format("%s:%s", context.getString(R.string.CLE_WEBSERVICE), "");
                    String auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                    headers.put("Authorization", auth);

                    return headers;
                }
            };

            MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
        }
    }

    /** Counts one answered (or failed) region lookup; the last of the page shows the list. */
    private void regionReplied(int max) {
        // Each answer clears loading; the list is only bound when the count reaches exactly the
        // batch size.
        regionReplies++;
        loading = false;
        if (regionReplies == max) {
            noRstFound.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            // Once paging has ended, the list is not rebuilt or given another scroll listener.
            if (!noMoreData)
                setListFull();
        }
    }

    /**
     * Loads the home-screen preview into the grid: up to three suppliers, plus a see-all tile when
     * more exist.
     */
    public void makeRequestHome() {
        progressBar.setVisibility(View.VISIBLE);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (String) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray Result = response.getJSONArray("suppliers");
                            // A new list replaces data rather than clearing it, so each home
                            // request starts empty.
                            data = new ArrayList<>();
                            // Stops at three rows. With a limit of 5 and five results, rows 0 to 2
                            // are kept and the extra count triggers the see-all tile below.
                            for (int i = 0; i < Result.length() && data.size() < 3; i++) {
                                JSONObject jo = Result.getJSONObject(i);
                                map = new HashMap<>();
                                map.put("id", jo.getString("id"));
                                map.put("nom", jo.getString("name"));
                                map.put("video_url", jo.getString("video_url"));
                                // Home descriptions are kept as returned, without the html2text
                                // stripping used by the paged lists.
                                map.put("description", jo.getString("description"));
                                map.put("type", jo.getString("type"));
                                map.put("total_ratings", jo.getString("total_ratings"));
                                map.put("ratings_nbr", jo.getString("ratings_nbr"));
                                data.add(map);
                            }
                            // A row whose id is "-1" stands for the see-all tile; the grid click
                            // handler recognises it and opens the full list instead of a profile.
                            if (Result.length() > 3) {
                                map = new HashMap<>();
                                map.put("id", "-1");
                                data.add(map);
                                voirToutArtisanHome.setVisibility(View.VISIBLE);
                            } else
                                voirToutArtisanHome.setVisibility(View.GONE);

                            setArtisanlistHome(data);
                            progressBar.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError) {
                    Toast.makeText(context, context.getString(R.string.time_out), Toast.LENGTH_LONG).show();
                }
                if (error instanceof NoConnectionError) {
                    Toast.makeText(context, context.getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                }
                // Any failure hides the whole supplier section, so the home screen shows no empty
                // block.
                sectionName.setVisibility(View.GONE);
                sectionSeparator.setVisibility(View.GONE);
                artisansGridView.setVisibility(View.GONE);
                voirToutArtisanHome.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                String credentials = String.format("%s:%s", context.getString(R.string.CLE_WEBSERVICE), "");
                String auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);

                headers.put("Authorization", auth);

                return headers;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Binds the preview rows to the grid with a homeAdapter and wires clicks. Tile size is 165 on
     * phones and 265 on tablets, and is passed with the row count to gridViewManager.setSettings.
     */
    public void setArtisanlistHome(final ArrayList<HashMap<String, String>> data) {
        homeAdapter adapter = new homeAdapter(context, data);
        gridViewManager gridViewManager = new gridViewManager();
        int itemSize = 165;
        if (isTablet(context))
            itemSize = 265;
        gridViewManager.setSettings(artisansGridView, data.size(), windowManager, itemSize);
        artisansGridView.setAdapter(adapter);

        artisansGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The "-1" sentinel row opens the full supplier list, and every other row opens
                // that supplier's profile. Both use the same slide transition.
                if (data.get(position).get("id").equals("-1")) {
                    Intent intent = new Intent(context, ListArtisansBoutiquesActivity.class);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    Intent intent = new Intent(context, ArtisanProfile.class);
                    intent.putExtra("id_supplier", data.get(position).get("id"));
                    intent.putExtra("type", data.get(position).get("type"));
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });

        // The see-all link opens the same full list as the sentinel tile.
        voirToutArtisanHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ListArtisansBoutiquesActivity.class);
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    /**
     * Masks the screen-size bits of the configuration and treats large and extra-large screens as
     * tablets, so normal and small sizes return false.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
