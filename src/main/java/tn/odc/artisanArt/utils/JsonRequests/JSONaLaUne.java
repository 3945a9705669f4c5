/*
 * Shows the newest highlighted item of a remote catalogue in an activity's image and text views.
 * makeRequestALaUne fetches one record, reads its type and id, and calls the matching makeRequest
 * method, which fetches the full record over Volley with the same Basic authorization header. Each
 * of those parses the reply into a map and passes the shared list to a set...Data method, which
 * loads the picture, writes the name and HTML-stripped description, and makes the image open the
 * matching profile activity. The request methods and the setters share the data, dataOBJECT, map
 * and Images fields, and the views are looked up once in the constructor.
 */
package tn.odc.artisanArt.utils.JsonRequests;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

import tn.odc.artisanArt.ActualiteProfile;
import tn.odc.artisanArt.ArtisanProfile;
import tn.odc.artisanArt.EventProfile;
import tn.odc.artisanArt.ProduitProfile;
import tn.odc.artisanArt.R;
import tn.odc.artisanArt.utils.AppConfig;
import tn.odc.artisanArt.utils.MySingleton;

/**
 * Not thread-confined by its own code: all parsed results go into instance lists, so one instance
 * is built per activity and reused by every callback it queues.
 */
public class JSONaLaUne {
    /**
     * Holds the string maps parsed for supplier, event and news records; every set...Data method
     * reads only element 0 of the list it is given.
     */
    ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
    /**
     * Holds the product maps, whose values are Objects because the "Images" entry is a list, not a
     * string.
     */
    ArrayList<HashMap<String, Object>> dataOBJECT = new ArrayList<HashMap<String, Object>>();
    /**
     * map is replaced on each string-record response; items is replaced for each image id while a
     * product is parsed.
     */
    HashMap<String, String> map, items;
    HashMap<String, Object> mapOBJECT;
    /**
     * Rebuilt for each product in the array, so each product keeps its own image id list.
     */
    ArrayList<HashMap<String, String>> Images;
    AppCompatActivity context;
    /**
     * Both views are fetched from the activity in the constructor and then reused by every setter
     * and click listener.
     */
    ImageView image_a_la_une;
    TextView desc_ala_une;
    /**
     * Query asks for one record (limit=1) sorted by descending id with every field, so the
     * highlight shown is the one with the highest id.
     */
    String url;
    /**
     * The application object is cast to AppConfig, so the app's manifest must use that class; it
     * supplies the image display options.
     */
    AppConfig appConfig;
    /**
     * findViewById only finds views already in the activity's layout, so the activity must have
     * set its content view before this constructor runs.
     */
    public JSONaLaUne(AppCompatActivity context) {
        this.context=context;
        image_a_la_une=(ImageView)context.findViewById(R.id.image_a_la_une);
        desc_ala_une=(TextView)context.findViewById(R.id.desc_ala_une);
        url = "https://www.handmade-market.example/api/a_la_unes/?limit=1&sort=id_desc&output_format=JSON&display=full";
        appConfig = (AppConfig) context.getApplication();
    }

    /**
     * Jsoup parses the text as HTML and returns only its visible text with whitespace collapsed
     * and trimmed, e.g. "Atelier :<p>Poterie <b>fine</b></p>" becomes "Atelier :Poterie fine".
     */
    public static String html2text(String html) {
        return Jsoup.parse(html).text();
    }

