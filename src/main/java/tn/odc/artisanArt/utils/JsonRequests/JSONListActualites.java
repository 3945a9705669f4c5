/*
 * Loads the newest active news items from the web service and shows up to three of them in a
 * home-screen grid section, adding a "see all" cell when more exist. The constructor builds the
 * request URL from the limit, looks up the section's views and makes the section visible.
 * makeRequestHome sends an authenticated GET, turns each item into a string map and hands the list
 * to setActualiteslistHome, which sizes the grid and wires its clicks. A failed request hides the
 * section again. isTablet picks the wider cell size on large screens.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tn.odc.artisanArt.ActualiteProfile;
import tn.odc.artisanArt.ListActualitesActivity;
import tn.odc.artisanArt.R;
import tn.odc.artisanArt.adapter.homeAdapter;
import tn.odc.artisanArt.utils.MySingleton;
import tn.odc.artisanArt.utils.gridViewManager;

public class JSONListActualites {

    //All Home Views
    GridView gridActualitésList;
    TextView SectionName;
    View SectionSeparator;
    ProgressBar progressBar;
    RelativeLayout voirTout;
    //Data Variables
    AppCompatActivity context;
    WindowManager windowManager;
    String Url;
    /**
     * Sent to the service as the maximum item count. The sentinel cell appears only when more than
     * three items come back, so a limit of 3 or less never shows it.
     */
    int limit;
    HashMap<String, String> map;
    /**
     * Rebuilt on each successful response. It holds up to three item maps plus, when more items
     * exist, one sentinel map.
     */
    ArrayList<HashMap<String, String>> data;



    public JSONListActualites(int limit, AppCompatActivity context, WindowManager windowManager) {
        this.limit = limit;
        this.context = context;
        this.windowManager = windowManager;
        // The query asks for active items only, newest first, so the three kept below are the most
        // recent.
        this.Url = "https://www.crafts-shop.example/api/khomsaactualiters/?output_format=JSON&display=full&sort=date_DESC&filter[active]=1&limit=" + limit;
        this.gridActualitésList = (GridView) context.findViewById(R.id.gridActualitésList);
        this.SectionName = (TextView) context.findViewById(R.id.txtActualitésHome);
        this.SectionSeparator = (View) context.findViewById(R.id.ActualitéSeparator);
        SectionName.setText(context.getString(R.string.Section_Actualites));
        progressBar = (ProgressBar) context.findViewById(R.id.ProgressBarActualite);
        voirTout = (RelativeLayout) context.findViewById(R.id.voir_tout_actu_home);
        this.gridActualitésList.setVisibility(View.VISIBLE);
        SectionName.setVisibility(View.VISIBLE);
        SectionSeparator.setVisibility(View.VISIBLE);
    }


    public void makeRequestHome() {
        // The progress bar is hidden again in each callback path below: after a parse, after a
        // JSONException and after a request error.
        progressBar.setVisibility(View.VISIBLE);
        // Request a JSON object response from the provided URL.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                Url, (String) null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    //Get The Root array khomsaactualiters:[]
                    JSONArray jsonArray = response.getJSONArray("khomsaactualiters");
                    //data contains all the Actualites we gonna show
                    data = new ArrayList<HashMap<String, String>>();
                    //get each of them and add them to data
                    for (int i = 0; (i < jsonArray.length()) && (data.size() < 3); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        //map contains info for each actualite
                        map = new HashMap<String, String>();
                        map.put("id", String.valueOf(obj.getInt("id")));
                        map.put("nom", obj.getString("titre"));
                        map.put("description", obj.getString("description"));
                        map.put("image_name", obj.getString("photo"));
                        map.put("date", obj.getString("date"));
                        map.put("email", obj.getString("email"));
                        map.put("telephone", obj.getString("telephone"));
                        map.put("type", "actualite");
                        data.add(map);

                    }
                    // Worked cases: 5 items give three item maps plus the sentinel, so there are 4
                    // cells and the see-all link shows. Exactly 3 items give 3 cells and the link
                    // is hidden.
                    if (jsonArray.length() > 3) {
                        //put in map the id of a fake actualite with id = "-1" because last item in grid view
                        //will be Voir Tout with id = "-1" the rest of data Content Info of actualites
                        map = new HashMap<String, String>();
                        map.put("id", "-1");
                        // The sentinel map carries only the id key, which is the only key the
                        // click handler checks for it.
                        data.add(map);
                        //we also show the voir tout layout
                        voirTout.setVisibility(View.VISIBLE);
                    } else {
                        //there are at most 3 Actualités we don't need to show Voir Tout
                        voirTout.setVisibility(View.GONE);
                    }
                    setActualiteslistHome(data);
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The bar is hidden here too, so a malformed response does not leave a spinner
                    // running.
                    progressBar.setVisibility(View.GONE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Got Error so make this Section Invisible
                if(error instanceof TimeoutError){
                    Toast.makeText(context, context.getString(R.string.time_out), Toast.LENGTH_LONG).show();
                }
                if(error instanceof NoConnectionError){
                    Toast.makeText(context, context.getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                }
                // Whatever the error type, the progress bar, grid, title and separator are all
                // hidden, so the section disappears from the home screen.
                JSONListActualites.this.progressBar.setVisibility(View.GONE);
                JSONListActualites.this.gridActualitésList.setVisibility(View.GONE);
                JSONListActualites.this.SectionName.setVisibility(View.GONE);
                JSONListActualites.this.SectionSeparator.setVisibility(View.GONE);
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Same Basic credentials as the supplier request: the web service key as user name
                // with an empty password, Base64-encoded on one line.
                String creds = String.format("%s:%s", context.getString(R.string.CLE_WEBSERVICE), "");
                String auth = "Basic "
                        + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", auth);
                return headers;
            }

        };


            // Access the RequestQueue through your singleton class.
            MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);


    }
    /**
     * Updating parsed JSON data into Grid View
     * */
    public void setActualiteslistHome(final ArrayList<HashMap<String, String>> data) {

        // The adapter and the click handler both use the same list, so a clicked position indexes
        // data directly.
        homeAdapter adapter = new homeAdapter(context, data);
        // Assign adapter to GridView
        gridViewManager gridViewManager = new gridViewManager();
        int itemSize = 165;
        // Large screens use 265 instead of 165 as the cell size passed to gridViewManager.
        if(isTablet(context)){
            itemSize = 265;
        }
        // data.size() includes the sentinel cell, so the grid is sized for it too; large screens
        // get the wider cells.
        gridViewManager.setSettings(gridActualitésList, data.size(), windowManager, itemSize);
        gridActualitésList.setAdapter(adapter);
        gridActualitésList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getting values from selected GridItem
                if (data.get(position).get("id").equals("-1")) {
                    //Jump to ListActualitesActivity
                    Intent intent = new Intent(context, ListActualitesActivity.class);
                    context.startActivity(intent);

                } else {
                    Intent intent = new Intent(context, ActualiteProfile.class);
                    // The whole item map travels as a Serializable extra, since HashMap is
                    // Serializable, together with a "who" extra of "Home".
                    intent.putExtra("ActuHome", data.get(position));
                    intent.putExtra("who", "Home");
                    context.startActivity(intent);

                }

            }
        });
        // The separate see-all link opens the same full list as the sentinel cell.
        voirTout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ListActualitesActivity.class);
                context.startActivity(intent);
            }
        });
    }
    /**
     * Masks the screen-size bits of the configuration and counts large and xlarge as tablets. The
     * size constants rise from small to xlarge, e.g. normal is 2 and large is 3, so the >= test
     * covers both large sizes.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
