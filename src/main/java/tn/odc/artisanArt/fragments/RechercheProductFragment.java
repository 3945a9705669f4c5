/*
 * Searches products on a web service by the text in the activity's SearchView and shows the
 * results in a list whose pull-up footer loads further pages. fragmentBecameVisible compares that
 * text with searchWord, and when they differ makeRequestFull clears the shared state (pager,
 * prods) and posts a request for rows from offset 0, ten at a time. The reply fills prods and sets
 * max_pager, then setListProduitsFull binds the list, the row clicks and the pull frame. A pull-up
 * calls customLoadMore with the current item count as offset and appends to the same prods list
 * while pager is below max_pager. Every request sends a Basic Authorization header built from a
 * string resource.
 */
package tn.odc.artisanArt.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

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
import org.json.JSONTokener;

import tn.odc.artisanArt.ProduitProfile;
import tn.odc.artisanArt.R;
import tn.odc.artisanArt.adapter.RechercheProduitAdapter;
import tn.odc.artisanArt.model.Produit;
import tn.odc.artisanArt.utils.ConnectivityDialog;
import tn.odc.artisanArt.utils.EndlessScrollListener;
import tn.odc.artisanArt.utils.FragmentInterface;
import tn.odc.artisanArt.utils.MySingleton;

public class RechercheProductFragment extends Fragment implements FragmentInterface {

