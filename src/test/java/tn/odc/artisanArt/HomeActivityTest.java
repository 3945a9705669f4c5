/*
 * Checks the launcher screen for an anonymous user, its behaviour when the back end cannot be
 * reached, and the app's shared Volley queue against the test back end. Other test classes reuse
 * launch, gridTexts and collectTexts. launch starts whatever the manifest declares as launcher.
 * gridTexts builds every grid position through its adapter, and collectTexts walks each view tree
 * into one Set of strings, which the wait conditions test by size.
 */
package tn.odc.artisanArt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

import tn.odc.artisanArt.model.user;
import tn.odc.artisanArt.utils.MySingleton;
import tn.odc.artisanArt.utils.SessionManger;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** Starts the manifest's launcher activity, as the device's launcher would. */
    static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher is resolved from the manifest within the app's package instead of being
        // named, so the test starts the same class a device would. If no activity matches, info is
        // null and the next line fails.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), main);
        return controller.setup().get();
    }

    static Set<String> gridTexts(Activity activity, int gridId) {
        GridView grid = (GridView) activity.findViewById(gridId);
        Set<String> texts = new HashSet<>();
        // The adapter is checked on each pass, so a grid without one gives an empty set.
        // getView(i, null, ...) builds every position, laid out or not.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++)
            collectTexts(grid.getAdapter().getView(i, null, grid), texts);
        return texts;
    }

    static void collectTexts(View view, Set<String> texts) {
        // Subclasses of TextView, buttons among them, are collected too, and empty texts go in as
        // strings as well.
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        // The walk is depth first through every ViewGroup, at any depth.
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                collectTexts(((android.view.ViewGroup) view).getChildAt(i), texts);
    }

    @Test
    public void startShowsTheHomeSectionsOfTheDataStoreForAnAnonymousUser() throws Exception {
        Backend.start();
        final Activity home = launch();
        assertTrue(home instanceof HomeActivity);
        // The session's stored user id is looked up in the local user store; before any sign-in,
        // that user is anonymous.
        user session = new user().getUserByID(new SessionManger(home).getUserID());
        assertTrue(session.Anonymous);

        Backend.waitFor(() -> gridTexts(home, R.id.gridActualitésList).size() > 1
                && gridTexts(home, R.id.gridEvenementsList).size() > 1
                && gridTexts(home, R.id.gridPromotionsList).size() > 1
                && gridTexts(home, R.id.gridArtisansList).size() > 1
                && gridTexts(home, R.id.gridCatégoriesList).size() > 1
                && ((TextView) home.findViewById(R.id.desc_ala_une)).length() > 0);

        assertTrue(gridTexts(home, R.id.gridCatégoriesList).contains("Poterie"));
        assertTrue(gridTexts(home, R.id.gridArtisansList).contains("Comptoir du Sud"));
        assertTrue(gridTexts(home, R.id.gridPromotionsList).contains("Babouches en cuir"));
        assertTrue(gridTexts(home, R.id.gridEvenementsList).contains("Salon de l'artisanat de Tunis"));
        assertTrue(gridTexts(home, R.id.gridActualitésList).contains("Les artisans de Nabeul à l'honneur"));
        assertTrue(((TextView) home.findViewById(R.id.desc_ala_une)).getText().toString().startsWith("Tajine en céramique"));
        for (int id : new int[]{R.id.gridCatégoriesList, R.id.gridPromotionsList}) { // "voir tout" cell recycled for the first
            GridView grid = (GridView) home.findViewById(id);
            // The last adapter position is the "voir tout" tile, which has no R.id.nom. Passed as
            // convertView for position 0, it must still yield a proper tile whose name matches a
            // freshly built one.
            View tile = grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid);
            assertNull(tile.findViewById(R.id.nom));
            assertEquals(((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.nom)).getText().toString(),
                    ((TextView) grid.getAdapter().getView(0, tile, grid).findViewById(R.id.nom)).getText().toString());
        }
    }

    @Test
    public void sectionsHideWhenTheBackEndIsUnreachable() throws Exception {
        Backend.sendingTo(Backend.NO_SERVER, () -> {
            final Activity home = launch();
            // The whole launch runs inside the NO_SERVER block, so every request home makes on
            // start fails.
            final int[] sections = {R.id.gridCatégoriesList, R.id.gridArtisansList, R.id.gridPromotionsList,
                    R.id.gridEvenementsList, R.id.gridActualitésList};
            Backend.waitFor(() -> {
                for (int id : sections)
                    if (home.findViewById(id).getVisibility() != View.GONE) return false;
                return true;
            });
            for (int id : sections)
                assertEquals(View.GONE, home.findViewById(id).getVisibility());
        });
    }

    @Test
    public void requestsToTheCodesHostsReachTheSettingsServerWithPathAndQuery() {
        Backend.start();
        // A one-element array lets the anonymous listener store the reply while the variable
        // itself stays final.
        final String[] reply = new String[1];
        MySingleton.getInstance(RuntimeEnvironment.getApplication()).addToRequestQueue(new StringRequest(Request.Method.GET,
                "http://www.shop.example/api/products/?output_format=JSON&display=full&filter[id]=[3|5]&sort=id_DESC",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        reply[0] = response;
                    }
                }, null) {
            @Override
            public java.util.Map<String, String> getHeaders() {
                // This Authorization header is sent with the request exactly as written.
                return java.util.Collections.singletonMap("Authorization", "Basic VEVTVDo=");
            }
        });
        Backend.waitFor(() -> reply[0] != null);
        // (?s) lets .* cross line breaks. The pattern needs id 5 ahead of id 3, as sort=id_DESC
        // orders them, with each id quoted or not.
        assertTrue(reply[0], reply[0].matches("(?s)\\{\"products\":\\[\\{\"id\":\"?5.*\\{\"id\":\"?3.*"));
        // Splitting on a token and subtracting one counts its occurrences: "a X b X c" splits into
        // 3 parts, which gives 2. So each of the two products carries id_default_image.
        assertEquals(2, reply[0].split("\"id_default_image\"").length - 1);
    }
}
