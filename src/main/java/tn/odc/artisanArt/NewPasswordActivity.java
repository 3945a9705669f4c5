/*
 * Screen where the signed-in user picks a new password. Submit runs local checks on three form
 * fields, then sends the current password to a web service through Volley. The server's answer
 * comes back asynchronously into PasswordChecked, which returns the new password to the calling
 * activity. The field valid carries that verdict from the Volley callbacks. A later intent
 * carrying a "global" extra shows that text in a dialog.
 */
package tn.odc.artisanArt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.andreabaccega.formedittextvalidator.Validator;
import com.andreabaccega.widget.FormEditText;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tn.odc.artisanArt.model.user;
import tn.odc.artisanArt.utils.ConnectionDetector;
import tn.odc.artisanArt.utils.ConnectivityDialog;
import tn.odc.artisanArt.utils.MySingleton;
import tn.odc.artisanArt.utils.SessionManger;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class NewPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    FormEditText ActualPassword, NewPassword, ConfirmNewPassword;
    Button Submit;
    ImageView btnCancel;
    /**
     * Verdict of the last check-password request, set in the Volley callbacks just before they
     * call PasswordChecked.
     */
    boolean valid;
    /**
     * Loaded in onCreate; its id is sent as id_customer in every check request.
     */
    user User;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);
        ActualPassword = (FormEditText) findViewById(R.id.ActualPassword);
        NewPassword = (FormEditText) findViewById(R.id.NewPassword);
        ConfirmNewPassword = (FormEditText) findViewById(R.id.ConfirmNewPassword);
        Submit = (Button) findViewById(R.id.Submit);
        btnCancel = (ImageView) findViewById(R.id.btnCancel);
        Submit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        SessionManger session = new SessionManger(this);
        // Must be set before Submit can send a request, because getParams reads User.id.
        User = new user().getUserByID(session.getUserID());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnCancel:
                finish();
                break;
            case R.id.Submit:
                VerifForms();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replacing the stored intent lets showMessage read the new "global" extra instead of the
        // one that launched the activity.
        setIntent(intent);
        if(getIntent().hasExtra("global"))
            showMessage();
    }

    /**
     * Outcomes: offline shows a dialog and stops; all fields valid starts the server check. If the
     * current password passes but another field fails, it returns silently and that field shows
     * its error. If the current password itself fails, it shows a toast through
     * PasswordChecked(false).
     */
    public void VerifForms() {
        FormEditText[] allFields = {ActualPassword, NewPassword, ConfirmNewPassword};
        boolean allValid = true;
        boolean focus = false;
        // Minimum-length rule for the current password and match rule for the confirmation,
        // attached so the testValidity calls below apply them.
        ActualPassword.addValidator(new MdpLength());
        ConfirmNewPassword.addValidator(new MdpValidator(NewPassword));
        for (FormEditText field : allFields) {
            // The focus flag makes only the first failing field take focus, so for example a bad
            // confirmation field does not steal focus from a bad current password.
            if (!field.testValidity() && !focus) {
                field.requestFocus();
                focus = true;
            }
            // Once any field fails, allValid stays false for the rest of the loop.
            if (field.testValidity() && allValid) {
                allValid = true;
            } else
                allValid = false;
        }

        // Validation runs before the connectivity check, so field errors still appear when
        // offline.
        ConnectionDetector connectionDetector = new ConnectionDetector(getApplicationContext());
        if (!connectionDetector.isConnectingToInternet()) {
            ConnectivityDialog.getInstance().show(this);
            return;
        }
        // check the current password with back-end; its reply goes on in PasswordChecked
        else if (allValid) { // valid
            wsVerifPwd();
            return;
        }
        else if (ActualPassword.testValidity()) // invalid elsewhere: those fields show their own errors
            return;
        // Reached only when the current password fails locally; allValid is false here, so the
        // "current password invalid" toast is shown.
        PasswordChecked(allValid);
    }

    /**
     * On false it only shows a toast and the screen stays open. On true it puts the new password
     * text under the "Password" extra with RESULT_OK and closes. The caller is left to apply the
     * change.
     */
    void PasswordChecked(boolean allValid) {
        if (!allValid)
            Toast.makeText(this,getResources().getString(R.string.mdp_Actuel_invalide),Toast.LENGTH_LONG).show();

        if(allValid)
        {
            Intent ReturnIntent =new Intent();
            ReturnIntent.putExtra("Password",NewPassword.getText().toString());
            setResult(RESULT_OK, ReturnIntent);
            finish();
        }
    }

    private void showMessage()
    {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.global_notification, null);
        alertDialog.setView(convertView);
        final AlertDialog alert = alertDialog.create();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // copyFrom keeps the dialog's existing window attributes, so only width and height are
        // overridden to wrap the content.
        lp.copyFrom(alert.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alert.getWindow().setAttributes(lp);
        alert.show();
        // Looked up after show(), once the dialog has installed its content view.
        TextView message = (TextView) alert.findViewById(R.id.message);
        message.setMovementMethod(ScrollingMovementMethod.getInstance());
        message.setScrollbarFadingEnabled(false);
        message.setText(getIntent().getStringExtra("global"));
        Button okButton = (Button) convertView.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                alert.dismiss();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    /**
     * The request is only queued here. Its answer reaches PasswordChecked later, so the returned
     * value is whatever valid held at enqueue time.
     */
    public boolean wsVerifPwd() {
         final String url = "https://www.craftstore.example/ws/checkpassword.php";

        StringRequest myReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("PWD",response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // get() returns an Object, so the test passes only for the JSON string
                            // "1". A numeric 1 arrives as an Integer and counts as a mismatch.
                            if(jObj.get("message").equals("1"))
                                valid=true;
                            else valid=false;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            valid=false;
                        }
                        PasswordChecked(valid);


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors show a toast and are treated as a failed check, so the
                // screen stays open for another try.
                VolleyLog.d("", "Error: " + error.getMessage());

                Toast.makeText(NewPasswordActivity.this, "Erreur de connexion, veuillez réessayer plus tard", Toast.LENGTH_LONG).show();
                valid=false;
                PasswordChecked(valid);
            }

        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("id_customer", User.id);
                params.put("passwd", ActualPassword.getText().toString());
                return params;
            }
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                String creds = String.format("%s:%s", getString(R.string.CLE_WEBSERVICE), "");
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }
        };
        // The shared queue delivers both callbacks on the main thread, so they can show toasts and
        // finish the activity directly.
        MySingleton.getInstance(NewPasswordActivity.this).addToRequestQueue(myReq);
        return valid;

    }
    /**
     * Accepts text of at least 6 characters: "abc12" (5) fails, "abc123" (6) passes.
     */
    public class MdpLength extends Validator {

        public MdpLength() {

            super(NewPasswordActivity.this.getResources().getString(R.string.mdp_invalide));
        }

        @Override
        public boolean isValid(EditText e) {
            // The message is reset on each check, so the field always shows the length error when
            // this rule fails.
            errorMessage = getResources().getString(R.string.mdp_invalide);
            boolean result = false;

            if (e.length() >= 6)
                result = true;
            return result;

        }
    }
    /**
     * Passes when this field's characters equal the referenced field's, for example "abc123" vs
     * "abc123". "abc123" vs "abc124" fails with the confirmation error.
     */
    public class MdpValidator extends Validator {
        FormEditText formEditText;

        public MdpValidator(FormEditText formEditText) {

            super(NewPasswordActivity.this.getResources().getString(R.string.Confirm_mdp_invalide));
            this.formEditText = formEditText;
        }

        @Override
        public boolean isValid(EditText e) {
            return TextUtils.equals(e.getText(), formEditText.getText());
        }
    }
    /**
     * Rejects text equal to the referenced field's, with the Nouveau_Mdp_invalide message.
     * Otherwise it needs at least 6 characters, with the length message. Example: reference
     * "secret1", input "secret1" fails; "abc" fails; "abcdef" passes.
     */
    public class NewMdpValidator extends Validator {
        FormEditText formEditText;

        public NewMdpValidator(FormEditText formEditText) {

            super(NewPasswordActivity.this.getResources().getString(R.string.mdp_invalide));
            this.formEditText=formEditText;
        }

        @Override
        public boolean isValid(EditText e) {
            boolean result = false;
            // Set first, so a short input shows the length message unless the equality branch
            // replaces it.
            errorMessage = getResources().getString(R.string.mdp_invalide);
            if (TextUtils.equals(e.getText(), formEditText.getText())) {
                errorMessage=getResources().getString(R.string.Nouveau_Mdp_invalide);
            }else if (e.length()>=6)
                result=true;
            return result;

        }



    }
}
