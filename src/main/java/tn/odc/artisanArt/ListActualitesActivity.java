/*
 * Fetches all active news items in one authenticated request, newest first, and lists them in a
 * ListView whose inline ArrayAdapter reads the shared news list. Until the response arrives the
 * list is empty and the progress bar is shown. Both the success and the error listener end in
 * showNews, which refreshes the adapter, hides the progress bar and shows no_rst when nothing was
 * loaded. Tapping a row sends that Actu to the detail screen as an intent extra.
 */
package tn.odc.artisanArt;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tn.odc.artisanArt.model.Actu;
import tn.odc.artisanArt.utils.AppConfig;
import tn.odc.artisanArt.utils.MySingleton;

/**
 * The active news, newest first, each with its title, date and picture; a tap opens
 * ActualiteProfile ("who" = "List", "ActuList" = the Actu).
 */
public class ListActualitesActivity extends MenuActivity {

    /**
     * Filled once by the response listener; the adapter and the click listener both index into it
     * by position.
     */
    final ArrayList<Actu> news = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_actualites);
        initToolbar(getString(R.string.Section_Actualites));
        final ListView list = (ListView) findViewById(R.id.list);
        final AppConfig appConfig = (AppConfig) getApplication();
        // The resource id 0 is never used because getView inflates item_actualite itself.
        list.setAdapter(new ArrayAdapter<Actu>(this, 0, news) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused, and every field is overwritten below, so no old value
                // carries over.
                if (convertView == null)
                    convertView = getLayoutInflater().inflate(R.layout.item_actualite, parent, false);
                Actu actu = news.get(position);
                ((TextView) convertView.findViewById(R.id.txt_title_List)).setText(actu.getTitre());
                ((TextView) convertView.findViewById(R.id.date)).setText(actu.getDate());
                // The picture address is a fixed image folder plus the item's photo file name,
                // loaded with the display options held by the AppConfig application object.
                ImageLoader.getInstance().displayImage("https://www.craftportal.example/modules/khomsaactualiter/views/img/" + actu.getPhoto(),
                        (ImageView) convertView.findViewById(R.id.img_Actu), appConfig.options);
                return convertView;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ListActualitesActivity.this, ActualiteProfile.class);
                intent.putExtra("who", "List");
                // The ListView has no header rows, so the clicked position is also the index in
                // news; Actu must be Serializable or Parcelable for putExtra to accept it.
                intent.putExtra("ActuList", news.get(position));
                startActivity(intent);
            }
        });

        String url = "https://www.crafts-shop.example/api/khomsaactualiters/?output_format=JSON&display=full&sort=date_DESC&filter[active]=1";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (String) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray array = response.getJSONArray("khomsaactualiters");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        // Every key is read as required: a missing or mistyped field throws
                        // JSONException, which ends the loop, so items parsed before it are still
                        // shown.
                        news.add(new Actu(obj.getInt("id"), obj.getString("titre"), obj.getString("description"), obj.getString("photo"),
                                obj.getString("date"), obj.getString("email"), obj.getString("telephone"), obj.getInt("a_la_une"), obj.getInt("active")));
                    }
                } catch (JSONException e) {
                    // No retry is made; the items parsed before the failure are kept and shown.
                    e.printStackTrace();
                }
                showNews(list);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed request the list stays empty, so showNews shows no_rst.
                showNews(list);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // Same Basic scheme: the web-service key as the user name and an empty password.
                String credentials = String.format("%s:%s", getString(R.string.CLE_WEBSERVICE), "");
                headers.put("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
                return headers;
            }
        };
        MySingleton.getInstance(this).addToRequestQueue(request);
    }

    private void showNews(ListView list) {
        ((ArrayAdapter) list.getAdapter()).notifyDataSetChanged();
        findViewById(R.id.ProgressBarActualite).setVisibility(View.GONE);
        findViewById(R.id.no_rst).setVisibility(news.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
