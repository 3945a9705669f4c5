/*
 * Searches events on a remote web service and shows them in a paged list whose bottom can be
 * pulled to load more. The host activity's SearchView supplies the query. When the fragment
 * becomes visible or a query is submitted, makeRequestFull clears the shared events list and pager
 * and posts a request for the first ten results; setListEventsFull then binds the list, item
 * clicks and the pull frame. Each pull-up calls customLoadMore with the current item count as the
 * offset and appends to the same events list. Responses and errors switch between the list, the
 * loading bar and the no-result label.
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
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler2;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tn.odc.artisanArt.EventProfile;
import tn.odc.artisanArt.R;
import tn.odc.artisanArt.adapter.RechercheEventAdapter;
import tn.odc.artisanArt.model.Event;
import tn.odc.artisanArt.utils.ConnectivityDialog;
import tn.odc.artisanArt.utils.EndlessScrollListener;
import tn.odc.artisanArt.utils.FragmentInterface;
import tn.odc.artisanArt.utils.MySingleton;

/**
 * fragmentBecameVisible is the FragmentInterface hook; onCreateView also calls it once the views
 * are found, when an activity is attached.
 */
public class RechercheEventFragment extends Fragment implements FragmentInterface {

    public ListView listEvents;
    private LinearLayout loadingBar;
    public RechercheEventAdapter adapter;

    /**
     * Both request paths append to this list, and setListEventsFull binds the list view to it, so
     * clearing it in resetData also empties what the adapter shows.
     */
    public ArrayList<Event> events = new ArrayList<>();
    /**
     * queryTmp and flag remember the previous submit so repeated submits of the same text can be
     * told apart; see onQueryTextSubmit.
     */
    public String queryTmp;
    private TextView noRst;
    public boolean flag = false;
    PtrFrameLayout frame;
    /**
     * Counts pages already loaded, starting at 1; onLoadMoreBegin compares it with max_pager
     * before fetching more.
     */
    int pager = 1;
    /**
     * Holds the query last sent. Because it starts empty, an empty SearchView on first visibility
     * matches it and no request is made.
     */
    String searchWord = "";
    String Url = "https://www.crafts-portal.example/ws/searchevents.php";
    /**
     * Set from "NbrPages" in a first-page response; it stays 0 until one arrives.
     */
    int max_pager;

    SearchView search;

    /**
     * The views must be looked up before fragmentBecameVisible runs, because that method changes
     * the visibility of each of them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_recherche_event, container, false);

        // Initialisation des attrubut
        listEvents = (ListView) rootView.findViewById(R.id.listViewEvent);
        loadingBar = (LinearLayout) rootView.findViewById(R.id.loadingBar);
        noRst = (TextView) rootView.findViewById(R.id.no_rst);
        frame = (PtrFrameLayout) rootView.findViewById(R.id.store_house_ptr_frame);
        // fragmentBecameVisible finds the SearchView in the activity's layout, so it can only run
        // once an activity is attached.
        if (getActivity() != null)
            fragmentBecameVisible();


        return rootView;
    }

    /**
     * Restarts paging at page 1 and drops earlier results, so that a new search does not mix with
     * the previous one.
     */
    private void resetData() {
        pager = 1;
        events.clear();
        noRst.setVisibility(View.GONE);
    }

