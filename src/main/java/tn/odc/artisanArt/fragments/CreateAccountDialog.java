/*
 * Builds a full-width dialog with no title whose single submit button logs in or creates an
 * account, depending on the signup flag that the switch link toggles. send checks the fields,
 * posts form parameters with Basic authorization through the shared Volley queue, and disables the
 * button until a callback enables it again. A reply holding "customer" becomes a user whose id is
 * stored in SessionManger, after which restartHost reopens the host screen. A "message" reply is
 * shown inside the dialog; other replies and errors show a generic text or a toast.
 */
package tn.odc.artisanArt.fragments;

import android.app.Dialog;
import android.content.Intent;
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
import android.widget.EditText;
import android.widget.TextView;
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

import tn.odc.artisanArt.R;
import tn.odc.artisanArt.model.user;
import tn.odc.artisanArt.utils.MySingleton;
import tn.odc.artisanArt.utils.SessionManger;

/**
 * Dialogue montré aux utilisateurs anonymes : connexion (email, mot de passe) ou création d'un
 * compte (prénom, nom, email, mot de passe). Le client renvoyé devient l'utilisateur de la session
 * et l'écran qui a ouvert le dialogue est relancé.
 */
public class CreateAccountDialog extends DialogFragment implements View.OnClickListener {
    Dialog dialog;
    TextView title, message, switchMode;
    EditText firstname, lastname, email, password;
    Button submit;
    /**
     * false : connexion (ws/login.php), true : création de compte (ws/adduser.php).
     */
    boolean signup = false;

    public CreateAccountDialog() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_create_account);

        // The current window attributes are copied and only the width is changed, so the dialog
        // spans the screen width.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        title = (TextView) dialog.findViewById(R.id.account_title);
        message = (TextView) dialog.findViewById(R.id.account_message);
        switchMode = (TextView) dialog.findViewById(R.id.account_switch);
        firstname = (EditText) dialog.findViewById(R.id.account_firstname);
        lastname = (EditText) dialog.findViewById(R.id.account_lastname);
        email = (EditText) dialog.findViewById(R.id.account_email);
        password = (EditText) dialog.findViewById(R.id.account_password);
        submit = (Button) dialog.findViewById(R.id.account_submit);

        // Both clicks go to onClick, which dispatches by view id.
        submit.setOnClickListener(this);
        switchMode.setOnClickListener(this);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_switch:
                // Each tap flips between the two modes.
                setMode(!signup);
                break;
            case R.id.account_submit:
                send();
                break;
        }
    }

    /**
     * Passe d'un mode à l'autre : les champs prénom et nom ne servent qu'à la création.
     */
    private void setMode(boolean signup) {
        this.signup = signup;
        int visibility = signup ? View.VISIBLE : View.GONE;
        firstname.setVisibility(visibility);
        lastname.setVisibility(visibility);
        title.setText(signup ? R.string.account_title_signup : R.string.account_title_login);
        submit.setText(signup ? R.string.account_signup : R.string.account_login);
        switchMode.setText(signup ? R.string.account_to_login : R.string.account_to_signup);
        // Hides an earlier error so it is not shown under the other mode.
        message.setVisibility(View.GONE);
    }

    /**
     * Un champ vide n'est pas envoyé : il reçoit une erreur et la requête n'est pas faite.
     */
    private boolean isEmpty(EditText field) {
        // Whitespace counts as empty: a field holding only "   " gets the error.
        if (field.getText().toString().trim().isEmpty()) {
            field.setError(getString(R.string.field_required));
            return true;
        }
        return false;
    }

    private void send() {
        // The non-short-circuit | checks every field, so each empty one is flagged: with email and
        // password both empty, both show an error. In signup mode the name fields are checked too
        // and folded into the same result.
        boolean empty = isEmpty(email) | isEmpty(password);
        if (signup)
            empty = isEmpty(firstname) | isEmpty(lastname) | empty;
        if (empty)
            return;

        // The map is final because getParams reads it later, when the request is sent.
        final Map<String, String> params = new HashMap<>();
        params.put("email", email.getText().toString().trim());
        // Unlike the other fields the password is not trimmed, so spaces typed in it are sent.
        params.put("passwd", password.getText().toString());
        String url;
        if (signup) {
            params.put("firstname", firstname.getText().toString().trim());
            params.put("lastname", lastname.getText().toString().trim());
            url = "https://www.crafts-shop.example/ws/adduser.php";
        } else
            url = "https://www.crafts-shop.example/ws/login.php";

        // Calculé ici : getHeaders() tourne sur le fil réseau, où le fragment peut être détaché.
        final String creds = String.format("%s:%s", getString(R.string.CLE_WEBSERVICE), "");
        // Clearing the old message and disabling the button stop a second request while one is
        // pending; both callbacks enable the button again.
        message.setVisibility(View.GONE);
        submit.setEnabled(false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the dialog is gone; once detached,
                        // getActivity is null and getString would throw.
                        if (getActivity() == null)
                            return;
                        submit.setEnabled(true);
                        try {
                            // nextValue returns whatever value the text starts with: an array or
                            // plain string is not a JSONObject and falls to the generic error, and
                            // an empty body throws JSONException.
                            Object json = new JSONTokener(response).nextValue();
                            if (json instanceof JSONObject && ((JSONObject) json).has("customer")) {
                                // Le mot de passe saisi est gardé : ProfilManagerActivity le
                                // renvoie quand son champ est laissé vide.
                                user User = new user(params.get("passwd"))
                                        .parseUser(((JSONObject) json).getJSONObject("customer"));
                                // Only the user's id is written to the session; restartHost then
                                // reloads the screen.
                                new SessionManger(getActivity()).setUserID(User.id);
                                restartHost();
                            } else if (json instanceof JSONObject && ((JSONObject) json).has("message")) {
                                showMessage(((JSONObject) json).getString("message"));
                            } else
                                showMessage(getString(R.string.request_error));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showMessage(getString(R.string.request_error));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null)
                    return;
                submit.setEnabled(true);
                // Timeouts and missing connections get a toast; other failures are written inside
                // the dialog.
                if (error instanceof TimeoutError)
                    Toast.makeText(getActivity(), getString(R.string.time_out), Toast.LENGTH_LONG).show();
                else if (error instanceof NoConnectionError)
                    Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                else
                    showMessage(getString(R.string.request_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The map is sent as the form-encoded POST body.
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

    private void showMessage(String text) {
        // A blank server message is replaced by the generic error text.
        message.setText(TextUtils.isEmpty(text) ? getString(R.string.request_error) : text);
        message.setVisibility(View.VISIBLE);
    }

    /**
     * Relance l'écran qui a montré le dialogue avec son propre intent, pour qu'il relise
     * l'utilisateur de la session.
     */
    private void restartHost() {
        // The activity is taken before the dialog is dismissed and reused for finish and start.
        // dismissAllowingStateLoss is used because this runs from a network callback, which can
        // come after the host has saved its state. Finishing and starting the same intent gives a
        // new instance of the screen with the same extras.
        FragmentActivity activity = getActivity();
        Intent intent = activity.getIntent();
        dismissAllowingStateLoss();
        activity.finish();
        activity.startActivity(intent);
    }
}
