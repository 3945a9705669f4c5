/*
 * Walks one favourite product through adding, lookup, read-back and removal. The adding is done by
 * a separate Favoris, so every check reads the database.
 */
package tn.odc.artisanArt.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.activeandroid.ActiveAndroid;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavorisTest {

    @Before
    public void setUp() {
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void favoriteIsAddedFoundAndRemoved() throws Exception {
        Favoris favoris = new Favoris();
        assertFalse(favoris.hasProduct("42"));

        // The JSON gives the id, supplier and image as numbers and nests the name under language.
        // The assertions expect the name flattened into product_name and the numbers stored as
        // strings, so 7 reads back as "7".
        new Favoris().addFavoris(new JSONObject("{\"id\":42,\"id_supplier\":7,\"id_default_image\":420,"
                + "\"region\":\"Nabeul\",\"name\":{\"language\":\"Plat en céramique\"}}"));

        assertTrue(favoris.hasProduct("42"));
        assertEquals(1, favoris.All().size());
        Favoris stored = favoris.All().get(0);
        assertEquals("Plat en céramique", stored.product_name);
        assertEquals("7", stored.supplier);
        assertEquals("420", stored.id_default_image);

        // Removing by the product id is expected to leave no row, so All() is empty again.
        favoris.RemoveOneFavoris("42");
        assertFalse(favoris.hasProduct("42"));
        assertTrue(favoris.All().isEmpty());
    }
}
