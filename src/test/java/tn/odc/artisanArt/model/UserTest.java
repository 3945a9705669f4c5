/*
 * Checks that parseUser keys stored users by their server id. A second parse with the same id
 * replaces the first row instead of adding another, and a user that is loaded and saved again
 * updates in place.
 */
package tn.odc.artisanArt.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

    @Before
    public void setUp() {
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication());
    }

    /**
     * The id is fixed at 12, so both parses target the same user. Only the last name and the
     * Facebook id vary, and an empty fbsocial_id is expected to give FromSocial false.
     */
    private static JSONObject customer(String lastname, String fbsocialId) throws Exception {
        return new JSONObject().put("id", 12).put("lastname", lastname).put("firstname", "Amel")
                .put("email", "amel@mail.example").put("fbsocial_id", fbsocialId).put("gpsocial_id", "")
                .put("cus_image", "12.jpg").put("birthday", "1990-04-01").put("id_gender", "2");
    }

    @Test
    public void savingAUserWhoseIdExistsReplacesTheRow() throws Exception {
        new user().parseUser(customer("Ben Salah", ""));
        user first = new user().getUserByID("12");
        assertEquals("Ben Salah", first.nom);
        assertFalse(first.FromSocial);
        assertFalse(first.Anonymous);
        // Pays is expected to be "210" although the JSON has no country field, so this value comes
        // from the user code, not from the input.
        assertEquals("210", first.Pays);

        new user().parseUser(customer("Trabelsi", "1234567"));
        user second = new user().getUserByID("12");
        assertEquals("Trabelsi", second.nom);
        assertTrue(second.FromSocial);
        // Exactly one row for id 12 shows that the second parse replaced the first row rather than
        // adding one.
        assertEquals(1, new Select().from(user.class).where("userId = ?", "12").count());

        // a loaded user saved again updates its own row
        second.Telephone = "71000000";
        // The loaded object carries its row id, so save() runs an update on that row instead of an
        // insert.
        second.save();
        assertEquals("71000000", new user().getUserByID("12").Telephone);
        assertEquals(1, new Select().from(user.class).where("userId = ?", "12").count());
    }
}
