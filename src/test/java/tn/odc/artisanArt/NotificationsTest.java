/*
 * Stores five Notification rows with ages measured from NOW and opens ProduitProfile with the
 * extras a tapped push would carry. It then checks the notification list, the routing of each
 * notification type, and the broadcast dialog. productFromPush builds that state. backToList
 * presses back on the product page and follows to ListNotificationsActivity, which the first two
 * tests start from. follow and text come from EventsTest.
 */
package tn.odc.artisanArt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static tn.odc.artisanArt.EventsTest.follow;
import static tn.odc.artisanArt.EventsTest.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tn.odc.artisanArt.adapter.NotificationAdapter;
import tn.odc.artisanArt.model.Notification;

/**
 * Notifications: the push service (not in the code) stores Notification rows and opens a screen
 * with the extras the code reads; here the tests do both.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * The reference time for minutesAgo and for the expected labels. productFromPush sets it, and
     * it is reset before comparing with timeConverter's own clock.
     */
    static long NOW;

    static String minutesAgo(long minutes) {
        // Rows store times as "yyyy-MM-dd HH:mm:ss"; minutesAgo(150) is two and a half hours
        // before NOW.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(NOW - minutes * 60000));
    }

    /** The app started, then a tapped push: five stored rows, and the tajine's page alone in its task. */
    static ActivityController<ProduitProfile> productFromPush() throws Exception {
        Backend.start();
        HomeActivityTest.launch();
        NOW = System.currentTimeMillis();
        // The last field is the type (supplier, product, events or "category_0 " plus a name) and
        // the string before it is the target id. The five rows are 10 days, 5 min, 150 min, 30 h
        // 10 min and 50 h old.
        new Notification(minutesAgo(60 * 24 * 10), "Nouvelle boutique à Tozeur", 0, "11", "supplier").save();
        new Notification(minutesAgo(5), "Nouveau : tajine en céramique", 0, "3", "product").save();
        new Notification(minutesAgo(150), "Salon de l'artisanat de Tunis", 0, "5", "events").save();
        new Notification(minutesAgo(60 * 30 + 10), "Découvrez la poterie", 0, "3", "category_0 Poterie").save();
        new Notification(minutesAgo(60 * 50), "Atelier Zitouna", 0, "11", "supplier").save();
        // The extras who, id and source, all "notif" except the id, are what the product page
        // reads to know it came from a push.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), ProduitProfile.class)
                .putExtra("who", "notif").putExtra("id", "3").putExtra("source", "notif");
        final ActivityController<ProduitProfile> page = Robolectric.buildActivity(ProduitProfile.class, push).setup();
        Backend.waitFor(() -> text(page.get(), R.id.txtProduitName).length() > 0);
        return page;
    }

    static ListNotificationsActivity backToList() throws Exception {
        ProduitProfile page = productFromPush().get();
        assertTrue(text(page, R.id.txtProduitName).startsWith("Tajine"));
        // The page is alone in its task here, so back finishes it and starts the notification
        // list.
        page.onBackPressed();
        assertTrue(page.isFinishing());
        return follow(page, ListNotificationsActivity.class);
    }

    @Test
    public void backFromAProductOpenedByAPushListsTheStoredNotificationsNewestFirst() throws Exception {
        ListNotificationsActivity list = backToList();
        ListView rows = (ListView) list.findViewById(R.id.list);
        String[] messages = {"Nouveau : tajine en céramique", "Salon de l'artisanat de Tunis", "Découvrez la poterie", "Atelier Zitouna", "Nouvelle boutique à Tozeur"};
        // Expected labels by age, newest first: 5 min is "Moins de 5 minutes", 150 min is 2 h 30,
        // and 1810 min is 1 day 6 h 10. 3000 min is exactly 2 days 2 h with no minutes part, and
        // 10 days falls back to an absolute French date.
        String[] times = {"Moins de 5 minutes", "2 heures et 30 minutes", "il y a 1 jours , 6 heures et 10 minutes",
                "il y a 2 jours , 2 heures", // on the hour
                new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.FRENCH).format(new Date(NOW - 864000000L))};
        assertEquals(5, rows.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            assertEquals(messages[i], ((TextView) row.findViewById(R.id.desc)).getText().toString());
            assertTrue(((TextView) row.findViewById(R.id.date)).getText().toString(), ((TextView) row.findViewById(R.id.date)).getText().toString().contains(times[i]));
        }
        assertEquals(View.GONE, list.findViewById(R.id.no_rst).getVisibility());
        // NOW is reset so the stored time matches the clock timeConverter reads. 2890 min is 2
        // days 0 h 10 min, and the zero hours are still printed.
        NOW = System.currentTimeMillis(); // days and no hours
        assertTrue(new NotificationAdapter(list, null).timeConverter(minutesAgo(60 * 48 + 10)).contains("il y a 2 jours , 0 heures et 10 minutes"));

        // Opened from inside the app (not the task root), back just leaves the page.
        ProduitProfile inApp = productFromPush().get();
        // Once the page is no longer the task root, back only finishes it and starts nothing.
        Shadows.shadowOf(inApp).setIsTaskRoot(false);
        inApp.onBackPressed();
        assertTrue(inApp.isFinishing());
        assertNull(Shadows.shadowOf(inApp).getNextStartedActivity());
    }

    @Test
    public void eachNotificationOpensTheScreenOfItsType() throws Exception {
        ListNotificationsActivity list = backToList();
        ListView rows = (ListView) list.findViewById(R.id.list);

        // Rows are newest first: 0 is the product, 1 the event, 2 the category and 4 the older
        // supplier. Each click on a built row starts the screen for its type.
        rows.getAdapter().getView(0, null, rows).performClick();
        final ProduitProfile product = follow(list, ProduitProfile.class);
        Backend.waitFor(() -> text(product, R.id.txtProduitName).length() > 0);
        assertTrue(text(product, R.id.txtProduitName).startsWith("Tajine"));

        rows.getAdapter().getView(1, null, rows).performClick();
        final EventProfile event = follow(list, EventProfile.class);
        Backend.waitFor(() -> text(event, R.id.txt_Title_Event).length() > 0);
        assertEquals("Salon de l'artisanat de Tunis", text(event, R.id.txt_Title_Event));

        rows.getAdapter().getView(2, null, rows).performClick();
        ListSousCategorieActivity category = follow(list, ListSousCategorieActivity.class);
        // The category row's name after "category_0 " becomes the title, and its id becomes the
        // id_parent extra.
        assertEquals("Poterie", text(category, R.id.toolbar_title));
        assertEquals("3", category.getIntent().getStringExtra("id_parent"));

        rows.getAdapter().getView(4, null, rows).performClick();
        final ArtisanProfile supplier = follow(list, ArtisanProfile.class);
        Backend.waitFor(() -> text(supplier, R.id.txtArtisanName).length() > 0);
        assertEquals("Comptoir du Sud", text(supplier, R.id.txtArtisanName));
    }

    @Test
    public void aBroadcastMessageShowsInTheDialogUntilOk() throws Exception {
        ActivityController<ProduitProfile> page = productFromPush();
        Dialog before = ShadowDialog.getLatestDialog();
        // A new Intent without "global" must not show another dialog.
        page.newIntent(new Intent().putExtra("id_product", "3"));
        assertSame(before, ShadowDialog.getLatestDialog());

        // A "global" extra shows its text in a message dialog, which stays open until OK is
        // pressed.
        page.newIntent(new Intent().putExtra("global", "Les soldes d'été commencent demain !"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Les soldes d'été commencent demain !", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.okButton).performClick();
        assertFalse(dialog.isShowing());
    }
}
