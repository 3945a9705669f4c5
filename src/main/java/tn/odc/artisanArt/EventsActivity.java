/*
 * Loads the events whose end date is today or later from the web service, ten at a time, and shows
 * them in a RecyclerView through EventAdapter. loadEvents works out the offset from the list size
 * and sends an authenticated Volley GET. Both of its listeners remove the loading row, update
 * complete and end in showEvents, which clears loading and refreshes the views. The scroll
 * listener starts a new page only when loading and complete are both false. The events list is
 * shared with the adapter, so each change to it is followed by an adapter notification.
 */
package tn.odc.artisanArt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import tn.odc.artisanArt.adapter.EventAdapter;
import tn.odc.artisanArt.model.Event;
import tn.odc.artisanArt.utils.MySingleton;

/**
 * The events not yet ended, soonest first, 10 at a time: the next 10 load when the list is scrolled
 * to its end (a null entry is EventAdapter's loading row). The calendar button opens the saved
 * events (CalendarActivity).
 */
public class EventsActivity extends MenuActivity {

    /**
     * Shared by reference with the adapter; a null entry stands for the loading row and is counted
     * by position like a real event.
     */
    ArrayList<Event> events = new ArrayList<>();
    EventAdapter adapter;
    RecyclerView list;
    /**
     * loading is true from loadEvents until showEvents; complete becomes true after a short page,
     * a parse failure or an error, and nothing here resets it.
     */
    boolean loading, complete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);
        initToolbar(getString(R.string.Section_Evenements));
        findViewById(R.id.btn_calendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EventsActivity.this, CalendarActivity.class));
            }
        });
        list = (RecyclerView) findViewById(R.id.listViewEvent);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(layoutManager);
        adapter = new EventAdapter(this, events);
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires when the last list position is visible, for example with 10 events when
                // position 9 is shown; the two flags stop a second page from starting while one is
                // loading or after the end.
                if (!loading && !complete && layoutManager.findLastVisibleItemPosition() == events.size() - 1) {
                    // The row is added before loadEvents runs, so the offset computation there has
                    // to skip it.
                    events.add(null);
                    adapter.notifyItemInserted(events.size() - 1);
                    loadEvents();
                }
            }
        });
        loadEvents();
    }

    private void loadEvents() {
        loading = true;
        // The loading row is not an event, so it is left out of the count; for example, 20 events
        // plus the null row give size 21, offset 20 and limit "20,10", which asks for items 21 to
        // 30.
        final int offset = events.contains(null) ? events.size() - 1 : events.size();
        // Device-local date in the same yyyy-MM-dd form as the filter, used as the lower bound on
        // date_fin so events that have already ended are excluded.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Active events only, with an end date from today to the fixed upper bound, ordered by
        // start date ascending; limit is "offset,count".
        String url = "https://www.crafts-portal.example/api/khomsaevents/?output_format=JSON&filter[active]=1&filter[date_fin]=[" + today + ",3000-03-30]&sort=date_ASC&display=full&date=1&limit=" + offset + ",10";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (String) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The row is removed before appending, so the new events follow the real ones and
                // the adapter's indexes stay right.
                removeLoadingRow();
                try {
                    JSONArray array = response.getJSONArray("khomsaeventss");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        events.add(new Event(object.getString("id"), object.getString("name"), object.getString("description"),
                                object.getString("image_name"), object.getString("latitude"), object.getString("longitude"),
                                object.getString("date"), object.getString("date_fin"), object.getString("tel"),
                                object.getString("addresse"), object.getString("state"), object.getInt("a_la_une"), object.getInt("active")));
                    }
                    // A page shorter than the requested 10 means the server has no more; for
                    // example, 7 items set complete, while exactly 10 allow one more request.
                    complete = array.length() < 10;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a malformed response the events parsed before the failure stay in the
                    // list, and paging stops.
                    complete = true;
                }
                showEvents();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // "[]": no more events
                removeLoadingRow();
                // Any other network failure also ends paging for this screen; nothing here
                // retries.
                complete = true;
                showEvents();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Basic authentication with the web-service key string as the user name and an
                // empty password, Base64-encoded without line breaks; Volley calls this when it
                // sends the request.
                HashMap<String, String> headers = new HashMap<>();
                String credentials = String.format("%s:%s", getString(R.string.CLE_WEBSERVICE), "");
                headers.put("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
                return headers;
            }
        };
        // The request goes on the app-wide queue; Volley delivers the listeners' callbacks on the
        // main thread, so they can touch the list and views directly.
        MySingleton.getInstance(this).addToRequestQueue(request);
    }

    private void removeLoadingRow() {
        // -1 when no row was added, as on the first load from onCreate, and then nothing is
        // removed.
        int index = events.indexOf(null);
        if (index >= 0) {
            events.remove(index);
            adapter.notifyItemRemoved(index);
        }
    }

    private void showEvents() {
        // Clearing loading lets the scroll listener trigger again; the progress bar is hidden
        // after the first response, and no_rst shows only when no event was loaded.
        loading = false;
        adapter.notifyDataSetChanged();
        findViewById(R.id.ProgressBarEvents).setVisibility(View.GONE);
        findViewById(R.id.no_rst).setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
