/*
 * Shows the signed-in user's favorite events on a month calendar, with a list of the events on the
 * selected day. When online, the events are fetched by a POST request, and the response replaces
 * the local Event store before loadEvents reads that store back. When offline, or when the request
 * fails, only the local store is read. loadEvents puts one marker on every day of each event's
 * range, moves to the earliest start date and installs the day-click and month-scroll listener.
 * The shared events list and clickedDate connect that listener, currentDateCheckEvents and
 * onResume.
 */
package tn.odc.artisanArt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tn.odc.artisanArt.adapter.CalendarAdapter;
import tn.odc.artisanArt.model.Event;
import tn.odc.artisanArt.utils.ConnectionDetector;
import tn.odc.artisanArt.utils.MySingleton;
import tn.odc.artisanArt.utils.SessionManger;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CalendarActivity extends AppCompatActivity {

TextView month;
TextView No_fav;
ListView list;
CalendarAdapter calendarAdapter;
ArrayList<Event> events;
private CompactCalendarView compactCalendarView;
Date clickedDate;
private Toolbar toolbar;
/**
 * French month names, so the header reads like "mars - " followed by the year.
 */
private SimpleDateFormat dateFormatForMonth = new SimpleDateFormat("MMMM - yyyy", Locale.FRANCE);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        getSupportActionBar().setTitle(R.string.calendar_title);
        toolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        No_fav=(TextView)findViewById(R.id.No_fav);
        month=(TextView)findViewById(R.id.month_year);
        list=(ListView)findViewById(R.id.list);
        compactCalendarView = (CompactCalendarView) findViewById(R.id.calendar_view);
        compactCalendarView.setUseThreeLetterAbbreviation(true);
        compactCalendarView.shouldDrawIndicatorsBelowSelectedDays(true);
        events = new ArrayList<>();
        ConnectionDetector connectionDetector = new ConnectionDetector(getApplicationContext());
        // Offline, the calendar is built from whatever the local Event store already holds.
        if(!connectionDetector.isConnectingToInternet()){
            loadEvents();
        }else{
            getEventFromServer();
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if(getIntent().hasExtra("global")) showMessage();
    }
    private void showMessage() {
        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(this);
        View convertView = getLayoutInflater().inflate(R.layout.global_notification, null);
        alertDialog.setView(convertView);
        final android.support.v7.app.AlertDialog alert = alertDialog.create();
        android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
        lp.copyFrom(alert.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alert.getWindow().setAttributes(lp);
        alert.show();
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
     * Get events from server
     * */
    private void getEventFromServer() {
        String url = "https://www.craftportal.example/ws/eventUsers.php";
        // The session user id is sent as the "id_customer" form field in getParams.
        final String id = new SessionManger(this).getUserID();
        final StringRequest myReq = new StringRequest(Request.Method.POST, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The tokener only inspects the top-level value. A response that is not a
                        // JSON object leaves the local store untouched.
                        Object json = new JSONTokener(response).nextValue();
                        if (json instanceof JSONObject) {
                            JSONObject jsonObject = new JSONObject(response);
                            // The store is cleared before "message" is checked, so a response
                            // carrying "message" leaves no favorites at all.
                            new Event().deleteAll();
                            if(!jsonObject.has("message")){
                                JSONArray favEvents = jsonObject.getJSONArray("favorisevents");
                                if(favEvents.length() != 0){

                                    for (int i=0 ; i<favEvents.length() ;i++){
                                        JSONObject jsonEvent = favEvents.getJSONObject(i);
                                        Event event= new Event();
                                        event.addEvent(jsonEvent);
                                    }

                                }

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after both success and a JSONException, so the screen always reflects
                    // the current local store.
                    loadEvents();
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the previously stored favorites are shown unchanged.
                loadEvents();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("id_customer", id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                // Basic auth with the CLE_WEBSERVICE string as user name and an empty password.
                // NO_WRAP avoids a newline inside the header.
                String creds = String.format("%s:%s",getString(R.string.CLE_WEBSERVICE),"");
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }
        };

        // access the RequestQueue through your singleton class.
        MySingleton.getInstance(this).addToRequestQueue(myReq);

    }
    /**
     * Load favorites Events
     * */

    private void loadEvents() {

        //AddEvents
        events = (ArrayList<Event>) new Event().selectAll();

        // With no favorites the list is hidden, but the calendar still moves to today and gets its
        // listener below.
        if (events.size() == 0){
            No_fav.setVisibility(View.VISIBLE);
            No_fav.setText(getResources().getString(R.string.no_fav_event));
            list.setVisibility(View.GONE);
        }
        else {
            for (Event e : events) {

                try {

                    // One marker is added for every day in the range, so an event from the 1st to
                    // the 3rd gets three markers. A ParseException skips only that event's
                    // remaining days.
                    List<Date> dates = getDaysBetweenDates(e.getDateDebut(), e.getDateFin());
                    for (Date d : dates) {
                        List<com.github.sundeepk.compactcalendarview.domain.Event> eventsCalendar = getEvents(d.getTime(), e);
                        compactCalendarView.addEvents(eventsCalendar);
                    }


                } catch (ParseException e1) {
                    e1.printStackTrace();
                }

            }
        }
            //Select the earliest favorite event date, or today if there is none
        clickedDate = new Date();
        // If parsing fails, clickedDate keeps the current date it was given just before.
        try {
            clickedDate = getFirstDate(events);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Fills the list for the initial date directly, because the listener set below only reacts
        // to later taps and scrolls.
        currentDateCheckEvents(clickedDate);
        compactCalendarView.setCurrentDate(clickedDate);
        month.setText(dateFormatForMonth.format(compactCalendarView.getFirstDayOfCurrentMonth()));

        // add Event Listener
        compactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                // Collects the markers on the tapped day and remembers the day so onResume can
                // show it again.
                List<com.github.sundeepk.compactcalendarview.domain.Event> bookingsFromMap = compactCalendarView.getEvents(dateClicked);
                clickedDate=dateClicked;
                if (bookingsFromMap != null) {
                    if(bookingsFromMap.size()==0){
                        list.setVisibility(View.GONE);
                        No_fav.setText(getResources().getString(R.string.no_fav_event_given_day));
                        No_fav.setVisibility(View.VISIBLE);
                    }else{
                        // The shared events list is emptied and refilled with the Event objects
                        // carried by each marker, then bound to a new adapter for that day.
                        events.clear();
                        No_fav.setVisibility(View.GONE);
                        list.setVisibility(View.VISIBLE);

                        for(com.github.sundeepk.compactcalendarview.domain.Event booking : bookingsFromMap){
                            events.add((Event) booking.getData());
                        }

                        calendarAdapter = new CalendarAdapter(CalendarActivity.this, events, dateClicked);
                        list.setAdapter(calendarAdapter);
                        calendarAdapter.notifyDataSetChanged();


                }}
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                month.setText(dateFormatForMonth.format(firstDayOfNewMonth));
                // After a scroll the list shows the events of the first day of the new month.
                currentDateCheckEvents(firstDayOfNewMonth);
            }

        });
     }

    /**
     * Wraps a single orange marker at the given time, carrying the Event as its data so the click
     * handlers can cast it back.
     */
    private List<com.github.sundeepk.compactcalendarview.domain.Event> getEvents(long timeInMillis, Event e) {

        return Arrays.asList(new com.github.sundeepk.compactcalendarview.domain.Event(getResources().getColor(R.color.orange), timeInMillis,e));
    }


    @Override
    protected void onResume() {
        super.onResume();
        events.clear();
        // All markers are removed before reloading so that repeated resumes do not pile up
        // duplicate markers.
        compactCalendarView.removeAllEvents();
        // clickedDate is null until loadEvents has run once. On first launch with a network
        // request pending, this skips the reload and leaves it to the response.
        if(clickedDate!=null){
        loadEvents();
        currentDateCheckEvents(clickedDate);}
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * @param date string format yyyy-mm-dd
     * @return the date parsed
     * @throws ParseException
     */
    private Date parseDate(String date) throws ParseException {
        // A new formatter is created on each call and uses the default locale and lenient parsing.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.parse(date);
    }

    /**
     * @param startdate string format yyyy-mm-dd
     * @param enddate   string format yyyy-mm-dd
     * @return dates
     * @throws ParseException
     */
    public List<Date> getDaysBetweenDates(String startdate, String enddate)
            throws ParseException

    {


        List<Date> dates = new ArrayList<Date>();
        Date startDate = parseDate(startdate);
        Date endDate = parseDate(enddate);
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(startDate);

        // Adds the start day and each following day strictly before the end day, then adds the end
        // day itself. For a start on the 1st and an end on the 3rd this gives the 1st, 2nd and
        // 3rd. If the start is equal to or after the end, only the end day is returned.
        while (calendar.getTime().before(endDate)) {
            dates.add(calendar.getTime());
            calendar.add(Calendar.DATE, 1);
        }
        dates.add(endDate);

        return dates;
    }
    /**
     * @param list
     * @return First date
     * @throws ParseException
     */

    private Date getFirstDate(ArrayList<Event> list) throws ParseException {
        // With an empty list the current date is returned.
        Date date = new Date();
        Date date_tmp;
        if(list.size()!=0){
        date=parseDate(list.get(0).getDateDebut());
        for (Event event : list) {
            date_tmp = parseDate(event.getDateDebut());
            // Only a strictly earlier start replaces the current minimum, so on ties the first
            // event in the list wins.
            if (date_tmp.before(date))
                date.setTime(date_tmp.getTime());
        }}
        return date;
    }
    /**
     * Shows the favorite events of the given day, or a message when there are none
     * @param current date
     */

    private void currentDateCheckEvents(Date current){
        // Gets the markers the calendar holds for the given day, the same lookup the day-click
        // handler uses.
        List<com.github.sundeepk.compactcalendarview.domain.Event> bookingsFromMap = compactCalendarView.getEvents(current);
        if (bookingsFromMap != null) {
            if(bookingsFromMap.size()==0){
                // Queries the store again to tell apart "no favorites at all" from "no favorite on
                // this day", and shows the matching message.
                if(new Event().selectAll().size()!=0){
                No_fav.setText(getResources().getString(R.string.no_fav_event_given_day));}
                else{No_fav.setText(getResources().getString(R.string.no_fav_event));}
                list.setVisibility(View.GONE);
                No_fav.setVisibility(View.VISIBLE);
            }else{
                events.clear();
                No_fav.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);

                for(com.github.sundeepk.compactcalendarview.domain.Event booking : bookingsFromMap){
                    events.add((Event) booking.getData());
                }

                // The adapter receives the day, as in onDayClick, with the refilled shared events
                // list.
                calendarAdapter = new CalendarAdapter(this, events, current);
                list.setAdapter(calendarAdapter);
                calendarAdapter.notifyDataSetChanged();


            }}


    }
}
