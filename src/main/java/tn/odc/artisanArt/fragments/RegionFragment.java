/*
 * Lists the regions held by the application config and lets the signed-in user follow or unfollow
 * a region by tapping its row. When a connection check passes, a tap posts the customer id, type
 * "region" and the region id to a subscriptions service and flips the row's text color and pin
 * icon at once. A reply with "message" removes the follow from the local Abonnements store;
 * otherwise its "abonnements" object is added there and logged to analytics. onCreateView and
 * fragmentBecameVisible rebuild the user, adapter and click listener the same way.
 */
package tn.odc.artisanArt.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tn.odc.artisanArt.R;
import tn.odc.artisanArt.adapter.ListRegionsAdapter;
import tn.odc.artisanArt.model.Abonnements;
import tn.odc.artisanArt.model.user;
import tn.odc.artisanArt.utils.AnalyticsManager;
import tn.odc.artisanArt.utils.AppConfig;
import tn.odc.artisanArt.utils.ConnectionDetector;
import tn.odc.artisanArt.utils.ConnectivityDialog;
import tn.odc.artisanArt.utils.FragmentInterface;
import tn.odc.artisanArt.utils.MySingleton;
import tn.odc.artisanArt.utils.SessionManger;

public class RegionFragment extends Fragment implements FragmentInterface {
    /**
     * Loaded from the session's user id; its id field is sent as id_customer on each request.
     */
    user User ;
    AppConfig appConfig;
    ListView listRegions;
    Abonnements abonnements;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_region, container, false);
        listRegions = (ListView) view.findViewById(R.id.list_regions);
        User = new user();
        SessionManger session = new SessionManger(getContext());
        // The blank user only serves to call getUserByID, and the result replaces it.
        User = User.getUserByID(session.getUserID());
        appConfig = (AppConfig) getActivity().getApplication();
        // The adapter reads the shared appConfig.Regions list, which the click listener also
        // indexes by position.
        ListRegionsAdapter listRegionsAdapter = new ListRegionsAdapter((AppCompatActivity) getContext(), appConfig.Regions);
        listRegions.setAdapter(listRegionsAdapter);

        listRegions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Offline taps open the connectivity dialog and neither send a request nor change
                // the row.
                ConnectionDetector connectionDetector = new ConnectionDetector(getContext());
                if (!connectionDetector.isConnectingToInternet())
                    ConnectivityDialog.getInstance().show(getActivity());
                else {

                    TextView name = (TextView) view.findViewById(R.id.name);
                    ImageView pin = (ImageView) view.findViewById(R.id.pin);


                    // The request is sent before the row changes, and the change does not wait for
                    // the reply.
                    Abonnment_Region(appConfig.Regions.get(position).getId());

                    // The row's state is read from its text color: dark gray becomes orange with
                    // the active pin, and any other color becomes dark gray with the inactive pin.
                    if (name.getTextColors().getDefaultColor() == ContextCompat.getColor(getContext(), R.color.dark_gray)) {
                        name.setTextColor(ContextCompat.getColor(getContext(), R.color.orange ));
                        pin.setImageResource(R.mipmap.icone1);
                    } else {
                        name.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_gray));
                        pin.setImageResource(R.mipmap.icone1desactiv);

                    }


                }

            }
        });
        return view;
    }

    @Override
    public void fragmentBecameVisible() {
        // Repeats the onCreateView setup so each return to the fragment gets a new adapter over
        // the current region list and user.
        User = new user();
        SessionManger session = new SessionManger(getContext());
        User = User.getUserByID(session.getUserID());
        appConfig = (AppConfig) getActivity().getApplication();
        ListRegionsAdapter listRegionsAdapter = new ListRegionsAdapter((AppCompatActivity) getContext(), appConfig.Regions);
        listRegions.setAdapter(listRegionsAdapter);

        listRegions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConnectionDetector connectionDetector = new ConnectionDetector(getContext());
                if (!connectionDetector.isConnectingToInternet())
                    ConnectivityDialog.getInstance().show(getActivity());
                else {

                    TextView name = (TextView) view.findViewById(R.id.name);
                    ImageView pin = (ImageView) view.findViewById(R.id.pin);


                    Abonnment_Region(appConfig.Regions.get(position).getId());

                    if (name.getTextColors().getDefaultColor() == ContextCompat.getColor(getContext(), R.color.dark_gray)) {
                        name.setTextColor(ContextCompat.getColor(getContext(), R.color.orange ));
                        pin.setImageResource(R.mipmap.icone1);
                    } else {
                        name.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_gray));
                        pin.setImageResource(R.mipmap.icone1desactiv);

                    }


                }

            }
        });
    }

    /**
     * The server decides whether a tap adds or removes the follow, and the reply tells which;
     * id_region must match the region id in Regions.
     */
    private void Abonnment_Region(final String id_region) {

        String Url = "https://www.craftmarket.example/ws/abonnements.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(getActivity() != null) {
                    try {

                        // The top-level type is checked first, so a reply that is not a JSON
                        // object changes nothing, and only then is it parsed as an object.
                        Object json = new JSONTokener(response).nextValue();
                        if (json instanceof JSONObject) {
                            JSONObject reply = new JSONObject(response);

                            // A "message" key is taken as an unfollow; its text is not read.
                            if (reply.has("message")) {
                                abonnements = new Abonnements();
                                abonnements.RemoveAbonnement(id_region, "region");
                            } else {
                                JSONObject AbnmObject = reply.getJSONObject("abonnements");

                                abonnements = new Abonnements();
                                abonnements.AddAbonnement(AbnmObject);

                                // The id and name logged come from the server's reply, not from
                                // the tapped row.
                                AnalyticsManager.logAddToWishlist(AbnmObject.get("id").toString(), AbnmObject.get("name").toString(), "Region");

                            }
                        }

                    } catch (JSONException e) {
                        // A parse failure is only logged, so the row keeps its new color.
                        e.printStackTrace();

                    }


                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(getActivity() != null) {
                    VolleyLog.d("", "Error: " + error.getMessage());
                    // The server state did not change: the rows are drawn again from the stored
                    // follows, which undoes the toggle made on the tap.
                    ((ListRegionsAdapter) listRegions.getAdapter()).notifyDataSetChanged();
                    // Timeouts and lost connections each get their own toast; other errors are
                    // only logged before the rows redraw.
                    if (error instanceof TimeoutError) {

                        Toast.makeText(getContext(), getActivity().getString(R.string.time_out), Toast.LENGTH_LONG).show();

                    }
                    if (error instanceof NoConnectionError) {
                        Toast.makeText(getContext(), getActivity().getString(R.string.no_connection), Toast.LENGTH_LONG).show();

                    }
                }

            }

        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();

                // Same Basic header as the search requests: the key resource as user with an empty
                // password.
                String creds = String.format("%s:%s", getString(R.string.CLE_WEBSERVICE), "");
                String auth = "Basic "
                        + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // User.id comes from the session lookup in onCreateView or fragmentBecameVisible,
                // which run before any tap can send this.
                params.put("id_customer", User.id);
                params.put("type", "region");
                params.put("id_suivi", id_region);
                return params;
            }

        };

        // Add the request to the RequestQueue.
        MySingleton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }
}
