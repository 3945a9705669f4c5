/*
 * Lets the signed-in user view and edit their profile: first and last name, phone, country,
 * region, password and picture. onCreate loads the user from the session, fills the form through
 * SetUserInfo and binds the country and region spinners to lists held by the application object. A
 * Submit tap checks connectivity, then FormsTestValidity checks the fields and UpdateProfile
 * gathers country, region and password before sending one of two multipart requests: one with the
 * picked picture file, one without. Each successful reply goes through saveUser, which rebuilds
 * and saves the local user. The picked picture and a new password come back through
 * onActivityResult, which sets ImageProfileFile and Password for the next submit.
 */
package tn.odc.artisanArt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.rey.material.widget.Spinner;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import tn.odc.artisanArt.fragments.MenuFragment;
import tn.odc.artisanArt.model.user;
import tn.odc.artisanArt.utils.AppConfig;
import tn.odc.artisanArt.utils.ConnectionDetector;
import tn.odc.artisanArt.utils.ConnectivityDialog;
import tn.odc.artisanArt.utils.SessionManger;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ProfilManagerActivity extends AppCompatActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    Toolbar toolbar;
    FormEditText Nom;
    FormEditText Prenom;
    FormEditText Telephone;
    FormEditText Email;
    FormEditText MotDePasse;
    Button Submit;
    /**
     * Text of the region spinner's selected item at submit time, sent as "city".
     */
    String SelectedRegion = "";

    /**
     * Country id looked up from appConfig.Pays by the selected country name, sent as "country".
     */
    int SelectedPays;

    ProgressDialog progressDialog;

    Spinner SpinnerPays;
    Spinner SpinnerRegions;
    RelativeLayout imageContainer;
    CircleImageView imgProfile;
    ImageButton menu_button;
    /**
     * Request code that tells onActivityResult the reply comes from the picture picker.
     */
    static final int IMAGE_PROFILE_REQUEST = 20;
    /**
     * Set when a picture is picked. While it is non-null, UpdateProfile sends the picture request.
     * It is reset to null only after a successful picture update.
     */
    File ImageProfileFile = null;

    ArrayAdapter<String> adapter;
    AppConfig appConfig;

    /**
     * Loaded in onCreate from the session's user id and replaced by saveUser after each successful
     * update.
     */
    user User;
    public static final int NEW_PASSWORD_REQUEST = 1;
    /**
     * Holds the password sent as "passwd": the one returned by NewPasswordActivity, the typed
     * text, or the stored one.
     */
    String Password = "";
    String urlUpdateuser;
    /**
     * Rebuilt on each submit. Only its "mobile" entry is read.
     */
    Map<String, String> params;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting the status bar color needs API 21 (Lollipop) or later, so older devices keep the
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar));
        }
        setContentView(R.layout.activity_profil_manager);
        // The cast requires the application class to be AppConfig, which supplies the country and
        // region lists and image options.
        appConfig = (AppConfig) getApplication();
        // An initial dialog that is not showing, so the isShowing check in RequestUpdateProfile
        // has an object to query before any request.
        progressDialog = new ProgressDialog(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(this, android.R.color.white));
        toolbar.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        menu_button = (ImageButton) findViewById(R.id.menu_button);

        menu_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                MenuFragment dialogFragment = new MenuFragment();
                dialogFragment.show(fm, "fragment_edit_name");

            }
        });

        imageContainer = (RelativeLayout) findViewById(R.id.imageContainer);
        imgProfile = (CircleImageView) findViewById(R.id.imgProfile);
        Prenom = (FormEditText) findViewById(R.id.Prenom);
        Nom = (FormEditText) findViewById(R.id.Nom);
        Telephone = (FormEditText) findViewById(R.id.Telephone);
        SpinnerPays = (Spinner) findViewById(R.id.SpinnerPays);
        SpinnerRegions = (Spinner) findViewById(R.id.SpinnerRegions);
        Email = (FormEditText) findViewById(R.id.Email);
        MotDePasse = (FormEditText) findViewById(R.id.MotDePasse);
        Submit = (Button) findViewById(R.id.Submit);

        MotDePasse.setOnClickListener(this);
        Submit.setOnClickListener(this);
        imageContainer.setOnClickListener(this);

        SessionManger session = new SessionManger(this);
        // The user must be loaded before SetUserInfo and the spinner selections, because both read
        // its fields.
        User = new user().getUserByID(session.getUserID());
        SetUserInfo();
        // The adapter field is reused: it first holds the countries and is later replaced by the
        // regions adapter.
        adapter = new ArrayAdapter<>(this, R.layout.row_spn, appConfig.PaysNames);

        adapter.setDropDownViewResource(R.layout.row_spn_dropdown);

        SpinnerPays.setAdapter(adapter);

        // User.Pays stores a country id as a string. It is parsed, looked up in PaysIds to get a
        // name, and that name's index in PaysNames selects the row.
        SpinnerPays.setSelection(appConfig.PaysNames.indexOf(appConfig.PaysIds.get(Integer.parseInt(User.Pays))));

        // The region spinner is only shown when the country is "Tunisie". This sets the initial
        // state, and the listener below keeps it in step.
        if (!SpinnerPays.getSelectedItem().equals("Tunisie")) {
            SpinnerRegions.setVisibility(View.GONE);
        }

        SpinnerPays.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Spinner parentView, View selectedItemView, int position, long id) {

                SpinnerPays.setSelected(true);

                // Only visibility changes. UpdateProfile still reads the region spinner's
                // selection even while it is hidden.
                if (!SpinnerPays.getSelectedItem().equals("Tunisie")) {
                    SpinnerRegions.setVisibility(View.GONE);
                } else {
                    SpinnerRegions.setVisibility(View.VISIBLE);
                }
            }
        });

        adapter = new ArrayAdapter<>(this, R.layout.row_spn, appConfig.RegionsFull);

        adapter.setDropDownViewResource(R.layout.row_spn_dropdown);

        SpinnerRegions.setAdapter(adapter);

        // The stored region is matched by its full text in RegionsFull.
        SpinnerRegions.setSelection(appConfig.RegionsFull.indexOf(User.Region));

        SpinnerRegions.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Spinner parentView, View selectedItemView, int position, long id) {
                SpinnerRegions.setSelection(position);
                SpinnerRegions.setSelected(true);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so that showMessage reads the extras of the newly delivered
        // intent, not the old one.
        setIntent(intent);
        if (getIntent().hasExtra("global")) {
            showMessage();
        }
    }

    private void showMessage() {
        // Shows the "global" extra in a dialog sized to wrap its content.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ProfilManagerActivity.this);
        View convertView = getLayoutInflater().inflate(R.layout.global_notification, null);
        alertDialog.setView(convertView);
        final AlertDialog alert = alertDialog.create();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // copyFrom keeps the dialog's other window attributes, so only width and height are
        // overridden.
        lp.copyFrom(alert.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alert.getWindow().setAttributes(lp);
        alert.show();
        // The message view is looked up after show(), once the dialog holds the inflated layout.
        // The OK button is found directly on the inflated view.
        TextView message = (TextView) alert.findViewById(R.id.message);
        // Long messages scroll inside the text view, and the scrollbar stays visible.
        message.setMovementMethod(ScrollingMovementMethod.getInstance());
        message.setScrollbarFadingEnabled(false);
        message.setText(getIntent().getStringExtra("global"));
        Button okButton = (Button) convertView.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Submit:
                ConnectionDetector connectionDetector = new ConnectionDetector(getApplicationContext());

                // Without a connection, only the connectivity dialog is shown and nothing is
                // validated or sent.
                if (!connectionDetector.isConnectingToInternet()) {
                    ConnectivityDialog.getInstance().show(this);
                }
                else
                    FormsTestValidity();
                break;

            case R.id.imageContainer:
                Intent intent = new Intent(this, ImgProfilePickerActivity.class);
                // The picked picture comes back in onActivityResult under IMAGE_PROFILE_REQUEST.
                startActivityForResult(intent, IMAGE_PROFILE_REQUEST);
                //GO TO THE PROFILE PICTURE PICKER

                break;

            case R.id.MotDePasse:
                Intent passwordIntent = new Intent(this, NewPasswordActivity.class);
                // A tap on the password field opens NewPasswordActivity, and the chosen password
                // returns through onActivityResult.
                startActivityForResult(passwordIntent, NEW_PASSWORD_REQUEST);
                //GO TO THE NEW PASSWORD FORM
                break;

        }
    }


    public void SetUserInfo() {
        Prenom.setText(User.prenom);
        Nom.setText(User.nom);
        Email.setText(User.email);
        // Uses the same rule as FormsTestValidity: at least 8 characters, digits only, and not all
        // zeros. So a stored "00000000" leaves the field empty.
        if (User.Telephone.length() >= 8 && User.Telephone.matches("[0-9]+") && !User.Telephone.matches("0+"))
            Telephone.setText(User.Telephone);

        // Values starting with "http" are used as full URLs. Any other value is treated as a file
        // name under the server's profile picture path.
        if (User.image.startsWith("http")) {
            ImageLoader.getInstance().displayImage(User.image, imgProfile, appConfig.optionsWithoutParams);

        } else {
            ImageLoader.getInstance().displayImage("http://www.crafts-shop.example/ws/customerprofilepictures/" + User.image, imgProfile, appConfig.optionsWithoutParams);
        }

        // Users marked FromSocial get no password or email field.
        if (User.FromSocial) {
            MotDePasse.setVisibility(View.GONE);
            Email.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Swaps the first and third dash-separated parts, e.g. "YYYY-MM-DD" becomes "DD-MM-YYYY".
     * Input with fewer than three parts throws ArrayIndexOutOfBoundsException.
     */
    private String dateConverter(String dateDebut) {
        String parts[] = dateDebut.split("-");
        dateDebut = parts[2] + "-" + parts[1] + "-" + parts[0];
        return dateDebut;
    }

    /**
     * Swaps the outer parts and lowers the middle part by one, dropping any leading zero. For
     * example, "x-05-y" becomes "y-4-x", which matches zero-based month numbering. The middle part
     * must parse as an int.
     */
    private String reverseDateConverter(String date) {
        String[] parts = date.split("-");
        parts[1] = String.valueOf(Integer.parseInt(parts[1]) - 1);
        date = parts[2] + "-" + parts[1] + "-" + parts[0];
        return date;
    }


    public void FormsTestValidity() {
        // Only the two name fields go through FormEditText validation. The phone has its own rule
        // below.
        FormEditText[] allFields = {Prenom, Nom};

        boolean allValid = true;

        boolean focus = false;

        for (FormEditText field : allFields) {

            //NAME empty

            if (field.testValidity() == false && focus == false) {
                field.requestFocus();
                focus = true;
            }

            // testValidity is called before && allValid, so every field is tested and shows its
            // error even after an earlier one fails.
            allValid = field.testValidity() && allValid;
        }

        boolean validNumber;
        String tel = Telephone.getText().toString();

        // An empty phone is accepted. Otherwise it needs at least 8 characters, all digits, and
        // not all zeros. For example, "1234567" fails on length, "00000000" fails the zero rule,
        // and "71234567" passes.
        if (tel.isEmpty()) {
            validNumber = true;
        } else if (tel.length() >= 8 && tel.matches("[0-9]+")) {
            if (!tel.matches("0+"))
                validNumber = true;
            else {
                validNumber = false;
                Toast.makeText(this, getResources().getString(R.string.erreur_tel), Toast.LENGTH_SHORT).show();
            }
        } else {
            validNumber = false;
            Toast.makeText(this, getResources().getString(R.string.erreur_tel), Toast.LENGTH_SHORT).show();
        }

        // The request is sent only when both the name fields and the phone pass.
        if (allValid && validNumber) {
            //UPDATE FORMS

            UpdateProfile();
        }
    }


    public void UpdateProfile() {
        urlUpdateuser = "https://www.crafts-shop.example/ws/updateuser.php";
        // The selected country name is mapped to its id through appConfig.Pays and unboxed into
        // the int field.
        SelectedPays = appConfig.Pays.get(SpinnerPays.getSelectedItem().toString());
        SelectedRegion = SpinnerRegions.getSelectedItem().toString();

        // The stored password is reused only when the field is visible and empty. Otherwise the
        // field's text is sent, including when the field is hidden.
        if (MotDePasse.getVisibility() == View.VISIBLE && MotDePasse.getText().toString().isEmpty()) {
            Password = User.Password;
        } else
            Password = MotDePasse.getText().toString();

        // params must be filled before either request, because RequestUpdateProfile reads "mobile"
        // from it.
        params = new HashMap<String, String>();

        setParams(params);

        // A picked picture sends the request that includes the file. Otherwise only the text
        // fields are sent.
        if (ImageProfileFile != null)
            RequestUpdatePicture(urlUpdateuser);
        else
            RequestUpdateProfile(urlUpdateuser);
    }

    public void setParams(Map<String, String> params) {
        // Either branch leaves a "mobile" entry, so the lookup in RequestUpdateProfile always
        // finds a key.
        if (Telephone.getText().toString() != "")
            params.put("mobile", Telephone.getText().toString());
        else
            params.put("mobile", "");
    }

    public void RequestUpdateProfile(String url) {
        // Builds a Basic auth value from the key with an empty password part. NO_WRAP keeps the
        // Base64 on one line, so it fits in a single header.
        String creds = String.format("%s:%s", "YOUR_API_KEY", "");
        String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
        auth = auth.trim();
        //start a progress dialog

        if (progressDialog.isShowing() == false)
            progressDialog = ProgressDialog.show(this, "Chargement", getResources().getString(R.string.wait));

        // Posts the form as multipart with a fixed birthday value, and parses the reply as a JSON
        // object.
        Ion.with(this)
                .load(url)
                .setHeader("Authorization", auth)
                .setMultipartParameter("firstname", Prenom.getText().toString())
                .setMultipartParameter("lastname", Nom.getText().toString())
                .setMultipartParameter("passwd", Password)
                .setMultipartParameter("id", User.id)
                .setMultipartParameter("birthday", "0000-00-00")
                .setMultipartParameter("mobile", params.get("mobile"))
                .setMultipartParameter("country", String.valueOf(SelectedPays))
                .setMultipartParameter("city", SelectedRegion)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        // Success means a non-null reply with no "message" key. A null result,
                        // from a failed request or an unparsable reply, or a reply carrying
                        // "message" counts as failure, and the dialog is closed on both paths.
                        if (result != null && result.has("message") == false) {
                            saveUser(result);

                            Prenom.clearFocus();
                            Nom.clearFocus();
                            Telephone.clearFocus();
                            Email.clearFocus();
                            MotDePasse.clearFocus();

                            Toast.makeText(ProfilManagerActivity.this, "votre profil a été mis à jour avec succès", Toast.LENGTH_SHORT).show();

                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        else {
                            Log.i("Update", "Failed");
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(ProfilManagerActivity.this, "votre profil n'a pas été mis à jour, veuillez réessayer plus tard", Toast.LENGTH_SHORT).show();

                        }


                    }
                });
    }

    /** Stores the user of an update's reply: its customer and its address. */
    private void saveUser(JsonObject result) {
        // The reply must hold a "customer" object and an "address" object. If either is missing,
        // or the address lacks a field read below, the callback throws.
        JsonObject customer = result.getAsJsonObject("customer");
        User = new user(Password);

        // User is replaced by whatever parseUser returns from the customer object.
        User = User.parseUser(customer);

        JsonObject address = result.getAsJsonObject("address");

        // The country id is stored as a string, matching the Integer.parseInt in onCreate.
        User.Pays = address.get("id_country").getAsString();

        User.Region = address.get("city").getAsString();

        // toString on a JSON string keeps its quotes, so they are stripped. For example, the JSON
        // string "71234567" is stored as 71234567.
        User.Telephone = address.get("phone_mobile").toString().replace("\"", "");

        // save runs only after the address fields are set, so the saved record includes them.
        User.save();
    }

    public void RequestUpdatePicture(String url) {
        // Uses the same Basic auth value as RequestUpdateProfile.
        String creds = String.format("%s:%s", "YOUR_API_KEY", "");
        String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
        //start a progress dialog


        progressDialog = ProgressDialog.show(this, "Chargement", getResources().getString(R.string.wait));

        auth = auth.trim();
        // Sends the same text fields, with the phone read straight from its field rather than from
        // params, plus the picture as a "file" part of type image/jpeg.
        Ion.with(this)
                .load(url)
                .setHeader("Authorization", auth)
                .setMultipartParameter("id", User.id)
                .setMultipartParameter("firstname", Prenom.getText().toString())
                .setMultipartParameter("lastname", Nom.getText().toString())
                .setMultipartParameter("passwd", Password)
                .setMultipartParameter("birthday", "0000-00-00")
                .setMultipartParameter("id", User.id)
                .setMultipartParameter("mobile", Telephone.getText().toString())
                .setMultipartParameter("country", String.valueOf(SelectedPays))
                .setMultipartParameter("city", SelectedRegion)
                .setMultipartFile("file", "image/jpeg", ImageProfileFile)
                .asJsonObject()

                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        Log.i("UpdatePic", String.valueOf(result));

                        if (e != null) {
                            Log.i("exception", String.valueOf(e.getMessage()));
                        }
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // Same failure rule as the plain update. The exception is only logged
                        // above, so the result alone decides the outcome.
                        if (result == null || result.has("message")) {
                            Log.i("Update", "Failed");
                            Toast.makeText(ProfilManagerActivity.this, "votre profil n'a pas été mis à jour, veuillez réessayer plus tard", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        saveUser(result);
                        // Clearing the file makes the next submit without a new pick use the plain
                        // request.
                        ImageProfileFile = null;

                        // Drops the memory-cached picture at the URL built from the reply's image
                        // name, so the next display loads it again.
                        MemoryCacheUtils.removeFromCache("http://www.crafts-shop.example/ws/customerprofilepictures/" + User.image, ImageLoader.getInstance().getMemoryCache());

                        if (e != null) {
                            Log.i("Update", "Failed");

                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK replies that carry data are handled. Cancelled pickers leave the file and
        // password unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case IMAGE_PROFILE_REQUEST:
                    // The picker returns a URI string under "result". It is turned into a file
                    // path through MediaStore, then previewed at once.
                    Uri returnedURI = Uri.parse(data.getStringExtra("result"));
                    ImageProfileFile = new File(getRealPathFromURI(returnedURI));
                    imgProfile.setImageURI(Uri.fromFile(ImageProfileFile));
                    break;

                case NEW_PASSWORD_REQUEST:
                    // The new password fills both the field and Password, so UpdateProfile sends
                    // it because the field is no longer empty.
                    Password = data.getExtras().getString("Password");
                    MotDePasse.setText(Password);
                    break;

            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public String getRealPathFromURI(Uri uri) {
        // Reads the DATA column of the first row the content resolver returns for the URI.
        // getColumnIndex gives -1 when that column is absent.
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String ImagePath = cursor.getString(idx);
        cursor.close();

        return ImagePath;


    }

    @Override
    public void onBackPressed() {
        // Back opens HomeActivity with CLEAR_TOP, which removes activities above it in the task,
        // then finishes this one.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }


}