    public ListView listProduitsFull;
    private LinearLayout loadingBar;
    private TextView noRst;
    PtrFrameLayout frame;
    SearchView search;
    /**
     * Holds the text of the first of two submits, tracked together with flag by the submit
     * listener.
     */
    public String queryTmp;
    /**
     * One list shared by both requests and by whichever adapter is bound, so it is cleared and
     * appended in place rather than replaced.
     */
    public ArrayList<Produit> prods = new ArrayList<>();
    public RechercheProduitAdapter adapter;
    public boolean flag = false;
    /**
     * Page counter that starts at 1, goes up by one per load-more and is compared with max_pager
     * before another page is requested.
     */
    int pager = 1;
    /**
     * Set only from "NbrPages" in the reply to makeRequestFull, and stays 0 until the first such
     * reply arrives.
     */
    int max_pager ;
    /**
     * Last query sent; it starts empty, so a first visit with an empty search box sends no request
     * and a non-empty one does.
     */
    String searchWord = "";
    String Url = "https://www.craftmarket.example/ws/searchproduits.php";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recherche_product, container, false);
        listProduitsFull = (ListView) rootView.findViewById(R.id.listViewProduct);
        loadingBar = (LinearLayout) rootView.findViewById(R.id.loadingBar);
        noRst = (TextView) rootView.findViewById(R.id.no_rst);
        frame = (PtrFrameLayout) rootView.findViewById(R.id.store_house_ptr_frame);
        if(getActivity() != null){
            fragmentBecameVisible();
        }
        return rootView;
    }

    /**
     * Leaves the adapter in place: it shares prods, so clearing the list empties what it shows.
     */
    private void resetData(){
        pager = 1;
        prods.clear();
        noRst.setVisibility(View.GONE);
    }

    @Override
    public void fragmentBecameVisible() {
            search = (SearchView) getActivity().findViewById(R.id.find);
        // The comparison ignores case, so going from "Vase" to "vase" sends no new request.
        if(!searchWord.equalsIgnoreCase(search.getQuery().toString())){
            searchWord = search.getQuery().toString();
            makeRequestFull();
        }
        else if(listProduitsFull.getChildCount() == 0){
            if(prods.size() != 0){
                noRst.setVisibility(View.GONE);
                setListProduitsFull(prods,null);
            }
            else if(loadingBar.getVisibility() != View.VISIBLE)
                noRst.setVisibility(View.VISIBLE);
        }

        // The listener is set again on each visibility, and each new one replaces the last.
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // The first submit stores queryTmp and sends a request only if the text differs
                // from searchWord; the next sends one only if it differs from queryTmp, then
                // resets flag. Example: searchWord "" and submit "bois" sends; submit "bois" again
                // does nothing; submit "cuir" sends and clears flag. Returning false leaves the
                // SearchView's default handling in place.
                if(!flag){
                    flag = true;
                    queryTmp = newText;
                    if(!queryTmp .equalsIgnoreCase(searchWord)){
                        searchWord = newText;
                        makeRequestFull();
                    }
                } else if(!newText.equals(queryTmp)){
                    searchWord = newText;
                    makeRequestFull();
                    flag = false;
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    public void makeRequestFull() {
        resetData();
        // The list stays hidden and the loading bar shows until a reply or error changes them.
        loadingBar.setVisibility(View.VISIBLE);
        noRst.setVisibility(View.GONE);
        listProduitsFull.setVisibility(View.GONE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(getActivity() != null) {
                            try {
                                // nextValue reads the top-level JSON type: a bare string means no
                                // results, and an object carries "produits" and "NbrPages".
                                Object json = new JSONTokener(response).nextValue();
                                if (json instanceof String) {
                                    noRst.setVisibility(View.VISIBLE);
                                    loadingBar.setVisibility(View.GONE);
                                } else if (json instanceof JSONObject) {
                                    JSONObject reply = (JSONObject) json;
                                    JSONArray array = reply.getJSONArray("produits");
                                    // Overwritten on each new search, so paging limits follow the
                                    // latest query.
                                    max_pager = reply.getInt("NbrPages");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.getJSONObject(i);
                                        int id = object.getInt("id");
                                        int id_image = object.getInt("id_default_image");
                                        String name = object.getString("name");
                                        String owner = object.getString("nom artisans");
                                        String region = object.getString("region");
                                        Produit produit = new Produit(id, id_image, name, owner, region);
                                        // Rows whose id is already in prods are skipped, as are
                                        // rows whose artisan name reads as the text "null".
                                        if (!exists(object.getInt("id"), prods) && !owner.equals("null"))
                                            prods.add(produit);
                                    }
                                    // Passes the adapter field, which stays null until
                                    // customLoadMore sets it, so the first search builds a fresh
                                    // adapter here.
                                    setListProduitsFull(prods, adapter);
                                    loadingBar.setVisibility(View.GONE);
                                    noRst.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                // A malformed reply or a missing key ends the load with the
                                // no-result text.
                                e.printStackTrace();
                                noRst.setVisibility(View.VISIBLE);
                                loadingBar.setVisibility(View.GONE);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(getActivity() != null) {
                    // Timeouts and lost connections open the connectivity dialog and leave the
                    // loading bar up; any other error shows the no-result text.
                    if (error instanceof TimeoutError) {
                        ConnectivityDialog.getInstance().show(getActivity());
                    } else if (error instanceof NoConnectionError) {
                        ConnectivityDialog.getInstance().show(getActivity());
                    } else {
                        noRst.setVisibility(View.VISIBLE);
                        loadingBar.setVisibility(View.GONE);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("search", searchWord);
                // limit1 is the row offset and limit2 the page size, so the first page is rows 0
                // to 9.
                params.put("limit1", "0");
                params.put("limit2", "10");
                return params;
            }
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();

                // The key resource is the user part and the password is empty; NO_WRAP keeps the
                // encoded value on the single header line.
                String creds = String.format("%s:%s", getString(R.string.CLE_WEBSERVICE), "");
                String auth = "Basic "
                        + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);

                return params;
            }
        };
        // Add the request to the RequestQueue.
        MySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Linear scan by id that stops at the first match, so each incoming row costs one pass over
     * prods.
     */
    private boolean exists(int id, ArrayList<Produit> prods) {
        boolean flag =false;
        for (Produit p: prods) {
            if(p.getId() == id){
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * A null adapter means a new one is built on data from the activity context without storing it
     * in the field; otherwise the given adapter is only notified.
     */
    public void setListProduitsFull(final ArrayList<Produit> data, RechercheProduitAdapter adapter){
        if(getActivity() != null) {
            if (adapter == null) {
                RechercheProduitAdapter newAdapter = new RechercheProduitAdapter(getActivity(), data);
                listProduitsFull.setAdapter(newAdapter);
                newAdapter.notifyDataSetChanged();
            } else
                adapter.notifyDataSetChanged();
            listProduitsFull.setVisibility(View.VISIBLE);
            listProduitsFull.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), ProduitProfile.class);
                    // position indexes the same data list the adapter shows, so both must stay the
                    // same list.
                    intent.putExtra("id_product", data.get(position).getId());
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
            // PTR
            frame.setMode(PtrFrameLayout.Mode.LOAD_MORE);
            final StoreHouseHeader header = new StoreHouseHeader(getActivity());
            header.setPadding(0, 20, 0, 20);
            header.initWithString("Ultra PTR");
            frame.setDurationToCloseHeader(2000);
            frame.setHeaderView(header);
            frame.addPtrUIHandler(header);
            final   StoreHouseHeader footer = new StoreHouseHeader(getActivity());
            footer.setPadding(0, 20, 0, 20);
            footer.initWithString("Chargement ...");
            footer.setTextColor(getResources().getColor(R.color.orange));
            frame.setFooterView(footer);
            frame.addPtrUIHandler(footer);

            // onLoadMore returns false and does no work; paging runs through the frame handler set
            // in onScroll.
            listProduitsFull.setOnScrollListener(new EndlessScrollListener() {
                @Override
                public boolean onLoadMore(int page, int totalItemsCount) {
                    return false;
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, final int totalItemCount) {
                    super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    // Each scroll event installs a new handler that holds that moment's
                    // totalItemCount, so the next load starts at the item count seen at the last
                    // scroll. When max_pager is 1 no handler is set.
                    if(max_pager != 1)
                    frame.setPtrHandler(new PtrHandler2() {
                        @Override
                        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                        }


                        @Override
                        public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                            return (PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer));
                        }

                        @Override
                        public void onLoadMoreBegin(PtrFrameLayout frame) {
                            // Example: with NbrPages 3 and 10 rows shown, a pull asks for offset
                            // 10 and pager becomes 2, then one more pull is allowed, and after
                            // that the toast shows.
                            if(pager < max_pager) {
                                customLoadMore(totalItemCount);
                                pager++;
                            } else{

                                frame.refreshComplete();
                                Toast.makeText(getActivity(),"Pas plus de résultats",Toast.LENGTH_SHORT).show();

                            }

                        }

                        @Override
                        public void onRefreshBegin(final PtrFrameLayout frame) {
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
    }

    /**
     * Appends a page to prods with no duplicate check; Offset is both the requested row offset and
     * the scroll target.
     */
    public void customLoadMore(final int Offset) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(getActivity() != null) {
                    try {
                        Object json = new JSONTokener(response).nextValue();

                        if (json instanceof JSONObject) {

                            JSONObject reply = (JSONObject) json;
                            JSONArray array = reply.getJSONArray("produits");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                int id = object.getInt("id");
                                int id_image = object.getInt("id_default_image");
                                String name = object.getString("name");
                                String owner = object.getString("nom artisans");
                                String region = object.getString("region");
                                Produit produit = new Produit(id, id_image, name, owner, region);
                                prods.add(produit);
                            }

                            // The first load-more builds the adapter field on the application
                            // context, replacing the adapter set by setListProduitsFull; later
                            // calls only notify it.
                            if(adapter == null) {
                                listProduitsFull.setAdapter(null);
                                adapter = new RechercheProduitAdapter(getActivity().getApplicationContext(), prods);
                                listProduitsFull.setAdapter(adapter);
                            }
                            else{
                                adapter.notifyDataSetChanged();
                            }

                            frame.refreshComplete();

                            // Scrolls to the first row of the new page, e.g. offset 10 after the
                            // first ten rows.
                            listProduitsFull.smoothScrollToPosition(Offset);

                        } else
                            frame.refreshComplete();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The rows already shown stay; only the footer closes.
                        frame.refreshComplete();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(getActivity() != null){
                    // The page did not come: the footer closes and the next pull asks for it again.
                    frame.refreshComplete();
                    // pager++ runs right after the request is queued, so this undoes it and the
                    // failed page keeps its number.
                    pager--;
                    if (error instanceof TimeoutError) {
                        ConnectivityDialog.getInstance().show(getActivity());
                    } else if (error instanceof NoConnectionError) {
                        ConnectivityDialog.getInstance().show(getActivity());
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("search", searchWord);
                params.put("limit1", String.valueOf(Offset));
                params.put("limit2", "10");
                return params;
            }
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();

                // Same Basic header as the first request: the key resource with an empty password.
                String creds = String.format("%s:%s", getString(R.string.CLE_WEBSERVICE), "");
                String auth = "Basic "
                        + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);

                return params;
            }
        };
        // Add the request to the RequestQueue.

        MySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }
    @Override
    public void onDestroy() {
        // Pending requests in the shared queue are cancelled when the fragment is destroyed, so a
        // search still running when the screen stops is shown when it comes back. The callbacks
        // also guard against a null activity.
        MySingleton.getInstance(getActivity()).cancelAll();
        // Queued requests are cancelled before the base class tears the fragment down.
        super.onDestroy();
    }
}
