/*
 * Shows one supplier's public profile, artisan or shop, chosen by the id_supplier intent extra,
 * and lets the user follow, rate, contact and share it and browse its gallery, video, location and
 * promotion code. onCreate binds the views, then starts Volley requests for the promotion-code
 * check, the supplier details and the gallery, and loads the profile image through the image
 * loader. Each callback fills its own part of the screen when it returns. The details callback
 * fills the shared map, location, phone numbers and type, which later click handlers, the map
 * callback and the follow request read. Rating, following and the contact actions first check the
 * session user and show an account-creation dialog to anonymous users.
 */
package tn.odc.artisanArt;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.rey.material.widget.RadioButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.jsoup.Jsoup;

import tn.odc.artisanArt.adapter.SupplierGalleryAdapter;
import tn.odc.artisanArt.annim.ScrollViewExt;
import tn.odc.artisanArt.annim.ScrollViewListener;
import tn.odc.artisanArt.fragments.CodePromoFragment;
import tn.odc.artisanArt.fragments.CreateAccountDialog;
import tn.odc.artisanArt.fragments.RatingDialog;
import tn.odc.artisanArt.model.Abonnements;
import tn.odc.artisanArt.model.user;
import tn.odc.artisanArt.tooltip.Tooltip;
import tn.odc.artisanArt.utils.AnalyticsManager;
import tn.odc.artisanArt.utils.AppConfig;
import tn.odc.artisanArt.utils.ConnectionDetector;
import tn.odc.artisanArt.utils.ConnectivityDialog;
import tn.odc.artisanArt.utils.JsonRequests.JSONListProduitsOfArtisan;
import tn.odc.artisanArt.utils.Loader;
import tn.odc.artisanArt.utils.MySingleton;
import tn.odc.artisanArt.utils.SessionManger;
import tn.odc.artisanArt.utils.gridViewManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ArtisanProfile extends AppCompatActivity implements AdapterView.OnItemClickListener, OnMapReadyCallback, ActivityCompat.OnRequestPermissionsResultCallback, ScrollViewListener {
    /**
     * Supplier details parsed from the details response; null until that response is handled, so
     * the itinerary action skips while it is null and the promotion dialog expects it filled.
     */
    HashMap<String, String> map;
    /**
     * Supplier id from the launching intent; sent with every request and used to build the image
     * and share URLs.
     */
    String id_supplier;
    String ImgProfileURl;
    /**
     * Video id last extracted by initYoutube and handed to the full-screen player; empty until
     * then.
     */
    String VIDEO_ID = "";
    /**
     * Collapse percentage of the app bar at which the round avatar shrinks away and at or below
     * which it grows back.
     */
    private static final int PERCENTAGE_TO_ANIMATE_AVATAR = 70;
    /**
     * Total scroll range of the app bar, read in onCreate and read again in the offset listener
     * while it is still zero.
     */
    private int mMaxScrollSize;
    user User;
    /**
     * Whether the avatar is at full size, so each shrink or grow animation starts only once per
     * threshold crossing instead of on every offset event.
     */
    private boolean mIsAvatarShown = true;
    gridViewManager gridViewManager;
    /**
     * Static, so shared across instances; set from the details response before initializeMap runs
     * and read by onMapReady.
     */
    private static LatLng location;
    /**
     * Normalized supplier kind, artisan or boutique, set by getType from the intent extra and
     * again from the details response, and sent with follow requests.
     */
    String type;
    AppCompatActivity context;
    DisplayImageOptions options;
    /**
     * Both numbers start empty so the contact checks treat them as missing until the details
     * response fills them.
     */
    String PhoneNumber1 = "";
    String PhoneNumber2 = "";
    /**
     * Number picked in the call dialog, set just before the dialer opens.
     */
    String Number;
    /**
     * Gallery image URLs; the same list is given to the grid adapter and the photo viewer, and
     * onItemClick indexes into it.
     */
    ArrayList<String> Images;
    AppConfig appConfig;
    Abonnements abonnements;
    String Url;
    RatingBar rating;
    String StateName;
    String Adress = "";
    TextView ActionBarLabel, region, Description, name, Avis, txtBtnRating, txtBtnMore, txtAdress, txtArtisanAccroche, txtSupplierProducts, txtRegion;
    GridView ArtisanGallery;
    LinearLayout ReadMoreContainer, Btn_ReadMore, abonnementContainer, mailContainer, callContainer;
    TextView txt_abonnement;
    TextView txtVideo;
    WindowManager windowManager;
    private Toolbar toolbar;
    ImageView iconRegion, imgBtnMore;
    ProgressBar progressBar;
    RelativeLayout btnCodePromoContainer;
    ImageView imgCouverture, flecheDroite, flecheGauche;
    Button btnCodePromo;
    SharedPreferences preferences;
    ImageView img_abonnement, SupplierGalleryViewer;
    CircleImageView Image_Profile;
    NestedScrollView MyScroll;
    AppBarLayout appBar;
    /**
     * True while the description is collapsed to six lines; the read-more button flips it.
     */
    Boolean more = false;
    FrameLayout YoutubeContainer;
    ScrollViewExt scrollView;
    MapFragment mapFragment;
    ImageView youTubethumbnail;
    /**
     * Follow hint tooltip, built only while the start preferences lack the completion flag.
     */
    private Tooltip.TooltipView mTooltipView;

    /**
     * Returns the text after a known YouTube path or query marker such as youtu.be/, embed/ or
     * watch?v=, or the input unchanged when the pattern does not match. Because matches() must
     * cover the whole string, the captured id runs to the end and cannot contain #, & or ?:
     * youtu.be/abcdefghijk gives abcdefghijk, while a watch URL with a further &t= parameter after
     * the id does not match and comes back whole.
     */
    public static String extractYoutubeId(String ytUrl) {
        String vId = ytUrl;
        String regex = ".*(?:youtu.be\\/|v\\/|u\\/\\w\\/|embed\\/|e\\/|watch\\?v=|watch\\?.*v=)([^#&\\?]*)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(ytUrl);
        if (matcher.matches())
            vId = matcher.group(1);
        return vId;
    }

    /**
     * Parses the HTML with Jsoup and returns its combined visible text, so tags and entities in
     * the description never reach the TextView.
     */
    public static String html2text(String html) {
        return Jsoup.parse(html).text();
    }

    /**
     * Builds the screen and starts loading. CheckPromo runs before the connectivity check, so the
     * promotion button's visibility is requested even offline; the details, image and gallery
     * loads and the follow-state check run only when connected, while the app bar listener is
     * attached in both cases.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting the status bar color needs API 21, hence the version gate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar));
        }
        // Large and extra-large screens get their own layout; both are expected to hold every id
        // looked up below, since the casts and later calls use them directly.
        if (isTablet(this)) {
            setContentView(R.layout.activity_artisan_profile_tablet);
        } else {
            setContentView(R.layout.activity_artisan_profile);
        }
        FacebookSdk.sdkInitialize(getApplicationContext());
        appConfig = ((AppConfig) getApplication());
        context = this;
        name = (TextView) findViewById(R.id.txtArtisanName);
        Description = (TextView) findViewById(R.id.description);
        abonnementContainer = (LinearLayout) findViewById(R.id.abonnement_container);
        txtBtnRating = (TextView) findViewById(R.id.txtBtnRating);
        txtSupplierProducts = (TextView) findViewById(R.id.txtArtisanProducts);
        Image_Profile = (CircleImageView) findViewById(R.id.image_artisan);
        ActionBarLabel = (TextView) findViewById(R.id.ActionBarLabel);
        imgCouverture = (ImageView) findViewById(R.id.imgCouverture);
        SupplierGalleryViewer = (ImageView) findViewById(R.id.SupplierGalleryViewer);
        YoutubeContainer = (FrameLayout) findViewById(R.id.Container);
        txtVideo = (TextView) findViewById(R.id.txtVideo);
        youTubethumbnail = (ImageView) findViewById(R.id.youtube_thumbnail);
        rating = (RatingBar) findViewById(R.id.ArtisanRatings);
        Avis = (TextView) findViewById(R.id.ArtisanAvis);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        region = (TextView) findViewById(R.id.region);
        iconRegion = (ImageView) findViewById(R.id.pin_icon);
        txt_abonnement = (TextView) findViewById(R.id.txt_Abonnement);
        img_abonnement = (ImageView) findViewById(R.id.img_Abonnement);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        ReadMoreContainer = (LinearLayout) findViewById(R.id.ReadMoreContainer);
        Btn_ReadMore = (LinearLayout) findViewById(R.id.Btn_ReadMore);
        MyScroll = (NestedScrollView) findViewById(R.id.MyScroll);
        txtBtnMore = (TextView) findViewById(R.id.txtBtnMore);
        imgBtnMore = (ImageView) findViewById(R.id.imgBtnMore);
        txtAdress = (TextView) findViewById(R.id.txtAdress);
        txtRegion = (TextView) findViewById(R.id.txtRegion);
        txtArtisanAccroche = (TextView) findViewById(R.id.txtArtisanAccroche);
        btnCodePromo = (Button) findViewById(R.id.btnCodePromo);
        btnCodePromoContainer = (RelativeLayout) findViewById(R.id.btnCodePromoContainer);
        mailContainer = (LinearLayout) findViewById(R.id.mailContainer);
        callContainer = (LinearLayout) findViewById(R.id.callContainer);

        // The toolbar becomes the action bar, and its back arrow goes through onBackPressed so the
        // notification-source handling there applies to it too.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.mipmap.back));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        gridViewManager = new gridViewManager();
        scrollView = (ScrollViewExt) findViewById(R.id.scroll_view);
        flecheDroite = (ImageView) findViewById(R.id.right_arrow);
        flecheGauche = (ImageView) findViewById(R.id.left_arrow);
        ArtisanGallery = (GridView) findViewById(R.id.Gallery);
        windowManager = getWindowManager();
        SessionManger session = new SessionManger(this);
        // Loads the user record for the session's user id; its Anonymous flag gates rating,
        // following and the contact actions.
        User = new user().getUserByID(session.getUserID());
        Intent intent = getIntent();
        id_supplier = intent.getStringExtra("id_supplier");
        CheckPromo();
        ConnectionDetector connectionDetector = new ConnectionDetector(getApplicationContext());
        // Offline, only the connectivity dialog is shown and no supplier data is requested from
        // here.
        if (!connectionDetector.isConnectingToInternet())
            ConnectivityDialog.getInstance().show(this);
        else {
            // The intent's type sets the labels right away; getSupplierDetails later overwrites
            // type with the server's kind.
            if (intent.hasExtra("type"))
                getType(intent.getStringExtra("type"));
            getSupplierDetails(id_supplier);
            SetSupplierImage(id_supplier);
            makeRequestGallery(id_supplier);
            // Shop wording for the rating button and products section; for any other kind the
            // texts from the layout stay.
            if (TextUtils.equals(type, "boutique")) {
                txtBtnRating.setText(R.string.txt_Btn_Rating_Boutique);
                txtSupplierProducts.setText(R.string.txt_produits_boutique_section);
            }
            abonnements = new Abonnements();
            // The local follow list decides the initial button state: a followed supplier starts
            // with the unfollow text and icon.
            if (abonnements.hasSupplier(id_supplier)) {
                txt_abonnement.setText(R.string.txt_Btn_desabonner_Artisan);
                img_abonnement.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.desabonner));
            }
        }
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        assert appBar != null;
        // Can be zero when the app bar has not been laid out yet; the offset listener reads it
        // again in that case.
        mMaxScrollSize = appBar.getTotalScrollRange();
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Reads the range lazily because it is zero before layout, which would leave
                // nothing to divide by in the percentage below.
                if (mMaxScrollSize == 0) {
                    mMaxScrollSize = appBarLayout.getTotalScrollRange();
                }
                // Collapse percentage in integer math: an offset of -140 over a 200 px range gives
                // 140*100/200 = 70, while -139 gives 69.
                int percentage = (Math.abs(verticalOffset)) * 100 / mMaxScrollSize;
                // Shrinks the avatar once collapse reaches 70 percent; the flag keeps later offset
                // events from restarting the animation.
                if (percentage >= PERCENTAGE_TO_ANIMATE_AVATAR && mIsAvatarShown) {
                    mIsAvatarShown = false;
                    Image_Profile.animate().scaleY(0).scaleX(0).setDuration(200).start();
                }
                // Fully collapsed, the name moves into the toolbar label; at any smaller collapse
                // the label clears and the name shows again.
                if (percentage == 100) {
                    ActionBarLabel.setText(name.getText().toString());
                    name.setVisibility(View.INVISIBLE);
                }
                if (percentage < 100) {
                    ActionBarLabel.setText("");
                    name.setVisibility(View.VISIBLE);
                }
                // Grows the avatar back once collapse is 70 percent or less and it is currently
                // shrunk.
                if (percentage <= PERCENTAGE_TO_ANIMATE_AVATAR && !mIsAvatarShown) {
                    mIsAvatarShown = true;
                    Image_Profile.animate().scaleY(1).scaleX(1).start();
                }
            }
        });
    }

    /**
     * Display width in pixels; the follow tooltip uses half of it as its maximum width.
     */
    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Shows the text of the intent's global extra in a custom dialog sized to its content, with an
     * OK button that dismisses it.
     */
    private void showMessage() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View convertView = getLayoutInflater().inflate(R.layout.global_notification, null);
        alertDialog.setView(convertView);
        final AlertDialog alert = alertDialog.create();
        // Copies the current window attributes so only width and height change when they are set
        // back.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alert.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alert.getWindow().setAttributes(lp);
        alert.show();
        // The message view is looked up after show() because an AlertDialog creates its content
        // views only when it is shown.
        TextView message = (TextView) alert.findViewById(R.id.message);
        // Scrolling movement plus a non-fading scrollbar lets a long message scroll inside the
        // dialog.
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

    /**
     * Maps the kind names from the server and intent to two values: artisant or artisan becomes
     * artisan, revendeur or boutique becomes boutique; any other value, including null, leaves
     * type as it was.
     */
    public void getType(String whichType) {
        if (TextUtils.equals(whichType, "artisant") || TextUtils.equals(whichType, "artisan")) {
            type = "artisan";
        } else if (TextUtils.equals(whichType, "revendeur") || TextUtils.equals(whichType, "boutique")) {
            type = "boutique";
        }
    }

    /**
     * Length check only: numbers with the +216 prefix need at least 12 characters and others at
     * least 8. For example +21671234567 (12) and 71234567 (8) pass, while +2167123456 (11) fails.
     */
    public Boolean validNumber(String phone) {
        Boolean validNumber = false;
        if (phone.startsWith("+216")) {
            if (phone.length() >= 12) {
                validNumber = true;
            }
        } else {
            if (phone.length() >= 8) {
                validNumber = true;
            }
        }
        return validNumber;
    }

    /**
     * Treats blank text, the literal [] and a bare +216 prefix as no number; [] appears because
     * org.json's getString turns an empty JSON array value into that text.
     */
    public Boolean emptyNumber(String phone) {
        Boolean emptyNumber = false;
        if (phone.isEmpty() || phone.equals("[]") || phone.equals("+216")) {
            emptyNumber = true;
        }

        return emptyNumber;
    }

    /**
     * Click handler shared by several views, dispatching on the view id. Rating and following need
     * an account, so anonymous users get the account-creation dialog instead; both share views
     * open the same text share.
     */
    public void ArtisanBtn(View view) {
        switch (view.getId()) {
            case R.id.BtnRating:
                if (User.Anonymous) {
                    FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
                    CreateAccountDialog dialogFragment = new CreateAccountDialog();
                    dialogFragment.show(fm, "dialog");
                } else {
                    // The rating dialog receives the target kind, the customer id and the supplier
                    // id through its arguments.
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "supplier");
                    bundle.putString("id_customer", User.id);
                    bundle.putString("id_supplier", id_supplier);
                    FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
                    DialogFragment dialogFragment = new RatingDialog();
                    dialogFragment.setArguments(bundle);
                    dialogFragment.show(fm, "dialog");
                }
                break;
            case R.id.img_ShareFb:
                handleShareInSocialMedia();
                break;
            case R.id.txt_fcb:
                handleShareInSocialMedia();
                break;
            case R.id.abonnement_container:
                if (User.Anonymous) {
                    FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
                    CreateAccountDialog dialogFragment = new CreateAccountDialog();
                    dialogFragment.show(fm, "dialog");
                } else
                    Abonnment();
                break;
            case R.id.Itinéraire:
                // Skips the itinerary until the details response has filled map with the
                // coordinates.
                if (map == null)
                    break;
                // Builds a geo URI that centers on the coordinates and labels the pin with the
                // displayed name, in the form geo:LAT,LNG?q=LAT,LNG(Name).
                Uri gmmIntentUri = Uri.parse("geo:" + map.get("latitude") + "," + map.get("longitude") + "?q=" + map.get("latitude") + "," + map.get("longitude") + "(" + name.getText() + ")");
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Targets the Google Maps app package directly, so no app chooser is shown.
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
                break;
            case R.id.btnCodePromo:
                // Connectivity is checked again at tap time, since the screen may have been opened
                // offline or lost its connection since loading.
                ConnectionDetector connectionDetector = new ConnectionDetector(getApplicationContext());
                if (!connectionDetector.isConnectingToInternet())
                    ConnectivityDialog.getInstance().show(this);
                else
                    makeRequestCodePromo();
                break;
        }
    }

    /**
     * Shares a plain-text link to the supplier's web page, built from the supplier id followed by
     * a double underscore, through any app that accepts ACTION_SEND.
     */
    private void handleShareInSocialMedia() {
        String toSite = "http://www.shopfront.example/" + id_supplier + "__";
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, toSite);
        startActivity(intent);
    }

    /**
     * Fetches the supplier's promotion codes and opens CodePromoFragment with the first code's
     * dates, code and description plus the supplier name from map. A loader is shown until the
     * success or error listener dismisses it.
     */
    public void makeRequestCodePromo() {
        final Bundle bundle = new Bundle();
        Loader.getInstance().show(this);
        String url = "https://www.shopfront.example/ws/getSupplierPromotionCode.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Peeks at the top-level JSON value; only an object fills the bundle,
                    // otherwise the dialog still opens with an empty bundle.
                    Object json = new JSONTokener(response).nextValue();
                    if (json instanceof JSONObject) {
                        JSONObject obj = new JSONObject(response);
                        // Only the first entry of codes_promo_artisan is used; an empty or
                        // non-array value throws JSONException, which skips the dialog.
                        JSONObject promo = obj.getJSONArray("codes_promo_artisan").getJSONObject(0);
                        bundle.putString("type", "supplier");
                        // Reads the name from map, so this expects the details response to have
                        // been handled already.
                        bundle.putString("name", map.get("nom"));
                        bundle.putString("id_supplier", id_supplier);
                        bundle.putString("DateDeb", promo.getString("date_from"));
                        bundle.putString("DateFin", promo.getString("date_to"));
                        bundle.putString("Code", promo.getString("code"));
                        // The description sits nested as name.language in the response.
                        JSONObject description = promo.getJSONObject("name");
                        bundle.putString("description", description.getString("language"));
                    }
                    FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
                    DialogFragment dialogFragment = new CodePromoFragment();
                    dialogFragment.setArguments(bundle);
                    dialogFragment.show(fm, "dialog");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismissed after the try block so a parse failure still removes the loader.
                Loader.getInstance().dismiss();
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("", "Error: " + error.getMessage());
                        // Only timeouts and missing connections bring up the connectivity dialog;
                        // other errors are just logged before the loader is dismissed.
                        if (error instanceof TimeoutError)
                            ConnectivityDialog.getInstance().show(ArtisanProfile.this);
                        if (error instanceof NoConnectionError)
                            ConnectivityDialog.getInstance().show(ArtisanProfile.this);
                        Loader.getInstance().dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id_supplier", id_supplier);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                String creds = String.format("%s:%s", getString(R.string.CLE_WEBSERVICE), "");
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }
        };
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Calls the same promotion endpoint only to decide whether the promotion button is shown:
     * visible when codes_promo_artisan is a JSON array, hidden for any other value. If the key is
     * absent the JSONException is logged and the layout's visibility stays.
     */
    public void CheckPromo() {
        String url = "https://www.shopfront.example/ws/getSupplierPromotionCode.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Object codes = new JSONObject(response).get("codes_promo_artisan");
                    if (codes instanceof JSONArray) {
                        btnCodePromo.setVisibility(View.VISIBLE);
                        btnCodePromoContainer.setVisibility(View.VISIBLE);
                    } else {
                        btnCodePromo.setVisibility(View.GONE);
                        btnCodePromoContainer.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("", "Error: " + error.getMessage());
                        if (error instanceof TimeoutError)
                            ConnectivityDialog.getInstance().show(ArtisanProfile.this);
                        if (error instanceof NoConnectionError)
                            ConnectivityDialog.getInstance().show(ArtisanProfile.this);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id_supplier", id_supplier);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                String creds = String.format("%s:%s", getString(R.string.CLE_WEBSERVICE), "");
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }
        };
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Only forwards to the superclass; no permission result is handled here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Loads the supplier record and drives most of the screen from it. The response holds an
     * artisan object plus state and address objects; their values go into map and the fields, then
     * the text details, type, video, product list, map and contact buttons are set up in that
     * order. A missing key throws JSONException and skips everything after it, yet the loader is
     * still dismissed.
     */
    public void getSupplierDetails(final String id) {
        Loader.getInstance().show(this);
        String url = "https://www.shopfront.example/ws/getartisans.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    JSONObject object = resp.getJSONObject("artisan");
                    // A fresh map per response; its keys, such as nom, latitude and longitude, are
                    // the ones the rest of the class reads.
                    map = new HashMap<>();
                    map.put("id", object.getString("id"));
                    map.put("nom", object.getString("name"));
                    map.put("video_url", object.getString("video_url"));
                    JSONObject description = object.getJSONObject("description");
                    map.put("description", description.getString("language"));
                    map.put("latitude", object.getString("latitude"));
                    map.put("longitude", object.getString("longitude"));
                    map.put("type", object.getString("type"));
                    map.put("total_ratings", object.getString("total_ratings"));
                    map.put("ratings_nbr", object.getString("ratings_nbr"));
                    map.put("accroche", object.getString("accroche"));
                    // Fixed category tag stored alongside the server fields.
                    map.put("Catégorie", "suppliers");
                    // Analytics receives artisan for the artisant kind and boutique for any other
                    // kind.
                    AnalyticsManager.logItemViewed(object.getString("id"), object.getString("name"), object.getString("type").equalsIgnoreCase("artisant") ? "artisan" : "boutique");
                    StateName = resp.getJSONObject("state").getString("id");
                    Adress = resp.getJSONObject("address").getString("address1");
                    PhoneNumber1 = resp.getJSONObject("address").getString("phone");
                    PhoneNumber2 = resp.getJSONObject("address").getString("phone_mobile");
                    String reg = resp.getJSONObject("state").getString("name");
                    // An empty state name hides the pin icon and leaves both region texts as they
                    // were.
                    if (reg.equals(""))
                        iconRegion.setVisibility(View.INVISIBLE);
                    else {
                        region.setText(reg);
                        txtRegion.setText(reg);
                        iconRegion.setVisibility(View.VISIBLE);
                    }
                    if (Adress.equals(""))
                        txtAdress.setVisibility(View.GONE);
                    else {
                        txtAdress.setText(Adress);
                        txtAdress.setVisibility(View.VISIBLE);
                    }
                    // location has to be set before initializeMap below, because onMapReady reads
                    // it once the map is ready.
                    location = new LatLng(object.getDouble("latitude"), object.getDouble("longitude"));

                    //init artisan details
                    initArtisanDetails(map.get("nom"), map.get("description"), map.get("total_ratings"), map.get("ratings_nbr"), map.get("accroche"));
                    // The server's kind replaces the kind taken from the intent.
                    getType(map.get("type"));
                    //init youtube video
                    initYoutube(map.get("video_url"));

                    // Requests this supplier's product list through the helper, keyed by the id
                    // from the response.
                    JSONListProduitsOfArtisan jsonListProduitsOfArtisan = new JSONListProduitsOfArtisan(4, context, windowManager, map.get("id"));
                    jsonListProduitsOfArtisan.makeLimitedRequest();
                    initializeMap();
                    // Contact buttons are hidden when both numbers are empty or both fail the
                    // length check. Example: phone +216 and mobile 71234567 keep them visible,
                    // since the mobile number is non-empty and valid.
                    if ((emptyNumber(PhoneNumber1) && emptyNumber(PhoneNumber2)) || (!validNumber(PhoneNumber1) && !validNumber(PhoneNumber2))) {
                        callContainer.setVisibility(View.GONE);
                        mailContainer.setVisibility(View.GONE);
                    } else {
                        callContainer.setVisibility(View.VISIBLE);
                        mailContainer.setVisibility(View.VISIBLE);
                        // SMS button opens the messaging app addressed to the first number that is
                        // non-empty and valid, the fixed phone before the mobile; with neither it
                        // does nothing.
                        findViewById(R.id.txt_sms).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (User.Anonymous) {
                                    FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
                                    CreateAccountDialog dialogFragment = new CreateAccountDialog();
                                    dialogFragment.show(fm, "dialog");
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // setType clears the data just set, so the intent reaches the
                                    // messaging app through its type and the address extra.
                                    intent.setData(Uri.parse("sms:"));
                                    intent.setType("vnd.android-dir/mms-sms");
                                    if ((!emptyNumber(PhoneNumber1) && validNumber(PhoneNumber1))) {
                                        intent.putExtra("address", PhoneNumber1);
                                        startActivity(intent);
                                    } else if ((!intent.hasExtra("address")) && (!emptyNumber(PhoneNumber2) && validNumber(PhoneNumber2))) {
                                        intent.putExtra("address", PhoneNumber2);
                                        startActivity(intent);
                                    }

                                }
                            }
                        });

                        // The mail icon runs the same SMS flow as the SMS text button.
                        findViewById(R.id.img_mail).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (User.Anonymous) {
                                    FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
                                    CreateAccountDialog dialogFragment = new CreateAccountDialog();
                                    dialogFragment.show(fm, "dialog");
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("sms:"));
                                    intent.setType("vnd.android-dir/mms-sms");
                                    if ((!emptyNumber(PhoneNumber1) && validNumber(PhoneNumber1))) {
                                        intent.putExtra("address", PhoneNumber1);
                                        startActivity(intent);
                                    } else if ((!intent.hasExtra("address")) && (!emptyNumber(PhoneNumber2) && validNumber(PhoneNumber2))) {
                                        intent.putExtra("address", PhoneNumber2);
                                        startActivity(intent);
                                    }

                                }
                            }
                        });

                        // Call icon opens a dialog listing the usable numbers with radio buttons
                        // and dials the one chosen.
                        findViewById(R.id.img_call).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (User.Anonymous) {
                                    FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
                                    CreateAccountDialog dialogFragment = new CreateAccountDialog();
                                    dialogFragment.show(fm, "dialog");
                                } else {
                                    final Dialog dialog = new Dialog(ArtisanProfile.this);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.dialog_call);
                                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                    lp.copyFrom(dialog.getWindow().getAttributes());
                                    // Full-width dialog window; its height stays as laid out.
                                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                    dialog.getWindow().setAttributes(lp);
                                    LinearLayout Phone1Container = (LinearLayout) dialog.findViewById(R.id.Phone1Container);
                                    final TextView Phone1 = (TextView) dialog.findViewById(R.id.supplierPhoneNumber1);
                                    final RadioButton rb1 = (RadioButton) dialog.findViewById(R.id.rb1);
                                    LinearLayout Phone2Container = (LinearLayout) dialog.findViewById(R.id.Phone2Container);
                                    final TextView Phone2 = (TextView) dialog.findViewById(R.id.supplierPhoneNumber2);
                                    final RadioButton rb2 = (RadioButton) dialog.findViewById(R.id.rb2);
                                    // A number row is shown only when non-empty and valid, and is
                                    // preselected only when the other number is both empty and
                                    // invalid; with two valid numbers nothing is preselected and
                                    // the user has to pick.
                                    if ((!emptyNumber(PhoneNumber1) && validNumber(PhoneNumber1))) {
                                        Phone1.setText(PhoneNumber1);
                                        if ((emptyNumber(PhoneNumber2) && !validNumber(PhoneNumber2)))
                                            rb1.setChecked(true);
                                    } else
                                        Phone1Container.setVisibility(View.GONE);

                                    if ((!emptyNumber(PhoneNumber2) && validNumber(PhoneNumber2))) {
                                        Phone2.setText(PhoneNumber2);
                                        if ((emptyNumber(PhoneNumber1) && !validNumber(PhoneNumber1)))
                                            rb2.setChecked(true);
                                    } else
                                        Phone2Container.setVisibility(View.GONE);

                                    // Makes the two radio buttons exclusive: checking one keeps it
                                    // checked and unchecks the other, and uncheck events are
                                    // ignored, which also keeps the nested setChecked calls from
                                    // looping.
                                    CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            if (isChecked) {
                                                rb1.setChecked(rb1 == buttonView);
                                                rb2.setChecked(rb2 == buttonView);
                                            }
                                        }
                                    };
                                    rb1.setOnCheckedChangeListener(listener);
                                    rb2.setOnCheckedChangeListener(listener);
                                    final Button BtnCall = (Button) dialog.findViewById(R.id.btnCall);
                                    Button CancelCall = (Button) dialog.findViewById(R.id.btnCancelCall);
                                    CancelCall.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });

                                    BtnCall.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Call does nothing until a number is chosen;
                                            // ACTION_DIAL opens the dialer with the number filled
                                            // in without placing the call.
                                            if (rb1.isChecked())
                                                Number = PhoneNumber1;
                                            else if (rb2.isChecked())
                                                Number = PhoneNumber2;
                                            else
                                                return;
                                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Number));
                                            startActivity(intent);
                                        }
                                    });
                                    dialog.show();
                                }
                            }
                        });

                        // The call text runs the same dialog flow as the call icon.
                        findViewById(R.id.txt_call).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (User.Anonymous) {
                                    FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
                                    CreateAccountDialog dialogFragment = new CreateAccountDialog();
                                    dialogFragment.show(fm, "dialog");
                                } else {
                                    final Dialog dialog = new Dialog(ArtisanProfile.this);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.dialog_call);
                                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                    lp.copyFrom(dialog.getWindow().getAttributes());
                                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                    dialog.getWindow().setAttributes(lp);
                                    LinearLayout Phone1Container = (LinearLayout) dialog.findViewById(R.id.Phone1Container);
                                    final TextView Phone1 = (TextView) dialog.findViewById(R.id.supplierPhoneNumber1);
                                    final RadioButton rb1 = (RadioButton) dialog.findViewById(R.id.rb1);
                                    LinearLayout Phone2Container = (LinearLayout) dialog.findViewById(R.id.Phone2Container);
                                    final TextView Phone2 = (TextView) dialog.findViewById(R.id.supplierPhoneNumber2);
                                    final RadioButton rb2 = (RadioButton) dialog.findViewById(R.id.rb2);
                                    if ((!emptyNumber(PhoneNumber1) && validNumber(PhoneNumber1))) {
                                        Phone1.setText(PhoneNumber1);
                                        if ((emptyNumber(PhoneNumber2) && !validNumber(PhoneNumber2)))
                                            rb1.setChecked(true);
                                    } else
                                        Phone1Container.setVisibility(View.GONE);

                                    if ((!emptyNumber(PhoneNumber2) && validNumber(PhoneNumber2))) {
                                        Phone2.setText(PhoneNumber2);
                                        if ((emptyNumber(PhoneNumber1) && !validNumber(PhoneNumber1)))
                                            rb2.setChecked(true);
                                    } else
                                        Phone2Container.setVisibility(View.GONE);

                                    CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            if (isChecked) {
                                                rb1.setChecked(rb1 == buttonView);
                                                rb2.setChecked(rb2 == buttonView);
                                            }
                                        }
                                    };
                                    rb1.setOnCheckedChangeListener(listener);
                                    rb2.setOnCheckedChangeListener(listener);
                                    final Button BtnCall = (Button) dialog.findViewById(R.id.btnCall);
                                    Button CancelCall = (Button) dialog.findViewById(R.id.btnCancelCall);
                                    CancelCall.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });

                                    BtnCall.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (rb1.isChecked())
                                                Number = PhoneNumber1;
                                            else if (rb2.isChecked())
                                                Number = PhoneNumber2;
                                            else
                                                return;
                                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Number));
                                            startActivity(intent);
                                        }
                                    });
                                    dialog.show();
                                }
                            }
                        });
                        Intent intent = getIntent();
                        // The hint text uses the intent's type extra, not the server's kind, to
                        // choose between the artisan and shop wording.
                        String demoMsg = context.getResources().getString(R.string.demo_follow_supplier) + " cet artisan";
                        if (TextUtils.equals(intent.getStringExtra("type"), "revendeur") || TextUtils.equals(intent.getStringExtra("type"), "boutique"))
                            demoMsg = context.getResources().getString(R.string.demo_follow_supplier) + " cette boutique";
                        // The hint appears only until the start preferences hold
                        // demo_follow_complete, which its dismiss button or the first page scroll
                        // sets; it is only set up when the contact buttons are visible.
                        preferences = getSharedPreferences("start", Context.MODE_PRIVATE);
                        if (!preferences.getBoolean("demo_follow_complete", false)) {
                            // Anchored below the follow button, at most half the screen wide, with
                            // an arrow and no overlay.
                            mTooltipView = Tooltip.make(context,
                                    new Tooltip.Builder()
                                            .anchor(abonnementContainer, Tooltip.Gravity.BOTTOM)
                                            .fitToScreen(true)
                                            .text(demoMsg)
                                            .withArrow(true)
                                            .closePolicy(new Tooltip.ClosePolicy()
                                                    .insidePolicy(false, false)
                                                    .outsidePolicy(false, false), 0L)
                                            .maxWidth(getScreenWidth() / 2)
                                            .withOverlay(false)
                                            .setDismiss(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Records completion before removing the view so the
                                                    // hint is not built again on later visits.
                                                    preferences.edit().putBoolean("demo_follow_complete", true).apply();
                                                    mTooltipView.remove();
                                                }
                                            })
                                            .build());
                            mTooltipView.show();
                            // Attaches the scroll listener that also counts scrolling as having
                            // seen the hint.
                            handleTip();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Loader.getInstance().dismiss();
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof TimeoutError)
                            ConnectivityDialog.getInstance().show(ArtisanProfile.this);
                        if (error instanceof NoConnectionError)
                            ConnectivityDialog.getInstance().show(ArtisanProfile.this);
                        Loader.getInstance().dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id_artisan", id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                String creds = String.format("%s:%s", getString(R.string.CLE_WEBSERVICE), "");
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }
        };

        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * GETs the supplier's gallery entries filtered by supplier id in JSON form, turns each photo
     * file name into a full image URL under that supplier's folder, and hands the list to
     * initGallery. Images is replaced at the start, so a repeated call does not add to earlier
     * results.
     */
    public void makeRequestGallery(final String id_supplier) {
        Images = new ArrayList<>();
        String url = "https://www.shopfront.example/api/gallerysuppliers/&output_format=JSON&display=full&filter[id_supplier]=" + id_supplier;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
                (String) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray array = response.getJSONArray("gallerysuppliers");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                String galleryUrl = "https://www.shopfront.example/modules/gallerysupplier/img/" + id_supplier + "/" + object.getString("photo");
                                Images.add(galleryUrl);
                            }
                            initGallery(Images);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Timeouts and missing connections only show a toast and leave the gallery
                        // untouched; any other error still runs initGallery with the empty list,
                        // which hides the viewer and sets the cover to the main supplier image.
                        if (error instanceof TimeoutError)
                            Toast.makeText(getApplicationContext(), getString(R.string.time_out), Toast.LENGTH_LONG).show();
                        else if (error instanceof NoConnectionError)
                            Toast.makeText(getApplicationContext(), getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                        else
                            initGallery(Images);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                String creds = String.format("%s:%s", getString(R.string.CLE_WEBSERVICE), "");
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }
        };
        MySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Sets up the photo strip and the cover image. With two or more gallery photos the main
     * supplier image is appended last, the grid is sized for the whole list and the viewer starts
     * on the first photo; otherwise the viewer and both arrows are hidden. Example: 3 photos
     * become 4 entries, with an item size of 120 on phones or 220 on tablets.
     */
    public void initGallery(final ArrayList<String> Images) {
        if (Images.size() > 1) {
            // The list is changed in place, so the field, the adapter and the photo viewer all see
            // the appended entry.
            Images.add("https://www.shopfront.example/api/images/suppliers/" + id_supplier);
            flecheDroite.setVisibility(View.GONE);
            // The scroll listener toggles the arrows in onScrollChanged as the strip moves.
            scrollView.setScrollViewListener(this);
            int itemSize = 120;
            if (isTablet(context))
                itemSize = 220;
            gridViewManager.setSettings(ArtisanGallery, Images.size(), windowManager, itemSize);
            ArtisanGallery.setAdapter(new SupplierGalleryAdapter(this, Images, id_supplier));
            SetImageViewer(Images.get(0));
            // The tag holds the index of the photo in the viewer; the click handler passes it to
            // PhotoViewActivity as a string.
            SupplierGalleryViewer.setTag(0);
            ArtisanGallery.setOnItemClickListener(this);
            SupplierGalleryViewer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ArtisanProfile.this, PhotoViewActivity.class);
                    intent.putStringArrayListExtra("Images", Images);
                    intent.putExtra("Position", SupplierGalleryViewer.getTag().toString());
                    startActivity(intent);
                }
            });
        } else {
            SupplierGalleryViewer.setVisibility(View.GONE);
            flecheDroite.setVisibility(View.GONE);
            flecheGauche.setVisibility(View.GONE);
        }
        // With exactly one gallery photo the strip stays hidden but that photo still becomes the
        // cover; with none the main supplier image is used.
        if (Images.size() != 0)
            SetImageCouverture(Images.get(0));
        else
            SetImageCouverture("https://www.shopfront.example/api/images/suppliers/" + id_supplier);
    }

    /**
     * Grid position maps straight to Images because the adapter was built from the same list; the
     * tag keeps the viewer's position for the full-screen view.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SetImageViewer(Images.get(position));
        SupplierGalleryViewer.setTag(position);
    }

    /**
     * Redraws stars and review count from string values: total_ratings must parse as a float, such
     * as 4.5, and ratings_nbr fills the Avis format string.
     */
    public void RefreshRating(String total_ratings, String ratings_nbr) {
        rating.setRating(Float.valueOf(total_ratings));
        String avis = getString(R.string.Avis, ratings_nbr);
        Avis.setText(avis);
    }

    /**
     * Fills name, description, stars and review count, and shows the tagline only when accroche is
     * neither empty nor the [] text an empty JSON array turns into.
     */
    public void initArtisanDetails(String nom, final String description, String total_ratings, String ratings_nbr, String accroche) {
        name.setText(nom);
        // The HTML description becomes plain text before display, and the length check then runs
        // on that same text.
        Description.setText(html2text(description));
        DescriptionCheckLength(html2text(description));
        rating.setRating(Float.valueOf(total_ratings));
        String avis = getString(R.string.Avis, ratings_nbr);
        Avis.setText(avis);
        if (!((accroche.isEmpty()) || (accroche.equalsIgnoreCase("[]")))) {
            String txtaccroche = getString(R.string.accroche, accroche);
            txtArtisanAccroche.setVisibility(View.VISIBLE);
            txtArtisanAccroche.setText(txtaccroche);
        }
    }

    /**
     * Collapses a description longer than six rendered lines behind a read-more button that
     * switches between the full and six-line views. The count comes from the TextView's current
     * layout; at six lines or fewer the button stays hidden.
     */
    public void DescriptionCheckLength(final String description) {
        if (Description.getLineCount() > 6) {
            ReadMoreContainer.setVisibility(View.VISIBLE);
            Description.setMaxLines(6);
            more = true;
            Btn_ReadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (more) {
                        // Expanding sets the text again and lifts the line limit.
                        Description.setText(html2text(description));
                        Description.setMaxLines(Integer.MAX_VALUE);
                        txtBtnMore.setText(getString(R.string.text_Close));
                        imgBtnMore.setImageResource(R.mipmap.arrhaut);
                        more = false;
                    } else {
                        Description.setMaxLines(6);
                        // Collapsing scrolls the page back to the top of the description so the
                        // user is not left below the shortened text.
                        MyScroll.scrollTo(0, Description.getTop());
                        txtBtnMore.setText(getString(R.string.text_More));
                        imgBtnMore.setImageResource(R.mipmap.arr);
                        more = true;
                    }
                }
            });

        }

    }

    /**
     * Toggles following this supplier on the server. The response tells which way it went: an
     * object with message means the follow was removed, otherwise its abonnements object is the
     * new follow, and the local Abonnements store and the button are updated to match.
     */
    private void Abonnment() {
        Url = "https://www.shopfront.example/ws/abonnements.php";
        // A spinner replaces the button content and the container is disabled, so a second tap
        // cannot send another toggle while this one is pending.
        progressBar.setVisibility(View.VISIBLE);
        txt_abonnement.setVisibility(View.GONE);
        img_abonnement.setVisibility(View.GONE);
        abonnementContainer.setEnabled(false);
        StringRequest request = new StringRequest(Request.Method.POST, Url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Re-enabled on every response before parsing, so a parse failure cannot
                        // leave the button disabled.
                        abonnementContainer.setEnabled(true);
                        try {
                            Object json = new JSONTokener(response).nextValue();
                            if (json instanceof JSONObject) {
                                JSONObject object = new JSONObject(response);
                                if (object.has("message")) {
                                    abonnements = new Abonnements();
                                    abonnements.RemoveAbonnement(id_supplier, type);
                                    txt_abonnement.setText(R.string.txt_Btn_Abonner_Artisan);
                                    img_abonnement.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.abonner));
                                    progressBar.setVisibility(View.GONE);
                                    txt_abonnement.setVisibility(View.VISIBLE);
                                    img_abonnement.setVisibility(View.VISIBLE);
                                } else {
                                    abonnements = new Abonnements();
                                    JSONObject abonnement = object.getJSONObject("abonnements");
                                    abonnements.AddAbonnement(abonnement);
                                    // Analytics logs the new follow as a wishlist addition with
                                    // the record's id and name.
                                    AnalyticsManager.logAddToWishlist(abonnement.get("id").toString(), abonnement.get("name").toString(), "Supplier");
                                    txt_abonnement.setText(R.string.txt_Btn_desabonner_Artisan);
                                    img_abonnement.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.desabonner));
                                    progressBar.setVisibility(View.GONE);
                                    txt_abonnement.setVisibility(View.VISIBLE);
                                    img_abonnement.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("", "Error: " + error);
                        // The error path restores the button without changing the follow state;
                        // only timeouts and missing connections also get a toast.
                        abonnementContainer.setEnabled(true);
                        if (error instanceof TimeoutError)
                            Toast.makeText(context, context.getString(R.string.time_out), Toast.LENGTH_LONG).show();
                        if (error instanceof NoConnectionError)
                            Toast.makeText(context, context.getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                        txt_abonnement.setVisibility(View.VISIBLE);
                        img_abonnement.setVisibility(View.VISIBLE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Customer id, supplier kind and supplier id, the last under the field name
                // id_suivi.
                Map<String, String> params = new HashMap<>();
                params.put("id_customer", User.id);
                params.put("type", type);
                params.put("id_suivi", id_supplier);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                String creds = String.format("%s:%s", getString(R.string.CLE_WEBSERVICE), "");
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Uses the framework fragment manager because the map is a MapFragment rather than a support
     * fragment; the map arrives asynchronously in onMapReady.
     */
    private void initializeMap() {
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Marker bitmap is 80x90 px on phones and 40x50 px on tablets.
        int height = 90;
        int width = 80;
        if (isTablet(context)) {
            height = 50;
            width = 40;
        }
        BitmapDrawable bitmapdraw = (BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.pin);
        Bitmap smallMarker = Bitmap.createScaledBitmap(bitmapdraw.getBitmap(), width, height, false);
        // Centers on the supplier at zoom level 13 and opens the marker's info window with the
        // supplier name right away.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 13));
        googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(smallMarker)).position(location).title(name.getText().toString()).flat(true)).showInfoWindow();
    }

    /**
     * Shows the video block only when the extracted id is exactly 11 characters; otherwise,
     * including when the URL did not match and came back whole, the container and its title are
     * hidden. A valid id loads the thumbnail and opens the full-screen player on tap.
     */
    public void initYoutube(String video_url) {
        VIDEO_ID = extractYoutubeId(video_url);
        if (VIDEO_ID.isEmpty() || (VIDEO_ID.length() != 11)) {
            YoutubeContainer.setVisibility(View.GONE);
            txtVideo.setVisibility(View.GONE);
        } else {
            setYoutubeImageThumbnail(VIDEO_ID);
            YoutubeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ArtisanProfile.this, YoutubeFullScreenActivity.class);
                    intent.putExtra("VIDEO_ID", VIDEO_ID);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * True for the large and extra-large screen size classes, read from the size bits of
     * screenLayout.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Shows the supplier's main image in the round avatar and opens it full screen on tap. The
     * authorization header goes along as downloader extras for the image request, and disk caching
     * is off.
     */
    public void SetSupplierImage(String id_supplier) {
        ImgProfileURl = "https://www.shopfront.example/api/images/suppliers/" + id_supplier;
        HashMap<String, String> params = new HashMap<String, String>();
        String creds = String.format("%s:%s", getString(R.string.CLE_WEBSERVICE), "");
        String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
        params.put("Authorization", auth);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.place_holder)
                .showImageForEmptyUri(R.mipmap.place_holder)
                .showImageOnFail(R.mipmap.place_holder)
                .cacheInMemory(true)
                .considerExifParams(true)
                .extraForDownloader(params)
                .cacheOnDisc(false)
                .build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        List<Bitmap> Bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(ImgProfileURl, imageLoader.getMemoryCache());
        // On a memory-cache miss the loader downloads the image with placeholders; on a hit the
        // cached bitmap is set directly.
        if (Bitmaps.isEmpty())
            imageLoader.displayImage(ImgProfileURl, Image_Profile, options);
        else {
            List<String> BitmapsKeys = MemoryCacheUtils.findCacheKeysForImageUri(ImgProfileURl, imageLoader.getMemoryCache());
            for (int i = 0; i < Bitmaps.size(); i++) {
                // Memory cache keys join the URI and the target size with an underscore, so the
                // part before the first underscore is compared with the URL; if several sizes are
                // cached, the last match is the one shown.
                String[] array = BitmapsKeys.get(i).split("_");
                if (array[0].equals(ImgProfileURl))
                    Image_Profile.setImageBitmap(Bitmaps.get(i));
            }
        }
        Image_Profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full-screen viewer gets a one-item list opened at position 0.
                ArrayList<String> Images = new ArrayList<>();
                Images.add(ImgProfileURl);
                Intent intent = new Intent(ArtisanProfile.this, PhotoViewActivity.class);
                intent.putStringArrayListExtra("Images", Images);
                intent.putExtra("Position", "0");
                startActivity(intent);
            }
        });
    }

    /**
     * Uses the application-wide display options from AppConfig.
     */
    public void SetImageViewer(String Url) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(Url, SupplierGalleryViewer, appConfig.options);
    }

    /**
     * Loads the cover with placeholders, memory caching and EXIF orientation but no downloader
     * extras, and replaces the options field set by SetSupplierImage.
     */
    public void SetImageCouverture(String Url) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.place_holder)
                .showImageForEmptyUri(R.mipmap.place_holder)
                .showImageOnFail(R.mipmap.place_holder)
                .cacheInMemory(true)
                .cacheInMemory(true)
                .considerExifParams(true)
                .cacheOnDisc(false)
                .considerExifParams(true)
                .build();
        imageLoader.displayImage(Url, imgCouverture, options);
    }

    /**
     * Uses YouTube's high-quality default thumbnail for the id; a memory-cached bitmap is used
     * directly, otherwise it loads with the AppConfig options that carry no extras.
     */
    public void setYoutubeImageThumbnail(final String VIDEO_ID) {
        String url = "https://img.youtube.com/vi/" + VIDEO_ID + "/hqdefault.jpg";
        ImageLoader imageLoader = ImageLoader.getInstance();
        List<Bitmap> Bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache());
        if (Bitmaps.isEmpty()) {
            imageLoader.displayImage(url, youTubethumbnail, appConfig.optionsWithoutParams);
        } else {
            youTubethumbnail.setImageBitmap(Bitmaps.get(0));
        }
    }

    /**
     * When this screen is the root of its task and was opened with a source extra, back opens the
     * notifications list marked with source notif and closes this screen instead of leaving the
     * app; otherwise back works as usual.
     */
    @Override
    public void onBackPressed() {
        if (isTaskRoot()) {
            if (getIntent().hasExtra("source")) {
                Intent intent = new Intent(this, ListNotificationsActivity.class);
                intent.putExtra("source", "notif");
                startActivity(intent);
                finish();
            } else
                super.onBackPressed();
        } else
            super.onBackPressed();
    }

    /**
     * Wraps the base context with Calligraphy so its custom fonts apply to inflated views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Toggles the strip arrows from the horizontal scroll position. diff is how far the last
     * child's right edge reaches past the visible area: with content right 1000, width 400 and
     * scroll 600, diff is 0 and left_arrow hides; diff equals 600 only at scroll 0, where
     * right_arrow hides. With three or fewer images both stay hidden.
     */
    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);

        int diff = (view.getRight() - (scrollView.getWidth() + scrollView.getScrollX()));
        if (Images.size() > 3) {
            if (diff == 0) {
                flecheGauche.setVisibility(View.GONE);
            } else
                flecheGauche.setVisibility(View.VISIBLE);

            if (diff != (view.getRight() - scrollView.getWidth()))
                flecheDroite.setVisibility(View.VISIBLE);
            else
                flecheDroite.setVisibility(View.GONE);
        } else {
            flecheGauche.setVisibility(View.GONE);
            flecheDroite.setVisibility(View.GONE);
        }

    }

    /**
     * Any scroll of the page counts as having seen the hint: if the tooltip is showing it is
     * removed and the completion flag is saved.
     */
    private void handleTip() {
        MyScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (mTooltipView.isShown()) {
                    mTooltipView.remove();
                    preferences.edit().putBoolean("demo_follow_complete", true).apply();
                }
            }
        });
    }

    /**
     * When the activity is reused, the new intent replaces the old one so later getIntent reads,
     * including the back handling, see it; a global extra shows its message.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (getIntent().hasExtra("global"))
            showMessage();
    }

}
