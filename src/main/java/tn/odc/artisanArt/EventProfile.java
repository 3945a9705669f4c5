/*
 * Shows one event's detail screen: title, date badge, date range, description with a more/less
 * toggle, addresses, a map pin, and call, share, directions and save/remove actions. onCreate
 * picks a layout by screen size and binds the views in initiationVar. It then gets the event in
 * one of two ways: from intent extras (a HashMap from home, or a serializable Event from the list
 * or the "event" extra), or, for notification and Facebook launches, from a Volley GET whose reply
 * builds it. Both ways store the event in the shared dataAll field, and getEventDetails fills
 * every view from that field. The map is requested only when the coordinates are usable, and
 * onMapReady reads the location field set just before. The save button posts to a favourites
 * service, flips its label from the reply's "message" key and keeps local Event storage in step.
 */
package tn.odc.artisanArt;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tn.odc.artisanArt.fragments.CreateAccountDialog;
import tn.odc.artisanArt.model.Event;
import tn.odc.artisanArt.model.user;
import tn.odc.artisanArt.utils.AnalyticsManager;
import tn.odc.artisanArt.utils.ConnectionDetector;
import tn.odc.artisanArt.utils.ConnectivityDialog;
import tn.odc.artisanArt.utils.Loader;
import tn.odc.artisanArt.utils.MySingleton;
import tn.odc.artisanArt.utils.SessionManger;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Serves as its own click listener for back, more/less, share, call and directions, and as the map
 * callback. addToCalendar(View) is not registered in this class and receives the clicked view as
 * its argument.
 */
