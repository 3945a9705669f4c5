/*
 * Tests the artisan list, its region filter and supplier profiles through Robolectric, against the
 * server Backend starts; that server's data is shared by all tests. openList goes from the home
 * screen's "voir tout" to the list. nextPage lets the paging delay pass. openProfile taps a row
 * and builds the profile that the tap started. rows binds every adapter position into a fresh
 * holder to read its name and region. Tests wait with Backend.waitFor because Volley replies come
 * from background threads and are handled on the main looper.
 */
package tn.odc.artisanArt;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tn.odc.artisanArt.fragments.CodePromoFragment;
import tn.odc.artisanArt.fragments.CreateAccountDialog;
import tn.odc.artisanArt.model.Abonnements;

/** Artisans and shops from the home screen: the list and its filter, the profile, follow, call. */
@RunWith(RobolectricTestRunner.class)
public class ArtisanTest {

    /** Home, its artisans' "voir tout", then the list with its first four and the loading row. */
    static Activity openList() throws Exception {
        // The server property must be set before the home screen sends its first request, so
        // start() comes first.
        Backend.start();
        Activity home = HomeActivityTest.launch();
        // The click waits until the link is visible; waitFor keeps running the looper meanwhile,
        // so the home screen's replies get handled.
        Backend.waitFor(() -> home.findViewById(R.id.voir_tout_artisan_home).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.voir_tout_artisan_home).performClick();
        // The list activity is built from the intent the home screen started, so it gets the same
        // extras a real launch would pass.
        Activity list = Robolectric.buildActivity(ListArtisansBoutiquesActivity.class,
                Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
        // Five rows are the first page of four artisans plus the trailing loading row.
        Backend.waitFor(() -> rows(list).size() == 5);
        return list;
    }

    /** "name|region" per row, null for the loading row. */
    static List<String> rows(Activity list) {
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.ListArtisansBoutiquesFull);
        List<String> rows = new ArrayList<>();
        // The loop reads the adapter, not the attached children, so off-screen rows are included
        // too. A null adapter gives an empty list.
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            // Each position gets a new holder of its own view type, bound once. The loading row's
            // layout has no nom view, which is why it comes out as null.
            RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(i));
            rv.getAdapter().bindViewHolder(h, i);
            TextView nom = (TextView) h.itemView.findViewById(R.id.nom);
            // A row whose region has not arrived reads "name|" with nothing after the bar.
            // nextPage and the region-failure test depend on that form.
            rows.add(nom == null ? null : nom.getText() + "|" + ((TextView) h.itemView.findViewById(R.id.region)).getText());
        }
        return rows;
    }

    /** Lets the 2 s before a page load pass, then waits for n rows with their regions. */
    static void nextPage(Activity list, int n) {
        // Moves the main looper's clock 2.1 s ahead, past the 2 s wait before a page load. The
        // allMatch check then rejects both the loading row and rows still missing their region.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        Backend.waitFor(() -> rows(list).size() == n && rows(list).stream().allMatch(r -> r != null && !r.endsWith("|")));
    }

    /** Taps a row (ItemClickSupport) and opens the profile it starts. */
    static Activity openProfile(Activity list, int position) {
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.ListArtisansBoutiquesFull);
        // Only attached rows carry ItemClickSupport's listener, so the list scrolls first and the
        // holder is awaited before the tap.
        rv.scrollToPosition(position);
        Backend.waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The wait that follows ends once the products grid has an adapter, which is when the
        // profile's data has been handled.
        Activity p = Robolectric.buildActivity(ArtisanProfile.class, Shadows.shadowOf(list).getNextStartedActivity()).setup().get();
        Backend.waitFor(() -> ((GridView) p.findViewById(R.id.gridArtisanProducts)).getAdapter() != null);
        return p;
    }

    /** Habib Ben Ammar's profile, from the list's second page (his first-visit tip goes as the layout scrolls). */
    static Activity habib() throws Exception {
        Activity list = openList();
        // The second page brings the total to eight rows, and position 7 is the last artisan on
        // that page.
        nextPage(list, 8);
        return openProfile(list, 7);
    }

    /**
     * Joins the texts of the given views with '|', with no leading bar, so one assert can check
     * several fields at once.
     */
    static String text(Activity a, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids)
            b.append(b.length() == 0 ? "" : "|").append(((TextView) a.findViewById(id)).getText());
        return b.toString();
    }

    static Fragment dialog(Activity a) {
        // This screen's dialog fragments are looked up under the tag "dialog".
        return ((AppCompatActivity) a).getSupportFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void artisansListShowsTheStoresArtisansWithRegionsAndScrollingAddsTheNextFour() throws Exception {
        Activity list = openList();
        List<String> all = new ArrayList<>(asList("Mounir Hammami|Ariana", "Karim Chaabane|Sousse", "Naziha Mansouri|Kasserine",
                "Slim Ayari|Sfax", null));
        // Four artisans with their regions, and null for the loading row.
        assertEquals(all, rows(list));
        nextPage(list, 8);
        // The second page's first artisan takes the loading row's place at index 4, and three more
        // follow. That makes eight rows with no loading row.
        all.set(4, "Leila Gharbi|Médenine");
        all.addAll(asList("Mohamed Trabelsi|Tunis", "Fatma Jlassi|Kairouan", "Habib Ben Ammar|Nabeul"));
        assertEquals(all, rows(list));
        // at the end the loading row goes when the store has no more
        ((RecyclerView) list.findViewById(R.id.ListArtisansBoutiquesFull)).scrollToPosition(7);
        // Nine rows means a loading row was added for a third page. Once the delay passes the
        // store has nothing more, so nextPage waits for the same eight rows again.
        Backend.waitFor(() -> rows(list).size() == 9);
        nextPage(list, 8);
        assertEquals(all, rows(list));
    }

    @Test
    public void aPageWhoseRegionsCannotBeLoadedIsShownAndTheListScrollsOn() throws Exception {
        Activity list = openList();
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.ListArtisansBoutiquesFull);
        // Requests keep going to the normal base at first; sendingTo puts the base back when the
        // steps end, even if one throws.
        Backend.sendingTo(Backend.BASE_URL, () -> {
            rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeRemoved(int from, int n) { // the next page has come, not its regions
                    // From this point UrlRewriter sends every request to NO_SERVER, where nothing
                    // listens, so the page's region lookups fail.
                    System.setProperty("artisanart.server", Backend.NO_SERVER);
                }
            });
            ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
            // Waits for eight toasts, so the failures have been handled before the base is
            // restored.
            Backend.waitFor(() -> ShadowToast.shownToastCount() == 8);
        });
        // With the server back, scrolling to the end must still ask for another page, which shows
        // as a ninth, loading row.
        rv.scrollToPosition(7);
        Backend.waitFor(() -> rows(list).size() == 9);
        // The second page's four artisans keep their names but show empty regions, and the
        // trailing null is the new loading row.
        assertEquals(asList("Leila Gharbi|", "Mohamed Trabelsi|", "Fatma Jlassi|", "Habib Ben Ammar|", null),
                rows(list).subList(4, rows(list).size()));
    }

    @Test
    public void filterOnOneRegionListsOnlyItsSuppliersAndAFilteredListStillScrolls() throws Exception {
        Activity list = openList();
        View panel = list.findViewById(R.id.filterLayout);
        ListView regions = (ListView) panel.findViewById(R.id.list_regions);
        ListView more = (ListView) panel.findViewById(R.id.list_regionsSuite);
        // Tapping the first region list's last entry fills the second list. It is awaited at 21
        // children before positions in it are clicked.
        list.findViewById(R.id.btnFiltre).performClick();
        regions.getAdapter().getView(regions.getAdapter().getCount() - 1, null, regions).performClick();
        Backend.waitFor(() -> more.getChildCount() == 21);
        more.performItemClick(more.getChildAt(12), 12, 0); // Nabeul, whose shop is no artisan
        panel.findViewById(R.id.Valider).performClick();
        // Two rows are the one match and a loading row. After the next page only that match is
        // left, with no loading row.
        Backend.waitFor(() -> rows(list).size() == 2);
        nextPage(list, 1);
        assertEquals(asList("Habib Ben Ammar|Nabeul"), rows(list));
        // The chosen region's name appears in the summary bar above the list.
        assertEquals("Nabeul", text(list, R.id.txtSelectedRegions));
        // the unfiltered list's pending load must not take the filter's path
        assertNull(ShadowToast.getTextOfLatestToast());

        // Reopening the filter from its summary makes the list container INVISIBLE, so it keeps
        // its layout space.
        list.findViewById(R.id.BtnSelectedRegions).performClick();
        assertEquals(View.INVISIBLE, list.findViewById(R.id.ArtisanListContainer).getVisibility());
        // These four regions are added to the choice already made: the fifth artisan shown later
        // is the match from the first filter.
        for (int i : new int[]{4, 13, 16, 19}) // Kairouan, Sfax, Sousse, Tunis
            more.performItemClick(more.getChildAt(i), i, 0);
        panel.findViewById(R.id.Valider).performClick();
        Backend.waitFor(() -> rows(list).size() == 5);
        // The first page of the five-region filter holds four artisans in the store's order, then
        // the loading row.
        assertEquals(asList("Karim Chaabane|Sousse", "Slim Ayari|Sfax", "Mohamed Trabelsi|Tunis", "Fatma Jlassi|Kairouan", null), rows(list));
        nextPage(list, 5);
        assertEquals("Habib Ben Ammar|Nabeul", rows(list).get(4));
        // No toast means no request failed along the filtered path.
        assertNull(ShadowToast.getTextOfLatestToast());
        // a next page that cannot be loaded takes its loading row away
        ((RecyclerView) list.findViewById(R.id.ListArtisansBoutiquesFull)).scrollToPosition(4);
        // Six rows are the five artisans plus a loading row for a third page.
        Backend.waitFor(() -> rows(list).size() == 6);
        // With nothing listening, the third page's load fails and the list removes its loading
        // row, going back to five rows.
        Backend.sendingTo(Backend.NO_SERVER, () -> {
            ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
            Backend.waitFor(() -> rows(list).size() == 5);
        });
        assertEquals("Habib Ben Ammar|Nabeul", rows(list).get(rows(list).size() - 1));

        // Reset starts the list activity again rather than clearing the filter in place, so the
        // started intent's class is checked.
        list.findViewById(R.id.BtnReset).performClick();
        assertEquals(ListArtisansBoutiquesActivity.class.getName(),
                Shadows.shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theShopsFilterReopenedFromItsChoiceTakesThePlaceOfTheList() throws Exception {
        Activity list = openList();
        // Fragment 1 of the list activity is the shops page, and its filter panel is separate from
        // the artisans' panel.
        View page = ((AppCompatActivity) list).getSupportFragmentManager().getFragments().get(1).getView();
        page.findViewById(R.id.btnFiltre).performClick();
        ListView regions = (ListView) page.findViewById(R.id.list_regions);
        Backend.waitFor(() -> regions.getChildCount() > 0);
        // Choosing the first region and validating makes the shops list visible.
        regions.performItemClick(regions.getChildAt(0), 0, 0);
        page.findViewById(R.id.Valider).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.BoutiqueListContainer).getVisibility());
        // Tapping the summary brings the filter back in place of the list: the panel becomes
        // visible and the list invisible.
        page.findViewById(R.id.BtnSelectedRegions).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.filterLayout).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.BoutiqueListContainer).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measure: the description's "read more"
    public void profileShowsTheSuppliersDataAndProducts() throws Exception {
        Activity p = habib();
        // text() joins the name, tagline, region and review count; the count is shown in
        // parentheses.
        assertEquals("Habib Ben Ammar|« Potier de père en fils depuis 1962 »|Nabeul|(2 avis)",
                text(p, R.id.txtArtisanName, R.id.txtArtisanAccroche, R.id.region, R.id.ArtisanAvis));
        assertTrue(text(p, R.id.description).startsWith("Habib façonne au tour des jarres"));
        // With native text measuring, the long description gets a "read more" button. Tapping it
        // switches the label to the collapse text.
        p.findViewById(R.id.Btn_ReadMore).performClick();
        assertEquals("Réduire", text(p, R.id.txtBtnMore));
        assertEquals(View.VISIBLE, p.findViewById(R.id.Container).getVisibility()); // video
        assertTrue(text(p, R.id.map).endsWith("36.4561, 10.7376 : Habib Ben Ammar"));
        // The directions button starts a geo: intent that carries the coordinates, with the
        // supplier's name as the query label.
        p.findViewById(R.id.Itinéraire).performClick();
        assertEquals("geo:36.4561,10.7376?q=36.4561,10.7376(Habib Ben Ammar)", Shadows.shadowOf(p).getNextStartedActivity().getDataString());

        p.findViewById(R.id.SupplierGalleryViewer).performClick(); // 3 photos and the logo
        // The gallery gets its four pictures in the "Images" extra.
        assertEquals(4, Shadows.shadowOf(p).getNextStartedActivity().getStringArrayListExtra("Images").size());
        assertEquals(4, ((GridView) p.findViewById(R.id.gridArtisanProducts)).getAdapter().getCount()); // 3 and "voir tout"
        // "voir tout" opens the product list, passing the supplier's id as the Id_Artisan extra.
        p.findViewById(R.id.voir_tout_container).performClick();
        Intent products = Shadows.shadowOf(p).getNextStartedActivity();
        assertEquals(ListProduitsActivity.class.getName(), products.getComponent().getClassName());
        assertEquals("1", products.getStringExtra("Id_Artisan"));

        p.findViewById(R.id.abonnement_container).performClick(); // anonymous
        // Following without an account opens the account-creation dialog under the "dialog" tag.
        Backend.waitFor(() -> dialog(p) != null);
        assertTrue(dialog(p) instanceof CreateAccountDialog);
        // The promo button then shows a CodePromoFragment, which gets the supplier's code as its
        // "Code" argument.
        p.findViewById(R.id.btnCodePromo).performClick();
        Backend.waitFor(() -> dialog(p) instanceof CodePromoFragment);
        assertEquals("HABIB20", dialog(p).getArguments().getString("Code"));
    }

    @Test
    public void anUnknownSupplierTakesTheWaitDialogAwayAndItsDirectionsAndBackDoNoHarm() {
        Backend.start();
        // Id 999 matches no supplier, and the profile is built straight from an intent, with no
        // list screen behind it.
        Activity p = Robolectric.buildActivity(ArtisanProfile.class, new Intent().putExtra("id_supplier", "999")).setup().get();
        // waitFor returns quietly on timeout, so the assert that follows checks that the wait
        // dialog really went away.
        Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        p.findViewById(R.id.Itinéraire).performClick(); // no position to show
        // No position was loaded, so no directions intent is started.
        assertNull(Shadows.shadowOf(p).getNextStartedActivity());
        p.onBackPressed(); // alone in its task, without "source"
        assertTrue(p.isFinishing());
    }

    @Test
    public void followThenUnfollowUpdatesTheBackEndAndAbonnements() throws Exception {
        // A new address from nanoTime on each run registers a fresh customer in the shared data.
        String email = "suivi" + System.nanoTime() + "@example.com";
        Backend.post("/ws/adduser.php", "firstname=Sami&lastname=Ferchichi&passwd=suivi2026&email=" + email);
        // signIn stores the customer's id in the session, so the follow is made for this customer
        // and not for the anonymous user.
        String me = Backend.signIn(email, "suivi2026").id;
        // Position 1 is the second artisan of the first page.
        Activity p = openProfile(openList(), 1);
        ImageView icon = (ImageView) p.findViewById(R.id.img_Abonnement);
        p.findViewById(R.id.abonnement_container).performClick();
        // The label changes once the follow request has been answered. The icon is then checked by
        // the resource it was made from.
        Backend.waitFor(() -> text(p, R.id.txt_Abonnement).equals("Se désabonner"));
        assertEquals(R.mipmap.desabonner, Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The follow is also stored locally as an Abonnements row, keyed by the supplier id "7"
        // and the type "artisan".
        Abonnements a = new Abonnements().getAbonnementById("7", "artisan");
        assertEquals("Karim Chaabane|Sousse", a.name_supplier + "|" + a.region);

        // the back end kept the follow: the second tap removes it there
        p.findViewById(R.id.abonnement_container).performClick();
        Backend.waitFor(() -> text(p, R.id.txt_Abonnement).equals("S'abonner"));
        assertEquals(R.mipmap.abonner, Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The second tap removes the local row as well.
        assertNull(new Abonnements().getAbonnementById("7", "artisan"));
        // Asks the server directly, outside the app, for this customer's follow of supplier 7.
        assertTrue(Backend.post("/ws/abonnements.php", "type=artisan&id_suivi=7&id_customer=" + me).contains("\"abonnements\""));
    }

    @Test
    public void callDialogDialsTheChosenNumber() throws Exception {
        // Signs in before the profile is opened, so the session already holds this customer's id.
        Backend.signIn("test@example.com", "secret123");
        Activity p = habib();
        p.findViewById(R.id.txt_call).performClick();
        // The call chooser is a plain Dialog, taken from Robolectric's record of the latest dialog
        // shown.
        Dialog call = ShadowDialog.getLatestDialog();
        assertEquals("72285310", ((TextView) call.findViewById(R.id.supplierPhoneNumber1)).getText().toString());
        call.findViewById(R.id.btnCall).performClick(); // two numbers, none chosen yet
        // With neither number chosen, the call button starts no intent.
        assertNull(Shadows.shadowOf(p).getNextStartedActivity());
        // Choosing the second radio button selects the second number, sent in international form.
        // ACTION_DIAL opens the dialer without placing the call.
        call.findViewById(R.id.rb2).performClick();
        call.findViewById(R.id.btnCall).performClick();
        Intent dial = Shadows.shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+21698123456", dial.getDataString());
    }
}
