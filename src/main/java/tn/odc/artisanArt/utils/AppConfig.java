package tn.odc.artisanArt.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import com.activeandroid.ActiveAndroid;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.Headers;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.loader.AsyncHttpRequestFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tn.odc.artisanArt.R;
import tn.odc.artisanArt.model.Categorie;
import tn.odc.artisanArt.model.Region;
import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Application of the app: sets up the database, the image loader and the default font, starts
 * the session (an anonymous user when nobody is signed in) and holds the reference data read from
 * the resources (regions, categories, countries, price bounds).
 */
public class AppConfig extends Application {

    /** Images of the web service (Basic auth), cached in memory and on disk */
    public DisplayImageOptions options;
    /** Images of other servers (profile pictures, YouTube thumbnails): no auth header, no disk cache */
    public DisplayImageOptions optionsWithoutParams;
    /** The big "à la une" image of the home screen (web service, full colour) */
    public DisplayImageOptions optionsAUne;

    public ArrayList<Region> Regions;
    public ArrayList<String> RegionsFull;
    public ArrayList<Categorie> Categories;
    /** country name → id_country */
    public HashMap<String, Integer> Pays;
    /** id_country → country name */
    public HashMap<Integer, String> PaysIds;
    public ArrayList<String> PaysNames;
    public int MinPrice;
    public int MaxPrice;

    private static final AsyncHttpRequestFactory ION_REWRITER = new AsyncHttpRequestFactory() {
        @Override
        public AsyncHttpRequest createAsyncHttpRequest(Uri uri, String method, Headers headers) {
            return new AsyncHttpRequest(Uri.parse(UrlRewriter.rewrite(uri.toString())), method, headers);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("helveticaneuelight.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        initImageLoader();

        // Ion's uploads go to the server setting too (see UrlRewriter)
        Ion.getDefault(this).configure().setAsyncHttpRequestFactory(ION_REWRITER);

        loadReferenceData();

        new SessionManger(this).checkLogin();
    }

    private void initImageLoader() {
        HashMap<String, String> headers = new HashMap<>();
        String creds = String.format("%s:%s", getString(R.string.CLE_WEBSERVICE), "");
        headers.put("Authorization", "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP));

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.place_holder)
                .showImageForEmptyUri(R.mipmap.place_holder)
                .showImageOnFail(R.mipmap.place_holder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .extraForDownloader(headers)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        optionsWithoutParams = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.place_holder)
                .showImageForEmptyUri(R.mipmap.place_holder)
                .showImageOnFail(R.mipmap.place_holder)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        optionsAUne = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.place_holder)
                .showImageOnFail(R.mipmap.place_holder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .extraForDownloader(headers)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();

        ImageLoader imageLoader = ImageLoader.getInstance();
        // A new Application (e.g. a new test) replaces the configuration of the previous one.
        if (imageLoader.isInited())
            imageLoader.destroy();
        imageLoader.init(new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new Downloader(this))
                .defaultDisplayImageOptions(optionsWithoutParams)
                .build());
    }

    private void loadReferenceData() {
        Resources res = getResources();

        int[] regionIds = res.getIntArray(R.array.utils_region_ids);
        String[] regionNames = res.getStringArray(R.array.utils_region_names);
        Regions = new ArrayList<>();
        RegionsFull = new ArrayList<>();
        for (int i = 0; i < regionIds.length; i++) {
            Regions.add(new Region(String.valueOf(regionIds[i]), regionNames[i]));
            RegionsFull.add(regionNames[i]);
        }

        int[] categorieIds = res.getIntArray(R.array.utils_categorie_ids);
        String[] categorieNames = res.getStringArray(R.array.utils_categorie_names);
        Categories = new ArrayList<>();
        for (int i = 0; i < categorieIds.length; i++)
            Categories.add(new Categorie(String.valueOf(categorieIds[i]), categorieNames[i]));

        int[] paysIds = res.getIntArray(R.array.utils_pays_ids);
        String[] paysNames = res.getStringArray(R.array.utils_pays_names);
        Pays = new HashMap<>();
        PaysIds = new HashMap<>();
        PaysNames = new ArrayList<>();
        for (int i = 0; i < paysIds.length; i++) {
            Pays.put(paysNames[i], paysIds[i]);
            PaysIds.put(paysIds[i], paysNames[i]);
            PaysNames.add(paysNames[i]);
        }

        MinPrice = res.getInteger(R.integer.utils_min_price);
        MaxPrice = res.getInteger(R.integer.utils_max_price);
    }

    /**
     * Image downloader that sends the headers given through extraForDownloader (a Map of header
     * name to value) and applies the server setting to the URL (see UrlRewriter).
     */
    private static class Downloader extends BaseImageDownloader {
        Downloader(Context context) {
            super(context);
        }

        @Override
        protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
            HttpURLConnection connection = super.createConnection(UrlRewriter.rewrite(url), extra);
            if (extra instanceof Map) {
                for (Map.Entry<?, ?> header : ((Map<?, ?>) extra).entrySet())
                    connection.setRequestProperty(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
            }
            return connection;
        }
    }
}