    /**
     * Volley: to get JSON : A la une
     */
    public void makeRequestALaUne() {
        // The cast to String picks the constructor overload with a String body, so the GET is sent
        // with no request body.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (String) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Parsing json object response
                        try {
                            // Getting JSON Array node
                            JSONObject object = response.getJSONArray("a_la_unes").getJSONObject(0);
                            // getString throws JSONException when the key is missing, which lands
                            // in the catch below and leaves the views unchanged.
                            String type = object.getString("type");
                            // This id is passed unchanged as the filter[id] value of the follow-up
                            // request.
                            final String id = object.getString("id_a_la_une");
                            // Load the details matching the highlighted item's type
                            switch (type){
                                // Type strings must match exactly and are case-sensitive; any
                                // other value matches no case, so nothing is requested and nothing
                                // is displayed.
                                case "artisant":
                                    makeRequestArtisan(id);
                                    break;
                                case "revendeur":
                                    makeRequestRevendeur(id);
                                    break;
                                case "product":
                                    makeRequestProduit(id);
                                    break;
                                case "events":
                                    makeRequestEvent(id);
                                    break;
                                case "actualiter":
                                    makeRequestActualite(id);
                                    break;
                            }



                        } catch (JSONException e) {
                            // A malformed or empty reply, including an empty "a_la_unes" array,
                            // only prints a stack trace; no message reaches the user.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every error is logged, but only a timeout or a missing connection shows a toast;
                // server errors such as 401 or 500 are silent.
                VolleyLog.d("", "Error: " + error.getMessage());
                // TimeoutError and NoConnectionError are separate Volley classes, so at most one
                // of the two toasts appears.
                if (error instanceof TimeoutError) {
                    Toast.makeText(context, context.getString(R.string.time_out), Toast.LENGTH_LONG).show();
                }
                if (error instanceof NoConnectionError) {
                    Toast.makeText(context, context.getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls getHeaders when it sends the request, so the key is read from
                // resources at send time, not at construction.
                HashMap<String, String> params = new HashMap<String, String>();
                // The credentials are the CLE_WEBSERVICE string resource as user name followed by
                // a colon and nothing after it.
                String creds = String.format("%s:%s", context.getString(R.string.CLE_WEBSERVICE), "");
                // NO_WRAP keeps the Base64 text on one line; a line break inside a header value
                // would corrupt the request.
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }

        };
        // The request only runs once it is on the shared queue; the reply comes back later through
        // the listeners above.
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Volley: to get JSON : Artisan
     */
    public void makeRequestArtisan(String id) {
        // Filters suppliers by both type artisant and the highlight id, so at most the matching
        // supplier is expected in the array.
        String url="https://www.handmade-market.example/api/suppliers/?output_format=JSON&display=full&filter[type]=artisant&filter[id]="+id;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (String) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Parsing json object response
                        try {
                            // Getting JSON Array node
                            JSONArray arr;
                            // Only the first supplier of the array is used; an empty array makes
                            // getJSONObject(0) throw and is caught below.
                            arr=response.getJSONArray("suppliers");
                            JSONObject object = arr.getJSONObject(0);
                            // A new map per reply, so a later reply does not overwrite the values
                            // already added to data.
                            map=new HashMap<String, String>();
                            // getInt requires a numeric id (it throws otherwise); the value is
                            // stored as a string because every map value here is a String.
                            map.put("id",String.valueOf(object.getInt("id")));
                            map.put("nom",object.getString("name"));
                            map.put("video_url",object.getString("video_url"));
                            map.put("description",object.getString("description"));
                            map.put("type",object.getString("type"));
                            // Fixed tag marking the record as coming from the suppliers resource;
                            // it is not read from the reply.
                            map.put("Catégorie","suppliers");
                            data.add(map);

                            // Passes the whole shared list; the setter reads only its first
                            // element.
                            setArtisanData(data);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("", "Error: " + error.getMessage());
                if (error instanceof TimeoutError) {
                    Toast.makeText(context, context.getString(R.string.time_out), Toast.LENGTH_LONG).show();
                }
                if (error instanceof NoConnectionError) {
                    Toast.makeText(context, context.getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                String creds = String.format("%s:%s", context.getString(R.string.CLE_WEBSERVICE), "");
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }

        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Volley: to get JSON : Revendeur
     */
    public void makeRequestRevendeur(String id) {
        // Same query as makeRequestArtisan except the type filter is revendeur.
        String url="https://www.handmade-market.example/api/suppliers/?output_format=JSON&display=full&filter[type]=revendeur&filter[id]="+id;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (String) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Parsing json object response
                        try {
                            // Getting JSON Array node
                            JSONArray arr;
                            arr=response.getJSONArray("suppliers");
                            JSONObject object = arr.getJSONObject(0);
                            map=new HashMap<String, String>();
                            map.put("id",String.valueOf(object.getInt("id")));
                            map.put("nom",object.getString("name"));
                            map.put("video_url",object.getString("video_url"));
                            map.put("description",object.getString("description"));
                            map.put("type",object.getString("type"));
                            map.put("Catégorie","suppliers");
                            data.add(map);

                            // The reply has the same fields as an artisan, so only the setter
                            // differs.
                            setRevendeurData(data);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("", "Error: " + error.getMessage());
                if (error instanceof TimeoutError) {
                    Toast.makeText(context, context.getString(R.string.time_out), Toast.LENGTH_LONG).show();
                }
                if (error instanceof NoConnectionError) {
                    Toast.makeText(context, context.getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                String creds = String.format("%s:%s", context.getString(R.string.CLE_WEBSERVICE), "");
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }

        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Volley: to get JSON : Produit
     */
    public void makeRequestProduit(String id) {
        // Products are filtered by id only; there is no type filter here.
        String url="https://www.handmade-market.example/api/products/?output_format=JSON&display=full&filter[id]="+id;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (String) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Parsing json object response
                        try {
                            // Unlike the other handlers, every product in the array is parsed and
                            // added, not only the first.
                            JSONArray arr=response.getJSONArray("products");
                            for (int i = 0; i < arr.length(); i++) {
                                // A fresh list per product, so each product's map points to its
                                // own image ids.
                                Images=new ArrayList<HashMap<String, String>>();
                                JSONObject object = arr.getJSONObject(i);
                                mapOBJECT=new HashMap<String, Object>();
                                mapOBJECT.put("id",object.getString("id"));
                                mapOBJECT.put("id_manufacturer",object.getString("id_manufacturer"));
                                mapOBJECT.put("id_supplier",object.getString("id_supplier"));
                                mapOBJECT.put("id_category_default",object.getString("id_category_default"));
                                // The default image id is stored under "idImage", the key
                                // setProduitData uses to build the picture path.
                                mapOBJECT.put("idImage",object.getString("id_default_image"));
                                mapOBJECT.put("price",object.getString("price"));
                                mapOBJECT.put("nom", object.getString("name"));
                                mapOBJECT.put("description", object.getString("description"));
                                mapOBJECT.put("video_url", object.getString("video_url"));
                                // The type is set by the code, not read from the reply.
                                mapOBJECT.put("type","produit");
                                // Image ids sit under associations.images; a product without that
                                // object throws JSONException and nothing from this reply is
                                // displayed.
                                JSONArray images=object.getJSONObject("associations").getJSONArray("images");
                                for (int j = 0; j < images.length(); j++) {
                                    JSONObject image = images.getJSONObject(j);
                                    items=new HashMap<String, String>();
                                    items.put("id", image.getString("id"));
                                    Images.add(items);
                                }
                                // The image list is stored as an Object value, which is why
                                // products use the HashMap<String, Object> list.
                                mapOBJECT.put("Images", Images);
                                dataOBJECT.add(mapOBJECT);
                            }
                            // Called once after the loop with all products parsed so far; the view
                            // uses the first.
                            setProduitData(dataOBJECT);



                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("", "Error: " + error.getMessage());
                if (error instanceof TimeoutError) {
                    Toast.makeText(context, context.getString(R.string.time_out), Toast.LENGTH_LONG).show();
                }
                if (error instanceof NoConnectionError) {
                    Toast.makeText(context, context.getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                String creds = String.format("%s:%s", context.getString(R.string.CLE_WEBSERVICE), "");
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }

        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Volley: to get JSON : Event
     */
    public void makeRequestEvent(String id) {
        // This resource path has no slash before the query, unlike the others.
        String url="https://www.handmade-market.example/api/khomsaevents?output_format=JSON&display=full&filter[id]="+id;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (String) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Parsing json object response
                        try {
                            // Getting JSON Array node
                            JSONArray arr;
                            // The array key is the resource name with a doubled s; a different key
                            // throws JSONException and nothing is shown.
                            arr=response.getJSONArray("khomsaeventss");
                            JSONObject object = arr.getJSONObject(0);
                            map=new HashMap<String, String>();
                            // Numeric id read with getInt and stored as text, as for suppliers.
                            map.put("id", String.valueOf(object.getInt("id")));
                            map.put("nom",object.getString("name"));
                            map.put("description",object.getString("description"));
                            map.put("image_name",object.getString("image_name"));
                            map.put("latitude",object.getString("latitude"));
                            map.put("longitude",object.getString("longitude"));
                            map.put("date",object.getString("date"));
                            map.put("date_fin",object.getString("date_fin"));
                            map.put("addresse",object.getString("addresse"));
                            map.put("tel",object.getString("tel"));
                            map.put("state",object.getString("state"));
                            // The map is later sent whole to EventProfile, so these keys are what
                            // that activity reads.
                            map.put("type","Evenement");

                            // Added to the shared list and handed on at once, as in the supplier
                            // handlers.
                            data.add(map);
                            setEventData(data);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("", "Error: " + error.getMessage());
                if (error instanceof TimeoutError) {
                    Toast.makeText(context, context.getString(R.string.time_out), Toast.LENGTH_LONG).show();
                }
                if (error instanceof NoConnectionError) {
                    Toast.makeText(context, context.getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                String creds = String.format("%s:%s", context.getString(R.string.CLE_WEBSERVICE), "");
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }

        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Volley: to get JSON : Actualite
     */
    public void makeRequestActualite(String id) {
        // News records are filtered by id only.
        String url="https://www.handmade-market.example/api/khomsaactualiters/?output_format=JSON&display=full&filter[id]="+id;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (String) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Parsing json object response
                        try {
                            // Getting JSON Array node
                            JSONArray arr;
                            arr=response.getJSONArray("khomsaactualiters");
                            JSONObject object = arr.getJSONObject(0);
                            map=new HashMap<String, String>();
                            map.put("id", String.valueOf(object.getInt("id")));
                            // The news title is stored under "nom" so setActualiteData can build
                            // its text the same way as the other setters.
                            map.put("nom",object.getString("titre"));
                            map.put("description",object.getString("description"));
                            // The photo file name is stored as "image_name", which the setter
                            // appends to the news image folder path.
                            map.put("image_name",object.getString("photo"));
                            map.put("date",object.getString("date"));
                            map.put("email",object.getString("email"));
                            map.put("telephone",object.getString("telephone"));
                            map.put("type","Actualite");
                            data.add(map);
                            // The full map, with email and telephone, is later sent to
                            // ActualiteProfile.
                            setActualiteData(data);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("", "Error: " + error.getMessage());
                if (error instanceof TimeoutError) {
                    Toast.makeText(context, context.getString(R.string.time_out), Toast.LENGTH_LONG).show();
                }
                if (error instanceof NoConnectionError) {
                    Toast.makeText(context, context.getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                String creds = String.format("%s:%s", context.getString(R.string.CLE_WEBSERVICE), "");
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }

        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * mettre à jour Artisan
     */
    public void setArtisanData(final ArrayList<HashMap<String, String>> data) {
        // The supplier picture address is this base path followed by the supplier id, e.g. id 7
        // gives the base path plus "7".
        String url="https://www.handmade-market.example/api/images/suppliers/";
        // Name and description joined with " :"; the description may hold HTML, which html2text
        // removes.
        String Desctiption=data.get(0).get("nom")+" :"+data.get(0).get("description");
        setImageAlaUne(url+data.get(0).get("id"));
        desc_ala_une.setText(html2text(Desctiption));
        // Setting a listener replaces any earlier one, so a click opens the profile of the item
        // shown last.
        image_a_la_une.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The data list is captured when the listener is made and read again at click
                // time.
                Intent i=new Intent(context, ArtisanProfile.class);
                // The profile activity gets the supplier id and its type, which lets one activity
                // serve both artisans and resellers.
                i.putExtra("id_supplier",data.get(0).get("id"));
                i.putExtra("type",data.get(0).get("type"));
                context.startActivity(i);
                context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                // move to artisan page
            }
        });
    }

    /**
     * mettre à jour Revendeur
     */
    public void setRevendeurData(final ArrayList<HashMap<String, String>> data) {
        // Resellers use the same supplier image path as artisans, keyed by supplier id.
        String url="https://www.handmade-market.example/api/images/suppliers/";
        String Desctiption=data.get(0).get("nom")+" :"+data.get(0).get("description");
        setImageAlaUne(url+data.get(0).get("id"));
        desc_ala_une.setText(html2text(Desctiption));
        image_a_la_une.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same ArtisanProfile activity as artisans; only the "type" extra
                // differs.
                Intent i=new Intent(context, ArtisanProfile.class);
                i.putExtra("id_supplier",data.get(0).get("id"));
                i.putExtra("type",data.get(0).get("type"));
                context.startActivity(i);
                context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                // move to reventeur page
            }
        });

    }
    /**
     * mettre à jour Produit
     */
    public void setProduitData(final ArrayList<HashMap<String, Object>> data) {
        // Product pictures sit under product id and then image id.
        String url="https://www.handmade-market.example/api/images/products/";
        String Desctiption=data.get(0).get("nom")+" :"+data.get(0).get("description");
        // Built from two map values, e.g. id 12 with idImage 34 gives the base path plus "12/34".
        setImageAlaUne(url+data.get(0).get("id")+"/"+data.get(0).get("idImage"));
        desc_ala_une.setText(html2text(Desctiption));
        image_a_la_une.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ProduitProfile.class);
                // Map values are Objects, so toString turns the id back into the String the extra
                // carries.
                i.putExtra("id_product", data.get(0).get("id").toString());
                context.startActivity(i);
                context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                // move to produit page
            }
        });

    }

    /**
     * mettre à jour Event
     */
    public void setEventData(final ArrayList<HashMap<String, String>> data) {
        // Event pictures are loaded from a module image folder by file name, not by record id.
        String url="https://www.handmade-market.example/modules/khomsaevents/views/img/";
        // The two trailing spaces are removed again by html2text, since Jsoup trims the text.
        String Desctiption=data.get(0).get("nom")+" :"+data.get(0).get("description")+"  ";
        setImageAlaUne(url+data.get(0).get("image_name"));
        desc_ala_une.setText(html2text(Desctiption));
        image_a_la_une.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i=new Intent(context, EventProfile.class);
                // HashMap is Serializable, so the whole event map travels in the Intent as one
                // extra.
                i.putExtra("EventHome", data.get(0));
                // The "who" extra tells EventProfile the screen was opened from the home
                // highlight.
                i.putExtra("who","Home");
                context.startActivity(i);
                context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                // move to event page
            }
        });
    }
    /**
     * mettre à jour Actualite
     */
    public void setActualiteData(final ArrayList<HashMap<String, String>> data) {
        // News pictures are loaded from their own module image folder by the photo file name.
        String url="https://www.handmade-market.example/modules/khomsaactualiter/views/img/";
        // Uses " : " with spaces on both sides, unlike the " :" of the other setters.
        String Desctiption=data.get(0).get("nom")+" : "+data.get(0).get("description");
        setImageAlaUne(url+data.get(0).get("image_name"));
        desc_ala_une.setText(html2text(Desctiption));
        image_a_la_une.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i=new Intent(context, ActualiteProfile.class);
                // The whole news map is passed as a Serializable extra, with "who" set to Home as
                // for events.
                i.putExtra("ActuHome", data.get(0));
                i.putExtra("who","Home");
                context.startActivity(i);
                context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                // move to actualite page
            }
        });
    }

    /**
     * Displaying Image
     */
    private void setImageAlaUne(String url) {

        // Loading is asynchronous; the image view is filled later using the display options from
        // AppConfig.optionsAUne.
        ImageLoader.getInstance().displayImage(url, image_a_la_une, appConfig.optionsAUne);
    }

}
