/*
 * Fetches upcoming events for the home screen and shows up to three of them in a grid, followed by
 * a see-all cell. The constructor builds the request URL from today's date and the limit and looks
 * up the section views, so it must run before makeRequestHome. makeRequestHome sends an
 * authenticated GET, turns the reply into maps and hands them to setEvenementslistHome; the maps,
 * the grid and the section views are fields shared by these steps. A failed request or an
 * unreadable reply hides the section, and clicks on cells or the see-all link start other
 * activities.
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
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tn.odc.artisanArt.EventProfile;
import tn.odc.artisanArt.EventsActivity;
import tn.odc.artisanArt.R;
import tn.odc.artisanArt.adapter.homeAdapter;
import tn.odc.artisanArt.utils.MySingleton;
import tn.odc.artisanArt.utils.gridViewManager;

public class JSONListEvenements {


    int limit;
    String Url;
    HashMap<String,String> map;

    /**
     * Rows for the grid, rebuilt on each successful response: each map holds one event's fields as
     * strings, or only an id of "-1" for the trailing see-all cell.
     */
    ArrayList<HashMap<String, String>> data ;
    GridView gridEvenementsList;
    String id="";
    /**
     * Activity whose layout holds every view looked up below; it is also used to read resources,
     * show toasts and start the event activities.
     */
    AppCompatActivity context;
    WindowManager windowManager;
    TextView SectionName;
    View SectionSeparator;
    ProgressBar progressBar;
    RelativeLayout voirTout;

    /**
     * Builds the request URL and shows the header, separator and grid right away. A failed request
     * or a reply that cannot be read hides them again.
     */
    public JSONListEvenements(int Limit, final AppCompatActivity context, WindowManager w) {

        this.limit=Limit;
        this.context=context;
        this.windowManager=w;
        // Today's date as year-month-day in the device's default time zone; it is the lower bound
        // of the end-date filter, so events that have already ended are left out, and the upper
        // bound is a fixed far-off date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String currentDateandTime = sdf.format(new Date());
        // Only active events are asked for, sorted by start date ascending, with the limit written
        // as offset 0 and count Limit; with Limit 10 the query ends in limit=0,10.
        Url="https://www.crafts-portal.example/api/khomsaevents/?output_format=JSON&filter[active]=1&filter[date_fin]=["+currentDateandTime+",3000-03-30]&sort=date_ASC&display=full&date=1&limit=0,"+Limit;
        // Each view must exist in the activity's current layout, because findViewById returns null
        // otherwise and the setVisibility calls below would throw.
        progressBar=(ProgressBar)context.findViewById(R.id.ProgressBarEvents);
        gridEvenementsList = (GridView) context.findViewById(R.id.gridEvenementsList);
        SectionName=(TextView)context.findViewById(R.id.txtEvenementsHome);
        SectionSeparator=context.findViewById(R.id.EvenementSeparator);
        voirTout = (RelativeLayout) context.findViewById(R.id.voir_tout_event_home);
        SectionName.setText(context.getString(R.string.Section_Evenements));
        SectionName.setVisibility(View.VISIBLE);
        gridEvenementsList.setVisibility(View.VISIBLE);
        SectionSeparator.setVisibility(View.VISIBLE);


    }

    public void makeRequestHome(){
        // The bar stays visible while the request is in flight and is hidden again on the success,
        // parse-failure and error paths.
        progressBar.setVisibility(View.VISIBLE);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, Url, (String) null, new Response.Listener<JSONObject> () {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // If the array key is missing, JSONException jumps to the catch, which hides
                    // the section.
                    JSONArray evenements = response.getJSONArray("khomsaeventss");
                    data = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < evenements.length(); i++) {
                        // Only the first three events are kept, whatever Limit was: with 8 events
                        // returned, indices 0 to 2 become maps and 3 to 7 are skipped.
                        if(data.size()<3 ){
                        JSONObject evenement = evenements.getJSONObject(i);
                        map= new HashMap<>();
                        // getInt throws JSONException when id is absent or not numeric, and so do
                        // the getString calls below for missing keys, so one incomplete event
                        // among the first three drops the whole list.
                        map.put("id", String.valueOf(evenement.getInt("id")));
                        map.put("nom", evenement.getString("name"));
                        map.put("description",evenement.getString("description"));
                        map.put("image_name",evenement.getString("image_name"));
                        map.put("latitude",evenement.getString("latitude"));
                        map.put("longitude",evenement.getString("longitude"));
                        map.put("date",evenement.getString("date"));
                        map.put("date_fin",evenement.getString("date_fin"));
                        map.put("addresse",evenement.getString("addresse"));
                        map.put("tel",evenement.getString("tel"));
                        map.put("state",evenement.getString("state"));
                        map.put("type","Evenement");
                        data.add(map);

                            }

                        }

                        // The see-all cell is appended even when the reply held no events, so the
                        // grid always ends with it: 5 events give 3 event cells plus this one, and
                        // 0 events give only this one.
                        map = new HashMap<>();
                        map.put("id","-1");
                        data.add(map);
                        voirTout.setVisibility(View.VISIBLE);
                    // The grid is set up only after the list is complete, so the cell count it
                    // receives includes the see-all entry.
                    setEvenementslistHome(data);
                    progressBar.setVisibility(View.GONE);

            } catch (JSONException e) {
                // As for a failed request, the whole section is hidden.
                e.printStackTrace();
                SectionName.setVisibility(View.GONE);
                gridEvenementsList.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                SectionSeparator.setVisibility(View.GONE);
                voirTout.setVisibility(View.GONE);
            }}
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                // TimeoutError and NoConnectionError are separate Volley types, so at most one
                // toast appears; any other error hides the section without a message.
                if(error instanceof TimeoutError){///////////////////time out error
                    Toast.makeText(context, context.getString(R.string.time_out), Toast.LENGTH_LONG).show();
                }
                if(error instanceof NoConnectionError){
                    Toast.makeText(context, context.getString(R.string.no_connection),Toast.LENGTH_LONG).show();
                }
                SectionName.setVisibility(View.GONE);
                gridEvenementsList.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                SectionSeparator.setVisibility(View.GONE);
                voirTout.setVisibility(View.GONE);
            }
        }) {
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls this while sending the request; the header carries HTTP Basic auth
                // with the key from the string resource as user name and an empty password.
                HashMap<String, String> headers = new HashMap<String, String>();
                String credentials = String.format("%s:%s",context.getString(R.string.CLE_WEBSERVICE), "");
                // NO_WRAP keeps the Base64 text on one line, because a header value may not
                // contain a line break.
                String auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", auth);
                return headers;
            }
        };
        // The request is only queued here, so makeRequestHome returns at once; Volley delivers the
        // listeners above on the main thread when the reply arrives, which is why they may touch
        // views.
        MySingleton.getInstance( context).addToRequestQueue(jsObjRequest);
    }

    public void setEvenementslistHome(final ArrayList<HashMap<String, String>>data){
        homeAdapter evenementsAdapter = new homeAdapter(context,data);
        gridViewManager manager = new gridViewManager();
        // Cell size handed to gridViewManager: 165 on phones and 265 on large or extra-large
        // screens.
        int mSize=165;
        if(isTablet(context))
            mSize=265;
        // data.size() counts the see-all entry, so three events make the manager lay out four
        // cells.
        manager.setSettings(gridEvenementsList,data.size(),windowManager,mSize);
        gridEvenementsList.setAdapter(evenementsAdapter);
        gridEvenementsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                // An id of "-1" marks the see-all cell; event maps carry the id read from the
                // reply.
                if(data.get(position).get("id").equals("-1")){
                    Intent intent = new Intent(context, EventsActivity.class);

                    context.startActivity(intent);
                }
                else {
                    Intent intent = new Intent(context, EventProfile.class);
                    // HashMap is Serializable, so the entire map with every event field goes into
                    // the intent under EventHome, next to a who extra set to Home.
                    intent.putExtra("EventHome",(Serializable) data.get(position));
                    intent.putExtra("who","Home");
                    context.startActivity(intent);
                }


            }
        });
        // The see-all link opens the same events list as the trailing grid cell.
        voirTout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EventsActivity.class);
                context.startActivity(intent);
            }
        });

    }
    /**
     * Masks screenLayout down to its size bits and compares them with SIZE_LARGE (3): large (3)
     * and extra-large (4) screens count as tablets, while small (1) and normal (2) do not.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }



}
