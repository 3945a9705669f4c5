/*
 * Shows a swipeable list of the events saved for one calendar day, with each row giving the image,
 * name, place and a French date-range label. The constructor takes the calendar, the empty-state
 * text and the list from the hosting activity's views, so that activity's layout must already be
 * set. Tapping a row opens the event profile. Swiping reveals a delete button which, when online,
 * posts a removal request. On a JSON reply holding "message", the row is removed locally, every
 * calendar marker is rebuilt from the stored events, and the list is refilled with the clicked
 * day's events.
 */
package tn.odc.artisanArt.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tn.odc.artisanArt.EventProfile;
import tn.odc.artisanArt.R;
import tn.odc.artisanArt.model.Event;
import tn.odc.artisanArt.model.user;
import tn.odc.artisanArt.utils.AppConfig;
import tn.odc.artisanArt.utils.ConnectionDetector;
import tn.odc.artisanArt.utils.ConnectivityDialog;
import tn.odc.artisanArt.utils.Loader;
import tn.odc.artisanArt.utils.MySingleton;
import tn.odc.artisanArt.utils.SessionManger;

public class CalendarAdapter extends BaseSwipeAdapter {
    AppCompatActivity context;
    /**
     * Backing rows of the adapter. loadEvents replaces this reference with every stored event, and
     * currentDateCheckEvents then clears it and refills it with the markers of one day.
     */
    ArrayList<Event> list;
    private CompactCalendarView compactCalendarView;
    TextView No_fav;
    ListView listView;
    /**
     * The day whose events the list shows. It is applied again after each removal so the list
     * matches the rebuilt markers.
     */
    Date clickedDate;
    AppConfig appConfig;

    /**
     * Replaced in removeFromCalendar by the session user before the request is queued. getParams
     * reads its id when Volley builds the request body.
     */
    user currentUser = new user();
    /**
     * Holds the view most recently inflated by generateView. The success toast reads its
     * resources.
     */
    View convertView;
    /**
     * Shared by every binding and overwritten by each fillValues call. The click handlers read
     * list.get(position) instead.
     */
    Event event;

    /**
     * Every lookup goes through the activity, so its content view must contain calendar_view,
     * No_fav and list. The application object must be an AppConfig for the cast to succeed.
     */
    public CalendarAdapter(AppCompatActivity context, ArrayList<Event> list, Date clickedDate) {
        this.context = context;
        this.list = list;

        this.compactCalendarView = (CompactCalendarView)context.
                findViewById(R.id.calendar_view);
        this.No_fav = (TextView) context.findViewById(R.id.No_fav);
        appConfig = (AppConfig) context.getApplication();
        listView = (ListView) context.findViewById(R.id.list);
        this.clickedDate = clickedDate;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Event getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        // Each row uses the same swipe id, which must exist in the calendar_item layout.
        return R.id.swipe;
    }

    @Override
    public View generateView(int i, ViewGroup viewGroup) {
        // attachToRoot is false, so the swipe adapter attaches the row itself. The inflated view
        // is also kept in the field.
        convertView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.calendar_item, viewGroup, false);


