/*
 * Runs the events screens end to end under Robolectric: home's "voir tout" opens the events list,
 * a row opens an event page, and a button opens the calendar of saved events. Each click leaves a
 * started Intent behind, and follow turns that Intent into a live activity. Backend.waitFor then
 * holds each step until the new screen shows its data. Tests that save or remove events first sign
 * in a fresh account. Each outcome is checked in three places: the views, the local Event store,
 * and the back end's own reply read through Backend.post.
 */
package tn.odc.artisanArt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import tn.odc.artisanArt.fragments.CreateAccountDialog;
import tn.odc.artisanArt.model.Event;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /** Follows the Intent the activity started last into a running activity. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // Robolectric hands back the most recent started Intent, or null if the click started
        // nothing; in that case the next line fails with a NullPointerException rather than an
        // assertion message.
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        // The component's class name is compared before anything is built, so a click that opens
        // the wrong screen fails here and not later on a missing view id.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // setup drives the activity through its create, start and resume steps with that very
        // Intent, so extras the caller put, such as an event id, reach the new screen.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Home, then the events section's "voir tout": the events list once it has loaded. */
    /** The calendar opened from the events list, once its list of saved events is set. */
    static CalendarActivity openCalendar(EventsActivity events) {
        events.findViewById(R.id.btn_calendar).performClick();
        final CalendarActivity calendar = follow(events, CalendarActivity.class);
        // This waits for the adapter to exist rather than for a row count, so a calendar with no
        // saved events still returns instead of waiting forever.
        Backend.waitFor(() -> ((ListView) calendar.findViewById(R.id.list)).getAdapter() != null);
        return calendar;
    }

    static EventsActivity openEventsList() throws Exception {
        // The back end is started before home is launched, so the requests home makes on start
        // have a server to answer them.
        Backend.start();
        final Activity home = HomeActivityTest.launch();
        // gridTexts gathers strings into a Set, so a size above 1 means at least two distinct
        // texts, which a grid holding only one label or an empty cell cannot give.
        Backend.waitFor(() -> home.findViewById(R.id.voir_tout_event_home).getVisibility() == View.VISIBLE
                && HomeActivityTest.gridTexts(home, R.id.gridEvenementsList).size() > 1);
        home.findViewById(R.id.voir_tout_event_home).performClick();
        final EventsActivity events = follow(home, EventsActivity.class);
        // The events list counts as loaded once its progress bar is GONE.
        Backend.waitFor(() -> events.findViewById(R.id.ProgressBarEvents).getVisibility() == View.GONE);
        return events;
    }

    /** The list row at position, as the RecyclerView would bind it. */
    static View row(EventsActivity events, int position) {
        RecyclerView list = (RecyclerView) events.findViewById(R.id.listViewEvent);
        RecyclerView.Adapter adapter = list.getAdapter();
        // A holder is created and bound for this position alone rather than read from laid-out
        // children. Positions off screen therefore work too, and each call returns a new view
        // whose click listeners belong to that position.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** A finger's tap on a day of the month the calendar shows (weeks start on Monday). */
    static void tapDay(CompactCalendarView month, int day) {
        Calendar first = Calendar.getInstance();
        first.setTime(month.getFirstDayOfCurrentMonth());
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, and (dow+5)%7 maps Monday to 0 and Sunday
        // to 6, which is the first day's column. For a month starting on Wednesday (4), (4+5)%7 =
        // 2, so day 14 falls in cell 13+2 = 15.
        int cell = day - 1 + (first.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // x is the centre of the column, and y skips one row for the weekday header and adds half
        // a row to reach the centre. For cell 15, x = 1.5*width/7 and y = 3.5*heightPerDay (row 2
        // plus 1.5).
        float x = (cell % 7 + 0.5f) * month.getWidth() / 7, y = (cell / 7 + 1.5f) * month.getHeightPerDay();
        // The month is rendered once into an offscreen bitmap of the view's own size before the
        // touch is sent.
        month.draw(new Canvas(Bitmap.createBitmap(month.getWidth(), month.getHeight(), Bitmap.Config.ARGB_8888)));
        // Advancing the clock by one second keeps two tapDay calls in a row apart, so the second
        // is not taken as part of a gesture with the first.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // not a double tap
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 40 ms apart form a single short tap; the last
        // argument is the meta state, with no modifier keys.
        month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A new account, signed in: the test's saved events are its own. */
    static String newCustomer() {
        // nanoTime makes each address new, so a run never collides with an account that an earlier
        // run created on the same back end.
        String email = "rim.ayari" + System.nanoTime() + "@example.com";
        Backend.post("/ws/adduser.php", "firstname=Rim&lastname=Ayari&email=" + email + "&passwd=motdepasse9");
        // The returned id is the id_customer that later form posts use to read or change this
        // customer's saved events.
        return Backend.signIn(email, "motdepasse9").id;
    }

    @Test
    public void theEventsListShowsOnlyEventsNotYetEndedSoonestFirst() throws Exception {
        EventsActivity events = openEventsList();
        RecyclerView list = (RecyclerView) events.findViewById(R.id.listViewEvent);
        List<String> names = new ArrayList<>();
        // Each position is bound through row, so titles are read for every item the adapter
        // counts, whether or not it is laid out.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            names.add(((TextView) row(events, i).findViewById(R.id.txt_title_List)).getText().toString());
        assertEquals(Arrays.asList("Journées de la dinanderie", "Fête de la céramique de Guellala",
                "Salon de l'artisanat de Tunis", "Festival international du Sahara"), names);

        // Position 2 is the third title above, so the page that opens must show that same event.
        row(events, 2).findViewById(R.id.img_Event_List).performClick();
        EventProfile page = follow(events, EventProfile.class);
        assertEquals("Salon de l'artisanat de Tunis", text(page, R.id.txt_Title_Event));
    }

    @Test
    public void savingAnEventFromItsPageMarksItsDaysInTheCalendar() throws Exception {
        String customer = newCustomer();
        final EventsActivity events = openEventsList();
        row(events, 0).findViewById(R.id.img_Event_List).performClick();
        final EventProfile page = follow(events, EventProfile.class);
        page.findViewById(R.id.btn_saveEvent).performClick();
        // Once the save is done, the button's label switches to the delete_event string.
        Backend.waitFor(() -> text(page, R.id.btn_saveEvent_txt).equals(page.getString(R.string.delete_event)));
        assertEquals(page.getString(R.string.delete_event), text(page, R.id.btn_saveEvent_txt));
        // The first row's event carries id "6" in the local store; the back end's list for the
        // customer must name it as well.
        assertTrue(new Event().hasEvent("6"));
        assertTrue(Backend.post("/ws/eventUsers.php", "id_customer=" + customer).contains("Journées de la dinanderie"));
        // A second click, now a removal, is sent while no server answers; the wait ends when the
        // button is enabled again.
        Backend.sendingTo(Backend.NO_SERVER, () -> {
            page.findViewById(R.id.btn_saveEvent).performClick();
            Backend.waitFor(() -> page.findViewById(R.id.btn_saveEvent).isEnabled());
        });
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        // After the failed removal, the progress dialog is closed and the event is still stored
        // locally.
        assertTrue(new Event().hasEvent("6"));

        final CalendarActivity calendar = openCalendar(events);
        final CompactCalendarView month = (CompactCalendarView) calendar.findViewById(R.id.calendar_view);
        final ListView list = (ListView) calendar.findViewById(R.id.list);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // The saved event covers 10 to 12 March 2099: each of those days holds one calendar event,
        // and the 13th holds none.
        assertEquals(1, month.getEvents(day.parse("2099-03-10")).size());
        assertEquals(1, month.getEvents(day.parse("2099-03-12")).size());
        assertEquals(0, month.getEvents(day.parse("2099-03-13")).size());
        // The header shows the month and year of the saved event in French, and the list below has
        // one row.
        assertEquals("mars - 2099", text(calendar, R.id.month_year));
        assertEquals(1, list.getAdapter().getCount());

        // The 14th has no saved event, so the empty-day message shows and the list is hidden. The
        // 11th lies inside the event's span, so the list comes back with that event.
        tapDay(month, 14);
        assertEquals(calendar.getString(R.string.no_fav_event_given_day), text(calendar, R.id.No_fav));
        assertEquals(View.GONE, list.getVisibility());
        tapDay(month, 11);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Journées de la dinanderie", ((Event) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void removingASavedEventInTheCalendarTakesItOffTheBackEndAndTheStore() throws Exception {
        String customer = newCustomer();
        // Event 4 is saved directly on the back end, so the calendar's load is what puts it into
        // the local store.
        Backend.post("/ws/fav_events.php", "id_customer=" + customer + "&id_event=4");
        EventsActivity events = openEventsList();
        final CalendarActivity calendar = openCalendar(events);
        final ListView list = (ListView) calendar.findViewById(R.id.list);
        assertNotNull(new Event().getEventByid("4"));

        View row = list.getAdapter().getView(0, null, list);
        ((SwipeLayout) row.findViewById(R.id.swipe)).open(false);
        row.findViewById(R.id.delete).performClick();
        Backend.waitFor(() -> new Event().getEventByid("4") == null);
        assertNull(new Event().getEventByid("4"));
        // After the removal, the back end's reply for this customer contains "message" instead of
        // the event.
        assertTrue(Backend.post("/ws/eventUsers.php", "id_customer=" + customer).contains("message"));
        assertEquals(calendar.getString(R.string.no_fav_event), text(calendar, R.id.No_fav));
        assertEquals(View.VISIBLE, calendar.findViewById(R.id.No_fav).getVisibility());
    }

    /** A calendar opened anew, once it has shown its events: its month view. */
    static CompactCalendarView calendar() {
        // The activity is built without an Intent and anew on each call, so each call makes its
        // own request for the saved events.
        final CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        Backend.waitFor(() -> text(calendar, R.id.month_year).length() > 0);
        return (CompactCalendarView) calendar.findViewById(R.id.calendar_view);
    }

    @Test
    public void theCalendarShowsTheStoredEventsWhenTheBackEndFailsAndDropsOnesNoLongerSaved() throws Exception {
        String customer = newCustomer();
        Backend.post("/ws/fav_events.php", "id_customer=" + customer + "&id_event=4");
        // This day falls inside event 4's span of 26 to 29 December 2099, as the event page test
        // shows.
        java.util.Date day = new SimpleDateFormat("yyyy-MM-dd").parse("2099-12-27");
        assertEquals(1, calendar().getEvents(day).size());
        // With no server answering, the calendar still shows the event from the local store.
        Backend.sendingTo(Backend.NO_SERVER, () -> assertEquals(1, calendar().getEvents(day).size()));
        Backend.post("/ws/fav_events.php", "id_customer=" + customer + "&id_event=4"); // removed on another device
        // The second post above undoes the save on the back end, so the next successful load drops
        // the event from the calendar as well.
        assertEquals(0, calendar().getEvents(day).size());
    }

    @Test
    public void aRemovalWithoutConnectionOrWithAReplyThatIsNoJsonClosesTheLoaderAndKeepsTheEvent() throws Exception {
        String customer = newCustomer();
        Backend.post("/ws/fav_events.php", "id_customer=" + customer + "&id_event=4");
        EventsActivity events = openEventsList();
        final ListView list = (ListView) openCalendar(events).findViewById(R.id.list);
        // Two failures are tried in turn: no server at all, and a base URL whose reply is an image
        // instead of JSON.
        for (String base : new String[]{Backend.NO_SERVER, Backend.BASE_URL + "/api/images/suppliers/1?"}) { // a picture for a reply
            Backend.sendingTo(base, () -> {
                // A fresh row view is built for each attempt, and its delete button is clicked
                // without swiping the row open first.
                list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
                // The latest dialog is the loader that the click has just shown.
                final Dialog loader = ShadowDialog.getLatestDialog();
                Backend.waitFor(() -> !loader.isShowing());
                assertFalse(loader.isShowing());
            });
            // After either failure, event 4 is still in the local store.
            assertNotNull(new Event().getEventByid("4"));
        }
    }

    @Test
    public void theEventPageByIdShowsTheEventAndAsksAnAnonymousUserToSignIn() throws Exception {
        Backend.start();
        // Home is launched before the event page is built from the Intent.
        HomeActivityTest.launch();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventProfile.class) // as a notification opens it
                .putExtra("id_event", "4").putExtra("id_notif", "1");
        final EventProfile page = Robolectric.buildActivity(EventProfile.class, intent).setup().get();
        Backend.waitFor(() -> text(page, R.id.txt_Title_Event).length() > 0);
        assertEquals("Festival international du Sahara", text(page, R.id.txt_Title_Event));
        // The date badge puts the day and the short French month on two lines; the span text below
        // starts with two spaces.
        assertEquals("26\nDéc", text(page, R.id.txt_Date_Event));
        assertEquals("  Du 26 au 29 Déc 2099", text(page, R.id.txt_Delai_Event));
        assertTrue(text(page, R.id.txt_Description_Event).contains("exposition et vente d'artisanat"));
        assertEquals("Place Hnich, Douz", text(page, R.id.tv_adress));
        assertEquals("Kébili", text(page, R.id.tv_adress2));
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_Call_Event).getVisibility());
        // In this setup the map fragment's view is a TextView, and its text is read once a bullet
        // and the coordinates appear.
        final TextView map = (TextView) page.getFragmentManager().findFragmentById(R.id.map_event).getView();
        Backend.waitFor(() -> map.getText().toString().contains("\u2022"));
        assertTrue(map.getText().toString(), map.getText().toString().contains("\u2022 33.456, 9.0211"));
        page.findViewById(R.id.tv_itineraire).performClick();
        Intent maps = Shadows.shadowOf(page).getNextStartedActivity();
        // The route Intent gives coordinates to four decimals and the URL-encoded event name as
        // the query, while the map text shows 33.456 without the trailing zero. The Intent also
        // names a fixed maps package.
        assertEquals("geo:33.4560,9.0211?q=33.4560,9.0211(Festival%20international%20du%20Sahara)", maps.getDataString());
        assertEquals("com.google.android.apps.maps", maps.getPackage());

        // An anonymous user who taps save gets a CreateAccountDialog under the tag "dialog", and
        // nothing is stored locally.
        page.findViewById(R.id.btn_saveEvent).performClick();
        Backend.waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        assertTrue(page.getSupportFragmentManager().findFragmentByTag("dialog") instanceof CreateAccountDialog);
        assertFalse(new Event().hasEvent("4"));
        // The back button finishes the page, since no other activity of this test stands behind
        // it.
        page.findViewById(R.id.btn_back_Event).performClick(); // alone in its task
        assertTrue(page.isFinishing());
    }
}
