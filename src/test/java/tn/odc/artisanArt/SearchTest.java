/*
 * Robolectric tests of the search screen, RechercheActivity, against the back end. searching
 * follows the user's route: it starts the back end, opens search from the home toolbar and submits
 * the word with setQuery(word, true). names reads the rows, tap clicks one and returns the intent
 * it started, and pullUp makes the list load its next page. The tests cover a search with two
 * products, paging by tens until nothing is left, a search left pending while the screen is
 * stopped, a search with no result, and the events tab.
 */
package tn.odc.artisanArt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tn.odc.artisanArt.EventsTest.text;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** Opens the search screen from the home toolbar and submits a word in its search box. */
    static Activity search(String word) throws Exception {
        return searching(word).get();
    }

    /**
     * Returns the controller instead of the activity, so a test can stop and restart the screen.
     */
    static ActivityController<RechercheActivity> searching(String word) throws Exception {
        Backend.start();
        Activity home = HomeActivityTest.launch();
        home.findViewById(R.id.search_button).performClick();
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        ActivityController<RechercheActivity> search = Robolectric.buildActivity(RechercheActivity.class, intent).setup();
        ((SearchView) search.get().findViewById(R.id.find)).setQuery(word, true);
        return search;
    }

    /**
     * getView with a null convertView builds every adapter row, not only the visible ones; the
     * list is empty while no adapter is set.
     */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
        return names;
    }

    static Intent tap(Activity a, ListView list, int position) {
        // The position is also passed as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    /** A pull up of 300 px on the frame while the list shows its last row. */
    static void pullUp(Activity a, final ListView list) {
        // The pull only counts once the last row is showing and the list cannot scroll further
        // down.
        list.setSelection(list.getCount() - 1);
        Backend.waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1 && !list.canScrollVertically(1));
        View frame = a.findViewById(R.id.store_house_ptr_frame);
        long t = SystemClock.uptimeMillis();
        // Down at y 400, moves to 250 and 100, up at 100, all at x 100 and at the same time t: a
        // 300 px pull upward on the pull-to-refresh frame.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 250},
                {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}})
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
    }

    @Test
    public void aWordFoundInTwoProductsListsBothAndATapOpensTheRightOne() throws Exception {
        Activity a = search("cuivre");
        ListView list = (ListView) a.findViewById(R.id.listViewProduct);
        Backend.waitFor(() -> names(list).size() > 0);
        assertEquals(Arrays.asList("Plateau en cuivre ciselé", "Lanterne en cuivre"), names(list));
        Intent open = tap(a, list, 1);
        assertEquals(ProduitProfile.class.getName(), open.getComponent().getClassName());
        final Activity page = Robolectric.buildActivity(ProduitProfile.class, open).setup().get();
        Backend.waitFor(() -> text(page, R.id.txtProduitName).length() > 0);
        assertEquals("Lanterne en cuivre", text(page, R.id.txtProduitName));
    }

    @Test
    public void moreThanTenMatchesLoadTheRestOnPullUpUntilNoneIsLeft() throws Exception {
        Activity a = search("tunisie");
        final ListView list = (ListView) a.findViewById(R.id.listViewProduct);
        // The total number of matches is read straight from the server with a limit of 1000; more
        // than 20 means at least three pages.
        int total = new JSONObject(Backend.post("/ws/searchproduits.php", "search=tunisie&limit1=0&limit2=1000"))
                .getJSONArray("produits").length();
        assertTrue(total > 20);
        Backend.waitFor(() -> list.getCount() > 0);
        assertEquals(10, list.getCount());
        // a pull that cannot reach the server ends its footer; the page comes with the next pull
        ViewGroup frame = (ViewGroup) a.findViewById(R.id.store_house_ptr_frame);
        Backend.sendingTo(Backend.NO_SERVER, () -> {
            pullUp(a, list);
            // The frame's last child is the footer; an alpha below 1 shows that it is ending.
            Backend.waitFor(() -> frame.getChildAt(frame.getChildCount() - 1).getAlpha() < 1);
        });
        while (list.getCount() < total) {
            final int shown = list.getCount();
            pullUp(a, list);
            Backend.waitFor(() -> list.getCount() > shown);
            // Each pull adds one page of at most 10 rows, e.g. 23 matches give 10, 20, then 23.
            assertEquals(Math.min(shown + 10, total), list.getCount());
        }
        // As many distinct names as matches means no page repeated an earlier row.
        assertEquals(total, new HashSet<>(names(list)).size());
        pullUp(a, list);
        // A pull with nothing left shows this toast and adds no row.
        assertEquals("Pas plus de résultats", ShadowToast.getTextOfLatestToast());
        assertEquals(total, list.getCount());
    }

    @Test
    public void aSearchPendingWhenTheScreenStopsIsShownWhenItComesBack() throws Exception {
        ActivityController<RechercheActivity> search = searching("cuivre");
        // The screen is stopped before results arrive and then brought back; the results must
        // still be shown.
        search.pause().stop();
        search.restart().resume();
        ListView list = (ListView) search.get().findViewById(R.id.listViewProduct);
        Backend.waitFor(() -> names(list).size() > 0);
        assertEquals(Arrays.asList("Plateau en cuivre ciselé", "Lanterne en cuivre"), names(list));
    }

    @Test
    public void aWordFoundNowhereShowsNoResult() throws Exception {
        Activity a = search("introuvable");
        final ListView list = (ListView) a.findViewById(R.id.listViewProduct);
        // The list's grandparent also holds the loading bar and the no-result view.
        final View page = (View) list.getParent().getParent();
        Backend.waitFor(() -> list.getVisibility() == View.GONE && page.findViewById(R.id.loadingBar).getVisibility() == View.GONE);
        assertEquals(View.GONE, page.findViewById(R.id.loadingBar).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_rst).getVisibility());
    }

    @Test
    public void theEventsPageFindsAnEventByAWordOfItsName() throws Exception {
        Activity a = search("kairouan");
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).select();
        final ListView list = (ListView) a.findViewById(R.id.listViewEvent);
        Backend.waitFor(() -> list.getCount() > 0);
        assertEquals(Arrays.asList("Foire du tapis de Kairouan"), names(list));
        Intent open = tap(a, list, 0);
        assertEquals(EventProfile.class.getName(), open.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(EventProfile.class, open).setup().get();
        assertEquals("Foire du tapis de Kairouan", text(page, R.id.txt_Title_Event));
    }
}
