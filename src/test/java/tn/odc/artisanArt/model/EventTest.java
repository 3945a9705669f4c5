/*
 * Checks that an Event saved through add can be found by id with hasEvent and read back with
 * getEventByid from a separate instance, so lookups go through the database rather than the object
 * that saved it. An unknown id, whether checked before saving or a different id after, must give
 * false.
 */
package tn.odc.artisanArt.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.activeandroid.ActiveAndroid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventTest {

    @Before
    public void setUp() {
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void addedEventIsFound() {
        Event event = new Event();
        assertFalse(event.hasEvent("7"));

        event.add(new Event("7", "Salon de la création artisanale", "Kram", "7.jpg", "36.83", "10.31",
                "2024-04-01", "2024-04-10", "71000000", "Palais des expositions", "Tunis", 1, 1));

        assertTrue(event.hasEvent("7"));
        assertFalse(event.hasEvent("8"));
        assertEquals("Salon de la création artisanale", new Event().getEventByid("7").getName());
    }
}
