/*
 * Checks the notification store's trimming and read state on rows saved directly with save(). One
 * test checks that listing shrinks the table; the other checks that marking a row as read changes
 * the unread count.
 */
package tn.odc.artisanArt.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.activeandroid.ActiveAndroid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Notification notifications = new Notification();

    @Before
    public void setUp() {
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void selectAllTrimsTheStoreTo30RowsNewestFirst() {
        // Zero padding keeps every day at two digits, so for days 1 to 34 the strings sort in the
        // same order as the numbers.
        for (int i = 1; i <= 34; i++)
            new Notification(String.format("2024-03-%02d 10:00", i), "Nouveau produit " + i, 0, "3", "product").save();
        assertEquals(34, notifications.getCount());

        // selectAll is expected to shrink the table as a side effect: 34 rows are saved, 30 are
        // returned, and getCount then also reports 30.
        ArrayList<Notification> all = notifications.selectAll();

        assertEquals(30, all.size());
        assertEquals(30, notifications.getCount());
        // Each neighbouring pair must strictly decrease, so the list is newest first with no equal
        // dates.
        for (int i = 1; i < all.size(); i++)
            assertTrue(all.get(i - 1).getDate().compareTo(all.get(i).getDate()) > 0);
    }

    @Test
    public void markingOneReadLowersTheUnreadCount() {
        Notification first = new Notification("2024-03-01", "Salon", 0, "4", "event");
        first.save();
        new Notification("2024-03-02", "Promo", 0, "5", "product").save();
        new Notification("2024-03-03", "Déjà lue", 1, "6", "product").save();
        // Only the two rows saved with 0 count; the third was saved with 1.
        assertEquals(2, notifications.getUnReadNotificationCount());

        // The id that save() assigned is passed as text, because setReadNotification takes a
        // string id.
        notifications.setReadNotification(String.valueOf(first.getId()));
        assertEquals(1, notifications.getUnReadNotificationCount());

        // An id that has no row is expected to change nothing and not to throw.
        notifications.setReadNotification("999");
        assertEquals(1, notifications.getUnReadNotificationCount());
    }
}