public class EventProfile extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback, ActivityCompat.OnRequestPermissionsResultCallback {
    private ScrollView scrollView;
    private TextView txtTitre, txtDate, txtDelai, txtAddress;
    private TextView txtDescription, txtAddress2;
    private ImageView imgPrincipal, imgMoreLess;
    private LinearLayout btnFacebook;
    private LinearLayout btnCall;
    private ImageButton btnBack;
    private LinearLayout barMoreLess;
    private TextView txtMoreLess;
    private TextView btnItineraire;
    /**
     * Set in getEventDetails just before initializeMap, so it is already filled when onMapReady
     * centres the camera and places the pin on it.
     */
    private LatLng location;
    DisplayImageOptions options;
    private RelativeLayout llMap;
    /**
     * The event on screen. onCreate or the web-service reply replaces this default instance, and
     * every later step (details, share, dial, directions, favourites) reads from it.
     */
    Event dataAll = new Event();
    /**
     * Keeps the raw map taken from the "EventHome" extra once dataConverter has run.
     */
    HashMap<String, Object> data = new HashMap<>();
    /**
     * Set to this activity in onCreate and used for resources, dialogs, the map pin drawable and
     * the favourites request.
     */
    AppCompatActivity context;
    /**
     * false while the description is collapsed to 8 lines, true after it is expanded; onClick
     * flips it on each tap of the bar.
     */
    Boolean more = false;
    /**
     * Reloaded from the session user id in wsAddEventToCalendar, so getParams can read its id when
     * Volley builds the POST body.
     */
    user currentUser=new user();
    private GoogleApiClient client;
    private ImageView addToCalendarIcon;
    /**
     * Found in initializeMap from the layout's map container; it is used only when coordinates are
     * usable.
     */
    MapFragment mapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar));
        }

        // set activity view
        if (EventProfile.isTablet(this)) {
            // Large and extra-large screens get the tablet layout. Both layouts must contain every
            // id bound in initiationVar, because the later steps call into those views directly.
            setContentView(R.layout.activity_event_profile_tablet);
        } else {
            setContentView(R.layout.activity_event_profile);
        }

        // Initialiser le sdk de facebook
        FacebookSdk.sdkInitialize(this);

        // Initialiser la varieble Context
        this.context = EventProfile.this;

        // Must run after setContentView, which provides the views, and before any listener is
        // attached or getEventDetails runs, since both use the fields it fills.
        initiationVar();

        // on click back button
        btnBack.setOnClickListener(this);

        // get the intent
        Intent intent = getIntent();

        // verify if the intent came from a notification
        if (intent.hasExtra("id_notif") || intent.hasExtra("fcb")) {
            // A notification or Facebook launch carries only the id. The event is fetched, and
            // getEventDetails runs from the reply callback instead of here.
            String id_event = intent.getStringExtra("id_event");
            ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
            // With no connection only the dialog appears, and the screen keeps its placeholder
            // image and empty texts.
            if (!cd.isConnectingToInternet()) {
                // Internet Connection is not present
                ConnectivityDialog.getInstance().show(this);
            } else {
                // load the event from the web service
                wsGetEventByid(id_event);
            }
        } else {
            // A "who" value other than "Home" or "List" leaves dataAll as the default new Event(),
            // and getEventDetails still runs on it.
            if (intent.hasExtra("who")) {// verify if the intent came from the home or the list screen
                String who = intent.getStringExtra("who");
                // "Home" passes a HashMap under "EventHome", which dataConverter turns into an
                // Event. "List" passes a serializable Event under "EventList".
                if (who.equals("Home")) {// if the intent came from the home screen
                    dataAll = dataConverter(intent);
                    AnalyticsManager.logItemViewed(String.valueOf(dataAll.id_event), dataAll.getName(), "event");
                } else if (who.equals("List"))// if the intent came from the event list
                {
                    dataAll = (Event) getIntent().getSerializableExtra("EventList");
                    AnalyticsManager.logItemViewed(String.valueOf(dataAll.id_event), dataAll.getName(), "event");
                }
            } else if (intent.hasExtra("event")) {
                dataAll = (Event) getIntent().getSerializableExtra("event");
                AnalyticsManager.logItemViewed(String.valueOf(dataAll.id_event), dataAll.getName(), "event");
            }

            // get information about given event
            getEventDetails();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets later getIntent calls, such as the "source" check in
        // onBackPressed and showMessage's text lookup, see the new extras. The event already shown
        // is not reloaded.
        setIntent(intent);
        if (getIntent().hasExtra("global"))
            showMessage();
    }

    /**
     * Shows a broadcast message from the "global" extra in a wrap-content dialog with a scrollable
     * text and an OK button that closes it.
     */
    private void showMessage() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View convertView = getLayoutInflater().inflate(R.layout.global_notification, null);
        alertDialog.setView(convertView);
        AlertDialog alert = alertDialog.create();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the current window attributes first means only width and height change, and the
        // dialog's other settings stay as they were.
        lp.copyFrom(alert.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alert.getWindow().setAttributes(lp);
        alert.show();
        // The message view is found on the dialog after show(), when the inflated view is
        // attached. Its scrollbar never fades, so long text visibly scrolls.
        TextView message = (TextView) alert.findViewById(R.id.message);
        message.setMovementMethod(ScrollingMovementMethod.getInstance());
        message.setScrollbarFadingEnabled(false);
        message.setText(getIntent().getStringExtra("global"));
        Button okButton = (Button) convertView.findViewById(R.id.okButton);
        okButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });
    }

    /**
     * Loads one event by id from the web service, builds dataAll from the first record, then fills
     * the screen with getEventDetails.
     */
    private void wsGetEventByid(final String id_event) {
        String url = "https://www.eventhub.example/api/khomsaevents?output_format=JSON&display=full&filter[id]=" + id_event;

        // The loader stays up until a callback runs, and both the success and error listeners
        // dismiss it.
        Loader.getInstance().show(EventProfile.this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (String) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject jsonEvent = null;
                Loader.getInstance().dismiss();
                try {
                    // A missing "khomsaeventss" key, an empty array or any missing field throws
                    // JSONException. The catch then returns, so getEventDetails never runs and the
                    // screen stays unfilled.
                    jsonEvent = response.getJSONArray("khomsaeventss").getJSONObject(0);
                    String name = jsonEvent.getString("name");
                    String desc = jsonEvent.getString("description");
                    String image_name = jsonEvent.getString("image_name");
                    String longitude = jsonEvent.getString("longitude");
                    String latitude = jsonEvent.getString("latitude");
                    String dateDebut = jsonEvent.getString("date");
                    String dateFin = jsonEvent.getString("date_fin");
                    String tel = jsonEvent.getString("tel");
                    String adresse = jsonEvent.getString("addresse");
                    String adresse2 = jsonEvent.getString("state");
                    // Only a_la_une and active are read as ints. Latitude and longitude stay
                    // strings, and getEventDetails checks them for "0"/"null" before parsing.
                    int a_la_une = jsonEvent.getInt("a_la_une");
                    int active = jsonEvent.getInt("active");
                    dataAll = new Event(id_event, name, desc, image_name, latitude, longitude, dateDebut, dateFin, tel, adresse, adresse2, a_la_une, active);
                    AnalyticsManager.logItemViewed(String.valueOf(dataAll.id_event), dataAll.getName(), "event");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                if (dataAll != null)
                    getEventDetails();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only timeouts and missing connections produce a toast. Any other Volley error
                // just dismisses the loader.
                if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.time_out), Toast.LENGTH_LONG).show();
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                }
                Loader.getInstance().dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final Map<String, String> params = new HashMap<String, String>();
                // Basic authentication in user:password form, with the string resource as the user
                // name and no password. NO_WRAP keeps Base64 from adding a line break inside the
                // header value.
                final String creds = String.format("%s:%s", getString(R.string.CLE_WEBSERVICE), "");
                final String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }
        };
        // Sent through the app-wide request queue from MySingleton, so the reply arrives on the
        // main thread where views can be changed.
        MySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }// end volley request

    /**
     * getMapAsync calls onMapReady on this activity later, so location must already be set when
     * this runs.
     */
    private void initializeMap() {
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map_event);
        mapFragment.getMapAsync(this);
    }

    public void initiationVar() {
        // Création d'une instance de DisplayImageOptions.Builder
        // pour configurer ImageLoader
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.place_holder).showImageForEmptyUri(R.mipmap.place_holder) // Définit une image en cas d'erreur
                .showImageOnFail(R.mipmap.place_holder).cacheInMemory(true) // Active le cache en mémoire
                .cacheInMemory(true).considerExifParams(true)
                // Active le cache sur le disque dur
                .cacheOnDisc(true).considerExifParams(true) // Considère les paramètres Exif
                // Création de l'objet DisplayImageOptions
                .build();
        imgPrincipal = (ImageView) this.findViewById(R.id.img_Event);
        btnBack = (ImageButton) this.findViewById(R.id.btn_back_Event);
        // The placeholder shows until getEventDetails starts an image load, and stays if the event
        // has no image name.
        imgPrincipal.setImageResource(R.mipmap.place_holder);
        txtTitre = (TextView) this.findViewById(R.id.txt_Title_Event);
        txtDate = (TextView) this.findViewById(R.id.txt_Date_Event);
        txtDelai = (TextView) this.findViewById(R.id.txt_Delai_Event);
        btnFacebook = (LinearLayout) this.findViewById(R.id.btn_Facebook_Event);
        btnCall = (LinearLayout) this.findViewById(R.id.btn_Call_Event);
        txtDescription = (TextView) this.findViewById(R.id.txt_Description_Event);
        barMoreLess = (LinearLayout) this.findViewById(R.id.bar_MoreLess_Event);
        txtMoreLess = (TextView) this.findViewById(R.id.text_MoreLess_Event);
        imgMoreLess = (ImageView) this.findViewById(R.id.img_MoreLess_Event);
        scrollView = (ScrollView) this.findViewById(R.id.scroll_View_Event);
        txtAddress = (TextView) this.findViewById(R.id.tv_adress);
        txtAddress2 = (TextView) this.findViewById(R.id.tv_adress2);
        llMap = (RelativeLayout) this.findViewById(R.id.map_layout_Event);
        btnItineraire = (TextView) this.findViewById(R.id.tv_itineraire);
        addToCalendar = (LinearLayout) this.findViewById(R.id.btn_saveEvent);
        // Starts enabled. wsAddEventToCalendar disables it during a request, and both callbacks
        // and onResume enable it again.
        addToCalendar.setEnabled(true);
        addToCalendarTitle = (TextView) this.findViewById(R.id.btn_saveEvent_txt);
        addToCalendarIcon = (ImageView) this.findViewById(R.id.btn_saveEvent_icon);
    }

    /**
     * Fills every view from dataAll and wires the remaining listeners. Each step hides its view
     * when the data for it is absent.
     */
    public void getEventDetails() {
        // set the title
        txtTitre.setText(dataAll.getName());
        // Keeps the date-range text to two lines on both layouts.
        txtDelai.setMaxLines(2);
        // set the date of the event
        dateChanger(dataAll.getDateDebut(), txtDate);
        // set the delai of the event
        delaiChanger(dataAll.getDateDebut(), dataAll.getDateFin(), txtDelai);
        btnFacebook.setOnClickListener(this);
        // Hides the call button for an empty-looking number (see emptyNumber) or one too short for
        // validNumber. Only a valid number gets the dial listener.
        if (emptyNumber(dataAll.getTel()) || !validNumber(dataAll.getTel())) {
            btnCall.setVisibility(View.GONE);
        } else {
            btnCall.setVisibility(View.VISIBLE);
            btnCall.setOnClickListener(this);
        }
        // The description is HTML, so tags are rendered as formatting instead of shown as text.
        txtDescription.setText(Html.fromHtml(dataAll.getDescription()));
        // The image URL is the server's image folder plus this name. A null or empty name skips
        // loading and leaves the placeholder.
        if (dataAll.getImageName() != null && !dataAll.getImageName().equals("")) {
            ImageLoader.getInstance().displayImage("https://www.eventhub.example/modules/khomsaevents/views/img/" + dataAll.getImageName(), imgPrincipal, options, null);
        }
        // to make the textView visible
        if (dataAll.getAdresse().isEmpty() || dataAll.getAdresse().equals("")) {
            // An empty first address removes its line from the layout entirely, so it leaves no
            // blank gap.
            txtAddress.setVisibility(View.GONE);
        } else {
            txtAddress.setVisibility(View.VISIBLE);
            // set the address of the event
            txtAddress.setText(dataAll.getAdresse());
        }
        // to make the textView visible
        if (dataAll.getAdresse2().isEmpty() || dataAll.getAdresse2().equals("")) {
            // The second address comes from the "state" field and is hidden the same way when
            // empty.
            txtAddress2.setVisibility(View.GONE);
        } else {
            txtAddress2.setVisibility(View.VISIBLE);
            // set the addres2 of the event
            txtAddress2.setText(dataAll.getAdresse2());
        }
        barMoreLess.setOnClickListener(this);
        btnItineraire.setOnClickListener(this);
        // Runs after layout, when getLineCount is known, and stays registered, so it also runs on
        // later layout passes. For example, 5 lines hide the more/less bar, while 12 lines keep
        // the bar and cap the text at 8 lines.
        txtDescription
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                if (txtDescription.getLineCount() < 9) {
                                    barMoreLess.setVisibility(View.GONE);

                                } else {
                                    txtDescription.setMaxLines(8);

                                }
                            }
                        });
        try {
            // initialization of the googleMap
            if ((dataAll.getLatitude().equals("0") && dataAll.getLongitude().equals("0")) || dataAll.getLatitude().equals("null") || dataAll.getLongitude().equals("null")) {
                llMap.setVisibility(View.GONE);
            } else {
                llMap.setVisibility(View.VISIBLE);
                location = new LatLng(Double.parseDouble(dataAll.getLatitude()), Double.parseDouble(dataAll.getLongitude()));
                initializeMap();
            }
        } catch (Exception e) {
        }
        // The label and icon show whether this event id is already stored locally through
        // Event.hasEvent: remove if it is, save if it is not.
        if (new Event().hasEvent(String.valueOf(dataAll.id_event))) {
            addToCalendarTitle.setText(context.getResources().getString(R.string.delete_event));
            addToCalendarIcon.setImageResource(R.mipmap.remove_event);
        } else {
            addToCalendarTitle.setText(context.getResources().getString(R.string.save_event));
            addToCalendarIcon.setImageResource(R.mipmap.add_event);
        }
        try {
            // The save button shows only while stillOngoing accepts the end date. If that date
            // cannot be parsed, the button stays visible.
            if (new Event().stillOngoing(String.valueOf(dataAll.getDateFin())))
                addToCalendar.setVisibility(View.VISIBLE);
            else
                addToCalendar.setVisibility(View.GONE);
        } catch (ParseException e) {
            e.printStackTrace();
            addToCalendar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Separate ifs compare the clicked view with each field. Any view matches at most one
        // branch, so only one action runs.
        if (v == btnBack) {
            // go to the last activity
            onBackPressed();
        }
        if (v == barMoreLess) {
            // Expanding allows up to 100 lines. Collapsing returns to 8 lines and restores the
            // "more" text and arrow.
            if (more == false) {
                txtDescription.setMaxLines(100);
                txtMoreLess.setText(R.string.text_Close);
                imgMoreLess.setImageResource(R.mipmap.arrhaut);
                more = true;
            } else {
                txtDescription.setMaxLines(8);
                scrollView.scrollTo(0, scrollView.getTop());
                txtMoreLess.setText(R.string.text_More);
                imgMoreLess.setImageResource(R.mipmap.arr);
                more = false;
            }

        }
        if (v == btnFacebook) {
            handleShareInSocialMedia();
        }
        if (v == btnCall) {
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call
            // itself.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dataAll.getTel()));
            startActivity(intent);
        }
        if (v == btnItineraire) {
            // Builds a geo URI that centres on the coordinates and labels the pin with the encoded
            // name. For example, latitude "36.8", longitude "10.1" and name "Fête" give
            // geo:36.8,10.1?q=36.8,10.1(F%C3%AAte).
            Uri gmmIntentUri = Uri.parse("geo:" + dataAll.getLatitude() + "," + dataAll.getLongitude() + "?q=" + dataAll.getLatitude() + "," + dataAll.getLongitude() + "(" + Uri.encode(dataAll.getName()) + ")");
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Limits the intent to the Google Maps app package, so no app chooser appears.
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        }
    }

    /**
     * Shares the event's web page address, built from the event id, as plain text through whatever
     * app the user picks.
     */
    private void handleShareInSocialMedia() {
        String toSite = "http://www.eventhub.example//index.php?id_event=" + dataAll.id_event + "&controller=event";
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, toSite);
        startActivity(intent);
    }

    /**
     * Expects a date string with the two-digit month at positions 5–6 and the day from position 8
     * to the end. A month part of 03 and a day part of 07 give "07", a newline, then "Mars". An
     * unknown month shows "Error", and any time after the day stays in the text.
     */
    public void dateChanger(String date, TextView tvDate) {
        String moisChiffre = date.substring(5, 7);
        String jourChiffre = date.substring(8, date.length());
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
        date = jourChiffre + "\n" + moisLettre;
        tvDate.setText(date);
    }

    /**
     * Check if the phone number is valid
     */
    public Boolean validNumber(String phone) {
        // Checks length only, not digits. With the +216 prefix a number needs at least 12
        // characters, the prefix plus 8 more. Without it, 8 characters are enough. For example,
        // "+2161234" (8 characters) fails, and "12345678" passes.
        Boolean validNumber;
        if (phone.startsWith("+216")) {
            if (phone.length() >= 12) {
                validNumber = true;
            } else {
                validNumber = false;
            }
        } else {
            if (phone.length() >= 8) {
                validNumber = true;
            } else {
                validNumber = false;
            }
        }
        return validNumber;
    }

    /**
     * Check if the phone number is empty
     */
    public Boolean emptyNumber(String phone) {
        // The literal "[]" and the bare "+216" prefix count as empty, as does an empty string. The
        // caller hides the call button for any of these.
        Boolean emptyNumber = false;
        if (phone.isEmpty() || phone.equals("[]") || phone.equals("+216")) {
            emptyNumber = true;
        }
        return emptyNumber;
    }

    /**
     * Uses the same positions as dateChanger for both dates, and also reads the year from
     * positions 0–3. It then picks one of four layouts depending on whether the month and the year
     * match. Same month and year, with days 05 and 12 in March of year Y, gives "  Du 05 au 12
     * Mars Y".
     */
    public void delaiChanger(String dateDebut, String dateFin, TextView tvDelai) {
        String moisDebutChiffre = dateDebut.substring(5, 7);
        String moisFinChiffre = dateFin.substring(5, 7);
        String jourDebutChiffre = dateDebut.substring(8, dateDebut.length());
        String anneeChiffre = dateDebut.substring(0, 4);
        String jourFinChiffre = dateFin.substring(8, dateFin.length());
        String anneeFinChiffre = dateFin.substring(0, 4);
        String moisLettre = "Error";
        String moisFin = "Error";
        switch (moisDebutChiffre) {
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
        switch (moisFinChiffre) {
            case "01":
                moisFin = "Jan";
                break;
            case "02":
                moisFin = "Fev";
                break;
            case "03":
                moisFin = "Mars";
                break;
            case "04":
                moisFin = "Avr";
                break;
            case "05":
                moisFin = "Mai";
                break;
            case "06":
                moisFin = "Juin";
                break;
            case "07":
                moisFin = "Juil";
                break;
            case "08":
                moisFin = "Août";
                break;
            case "09":
                moisFin = "Sept";
                break;
            case "10":
                moisFin = "Oct";
                break;
            case "11":
                moisFin = "Nov";
                break;
            case "12":
                moisFin = "Déc";
                break;
        }
        // Compares the month names rather than the digits, so two unknown months both read "Error"
        // and count as the same month.
        if (moisFin.equalsIgnoreCase(moisLettre)) {
            if (anneeFinChiffre.equals(anneeChiffre)) {
                dateDebut = "  Du " + jourDebutChiffre + " au " + jourFinChiffre + " " + moisLettre + " " + anneeChiffre;

            } else {
                dateDebut = "  Du " + jourDebutChiffre + " " + moisLettre + " " + anneeChiffre + " au " + jourFinChiffre + " " + moisFin + " " + anneeFinChiffre;

            }
        } else {
            if (anneeFinChiffre.equals(anneeChiffre)) {
                // Different months in one year print the year once, at the end. Different years
                // print the full day, month and year on both sides.
                dateDebut = "  Du " + jourDebutChiffre + " " + moisLettre + " au " + jourFinChiffre + " " + moisFin + " " + anneeChiffre;

            } else {
                dateDebut = "  Du " + jourDebutChiffre + " " + moisLettre + " " + anneeChiffre + " au " + jourFinChiffre + " " + moisFin + " " + anneeFinChiffre;

            }
        }
        tvDelai.setText(dateDebut);
    }

    /**
     * Builds an Event from the "EventHome" HashMap and also keeps that map in data. Every key read
     * here must be present, because toString is called on each value. The name comes from "nom"
     * and the second address from "state".
     */
    public Event dataConverter(Intent intent) {

        Event event = new Event();
        data = (HashMap<String, Object>) intent.getExtras().getSerializable("EventHome");
        // get the variable from the intent
        event.id_event = data.get("id").toString();
        event.setDescription(data.get("description").toString());
        event.setImageName(data.get("image_name").toString());
        event.setLatitude(data.get("latitude").toString());
        event.setLongitude(data.get("longitude").toString());
        event.setName(data.get("nom").toString());
        event.setAdresse(data.get("addresse").toString());
        event.setAdresse2(data.get("state").toString());
        event.setDateDebut(data.get("date").toString());
        event.setDateFin(data.get("date_fin").toString());
        event.setTel(data.get("tel").toString());
        return event;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the views inflated for this screen use its
        // custom fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The pin is scaled to 80×90 pixels on phones and 40×50 on tablets, without filtering. The
        // camera opens at zoom 13 on the event location.
        int height = 90;
        int width = 80;
        if (EventProfile.isTablet(context)) {
            height = 50;
            width = 40;
        }
        BitmapDrawable bitmapdraw = (BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.pin);
        Bitmap smallMarker = Bitmap.createScaledBitmap(bitmapdraw.getBitmap(), width, height, false);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 13));

        googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(smallMarker)).position(location).flat(true)).showInfoWindow();
    }

    /**
     * Masks the size bits of screenLayout and compares them with LARGE, so large and extra-large
     * screens count as tablets. It is static, so onCreate can call it before the context field is
     * set.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    TextView addToCalendarTitle;
    LinearLayout addToCalendar;

    /**
     * Anonymous users get the create-account dialog. Other users trigger a favourites request only
     * from the save button or its text, and only with a connection.
     */
    public void addToCalendar(View v) {
        SessionManger sessionManger = new SessionManger(this);
        user User = new user().getUserByID(sessionManger.getUserID());
        FragmentManager fm = getSupportFragmentManager();
        if (User.Anonymous) {
            new CreateAccountDialog().show(fm, "dialog");
        } else {
            if (v.getId() == R.id.btn_saveEvent || v.getId() == R.id.btn_saveEvent_txt) {
                final ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
                if (!cd.isConnectingToInternet()) {
                    // Internet Connection is not present
                    ConnectivityDialog.getInstance().show(context);
                } else {
                    wsAddEventToCalendar(dataAll.id_event);
                }
            }
        }
    }

    /**
     * The same endpoint both adds and removes a favourite, and the reply says which happened. The
     * three save views are disabled while the request is pending.
     */
    private void wsAddEventToCalendar(final String id) {
        String url = "https://www.eventhub.example/ws/fav_events.php";
        final SessionManger sessionManger = new SessionManger(context);

        Loader.getInstance().show(context);
        addToCalendar.setEnabled(false);
        addToCalendarTitle.setEnabled(false);
        addToCalendarIcon.setEnabled(false);
        // The user is loaded before the request is queued, so getParams can read its id when
        // Volley builds the body.
        currentUser = currentUser.getUserByID(sessionManger.getUserID());
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                addToCalendar.setEnabled(true);
                addToCalendarTitle.setEnabled(true);
                addToCalendarIcon.setEnabled(true);
                try {
                    // JSONTokener.nextValue shows the reply's type without a full parse. Only a
                    // JSON object changes the label or local storage, and other reply types only
                    // re-enable the views.
                    Object json = new JSONTokener(response).nextValue();
                    if (json instanceof org.json.JSONObject) {
                        JSONObject object = new JSONObject(response);
                        Loader.getInstance().dismiss();
                        // A "message" other than "not exists" means the favourite was removed, and
                        // no "message" means it was added. Local storage and the label follow the
                        // result, while "not exists" changes nothing.
                        if (object.has("message") && !object.get("message").equals("not exists")) {
                            new Event().removeOneEvent(String.valueOf(id));
                            addToCalendarTitle.setText(context.getResources().getString(R.string.save_event));
                            addToCalendarIcon.setImageResource(R.mipmap.add_event);
                            // show popUp notification that event have been removed successfully
                            Toast.makeText(context, context.getResources().getString(R.string.remove_success), Toast.LENGTH_SHORT).show();
                        } else if (!object.has("message")) {
                            new Event().add(dataAll);
                            addToCalendarTitle.setText(context.getResources().getString(R.string.delete_event));
                            addToCalendarIcon.setImageResource(R.mipmap.remove_event);
                            // show popUp notification that event have added successfully
                            Toast.makeText(context, context.getResources().getString(R.string.add_success), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                addToCalendar.setEnabled(true);
                addToCalendarTitle.setEnabled(true);
                addToCalendarIcon.setEnabled(true);
                Loader.getInstance().dismiss();
                VolleyLog.d("", "Error: " + error.getMessage());
                // Only timeouts and missing connections get a toast. Every error re-enables the
                // views and dismisses the loader first.
                if (error instanceof TimeoutError) {
                    Toast.makeText(context,
                            context.getString(R.string.time_out), Toast.LENGTH_LONG).show();
                }
                if (error instanceof NoConnectionError) {
                    Toast.makeText(context,
                            context.getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Posting parameters
                HashMap<String, String> params = new HashMap<String, String>();
                // The POST form carries the customer id and the event id, which the service uses
                // to toggle the favourite.
                params.put("id_customer", currentUser.id);
                params.put("id_event", String.valueOf(id));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                final Map<String, String> params = new HashMap<String, String>();
                final String creds = String.format("%s:%s", getString(R.string.CLE_WEBSERVICE), "");
                final String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(request);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-enables the save views when the screen comes back, for example if a request left them
        // disabled. The null checks guard against views that were never bound.
        if (addToCalendar != null) addToCalendar.setEnabled(true);
        if (addToCalendarTitle != null) addToCalendarTitle.setEnabled(true);
        if (addToCalendarIcon != null) addToCalendarIcon.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // When this screen is the only activity in its task and was launched with a "source"
        // extra, Back opens the notification list with source "notif" and finishes this screen
        // instead of leaving the app.
        if (isTaskRoot()) {
            if (getIntent().hasExtra("source")) {
                Intent intent = new Intent(this, ListNotificationsActivity.class);
                intent.putExtra("source", "notif");
                startActivity(intent);
                finish();
            } else
                super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }


}
