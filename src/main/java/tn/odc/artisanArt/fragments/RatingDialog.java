/*
 * Builds a full-width dialog with a rating bar and a send button. A tap with less than one star
 * shows a hint; otherwise sendRating rounds the stars and posts them with the ids from the
 * fragment arguments, keeping the button disabled until a Volley callback enables it again. A
 * reply with "total_ratings" is passed, with "ratings_nbr", to RefreshRating when the host is
 * ProduitProfile or ArtisanProfile, followed by a thanks toast and dismissal. A "message" reply or
 * an error is only toasted, and the dialog stays open for another try.
 */
package tn.odc.artisanArt.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tn.odc.artisanArt.ArtisanProfile;
import tn.odc.artisanArt.ProduitProfile;
import tn.odc.artisanArt.R;
import tn.odc.artisanArt.utils.MySingleton;

/**
 * Note un produit (type "product", id_product) ou un fournisseur (type "supplier", id_supplier)
 * pour le client id_customer. La nouvelle moyenne et le nombre d'avis renvoyés sont affichés par
 * l'écran hôte (ProduitProfile ou ArtisanProfile) via RefreshRating.
 */
public class RatingDialog extends DialogFragment {
    Dialog dialog;
    RatingBar ratingBar;
    Button send;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rating);

        // Same width setup as the account dialog: copy the attributes, then stretch only the
        // width.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        ratingBar = (RatingBar) dialog.findViewById(R.id.rating_bar);
        send = (Button) dialog.findViewById(R.id.rating_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An untouched bar (0) and half a star (0.5) are both refused.
                if (ratingBar.getRating() < 1)
                    Toast.makeText(getActivity(), getString(R.string.rating_choose), Toast.LENGTH_SHORT).show();
                else
                    sendRating(Math.round(ratingBar.getRating()));
            }
        });
        return dialog;
    }

    private void sendRating(int rating) {
        // The caller must have set arguments holding "type", "id_customer" and the matching id;
        // without them getArguments is null and this throws.
        Bundle arguments = getArguments();
        final Map<String, String> params = new HashMap<>();
        String type = arguments.getString("type");
        params.put("type", type);
        params.put("id_customer", arguments.getString("id_customer"));
        // TextUtils.equals accepts null, so any type other than "product", null included, sends
        // "id_supplier".
        if (TextUtils.equals(type, "product"))
            params.put("id_product", arguments.getString("id_product"));
        else
            params.put("id_supplier", arguments.getString("id_supplier"));
        params.put("rating", String.valueOf(rating));

        // The credentials are resolved now, so the header builder needs no fragment access when
        // the request is sent.
        final String creds = String.format("%s:%s", getString(R.string.CLE_WEBSERVICE), "");
        send.setEnabled(false);

        String url = "https://www.crafts-shop.example/ws/addrating.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The activity is read once and checked: it is null once the fragment has
                        // been detached.
                        FragmentActivity activity = getActivity();
                        if (activity == null)
                            return;
                        send.setEnabled(true);
                        try {
                            Object json = new JSONTokener(response).nextValue();
                            if (json instanceof JSONObject && ((JSONObject) json).has("total_ratings")) {
                                JSONObject object = (JSONObject) json;
                                String total_ratings = object.getString("total_ratings");
                                // "ratings_nbr" is required as well: if it is missing, getString
                                // throws, a generic error is toasted and nothing is refreshed.
                                String ratings_nbr = object.getString("ratings_nbr");
                                // A host of another type gets no refresh but still sees the thanks
                                // and the dismissal.
                                if (activity instanceof ProduitProfile)
                                    ((ProduitProfile) activity).RefreshRating(total_ratings, ratings_nbr);
                                else if (activity instanceof ArtisanProfile)
                                    ((ArtisanProfile) activity).RefreshRating(total_ratings, ratings_nbr);
                                Toast.makeText(activity, getString(R.string.rating_thanks), Toast.LENGTH_SHORT).show();
                                // The dialog closes only on a successful rating.
                                dismiss();
                            } else if (json instanceof JSONObject && ((JSONObject) json).has("message")) {
                                Toast.makeText(activity, ((JSONObject) json).getString("message"), Toast.LENGTH_LONG).show();
                            } else
                                Toast.makeText(activity, getString(R.string.request_error), Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(activity, getString(R.string.request_error), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null)
                    return;
                send.setEnabled(true);
                // Each failure is only toasted, and the button is enabled again so the user can
                // retry.
                if (error instanceof TimeoutError)
                    Toast.makeText(getActivity(), getString(R.string.time_out), Toast.LENGTH_LONG).show();
                else if (error instanceof NoConnectionError)
                    Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getActivity(), getString(R.string.request_error), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The form body holds type, id_customer, one product or supplier id, and rating.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", auth);
                return headers;
            }
        };
        MySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }
}
