/*
 * Checks the news flow: the home news grid, the full list reached by its "voir tout" cell or
 * button, and the detail page ActualiteProfile. The detail page is opened from the list, the home
 * grid, the highlight and directly by id. homeNews starts Backend, launches home and stores it in
 * the static home field that later steps reuse. openList builds on it and waits until the first
 * row shows the served picture. page flattens a detail screen to title|date|HTML, so pages reached
 * by different paths can be compared as strings.
 */
package tn.odc.artisanArt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tn.odc.artisanArt.utils.JsonRequests.JSONaLaUne;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /** The data store's active news (stubs/data/khomsaactualiters.json), newest first. */
    static final List<String> ACTIVE = Arrays.asList("Formation à la vente en ligne pour les artisanes|2026-10-05",
            "Les artisans de Nabeul à l'honneur|2026-05-20", "Nouvelle collection de tapis de Kairouan|2025-09-02",
            "Ouverture du portail des artisans|2025-03-10");

    /**
     * Set by homeNews; the later steps of the same test read it to click on the home screen again.
     */
    static Activity home;

    static GridView homeNews() throws Exception {
        Backend.start();
        home = HomeActivityTest.launch();
        final GridView grid = (GridView) home.findViewById(R.id.gridActualitésList);
        // The grid's adapter is set only once the backend data has arrived, so a non-null adapter
        // means the news are loaded.
        Backend.waitFor(() -> grid.getAdapter() != null);
        return grid;
    }

    static Activity next(Activity from) throws Exception {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** The picture served by the data store (96 px wide), not the 48 px placeholder. */
    static boolean served(View image) {
        // The served picture is told apart from the placeholder by its bitmap width of 96 px.
        return ((ImageView) image).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getWidth() == 96;
    }

    static ListView openList() throws Exception {
        GridView grid = homeNews();
        // The grid's fourth cell (position 3) is the "voir tout" cell. next() consumes the Intent
        // it starts, so the button's Intent below is the one followed next.
        grid.performItemClick(grid.getChildAt(3), 3, 3); // the "voir tout" cell
        assertTrue(next(home) instanceof ListActualitesActivity);
        home.findViewById(R.id.voir_tout_actu_home).performClick();
        final ListView list = (ListView) next(home).findViewById(R.id.list);
        // Waits both for rows and for the first row's picture, since pictures load after the text.
        Backend.waitFor(() -> list.getAdapter().getCount() > 0 && served(list.getChildAt(0).findViewById(R.id.img_Actu)));
        return list;
    }

    @Test
    public void homeVoirToutOpensTheActiveNewsNewestFirstWithTheirPictures() throws Exception {
        ListView list = openList();
        List<String> shown = new ArrayList<>();
        // getView builds every row, including those not laid out, so the whole list is compared
        // and not just the visible part.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            shown.add(((TextView) row.findViewById(R.id.txt_title_List)).getText() + "|" + ((TextView) row.findViewById(R.id.date)).getText());
        }
        assertEquals(ACTIVE, shown);
        assertTrue(served(list.getChildAt(0).findViewById(R.id.img_Actu)));
        // The progress bar is hidden once the list is filled.
        assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.ProgressBarActualite).getVisibility());
    }

    static String page(Activity page) {
        // The description is a WebView, so its content is read from the shadow's last
        // loadDataWithBaseURL call.
        return ((TextView) page.findViewById(R.id.txt_Title_Actu)).getText() + "|" + ((TextView) page.findViewById(R.id.txt_Date_Actu)).getText()
                + "|" + Shadows.shadowOf((WebView) page.findViewById(R.id.txt_Description_Actu)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void pagesFromTheListTheHomeTheHighlightAndById_showTheSameItem() throws Exception {
        ListView list = openList();
        list.performItemClick(list.getChildAt(0), 0, 0);
        // peek leaves the Intent queued so next() can still follow it. The "who" extra tells the
        // page it was opened from the list.
        Intent tapped = Shadows.shadowOf((Activity) list.getContext()).peekNextStartedActivity();
        assertEquals("List", tapped.getStringExtra("who"));
        final Activity fromList = next((Activity) list.getContext());
        String shown = page(fromList);
        // The page prefixes the formatted date with "Publié le" and wraps the description in a
        // full HTML document.
        assertTrue(shown, shown.startsWith("Formation à la vente en ligne pour les artisanes|Publié le 05 Oct 2026|<html>"));
        assertTrue(shown.contains("<body><p>Formation à la vente en ligne pour les artisanes.</p>"));
        Backend.waitFor(() -> served(fromList.findViewById(R.id.img_Actu)));
        assertTrue(served(fromList.findViewById(R.id.img_Actu)));

        // The Facebook button starts an ACTION_SEND share whose text ends with the item's post id,
        // 5 here.
        fromList.findViewById(R.id.btn_Facebook_Actu).performClick();
        Intent share = Shadows.shadowOf(fromList).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id_post=5&controller=post"));

        // Clearing the log makes the first Analytics entry the one logged by the page opened by
        // id.
        ShadowLog.clear();
        final Activity byId = Robolectric.buildActivity(ActualiteProfile.class, new Intent().putExtra("id_actu", "5")).setup().get();
        Backend.waitFor(() -> ((TextView) byId.findViewById(R.id.txt_Title_Actu)).length() > 0);
        assertEquals(shown, page(byId));
        assertEquals("item_viewed type=actualite id=5 name=Formation à la vente en ligne pour les artisanes",
                ShadowLog.getLogsForTag("Analytics").get(0).msg);
        // The page closes its progress dialog once the item is loaded.
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());

        GridView grid = (GridView) home.findViewById(R.id.gridActualitésList);
        // Home grid cell 0 holds the newest news, so it must open the same page as the list's
        // first row.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(shown, page(next(home)));

        // The highlight's news branch (a_la_unes.json's "actualiter" entry names news 5)
        new JSONaLaUne((AppCompatActivity) home).makeRequestActualite("5");
        Backend.waitFor(() -> ((TextView) home.findViewById(R.id.desc_ala_une)).getText().toString().startsWith("Formation"));
        home.findViewById(R.id.image_a_la_une).performClick();
        assertEquals(shown, page(next(home)));
    }

    @Test
    public void anUnknownIdEndsTheWaitWithAMessage() throws Exception {
        Backend.start();
        // For an id the data store doesn't have, the wait ends with the time_out toast and a
        // closed progress dialog. The title stays empty, and the share button starts nothing.
        Activity page = Robolectric.buildActivity(ActualiteProfile.class, new Intent().putExtra("id_actu", "999")).setup().get();
        Backend.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(page.getString(R.string.time_out), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        assertEquals(0, ((TextView) page.findViewById(R.id.txt_Title_Actu)).length());
        page.findViewById(R.id.btn_Facebook_Actu).performClick(); // nothing to share
        assertNull(Shadows.shadowOf(page).getNextStartedActivity());
    }
}