    /**
     * Re-runs the search if the SearchView text differs from searchWord. Otherwise it restores the
     * list from the events already held, then (re)installs the submit listener.
     */
    @Override
    public void fragmentBecameVisible() {
        search = (SearchView) getActivity().findViewById(R.id.find);
        loadingBar.setVisibility(View.GONE);
        // The comparison ignores case, so changing "bois" to "Bois" does not trigger a new
        // request.
        if (!searchWord.equalsIgnoreCase(search.getQuery().toString())) {
            searchWord = search.getQuery().toString();
            makeRequestFull();

        } else {
            listEvents.setVisibility(View.VISIBLE);
            // A list with no child rows, for example after the view is recreated, is rebound from
            // the retained events. Passing a null adapter makes setListEventsFull build a new one.
            if (listEvents.getChildCount() == 0) {
                if (events.size() != 0) {
                    noRst.setVisibility(View.GONE);
                    setListEventsFull(events, null);
                } else {
                    if (loadingBar.getVisibility() != View.VISIBLE) {
                        noRst.setVisibility(View.VISIBLE);
                        listEvents.setVisibility(View.GONE);
                    }
                }
            }
        }

        // Setting the listener replaces any earlier one, so submits go to whichever fragment most
        // recently became visible.
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {

                // Submits alternate through flag. On the first, the text is stored in queryTmp and
                // searched only if it differs from searchWord, ignoring case. On the next, it is
                // searched only if it differs from queryTmp exactly, and flag is reset. For
                // example, submitting "bois" twice searches once and leaves flag true.
                if (flag == false) {
                    flag = true;
                    queryTmp = newText;
                    if (!queryTmp.equalsIgnoreCase(searchWord)) {
                        searchWord = newText;
                        makeRequestFull();
                    }

                } else if (!newText.equals(queryTmp)) {
                    searchWord = newText;
                    makeRequestFull();
                    flag = false;
                }

                // Returning false lets the SearchView perform its default submit action after this
                // handler.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

    }

    /**
     * Starts a fresh search: it resets paging, shows only the loading bar, and requests rows from
     * offset 0 with a page size of 10.
     */
    public void makeRequestFull() {

        resetData();
        loadingBar.setVisibility(View.VISIBLE);
        listEvents.setVisibility(View.GONE);
        noRst.setVisibility(View.GONE);

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, Url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response can arrive after the fragment is detached; in that case the
                        // views are left alone.
                        if (getActivity() != null) {
                            try {
                                // nextValue tells a bare JSON string from an object. A string
                                // reply is shown as "no results".
                                Object json = new JSONTokener(response).nextValue();
                                if (json instanceof String) {
                                    noRst.setVisibility(View.VISIBLE);
                                    loadingBar.setVisibility(View.GONE);
                                }
                                if (json instanceof JSONObject) {
                                    // A missing "events" or "NbrPages" key throws a JSONException,
                                    // which the catch below turns into the no-result label.
                                    JSONArray array = ((JSONObject) json).getJSONArray("events");
                                    max_pager = ((JSONObject) json).getInt("NbrPages");

                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.getJSONObject(i);

                                        // The id is read as a long but stored in the Event as a
                                        // string.
                                        long id = object.getLong("id");
                                        String name = object.getString("name");
                                        String description = object.getString("description");
                                        String image_name = object.getString("image_name");
                                        String date = object.getString("date");
                                        String date_fin = object.getString("date_fin");
                                        String state = object.getString("state");
                                        String latitude = object.getString("latitude");
                                        String longitude = object.getString("longitude");
                                        String tel = object.getString("tel");
                                        String addresse = object.getString("addresse");
                                        int a_la_une = object.getInt("a_la_une");
                                        int active = object.getInt("active");

                                        Event event = new Event(String.valueOf(id), name, description, image_name, latitude, longitude, date,
                                                date_fin, tel, addresse, state, a_la_une, active);

                                        events.add(event);
                                    }
                                    listEvents.setVisibility(View.VISIBLE);
                                    // When the adapter field is null, setListEventsFull wraps
                                    // events in a new adapter. Otherwise it only notifies the
                                    // existing one.
                                    setListEventsFull(events, adapter);

                                    loadingBar.setVisibility(View.GONE);
                                    noRst.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                noRst.setVisibility(View.VISIBLE);
                                loadingBar.setVisibility(View.GONE);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {

                    // Timeouts and lost connections open the shared connectivity dialog. Any other
                    // error shows the no-result label instead.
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

            // The form fields are the query, the start offset (limit1) and the page size (limit2).
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("search", searchWord);
                params.put("limit1", "0");
                params.put("limit2", "10");
                return params;
            }

            // Builds an HTTP Basic Authorization header from the web-service key string resource.
            // NO_WRAP keeps the Base64 text free of line breaks, which a header value cannot
            // contain.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                String creds = String.format("%s:%s", getString(R.string.CLE_WEBSERVICE), "");
                String auth = "Basic "
                        + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }
        };

        // Adding request to request queue
        MySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Does a linear scan of events for a matching id. It returns false on a null or empty list.
     */
    private boolean exists(long id, ArrayList<Event> events) {
        if (events == null || events.size() == 0) return false;

        for (Event e : events) {
            if (e.getId() == id) {
                return true;

            }
        }
        return false;
    }

    /**
     * Binds data to the list, shows it, wires item clicks to EventProfile, and configures the
     * pull-up frame whose handler drives paging.
     */
    public void setListEventsFull(final ArrayList<Event> data, RechercheEventAdapter adapter) {
        if (adapter == null) {
            RechercheEventAdapter newAdapter = new RechercheEventAdapter(getActivity(), data);

            listEvents.setAdapter(newAdapter);
            newAdapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }
        loadingBar.setVisibility(View.GONE);
        listEvents.setVisibility(View.VISIBLE);
        noRst.setVisibility(View.GONE);
        // The no-result label follows the size of data, so an empty first page still shows "no
        // results" after the list is made visible.
        if (data.size() == 0)
            noRst.setVisibility(View.VISIBLE);
        else
            noRst.setVisibility(View.GONE);

        listEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(getActivity(), EventProfile.class);
                // position indexes the same data list that backs the adapter, so the clicked row's
                // Event is passed as a Serializable extra.
                intent.putExtra("EventList", (Serializable) data.get(position));
                intent.putExtra("who", "List");
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }
        });