        return convertView;
    }

    @Override
    public void fillValues(final int position, final View convertView) {
         event = list.get(position);

        //Textview
        final Typeface font = Typeface.createFromAsset(context.getAssets(), "helveticaneuelight.ttf");
        ImageView Image = (ImageView) convertView.findViewById(R.id.img);
        TextView nom = (TextView) convertView.findViewById(R.id.name);
        nom.setTypeface(font);
        TextView adresse = (TextView) convertView.findViewById(R.id.lieu);
        adresse.setTypeface(font);
        TextView delai = (TextView) convertView.findViewById(R.id.date);
        delai.setTypeface(font);

        final SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
        ImageView delete = (ImageView) convertView.findViewById(R.id.delete);
        LinearLayout surfaceView = (LinearLayout) convertView.findViewById(R.id.surfaceView);
        // getImageName must not be null, since equals is called on it. An empty name shows the
        // placeholder and skips the network load.
        if (!event.getImageName().equals("")) {
            String url = "https://www.crafts-portal.example/modules/khomsaevents/views/img/" + event.getImageName();
            // Loads the event image with the app-wide display options. All the attached listeners
            // are empty.
            ImageLoader.getInstance().displayImage(url,
                    Image, appConfig.options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {

                        }
                    });
        } else {
            Image.setImageResource(R.mipmap.place_holder);

        }
        nom.setText(event.getName());


        adresse.setText(event.getAdresse2());
        delaiChanger(event.getDateDebut(), event.getDateFin(), delai);
        //on swipe listener
        swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
            }

        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, only the connectivity dialog is shown and no request is sent.
                ConnectionDetector cd = new ConnectionDetector(context.getApplicationContext());
                if (!cd.isConnectingToInternet()) {
                    ConnectivityDialog.getInstance().show(context);
                } else {
                    removeFromCalendar(position, swipeLayout);
                }
            }
        });
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Event object travels as the "event" extra, so it has to be serializable or
                // parcelable for putExtra to accept it.
                Intent intent = new Intent(context, EventProfile.class);
                intent.putExtra("event", list.get(position));
                context.startActivity(intent);
            }
        });

    }

    //remove from favorite
    private void removeFromCalendar(final int position, final SwipeLayout swipeLayout) {
        String url = "https://www.crafts-portal.example/ws/fav_events.php";

        // The logged-in user is resolved from the session id. The loader stays up until either the
        // response or the error callback dismisses it.
        SessionManger Session = new SessionManger(context);
        currentUser = currentUser.getUserByID(Session.getUserID());
        Loader.getInstance().show(context);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Loader.getInstance().dismiss();
                        try {
                            // JSONTokener peeks at the reply's type, so arrays and bare strings
                            // are ignored. Text that is not JSON raises JSONException, which is
                            // caught and printed.
                            Object json = new JSONTokener(response).nextValue();
                            if (json instanceof JSONObject) {
                                JSONObject jsonobject = new JSONObject(response);
                                // Success means only that the key "message" is present; its value
                                // is never read. Any other object leaves the row in place.
                                if (jsonobject.has("message")) {

                                    // The event is first dropped from local storage by its
                                    // id_event. Then the row, the markers and the day's list are
                                    // rebuilt in this order: loadEvents reassigns list, and
                                    // currentDateCheckEvents clears and refills that new list.
                                    list.get(position).removeOneEvent(String.valueOf(list.get(position).id_event));

                                    list.remove(position);
                                    notifyDataSetChanged();
                                    compactCalendarView.removeAllEvents();
                                    loadEvents();
                                    currentDateCheckEvents(clickedDate);
                                    swipeLayout.close();
                                    Toast.makeText(context, convertView.getResources().getString(R.string.remove_success),
                                            Toast.LENGTH_SHORT).show();
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every error dismisses the loader. Only timeouts and missing connections get a
                // toast; any other error is only logged.
                VolleyLog.d("", "Error: " + error.getMessage());
                Loader.getInstance().dismiss();
                if (error instanceof TimeoutError)

                {

                    Toast.makeText(context, context.getString(R.string.time_out), Toast.LENGTH_LONG).show();

                }
                if (error instanceof NoConnectionError) {

                    Toast.makeText(context, context.getString(R.string.no_connection), Toast.LENGTH_LONG).show();

                }

            }
        }
        ) {

            @Override

            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap<String, String> params = new HashMap<String, String>();
                // The body carries the session customer id and the event id of the row at the
                // clicked position.
                params.put("id_customer", currentUser.id);
                params.put("id_event", String.valueOf(list.get(position).id_event));


                return params;

            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                // The Basic credentials are the web-service key resource, a colon and an empty
                // password, encoded in Base64 without line wrapping.
                String creds = String.format("%s:%s", context.getString(R.string.CLE_WEBSERVICE), "");
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }

        };


        // The request goes onto the shared Volley queue, and Volley delivers both callbacks on the
        // main thread.
        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    //load all favorite events into the calendar
    private void loadEvents() {

        // With no stored events, the "no favorite" text is shown, the list is hidden and no
        // markers are added.
        list = (ArrayList<Event>) new Event().selectAll();
        if (list.size() == 0) {
            No_fav.setVisibility(View.VISIBLE);
            No_fav.setText(context.getResources().getString(R.string.no_fav_event));
            context.findViewById(R.id.list).setVisibility(View.GONE);
        } else {
            // Each event gets one marker per day of its range, and each marker carries the Event
            // as its data for currentDateCheckEvents. An event whose dates fail to parse is
            // skipped after its stack trace is printed.
            for (Event e : list) {
                try {
                    List<Date> dates = getDaysBetweenDates(e.getDateDebut(), e.getDateFin());

                    for (Date d : dates) {
                        List<com.github.sundeepk.compactcalendarview.domain.Event> eventsCalendar = getEvents(d.getTime(), e);
                        compactCalendarView.addEvents(eventsCalendar);
                    }
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }


            }


        }
    }

    private Date parseDate(String date) throws ParseException {

        // Parses the yyyy-MM-dd form into midnight of that day in the default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.parse(date);
    }

    /**
     * Returns every day from start to end inclusive. For example, start day 5 and end day 7 of one
     * month give days 5, 6 and 7. When start equals end, the loop never runs and the end is added
     * once. An end before the start gives only the end day.
     */
    public List<Date> getDaysBetweenDates(String startdate, String enddate) throws ParseException {
        List<Date> dates = new ArrayList<>();
        Date startDate = parseDate(startdate);
        Date endDate = parseDate(enddate);

        Calendar calendar = new GregorianCalendar();
        calendar.setTime(startDate);
        while (calendar.getTime().before(endDate)) {
            dates.add(calendar.getTime());
            calendar.add(Calendar.DATE, 1);
        }
        dates.add(endDate);
        return dates;
    }

    /**
     * Wraps a single orange marker at timeInMillis, with e attached as its data, in a fixed-size
     * list.
     */
    private List<com.github.sundeepk.compactcalendarview.domain.Event> getEvents(long timeInMillis, Event e) {

        return Arrays.asList(
                new com.github.sundeepk.compactcalendarview.domain.Event(context.getResources().getColor(R.color.orange), timeInMillis, e));


    }

    //display the events from date
    private void currentDateCheckEvents(Date clickedDate) {


        // A null result leaves the views untouched. An empty result picks its message by whether
        // any event is stored at all.
        List<com.github.sundeepk.compactcalendarview.domain.Event> dayMarkers = compactCalendarView.getEvents(clickedDate);
        if (dayMarkers != null) {
            if (dayMarkers.size() == 0) {
                if (new Event().selectAll().size() != 0) {
                    No_fav.setText(context.getResources().getString(R.string.no_fav_event_given_day));
                } else {
                    No_fav.setText(context.getResources().getString(R.string.no_fav_event));
                }
                listView.setVisibility(View.GONE);
                No_fav.setVisibility(View.VISIBLE);
            } else {
                // Rebuilds the rows from the data of the day's markers, so a multi-day event
                // appears on each of its days.
                list.clear();
                No_fav.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                for (com.github.sundeepk.compactcalendarview.domain.Event marker : dayMarkers) {
                    list.add((Event) marker.getData());
                }
                notifyDataSetChanged();
            }

        }
    }

    /**
     * Expects both strings in yyyy-MM-dd layout with at least eight characters. The year is taken
     * from characters 0 to 3, the month from characters 5 and 6, and the day from character 8 to
     * the end.
     */
    public void delaiChanger(String dateDebut, String dateFin, TextView tvDelai) {


        String moisDebutLettre = "Error", moisDebutChiffre, moisFinLettre = "Error", moisFinChiffre;
        moisDebutChiffre = dateDebut.substring(5, 7);
        moisFinChiffre = dateFin.substring(5, 7);

        String jourDebutChiffre = dateDebut.substring(8, dateDebut.length());
        String anneeChiffre = dateDebut.substring(0, 4);
        String jourFinChiffre = dateFin.substring(8, dateFin.length());
        String anneeFinChiffre = dateFin.substring(0, 4);

        // Maps the two-digit month to a French abbreviation. An unmatched code leaves "Error" in
        // place.
        switch (moisDebutChiffre) {
            case "01":
                moisDebutLettre = "Jan";
                break;
            case "02":
                moisDebutLettre = "Fev";
                break;
            case "03":
                moisDebutLettre = "Mars";
                break;
            case "04":
                moisDebutLettre = "Avr";
                break;
            case "05":
                moisDebutLettre = "Mai";
                break;
            case "06":
                moisDebutLettre = "Juin";
                break;
            case "07":
                moisDebutLettre = "Juil";
                break;
            case "08":
                moisDebutLettre = "Août";
                break;
            case "09":
                moisDebutLettre = "Sept";
                break;
            case "10":
                moisDebutLettre = "Oct";
                break;
            case "11":
                moisDebutLettre = "Nov";
                break;
            case "12":
                moisDebutLettre = "Déc";
                break;
        }

        switch (moisFinChiffre) {
            case "01":
                moisFinLettre = "Jan";
                break;
            case "02":
                moisFinLettre = "Fev";
                break;
            case "03":
                moisFinLettre = "Mars";
                break;
            case "04":
                moisFinLettre = "Avr";
                break;
            case "05":
                moisFinLettre = "Mai";
                break;
            case "06":
                moisFinLettre = "Juin";
                break;
            case "07":
                moisFinLettre = "Juil";
                break;
            case "08":
                moisFinLettre = "Août";
                break;
            case "09":
                moisFinLettre = "Sept";
                break;
            case "10":
                moisFinLettre = "Oct";
                break;
            case "11":
                moisFinLettre = "Nov";
                break;
            case "12":
                moisFinLettre = "Déc";
                break;
        }
        String delai = "";
        // Month labels are compared ignoring case. For example, start Y-03-05 and end Y-03-07 give
        // "Du 05 au 07 Mars Y". Start Y-03-28 and end Y-04-02 give "Du 28 Mars au 02 Avr Y". When
        // the years differ, both sides show day, month and year, even if the month is the same.
        if (moisFinLettre.equalsIgnoreCase(moisDebutLettre)) {
            if (anneeFinChiffre.equals(anneeChiffre))
                delai = "Du " + jourDebutChiffre + " au " + jourFinChiffre + " " + moisDebutLettre + " " + anneeChiffre;
            else
                delai = "Du " + jourDebutChiffre + " " + moisDebutLettre + " " + anneeChiffre + " au " + jourFinChiffre + " " + moisFinLettre + " " + anneeFinChiffre;
        } else {
            if (anneeFinChiffre.equals(anneeChiffre))
                delai = "Du " + jourDebutChiffre + " " + moisDebutLettre + " au " + jourFinChiffre + " " + moisFinLettre + " " + anneeChiffre;
            else
                delai = "Du " + jourDebutChiffre + " " + moisDebutLettre + " " + anneeChiffre + " au " + jourFinChiffre + " " + moisFinLettre + " " + anneeFinChiffre;
        }

        tvDelai.setText(delai);

    }
}
