/*
 * Writes follows through a throwaway Abonnements made by follow, then reads and removes them
 * through a shared instance, so every check goes through the stored rows. The first test expects a
 * region and a supplier with the same id to be separate rows, with removal by id and type touching
 * only one of them. The second expects any type other than region to count as a supplier.
 */
package tn.odc.artisanArt.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.activeandroid.ActiveAndroid;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AbonnementsTest {
    private final Abonnements abonnements = new Abonnements();

    @Before
    public void setUp() {
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication());
    }

    /**
     * Each call builds a new Abonnements, so nothing is shared with the abonnements field except
     * the database.
     */
    private static void follow(String json) throws Exception {
        new Abonnements().AddAbonnement(new JSONObject(json));
    }

    @Test
    public void regionAndSupplierFollowsAreKeptApart() throws Exception {
        follow("{\"type\":\"region\",\"id\":\"5\",\"name\":\"Ariana\"}");
        follow("{\"type\":\"supplier\",\"id\":\"5\",\"name\":\"Atelier Sfax\",\"region\":\"Sfax\"}");

        assertTrue(abonnements.hasRegion("5"));
        assertTrue(abonnements.hasSupplier("5"));
        Abonnements region = abonnements.getAbonnementById("5", "region");
        // A region row is expected to keep its name in region and to leave name_supplier null.
        assertEquals("Ariana", region.region);
        assertNull(region.name_supplier);
        assertEquals("Atelier Sfax", abonnements.getAbonnementById("5", "supplier").name_supplier);
        assertEquals(1, abonnements.All("region").size());
        // All() counts 1 while both a region and a supplier row exist, so the call without an
        // argument leaves the region row out.
        assertEquals(1, abonnements.All().size());

        abonnements.RemoveAbonnement("5", "region");
        assertFalse(abonnements.hasRegion("5"));
        assertTrue(abonnements.hasSupplier("5"));

        follow("{\"type\":\"region\",\"id\":\"6\",\"name\":\"Tunis\"}");
        // DeleteAll is expected to remove supplier 5 but keep region 6, so it clears only follows
        // that are not regions.
        abonnements.DeleteAll();
        assertFalse(abonnements.hasSupplier("5"));
        assertTrue(abonnements.hasRegion("6"));
    }

    @Test
    public void nonRegionTypeCountsAsSupplier() throws Exception {
        follow("{\"type\":\"boutique\",\"id\":\"9\",\"name\":\"Boutique Kairouan\",\"region\":\"Kairouan\"}");

        assertTrue(abonnements.hasSupplier("9"));
        assertFalse(abonnements.hasRegion("9"));
        assertEquals(1, abonnements.All().size());

        abonnements.DeleteAll();
        assertFalse(abonnements.hasSupplier("9"));
    }
}
