/*
 * Shows one product's detail page. On creation it works out the product id from the launching
 * intent, checks whether a promotion code exists and, when online, fetches the product from the
 * web service. It then fills in the name, description, rating, price, image gallery and video
 * thumbnail, and asks for the supplier details. The fetched product is kept in the shared map, and
 * its image ids are kept in Images. Later handlers such as the promo dialog, gallery clicks and
 * the photo viewer read these, so they depend on that first response. Likes go to a wishlist
 * endpoint and are mirrored in the local Favoris store. Each request built here carries the same
 * Basic Authorization header made from the web service key string.
 */
package tn.odc.artisanArt;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.text.DecimalFormat;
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

import tn.odc.artisanArt.adapter.GridProduitsProfileAdapter;
import tn.odc.artisanArt.annim.ScrollViewExt;
import tn.odc.artisanArt.annim.ScrollViewListener;
import tn.odc.artisanArt.fragments.CodePromoFragment;
import tn.odc.artisanArt.fragments.CreateAccountDialog;
import tn.odc.artisanArt.fragments.MenuFragment;
import tn.odc.artisanArt.fragments.RatingDialog;
import tn.odc.artisanArt.model.Favoris;
import tn.odc.artisanArt.model.user;
import tn.odc.artisanArt.utils.AnalyticsManager;
import tn.odc.artisanArt.utils.AppConfig;
import tn.odc.artisanArt.utils.ConnectionDetector;
import tn.odc.artisanArt.utils.ConnectivityDialog;
import tn.odc.artisanArt.utils.JsonRequests.JSONDetailSupplierOfProduct;
import tn.odc.artisanArt.utils.Loader;
import tn.odc.artisanArt.utils.MySingleton;
import tn.odc.artisanArt.utils.SessionManger;
import tn.odc.artisanArt.utils.gridViewManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Serves as its own click, gallery item click and gallery scroll listener. onClick dispatches on
 * the view id, so any view registered with this must have one of the ids it switches on.
 */
public class ProduitProfile extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener,ScrollViewListener {
        AppBarLayout appBar;
        /**
         * Total scroll range of the app bar, used as the divisor for the collapse percentage. It
         * is read once in appBarAnimation and filled lazily in the listener if it was still 0
         * then.
         */
        private int mMaxScrollSize;
        private Toolbar toolbar;
        LinearLayout BtnRating;
        FrameLayout YoutubeContainer;
        HashMap<String, String> items;
        List<Bitmap> Bitmaps;
        /**
         * Image id entries of the loaded product, with the default image first. Index positions
         * here match the gallery positions and the position tag stored on the main viewer.
         */
        ArrayList<HashMap<String, String>> Images = new ArrayList<>();
        ImageView flecheGauche, flecheDroite;
        /**
         * VIDEO_ID holds the id taken from the product's video url and stays empty when nothing
         * matched; it is passed to the full screen player. Url is reused as a scratch holder for
         * the latest request or image address.
         */
        String VIDEO_ID = "", Url;
        ImageView youTubethumbnail, ProduitGalleryViewer;
        ScrollViewExt horizontalScrollView;
        GridView ProduitGallery;
        /**
         * Set to 1 when the launching intent carries a "flag" extra, then passed to every supplier
         * detail request made here.
         */
        int flag=0;
        LikeButton likeBtn;
        TextView Prix, txtProduitName, ProduitDescription, ProductAvis,ActionBarLabel;
        /**
         * True while the description is collapsed to six lines, so the read more button knows
         * which way to toggle.
         */
        Boolean more = false;
        LinearLayout PrixContainer, RatingContainer, ReadMoreContainer, Btn_ReadMore;
        NestedScrollView MyScroll;
        RatingBar ProductRatings;
        TextView txtBtnMore;
        ImageView imgBtnMore, PromoIcon, degrade_down;
        Button btnCodePromo;
        ImageButton back;
        RelativeLayout heartAndBack;
        AppCompatActivity context;
        AppConfig appConfig;
        /**
         * Fields of the fetched product under short keys such as "nom", "price", "idImage" and
         * "Images". Null until the product response arrives.
         */
        HashMap<String, Object> map;
        /**
         * supplierId stays null until a product has loaded, and onResume checks exactly that
         * before asking for supplier details again.
         */
        String id_product,supplierId=null;
        user User;
        Favoris favoris;
        Intent intent;
        String idImage;
    public static String extractYoutubeId(String url) {

        // The lookbehind requires "watch?v=", "/videos/" or "embed/" right before the match, and
        // the match runs until the first '#', '&' or '?'. For a url containing
        // "watch?v=abcdefghijk&t=5" the result is "abcdefghijk". With no match the method returns
        // an empty string, which initYoutube treats as no video.
        String pattern = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(url);


        if (matcher.find()) {
            return matcher.group();
        } else {
            return "";
        }

    }