        // Pull Ultra
        // Load More
        frame.setMode(PtrFrameLayout.Mode.LOAD_MORE);

        final StoreHouseHeader header = new StoreHouseHeader(getActivity());
        header.setPadding(0, 20, 0, 20);
        header.initWithString("Ultra PTR");

        // The header takes 2000 ms to close after a refresh completes.
        frame.setDurationToCloseHeader(2000);

        frame.setHeaderView(header);
        frame.addPtrUIHandler(header);

        final StoreHouseHeader footer = new StoreHouseHeader(getActivity());
        footer.setPadding(0, 20, 0, 20);
        footer.initWithString("Chargement ...");
        footer.setTextColor(getResources().getColor(R.color.orange));

        frame.setFooterView(footer);
        frame.addPtrUIHandler(footer);

        // onLoadMore returns false, so no loading comes from the endless-scroll callback.
        // Scrolling is used only to install the pull handler with the latest item count.
        listEvents.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                return false;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, final int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // When the server reports exactly one page, no handler is installed. While
                // max_pager is still 0, the handler is installed but its page check stops any
                // load.
                if (max_pager != 1) {

                    // A new handler is created on every scroll event, so totalItemCount captured
                    // here is always the count at the last scroll and becomes the next offset.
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
                        public void onLoadMoreBegin(final PtrFrameLayout frame) {
                            // Example with max_pager 3 and ten rows: the first pull loads from
                            // offset 10 and pager becomes 2. The second loads from offset 20 and
                            // pager becomes 3. The third shows the "no more results" toast.
                            if (pager >= max_pager || max_pager <= 1) {
                                Toast.makeText(getActivity(), "Pas plus de résultats", Toast.LENGTH_SHORT).show();
                                frame.refreshComplete();
                            } else {
                                // pager is incremented as soon as the request is queued, not when
                                // the response arrives; the error listener undoes this.
                                customLoadMore(totalItemCount);
                                pager++;
                            }
                        }

                        @Override
                        public void onRefreshBegin(final PtrFrameLayout frame) {
                            // Pull-down refresh loads nothing; it only closes the header after 1.5
                            // s.
                            frame.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    frame.refreshComplete();
                                }
                            }, 1500);
                        }
                    });
                }


            }

        });

    }

    /**
     * Fetches the page that starts at Offset for the current searchWord and appends its events to
     * the shared list. It always completes the pull so the footer closes.
     */
    public void customLoadMore(final int Offset) {
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, Url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() != null) {
                            try {
                                Object json = new JSONTokener(response).nextValue();
                                if (json instanceof JSONObject) {
                                    JSONArray array = ((JSONObject) json).getJSONArray("events");

                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.getJSONObject(i);

                                        int id = object.getInt("id");
                                        String name = object.getString("name");
                                        String description = object.getString("description");
                                        String image_name = object.getString("image_name");
                                        String date = object.getString("date");
                                        String date_fin = object.getString("date_fin");
                                        String state = object.getString("state");
                                        String latitude = object.getString("latitude");
                                        String longitude = object.getString("longitude");
                                        String tel = object.getString("tel");
                                        String addresse = object.getString("addresse");
                                        int a_la_une = object.getInt("a_la_une");
                                        int active = object.getInt("active");

                                        Event event = new Event(String.valueOf(id), name, description, image_name, latitude, longitude, date,
                                                date_fin, tel, addresse, state, a_la_une, active);

                                        events.add(event);
                                    }

                                    // If the adapter field is null, a new adapter over events is
                                    // bound using the application context. Otherwise the existing
                                    // adapter is notified of the appended rows.
                                    if (adapter == null) {
                                        listEvents.setAdapter(null);
                                        adapter = new RechercheEventAdapter(getActivity().getApplicationContext(), events);
                                        listEvents.setAdapter(adapter);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                    frame.refreshComplete();
                                    // Offset equals the row count before this page, so the list
                                    // scrolls to the first newly added row.
                                    listEvents.smoothScrollToPosition(Offset);
                                } else
                                    frame.refreshComplete();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                frame.refreshComplete();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    VolleyLog.d("", "Error: " + error.getMessage());
                    frame.refreshComplete();
                    // Undoes the increment made in onLoadMoreBegin, so the next pull asks for the
                    // same page again.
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
            public Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("search", searchWord);
                params.put("limit1", String.valueOf(Offset));
                params.put("limit2", String.valueOf(10));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                String creds = String.format("%s:%s", getString(R.string.CLE_WEBSERVICE), "");
                String auth = "Basic "
                        + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }
        };

        // Adding request to request queue
        MySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    /**
     * Pending requests are cancelled through the shared queue holder before the fragment is
     * destroyed, so none of their callbacks reach this fragment afterwards.
     */
    @Override
    public void onDestroy() {
        MySingleton.getInstance(getActivity()).cancelAll();
        super.onDestroy();
    }
}
