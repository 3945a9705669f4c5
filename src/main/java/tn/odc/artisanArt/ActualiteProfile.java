/*
 * Shows the details of one news item (an Actu) in a screen with an image, a title, a formatted
 * date and an HTML description. The item comes from one of three places. An "id_actu" extra
 * triggers a Volley request. Otherwise the "who" extra chooses between a serialized HashMap
 * ("Home") and a serialized Actu ("List"). Every path stores the item in dataAll and then calls
 * getActuDetails. That call relies on initiationVar having already bound the views and built the
 * image options and the HTML wrapper. The share button posts a link to the item, and a later
 * intent carrying a "global" extra opens a message dialog.
 */
package tn.odc.artisanArt;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.FacebookSdk;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tn.odc.artisanArt.model.Actu;
import tn.odc.artisanArt.utils.AnalyticsManager;
import tn.odc.artisanArt.utils.ConnectionDetector;
import tn.odc.artisanArt.utils.ConnectivityDialog;
import tn.odc.artisanArt.utils.Loader;
import tn.odc.artisanArt.utils.MySingleton;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ActualiteProfile extends AppCompatActivity implements View.OnClickListener {

    private ImageButton btnBack;
    private Actu dataAll;
    public Boolean more;
    /**
     * Image loader settings built in initiationVar: the placeholder shows while loading, for an
     * empty URI and on failure, and images are cached in memory only.
     */
    DisplayImageOptions options;
    private ImageView imgPrincipal;
    private TextView txtTitre;
    private TextView txtDate;
    public boolean flagHeart;

    private LinearLayout btnFacebook;

    /**
     * CSS and HTML prefix and suffix that getActuDetails wraps around the raw description, so the
     * WebView renders it with the asset font, justified at 17px.
     */
    private String htmlHead;
    private String htmlTail;

    private WebView wvDescription;

    /**
     * Replaced by the map read from the "ActuHome" extra in dataConverter.
     */
    HashMap<String, Object> data = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar colour can only be set on API 21 and later, so older devices keep the
        // default.
        if (android.os.Build.VERSION.SDK_INT >=android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar));
        }

        if( isTablet(this)){
            setContentView(R.layout.activity_actualite_profile_tablet);
        }else{
            setContentView(R.layout.activity_actualite_profile);
        }

        FacebookSdk.sdkInitialize(this);

        // Must run before the listeners and before any getActuDetails call, because it assigns the
        // views those calls dereference.
        initiationVar();
        btnBack.setOnClickListener(this);
        btnFacebook.setOnClickListener(this);


        final Intent intent = getIntent();

        if (intent.hasExtra("id_actu")) {
            ConnectionDetector connectionDetector = new ConnectionDetector(getApplicationContext());
            // With no connection only the connectivity dialog is shown, and dataAll stays null.
            if (!connectionDetector.isConnectingToInternet()) {
                ConnectivityDialog.getInstance().show(this);
            } else {
                wsgetActuByID(intent.getStringExtra("id_actu"));
            }

        } else {
            String who = intent.getStringExtra("who");
            if (who.equals("Home")) {
                dataAll = dataConverter(intent);
            } else if (who.equals("List")) {
                dataAll = (Actu) getIntent().getSerializableExtra("ActuList");
            }
            getActuDetails();
        }
        //analytics
        if (dataAll != null) {
            // On the "id_actu" path the Volley response cannot arrive before onCreate returns, so
            // dataAll is still null here and the view is logged in onResponse instead.
            AnalyticsManager.logItemViewed(String.valueOf(dataAll.getId()),dataAll.getTitre(),"actualite");
        }
    }
    public static boolean isTablet(Context context) {
        // Masks out the screen size bits, so both large and xlarge layouts count as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so showMessage reads the "global" text from the new intent
        // rather than the launching one.
        setIntent(intent);
        if (getIntent().hasExtra("global")) showMessage();
    }

    private void showMessage() {

        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(this);
        View convertView = getLayoutInflater().inflate(R.layout.global_notification, null);
        alertDialog.setView(convertView);
        final android.support.v7.app.AlertDialog alert = alertDialog.create();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alert.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alert.getWindow().setAttributes(lp);
        alert.show();

        // The message view is looked up through the dialog after show(), once the inflated content
        // has been attached to the dialog window.
        TextView message = (TextView) alert.findViewById(R.id.message);
        message.setMovementMethod(ScrollingMovementMethod.getInstance());
        message.setScrollbarFadingEnabled(false);
        message.setText(getIntent().getStringExtra("global"));
        Button okButton = (Button) convertView.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alert.dismiss();
            }
        });


    }
    /**
     * Fetch news item by id
     */
    private void wsgetActuByID(final String id_actu) {

        // The id is URI-encoded before it is appended as the filter value, and the response is
        // read from the "khomsaactualiters" array.
        String url = "https://www.craftportal.example/api/khomsaactualiters/?output_format=JSON&display=full&filter[id]=" + Uri.encode(id_actu);

        Loader.getInstance().show(this);

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, // GEt method
                        url, // Our API Adress
                        (String) null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                try {

                                    JSONArray jsonChildArray = response.getJSONArray("khomsaactualiters");
                                    // Only the first match is used. An empty array throws
                                    // JSONException, so dataAll stays unset and the details are
                                    // not filled.
                                    JSONObject jsonEvent = jsonChildArray.getJSONObject(0);

                                    final String titre = jsonEvent.getString("titre");
                                    final String description = jsonEvent.getString("description");
                                    final String photo = jsonEvent.getString("photo");
                                    final String email = jsonEvent.getString("email");
                                    final String date = jsonEvent.getString("date");
                                    final String tel = jsonEvent.getString("telephone");
                                    final int a_la_une = jsonEvent.getInt("a_la_une");
                                    final int active = jsonEvent.getInt("active");


                                    // The id comes from the request argument rather than the
                                    // response. A non-numeric id throws NumberFormatException
                                    // here, and the catch below does not cover it.
                                    dataAll = new Actu(Integer.valueOf(id_actu), titre, description, photo, date, email, tel, a_la_une, active);

                                    AnalyticsManager.logItemViewed(String.valueOf(dataAll.getId()),dataAll.getTitre(),"actualite");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The loader is dismissed whether parsing succeeded or not, and
                                // the views are filled only if an item exists.
                                Loader.getInstance().dismiss();
                                if (dataAll != null) getActuDetails();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A timeout and any unclassified error both show the time_out text
                                // (long and short toast respectively), and a missing connection
                                // shows no_connection. In every case the loader is dismissed.
                                if (error instanceof TimeoutError){
                                    Toast.makeText(ActualiteProfile.this, getResources().getString(R.string.time_out), Toast.LENGTH_LONG).show();
                                }
                                else if(error instanceof NoConnectionError) {
                                    Toast.makeText(ActualiteProfile.this, getResources().getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                                }else
                                    Toast.makeText(ActualiteProfile.this, getResources().getString(R.string.time_out), Toast.LENGTH_SHORT).show();
                                Loader.getInstance().dismiss();

                            }
                        }
                ) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();

                // Basic auth uses the CLE_WEBSERVICE string as user name with an empty password.
                // NO_WRAP keeps the Base64 value free of a trailing newline, which would break the
                // header.
                String creds = String.format("%s:%s", getString(R.string.CLE_WEBSERVICE), "");
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);

                return params;
            }
        };

        // Access the RequestQueue through your singleton class.
        MySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }

    public void initiationVar() {
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.place_holder) // resource or drawable
                .showImageForEmptyUri(R.mipmap.place_holder) // resource or drawable
                .showImageOnFail(R.mipmap.place_holder) // resource or drawable
                .cacheInMemory(true)
                .considerExifParams(true)
                .cacheOnDisc(false)
                .build();

        flagHeart = false;


        htmlHead = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont; "
                + "src: url(\"file:///android_asset/helveticaneuelight.ttf\")" + "}"
                + " body {margin:0;padding:0;" + "color:#000000;" + "font-style: normal;"
                + "font-size:17px;"
                + "direction: ltr;"
                + "font-family:MyFont; "
                + "text-align: justify;" + "} "
                + "</style></head><body>";
        htmlTail = "</body></html>";

        // Neither this flag nor flagHeart is read anywhere else in this class.
        more = false;

        btnBack = (ImageButton) findViewById(R.id.btn_back_Actu);

        imgPrincipal = (ImageView) findViewById(R.id.img_Actu);

        txtTitre = (TextView) findViewById(R.id.txt_Title_Actu);

        txtDate = (TextView) findViewById(R.id.txt_Date_Actu);

        btnFacebook = (LinearLayout) findViewById(R.id.btn_Facebook_Actu);

        wvDescription = (WebView) findViewById(R.id.txt_Description_Actu);

    }

    /**
     * Maps the "ActuHome" map onto an Actu: "nom" becomes the title and "image_name" the photo.
     * a_la_une and active are not set. Any missing key throws NullPointerException from
     * toString().
     */
    public Actu dataConverter(Intent intent) {

        Actu actu = new Actu();
        data = (HashMap<String, Object>) intent.getExtras().getSerializable("ActuHome");

        actu.setId(Integer.valueOf(data.get("id").toString()));

        actu.setDescription((data.get("description").toString()));
        actu.setPhoto((data.get("image_name").toString()));

        actu.setEmail((data.get("email").toString()));
        actu.setTitre((data.get("nom").toString()));
        actu.setDate((data.get("date").toString()));
        actu.setTel((data.get("telephone").toString()));

        return actu;
    }

    @Override
    public void onClick(View v) {
        // The two checks are independent, and sharing waits until dataAll has been loaded, so a
        // tap during the network fetch does nothing.
        if (v == btnBack) onBackPressed();

        if (v == btnFacebook && dataAll != null) {
            handleShareInSocialMedia();

        }
    }



    private void handleShareInSocialMedia() {
        // Builds a link to the post from the item id and hands it to a plain-text ACTION_SEND, so
        // the system lets the user pick any app that shares text.
        String toSite ="http://www.craftportal.example//index.php?id_post="+String.valueOf(dataAll.getId())+"&controller=post";
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, toSite);
        startActivity(intent);
    }
    /** Date conversion **
     * @param date
     */
    public void dateChanger(String date, TextView tvDate) {

        // Expects "yyyy-MM-dd" at the start of the string. The day is everything from index 8 to
        // the end, so any trailing text stays attached to it, and a string shorter than 7
        // characters throws StringIndexOutOfBoundsException.
        String moisChiffre = date.substring(5, 7);
        String jourChiffre = date.substring(8, date.length());
        String anneeChiffre = date.substring(0, 4);

        // Stays "Error" when the month digits are not 01 through 12.
        String moisLettre = "Error";
        switch (moisChiffre) {
            case "01":
                moisLettre = "Jan";
                break;
            case "02":
                moisLettre = "Fev";
                break;
            case "03":
                moisLettre = "Mars";
                break;
            case "04":
                moisLettre = "Avr";
                break;
            case "05":
                moisLettre = "Mai";
                break;
            case "06":
                moisLettre = "Juin";
                break;
            case "07":
                moisLettre = "Juil";
                break;
            case "08":
                moisLettre = "Août";
                break;
            case "09":
                moisLettre = "Sept";
                break;
            case "10":
                moisLettre = "Oct";
                break;
            case "11":
                moisLettre = "Nov";
                break;
            case "12":
                moisLettre = "Déc";
                break;
        }

        // For example, month "03" and day "07" give "Publié le 07 Mars" followed by the four-digit
        // year.
        String finalData = "Publié le " + jourChiffre + " " + moisLettre + " " + anneeChiffre;

        tvDate.setText(finalData);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to the inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /** Filling view information **/
    public void getActuDetails() {


        // An empty or null photo name skips the load, so the image view keeps whatever its layout
        // shows.
        if (dataAll.getPhoto() != null && !dataAll.getPhoto().equals("")) {
            ImageLoader.getInstance().displayImage
                    ("https://www.craftportal.example/modules/khomsaactualiter/views/img/" +
                            dataAll.getPhoto(),
                            imgPrincipal, options, null);
        }
        txtTitre.setText(dataAll.getTitre());

        dateChanger(dataAll.getDate(), txtDate);


        String myHtmlString = htmlHead + dataAll.getDescription() + htmlTail;
        // LOAD_NO_CACHE makes the WebView avoid its cache, and the null base URL means the
        // description has no page origin; the font is still loaded by its file URL.
        wvDescription.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wvDescription.loadDataWithBaseURL(null, myHtmlString, "text/html", "UTF-8", null);

        // The cast assumes the WebView's parent is a LinearLayout in both the phone and tablet
        // layouts, and otherwise throws ClassCastException. The view is then stretched to fill
        // that parent.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) wvDescription.getLayoutParams();
        lp.width=ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height=ViewGroup.LayoutParams.MATCH_PARENT;
        wvDescription.setLayoutParams(lp);






    }



}