    /**
     * Jsoup parses the markup and text() returns only the visible text with tags removed and
     * entities decoded, so "<p>Red <b>clay</b></p>" becomes "Red clay".
     */
    public static String html2text(String html) {
        return Jsoup.parse(html).text();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar color can only be set from API 21 on, so older devices keep the theme
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar));
        }
        // Large and extra large screens get the tablet layout. Both layouts must hold every id
        // that initVar looks up, because the views are used later without null checks.
        if (isTablet(this)){
            setContentView(R.layout.activity_produit_profile_tablet);
        }else {
            setContentView(R.layout.activity_produit_profile);
        }
      

        // get instance of application class AppConfig
        appConfig = (AppConfig) getApplication();
        // The activity is kept in a field so anonymous listeners and request callbacks can pass it
        // as a Context.
        context = this;
        // init all views
        initVar();

        // appBarAnimation uses appBar and toolbar, so it must run after initVar has found them.
        appBarAnimation();

        // Toolbar
        setSupportActionBar(toolbar);
        // getSupportActionBar only returns the toolbar after setSupportActionBar, so these two
        // lines must stay in this order.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, android.R.color.white));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Gestion du rating
        BtnRating.setOnClickListener(this);
        YoutubeContainer.setOnClickListener(this);
        btnCodePromo.setOnClickListener(this);

        // Load the current user from the session
        SessionManger session = new SessionManger(this);
        // The loaded user's Anonymous flag decides later whether liking and rating act or ask for
        // an account.
        User = new user().getUserByID(session.getUserID());
        // Get intent from other classes
       intent = getIntent();
        // Id resolution runs in order. When "who" equals "notif", the "id" extra is used;
        // otherwise "id_product" is read and turned into a string. A "product" Favoris extra then
        // overrides either of these.
        if (intent.hasExtra("who") && intent.getStringExtra("who").equals("notif")){
            id_product = intent.getStringExtra("id");
        }
        else id_product =""+intent.getExtras().get("id_product");
        if (intent.hasExtra("id_image")) {
            idImage = intent.getStringExtra("id_image");
        }
        if (intent.hasExtra("product")) {
            Favoris favoris = (Favoris) intent.getSerializableExtra("product");
            id_product = favoris.id_product;
        }
        // CheckPromo posts id_product, so it must come after the id is resolved. It is queued even
        // when the device is offline.
        CheckPromo();
        // test connection to make an api call
        ConnectionDetector connectionDetector = new ConnectionDetector(getApplicationContext());
        // When offline, only the connectivity dialog shows. The product request and the like
        // button setup are both skipped, so the like button gets no listener in that case.
        if (!connectionDetector.isConnectingToInternet())
            ConnectivityDialog.getInstance().show(this);
           else {
            makeRequestProductProfile(id_product);
            // Setting flag after queuing the request still happens in time, because Volley
            // delivers responses on the main thread, which is busy with onCreate until it returns.
            if (intent.hasExtra("flag")) {
                flag=1;
            }
            // An anonymous user tapping the heart gets the create account dialog instead of a
            // like.
            if (User.Anonymous) {
                likeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
                        CreateAccountDialog dialogFragment = new CreateAccountDialog();
                        dialogFragment.show(fm, "dialog");
                    }
                });
            } else {
                // For a signed-in user, the heart starts filled when the local Favoris store
                // already holds this product.
                favoris = new Favoris();
                if (favoris.hasProduct(id_product)) {
                    likeBtn.setLiked(true);
                }
                // Liking and unliking both call addwishlist. The server reply then decides whether
                // the product is stored in or removed from the local favourites.
                likeBtn.setOnLikeListener(new OnLikeListener() {
                    @Override
                    public void liked(LikeButton likeButton) {
                        ConnectionDetector connectionDetector = new ConnectionDetector(getApplicationContext());
                        if (!connectionDetector.isConnectingToInternet())
                            ConnectivityDialog.getInstance().show(context);
                        else
                            addwishlist();
                    }

                    @Override
                    public void unLiked(LikeButton likeButton) {
                        ConnectionDetector connectionDetector = new ConnectionDetector(getApplicationContext());
                        if (!connectionDetector.isConnectingToInternet())
                            ConnectivityDialog.getInstance().show(context);
                        else
                            addwishlist();
                    }
                });
            }

        }

    }
    /**
     * Masks the screen size bits and compares them with LARGE, so large and extra large screens
     * count as tablets while normal and small do not.
     */
    public static boolean isTablet(Context context){
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent makes getIntent return the new intent. The intent field keeps the one from
        // onCreate, and onBackPressed reads that field.
        setIntent(intent);
        if (getIntent().hasExtra("global"))
            showMessage();
    }
    /**
     * Shows the text of the "global" extra in a wrap content dialog built from the
     * global_notification layout.
     */
    private void showMessage() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.global_notification, null);
        alertDialog.setView(convertView);
        final AlertDialog alert = alertDialog.create();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alert.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alert.getWindow().setAttributes(lp);
        alert.show();

        TextView message = (TextView) alert.findViewById(R.id.message);
        // The message is made scrollable, with its scrollbar always shown, so long texts can be
        // read inside the wrap content dialog.
        message.setMovementMethod(ScrollingMovementMethod.getInstance());
        message.setScrollbarFadingEnabled(false);

        message.setText(getIntent().getStringExtra("global"));

        // The OK button is found in the inflated view that was given to the dialog, and it only
        // dismisses the dialog.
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
        // Each case matches a view id. Clicks from views whose id is not listed fall through and
        // do nothing.
        switch (v.getId()) {
            case R.id.menu_button:
                FragmentTransaction menuTransaction = getSupportFragmentManager().beginTransaction();
                MenuFragment menu = new MenuFragment();
                menu.show(menuTransaction, "fragment_edit_name");
                break;
            case R.id.BtnRating:
                // Anonymous users are asked to create an account before rating
                if (User.Anonymous) {
                    FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
                    CreateAccountDialog dialogFragment = new CreateAccountDialog();
                    dialogFragment.show(fm, "dialog");
                } else {
                    // The rating dialog receives the type "product", the customer id and the
                    // product id as arguments.
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "product");
                    bundle.putString("id_customer", User.id);
                    bundle.putString("id_product", id_product);
                    FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
                    DialogFragment dialogFragment = new RatingDialog();
                    dialogFragment.setArguments(bundle);
                    dialogFragment.show(fm, "dialog");
                }
                break;
            case R.id.Container:
                // The container is hidden unless initYoutube found an 11 character id, so this
                // only opens the full screen player with a usable VIDEO_ID.
                Intent intent = new Intent(this, YoutubeFullScreenActivity.class);
                intent.putExtra("VIDEO_ID", VIDEO_ID);
                startActivity(intent);
                break;
            case R.id.btnCodePromo:
                // Connectivity is checked again on each tap, since it may have changed after the
                // page loaded.
                ConnectionDetector connectionDetector = new ConnectionDetector(getApplicationContext());
                if (!connectionDetector.isConnectingToInternet()) {
                    ConnectivityDialog.getInstance().show(this);
                } else {
                    makeRequestCodePromo();
                }

                break;
            case R.id.share_btn:
                handleShareInSocialMedia();
                break;
        }
    }

 // fonction permet la partage dans les réseaux sociaux etre nous
    private void handleShareInSocialMedia() {
        // Builds the product page link from id_product and sends it as plain text with
        // ACTION_SEND, which lets Android pick the receiving app.
        String toSite="http://www.crafts-shop.example/"+id_product+"-.html";
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, toSite);
            startActivity(sendIntent);
    }

    // initialisation des composants graphique initialisation des composant
    public void initVar() {
        // Every later method uses these fields without null checks, so initVar must run right
        // after setContentView.
        toolbar =  findViewById(R.id.toolbar);
        appBar =  findViewById(R.id.appbar);
        ActionBarLabel = (TextView) findViewById(R.id.ActionBarLabel);
        likeBtn =  findViewById(R.id.Like_button);
        BtnRating =  findViewById(R.id.BtnRating);
        YoutubeContainer =  findViewById(R.id.Container);
        youTubethumbnail =  findViewById(R.id.youtube_thumbnail);
        ProduitGalleryViewer =  findViewById(R.id.ProduitGalleryViewer);
        horizontalScrollView =  findViewById(R.id.ProduitGallery);
        ProduitGallery =  findViewById(R.id.Gallery);
        heartAndBack =  findViewById(R.id.heartContainer);
        degrade_down =  findViewById(R.id.degrade_down);
        PrixContainer =  findViewById(R.id.PrixContainer);
        Prix =  findViewById(R.id.Prix);
        txtProduitName = (TextView) findViewById(R.id.txtProduitName);
        ProduitDescription = (TextView) findViewById(R.id.ProduitDescription);
        ProductRatings =  findViewById(R.id.ProductRatings);
        ProductAvis = (TextView) findViewById(R.id.ProductAvis);
        RatingContainer =  findViewById(R.id.RatingContainer);
        ReadMoreContainer =  findViewById(R.id.ReadMoreContainer);
        Btn_ReadMore =  findViewById(R.id.Btn_ReadMore);
        MyScroll =  findViewById(R.id.MyScroll);
        txtBtnMore =  findViewById(R.id.txtBtnMore);
        imgBtnMore =  findViewById(R.id.imgBtnMore);
        PromoIcon =  findViewById(R.id.PromoIcon);
        btnCodePromo =  findViewById(R.id.btnCodePromo);
        back =  findViewById(R.id.back);
        flecheDroite=findViewById(R.id.right_arrow);
        flecheGauche=findViewById(R.id.left_arrow);
    }

    // get product by ID from the webservice
    public void makeRequestProductProfile(String id_product) {
        // Asks the products endpoint for full JSON of the product filtered by id. The Loader stays
        // shown until one of the two callbacks dismisses it.
        Url = "https://www.crafts-shop.example/api/products/?output_format=JSON&display=full&filter[id]=" + id_product;
        Loader.getInstance().show(this);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                Url, (String) null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray array = response.getJSONArray("products");
                            for (int i = 0; i < array.length(); i++) {
                                // Images and map are replaced for each product in the array, so if
                                // several products come back, only the last one is kept.
                                Images = new ArrayList<>();
                                JSONObject object = array.getJSONObject(i);
                                map = new HashMap<String, Object>();
                                map.put("id", object.getString("id"));
                                map.put("id_manufacturer", object.getString("id_manufacturer"));
                                map.put("id_supplier", object.getString("id_supplier"));
                                map.put("id_category_default", object.getString("id_category_default"));
                                map.put("idImage", object.getString("id_default_image"));
                                map.put("price", object.getString("price"));
                                map.put("show_price", object.getString("show_price"));
                                map.put("nom", object.getString("name"));
                                map.put("description", object.getString("description"));
                                map.put("video_url", object.getString("video_url"));
                                map.put("total_ratings", object.getString("total_ratings"));
                                map.put("ratings_nbr", object.getString("ratings_nbr"));
                                map.put("on_sale", object.getString("on_sale"));
                                map.put("type", "produit");

                                JSONObject associations = object.getJSONObject("associations");
                                if (associations.has("images")) {
                                    JSONArray images = associations.getJSONArray("images");
                                    for (int j = 0; j < images.length(); j++) {
                                        JSONObject image = images.getJSONObject(j);
                                        items = new HashMap<>();
                                        items.put("id", image.getString("id"));
                                        // If image is the default image of this product, then add it into first position
                                        if (TextUtils.equals(image.getString("id"), map.get("idImage").toString())) {
                                            Images.add(0, items);
                                        } else {
                                            Images.add(items);
                                        }
                                    }
                                    // The "Images" key is only set when the images association
                                    // exists. Otherwise Images stays the empty list made for this
                                    // product.
                                    map.put("Images", Images);
                                }
                            }

                            // The views are filled in the order details, default picture, gallery
                            // and video, followed by the supplier request. This runs inside the
                            // try, so a missing key stops the remaining steps, but the Loader is
                            // still dismissed after the catch.
                            initProductDetails();
                            initProductDefaultPicture();
                            initProductGallery();
                            initYoutube(map.get("video_url").toString());

                            // Storing supplierId marks the product as loaded, which lets onResume
                            // refresh the supplier details.
                            supplierId = map.get("id_supplier").toString();
                            JSONDetailSupplierOfProduct jsonDetailSupplierOfProduct = new JSONDetailSupplierOfProduct(context,map.get("id_supplier").toString(), flag);
                            jsonDetailSupplierOfProduct.makeRequest();

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                        // Reached after both a parsed response and a JSON failure, so the Loader
                        // never stays open after a response.
                        Loader.getInstance().dismiss();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only timeouts and lost connections show the connectivity dialog. Other errors
                // are only logged before the Loader is dismissed.
                VolleyLog.d("", "Error: " + error.getMessage());
                if (error instanceof TimeoutError)
                    ConnectivityDialog.getInstance().show(ProduitProfile.this);
                if (error instanceof NoConnectionError)
                    ConnectivityDialog.getInstance().show(ProduitProfile.this);
                Loader.getInstance().dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                // The key is formatted as the user part of a "user:password" pair and Base64
                // encoded with NO_WRAP, so no line break ends up in the header value.
                String creds = String.format("%s:%s", context.getString(R.string.CLE_WEBSERVICE), "");
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }
        };
        //Add request to volley singleton
        MySingleton.getInstance(context).addToRequestQueue(jsonObjReq);
    }

    // get product promotion code from the webservice
    public void makeRequestCodePromo() {
        // Final so the response listener can fill it before handing it to the promo dialog.
        final Bundle bundle = new Bundle();

        Loader.getInstance().show(this);

        // Same endpoint as CheckPromo. Here, though, the first code returned fills the
        // CodePromoFragment arguments.
        String url = "https://www.crafts-shop.example/ws/getProductPromotionCode.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObjectResponse = new JSONObject(s);
                            JSONArray jsonArrayPromo = jsonObjectResponse.getJSONArray("codes_promo_produit");
                            // Only the first promotion code is used. An empty array throws
                            // JSONException, which is caught, so no dialog opens and the Loader is
                            // still dismissed.
                            JSONObject jsonObjectPromo = jsonArrayPromo.getJSONObject(0);

                            bundle.putString("type", "product");
                            // Reads the product name from map, so this relies on the product
                            // response having arrived before the button was tapped.
                            bundle.putString("name", map.get("nom").toString());
                            bundle.putString("DateDeb", jsonObjectPromo.getString("date_from"));
                            bundle.putString("DateFin", jsonObjectPromo.getString("date_to"));
                            bundle.putString("Code", jsonObjectPromo.getString("code"));

                            JSONObject jsonObjectDescription = jsonObjectPromo.getJSONObject("name");
                            // The description is taken from the "language" field inside the code's
                            // "name" object.
                            bundle.putString("description", jsonObjectDescription.getString("language"));

                            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
                            DialogFragment dialogFragment = new CodePromoFragment();
                            dialogFragment.setArguments(bundle);
                            dialogFragment.show(fm, "dialog");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Loader.getInstance().dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("", "Error: " + error.getMessage());
                        if (error instanceof TimeoutError)
                            ConnectivityDialog.getInstance().show(ProduitProfile.this);
                        if (error instanceof NoConnectionError)
                            ConnectivityDialog.getInstance().show(ProduitProfile.this);

                        Loader.getInstance().dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // For a POST, Volley sends getParams as a form encoded body, so the product id
                // travels as the "id_product" field.
                params.put("id_product", id_product);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                String creds = String.format("%s:%s", getString(R.string.CLE_WEBSERVICE), "");
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }
        };
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Shows the promo button and icon only when "codes_promo_produit" is a JSON array; any other
     * value type hides both. No Loader is shown, and on a parse error both keep their layout
     * visibility.
     */
    public void CheckPromo() {
        String url = "https://www.crafts-shop.example/ws/getProductPromotionCode.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObjectResponse = new JSONObject(s);
                            if (!(jsonObjectResponse.get("codes_promo_produit") instanceof JSONArray)) {
                                btnCodePromo.setVisibility(View.GONE);
                                PromoIcon.setVisibility(View.GONE);
                            } else {
                                btnCodePromo.setVisibility(View.VISIBLE);
                                PromoIcon.setVisibility(View.VISIBLE);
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
                            ConnectivityDialog.getInstance().show(ProduitProfile.this);
                        if (error instanceof NoConnectionError)
                            ConnectivityDialog.getInstance().show(ProduitProfile.this);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("id_product", id_product);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                String creds = String.format("%s:%s", getString(R.string.CLE_WEBSERVICE), "");
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }
        };

        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Float.valueOf throws NumberFormatException for text that is not a number. The review count
     * is inserted into the Avis format string.
     */
    public void RefreshRating(String total_ratings, String ratings_nbr) {
        ProductRatings.setRating(Float.valueOf(total_ratings));
        String Avis = getString(R.string.Avis, ratings_nbr);
        ProductAvis.setText(Avis);
    }

    public void initProductDetails() {
        txtProduitName.setText(map.get("nom").toString());
        ActionBarLabel.setText(map.get("nom").toString());
        // The description is converted twice, once for display and once for the length check that
        // follows.
        ProduitDescription.setText(html2text(map.get("description").toString()));
        DescriptionCheckLength(html2text(map.get("description").toString()));

        ProductRatings.setRating(Float.valueOf(map.get("total_ratings").toString()));

        String Avis = getString(R.string.Avis, map.get("ratings_nbr"));
        ProductAvis.setText(Avis);

        // The price shows only when show_price is "1" and the value is above 0; otherwise
        // PrixContainer keeps its layout visibility. "#.000" always gives three decimals and
        // allows no integer digit, so 12.5 becomes "12.500" and 0.75 becomes ".750".
        float prix = Float.valueOf(map.get("price").toString());
        if ((TextUtils.equals(map.get("show_price").toString(), "1")) && (prix > 0)) {
            PrixContainer.setVisibility(View.VISIBLE);
            Prix.setText(getString(R.string.Prix, new DecimalFormat("#.000").format(prix)));
        }
        // The item view is logged once for each product load.
        AnalyticsManager.logItemViewed(map.get("id").toString(), map.get("nom").toString(), "produit");
    }


    public void DescriptionCheckLength(final String description) {
            // getLineCount reflects the current text layout. With ten lines, the text is capped at
            // six and the read more control appears, while six lines or fewer leave it hidden.
            if(ProduitDescription.getLineCount() > 6){
                ReadMoreContainer.setVisibility(View.VISIBLE);
                ProduitDescription.setMaxLines(6);
                more = true;
                Btn_ReadMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (more) {
                            // Expanding sets the full text again and lifts the cap. Collapsing
                            // scrolls back to the top of the description so the user is not left
                            // below the shortened text.
                            ProduitDescription.setText(html2text(description));
                            ProduitDescription.setMaxLines(Integer.MAX_VALUE);
                            txtBtnMore.setText(getString(R.string.text_Close));
                            imgBtnMore.setImageResource(R.mipmap.arrhaut);
                            more = false;
                        } else {
                            ProduitDescription.setMaxLines(6);
                            MyScroll.scrollTo(0, ProduitDescription.getTop());
                            txtBtnMore.setText(getString(R.string.text_More));
                            imgBtnMore.setImageResource(R.mipmap.arr);
                            more = true;
                        }
                    }
                });
            }
    }

    public void initYoutube(String video_url) {
        // Only an 11 character id is accepted. An empty or differently sized result hides the
        // video container, and no thumbnail is requested.
        VIDEO_ID = extractYoutubeId(video_url);
        if (VIDEO_ID.isEmpty() || VIDEO_ID.length() != 11)
            YoutubeContainer.setVisibility(View.GONE);
        else {
            setYoutubeImageThumbnail(VIDEO_ID);
        }
    }

    public void initProductDefaultPicture() {
        //Load Picture from service
        Url = "https://www.crafts-shop.example/api/images/products/" + id_product + "/" + map.get("idImage");
        SetImageViewer(Url);
        ProduitGalleryViewer.setTag(0);
        ProduitGalleryViewer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the image addresses in Images order, then passes them along with the
                // current position tag as a string, so the viewer opens on the picture shown here.
                ArrayList<String> Imgs = new ArrayList<>();
                for (int i = 0; i < Images.size(); i++) {
                    Imgs.add("https://www.crafts-shop.example/api/images/products/" + id_product + "/" + Images.get(i).get("id"));
                }
                Intent intent = new Intent(ProduitProfile.this, PhotoViewActivity.class);
                intent.putStringArrayListExtra("Images", Imgs);
                intent.putExtra("Position", ProduitGalleryViewer.getTag().toString());
                startActivity(intent);
            }
        });
    }

    public void initProductGallery() {
        // The gallery is only set up for more than one image. Its item size of 120, or 220 on
        // tablets, is passed to gridViewManager together with the image count.
        if (Images.size() > 1) {
            flecheDroite.setVisibility(View.GONE);

            // This activity receives gallery scroll events in onScrollChanged to update the
            // arrows.
            horizontalScrollView.setScrollViewListener(this);

            WindowManager windowManager = getWindowManager();
            gridViewManager gridManager = new gridViewManager();
            int itemSize=120;
            if (isTablet(context)){
                itemSize=220;
            }
            gridManager.setSettings(ProduitGallery, Images.size(),  windowManager,itemSize);
            ProduitGallery.setAdapter(new GridProduitsProfileAdapter(this, Images, id_product));
            ProduitGallery.setOnItemClickListener(this);
        } else {
            // With one image or none, both arrows are hidden and the gallery gets no adapter.
            flecheDroite.setVisibility(View.GONE);
            flecheGauche.setVisibility(View.GONE);
        }

    }

    // add or delete to user wishlist
    public void addwishlist() {
        Url = "https://www.crafts-shop.example/ws/addwishlist.php";

        // The heart stays disabled while the request is pending, so another tap cannot send a
        // second request. Both JSON object branches and the error listener enable it again.
        likeBtn.setEnabled(false);
        Loader.getInstance().show(context);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Loader.getInstance().dismiss();
                        try {
                            // JSONTokener reads only the top level value, so a reply that is not a
                            // JSON object is ignored without an exception.
                            Object json = new JSONTokener(s).nextValue();
                            if (json instanceof JSONObject) {
                                JSONObject jsonObjectResponse = new JSONObject(s);
                                // A reply with "message" removes the product from the local
                                // favourites. Any other object must contain "product", which is
                                // stored locally and logged as a wishlist addition.
                                if (jsonObjectResponse.has("message")) {
                                    favoris = new Favoris();
                                    favoris.RemoveOneFavoris(id_product);
                                    likeBtn.setEnabled(true);
                                } else {
                                    JSONObject product = jsonObjectResponse.getJSONObject("product");
                                    favoris = new Favoris();
                                    favoris.addFavoris(product);
                                    // log: ADD TO WISHLIST
                                     AnalyticsManager.logAddToWishlist(product.get("id").toString(), product.get("name").toString(), "Product");
                                    likeBtn.setEnabled(true);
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
                        VolleyLog.d("", "Error: " + error.getMessage());
                        Loader.getInstance().dismiss();
                        // On failure the heart is enabled again, and a toast appears only for
                        // timeouts and lost connections.
                        likeBtn.setEnabled(true);
                        if (error instanceof TimeoutError)
                            Toast.makeText(context, context.getString(R.string.time_out), Toast.LENGTH_LONG).show();
                        if (error instanceof NoConnectionError)
                            Toast.makeText(context, context.getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // The server receives the customer and product ids and decides from them whether
                // to add or remove the product.
                params.put("id_customer", User.id);
                params.put("id_product", id_product);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                String creds = String.format("%s:%s", getString(R.string.CLE_WEBSERVICE), "");
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }
        };

        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped gallery item becomes the main picture, and its position is stored as the tag
        // so the photo viewer opens at the same index.
        Url = "https://www.crafts-shop.example/api/images/products/" + id_product + "/" + Images.get(position).get("id");
        SetImageViewer(Url);
        ProduitGalleryViewer.setTag(position);
    }

    public void SetImageViewer(String Url) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // A bitmap already in the memory cache for this address is shown at once using its first
        // match. Otherwise the image loader downloads the image with appConfig.options.
        Bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(Url, ImageLoader.getInstance().getMemoryCache());
        if (Bitmaps.isEmpty()) {
            imageLoader.displayImage(Url, ProduitGalleryViewer, appConfig.options);
        } else {
            //Get CachedBitmap
            ProduitGalleryViewer.setImageBitmap(Bitmaps.get(0));
        }
    }

    public void setYoutubeImageThumbnail(String VIDEO_ID) {

        // Loads the high quality default thumbnail for the video id, reusing a cached bitmap when
        // one exists and otherwise loading it with appConfig.optionsWithoutParams.
        String url = "https://img.youtube.com/vi/" + VIDEO_ID + "/hqdefault.jpg";
        ImageLoader imageLoader = ImageLoader.getInstance();
        List<Bitmap> Bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache());
        if (Bitmaps.isEmpty()) {
            imageLoader.displayImage(url, youTubethumbnail, appConfig.optionsWithoutParams);
        } else {
            //Get CachedBitmap
            youTubethumbnail.setImageBitmap(Bitmaps.get(0));
        }
    }

    // appBar animation when scroll down
    public void appBarAnimation() {

        assert appBar != null;
        // The scroll range can still be 0 before layout, which is why the listener reads it again
        // when it is 0.
        mMaxScrollSize = appBar.getTotalScrollRange();

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (mMaxScrollSize == 0)
                    mMaxScrollSize = appBarLayout.getTotalScrollRange();

                // The percentage is how far the bar has collapsed, using integer division. With a
                // range of 300, an offset of -250 gives 83, so neither branch runs and the
                // background stays as it was. An offset of -260 gives 86, which clears the
                // background.
                int percentage = (Math.abs(verticalOffset)) * 100 / mMaxScrollSize;

                if (percentage > 83) {
                    toolbar.setBackgroundResource(0);
                }

                if (percentage < 83) {
                    toolbar.setBackgroundResource(R.mipmap.calque_noir_up);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Handle Notification open
        if (isTaskRoot()) {
            // When this screen is the task root and the onCreate intent has "source", Back opens
            // the notifications list and finishes this screen instead of leaving the app.
            if (intent.hasExtra("source")) {
                Intent intent = new Intent(this, ListNotificationsActivity.class);
                intent.putExtra("source", "notif");
                startActivity(intent);
                finish();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font settings apply to this screen's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume(){
        super.onResume();
        // On the first resume the product request is still pending and supplierId is null. Later
        // resumes, after returning from other screens, request the supplier details again.
        if (supplierId!=null){
            JSONDetailSupplierOfProduct jsonDetailSupplierOfProduct = new JSONDetailSupplierOfProduct(context,map.get("id_supplier").toString(), flag);
            jsonDetailSupplierOfProduct.makeRequest();
        }
    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        // diff is how far the last child extends beyond the visible right edge. With a child right
        // of 1000 and width 400, scrollX 0 gives diff 600, which equals 1000 - 400, so
        // flecheDroite hides and flecheGauche shows. scrollX 600 gives diff 0, so flecheGauche
        // hides and flecheDroite shows.
        View view =  scrollView.getChildAt(scrollView.getChildCount() - 1);
        int diff = (view.getRight() - (scrollView.getWidth() + scrollView.getScrollX()));

        if (diff == 0) {
            flecheGauche.setVisibility(View.GONE);
        }
        else {
            flecheGauche.setVisibility(View.VISIBLE);
        }
        if (diff != (view.getRight()-scrollView.getWidth())) {
            flecheDroite.setVisibility(View.VISIBLE);
        } else {
            flecheDroite.setVisibility(View.GONE);
        }
    }

}
