/*
 * Tests the menu's Favoris, Abonnements and Régions entries for a signed-in user. Each test signs
 * in, opens the menu through menu and checks three things: the screen that opens, the local
 * Favoris or Abonnements store, and the back end's replies. menu depends on the menu dialog
 * fragment tagged "fragment_edit_name" being attached. regions compares dialogs from before and
 * after the tap to tell whether the explanation appeared. regionList reads the region list
 * fragment, which sits under the tag "dialog".
 */
package tn.odc.artisanArt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tn.odc.artisanArt.MenuAccountTest.follow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import tn.odc.artisanArt.fragments.ListRegionsFragment;
import tn.odc.artisanArt.model.Abonnements;
import tn.odc.artisanArt.model.Favoris;

/** Favoris, Abonnements and Régions from the menu, for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    /**
     * This is the picture URL of product 3; it counts as loaded once the image loader's memory
     * cache holds a bitmap for it.
     */
    static final String IMAGE = "https://www.crafts-store.example/api/images/products/3/5";

    /** Signs in a new account, so the shared back end keeps its state; its id. */
    static String newAccount() {
        // nanoTime keeps every address distinct, so each test starts with no favourites or follows
        // on the shared back end.
        String email = "rim.gharbi" + System.nanoTime() + "@example.com";
        Backend.post("/ws/adduser.php", "firstname=Rim&lastname=Gharbi&email=" + email + "&passwd=motdepasse8");
        return Backend.signIn(email, "motdepasse8").id;
    }

    /** Opens the menu of a screen, taps an entry, runs its 100 ms delay. */
    static void menu(Activity screen, int entry) {
        screen.findViewById(R.id.menu_button).performClick();
        // Idling the main looper lets the menu's dialog fragment attach, so the tag lookup below
        // finds it instead of returning null.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("fragment_edit_name"))
                .getDialog().findViewById(entry).performClick();
        // 150 ms covers the entry's 100 ms delay with a margin, so the started activity or dialog
        // exists on return.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    static Set<String> texts(View row) {
        // A Set drops duplicate strings and order, so callers compare contents only.
        Set<String> texts = new HashSet<>();
        HomeActivityTest.collectTexts(row, texts);
        return texts;
    }

    static boolean loaded(String url) {
        // This is true as soon as any cached bitmap for the URL exists, whatever size it was
        // decoded at.
        return !MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).isEmpty();
    }

    static boolean orange(View row) {
        // The name's current colour is compared with the orange resource resolved for the row's
        // context.
        return ((TextView) row.findViewById(R.id.name)).getCurrentTextColor() == ContextCompat.getColor(row.getContext(), R.color.orange);
    }

    /** Whether the back end holds the customer's follow of a region: its toggle, read then undone. */
    static boolean followsRegion(String customer, String region) {
        String form = "id_customer=" + customer + "&type=region&id_suivi=" + region;
        // Each post toggles the follow. If the region was followed, the first post removes it and
        // its reply contains "message", and the second post restores it. If not, the first post
        // adds the follow and the second removes it. Either way, the back end ends as it started.
        boolean had = Backend.post("/ws/abonnements.php", form).contains("message");
        Backend.post("/ws/abonnements.php", form);
        return had;
    }

    /** Taps Régions in the menu; the explanation dialog when it shows, else null. */
    static Dialog regions(Activity screen) {
        Dialog before = ShadowDialog.getLatestDialog();
        menu(screen, R.id.Regions);
        Dialog latest = ShadowDialog.getLatestDialog();
        // If the tap opened no new dialog, latest is still before, and null is returned even when
        // both are null. The check on R.id.dont keeps other dialogs from being taken for the
        // explanation.
        return latest != before && latest.findViewById(R.id.dont) != null ? latest : null;
    }

    static ListRegionsFragment regionList(Activity screen) {
        // Idling commits pending fragment transactions first; the result is null when no fragment
        // is tagged "dialog".
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return (ListRegionsFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void aProductLikedOnItsPageIsListedUnderFavorisAndOpensAgainFromThere() throws Exception {
        Backend.start();
        newAccount();
        Activity home = HomeActivityTest.launch();
        menu(home, R.id.favoris);
        Activity favourites = follow(home);
        // With nothing saved yet, the favourites screen shows both empty messages, one for each
        // tab.
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.No_fav).getVisibility());
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.No_Abonnements).getVisibility());

        final Activity start = HomeActivityTest.launch();
        // The home screen's featured product is clicked only once its description is filled, and
        // that click opens the product page.
        Backend.waitFor(() -> ((TextView) start.findViewById(R.id.desc_ala_une)).length() > 0);
        start.findViewById(R.id.image_a_la_une).performClick();
        final Activity page = follow(start);
        Backend.waitFor(() -> ((TextView) page.findViewById(R.id.ArtisanName)).length() > 0);
        page.findViewById(R.id.Like_button).performClick();
        // The like counts as done once product "3" is in the local Favoris store.
        Backend.waitFor(() -> new Favoris().hasProduct("3"));

        menu(page, R.id.favoris);
        favourites = follow(page);
        assertTrue(favourites instanceof ListFavorisActivity);
        // Favoris opens on pager page 0, and Abonnements opens the same kind of screen on page 1.
        assertEquals(0, ((ViewPager) favourites.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(View.GONE, favourites.findViewById(R.id.No_fav).getVisibility());
        final ListView list = (ListView) favourites.findViewById(R.id.ListFavoris);
        // The wait requires both the row's texts and the cached picture, since the image arrives
        // separately from the text.
        Backend.waitFor(() -> list.getChildCount() == 1 && texts(list.getChildAt(0)).contains("Habib Ben Ammar")
                && loaded(IMAGE));
        assertEquals(new HashSet<>(Arrays.asList("Tajine en céramique émaillée", "Habib Ben Ammar", "Nabeul")),
                texts(list.getChildAt(0)));
        assertTrue(loaded(IMAGE));
        list.getChildAt(0).performClick();
        final Activity again = follow(favourites);
        Backend.waitFor(() -> ((TextView) again.findViewById(R.id.txtProduitName)).length() > 0);
        assertEquals("Tajine en céramique émaillée", ((TextView) again.findViewById(R.id.txtProduitName)).getText().toString());
    }

    @Test
    public void aFollowedSupplierIsListedUnderAbonnements() throws Exception {
        Backend.start();
        newAccount();
        final Activity home = HomeActivityTest.launch();
        final GridView artisans = (GridView) home.findViewById(R.id.gridArtisansList);
        Backend.waitFor(() -> artisans.getChildCount() > 1);
        // The first artisan tile is clicked, and its supplier id is read back from the Intent that
        // the click started.
        artisans.performItemClick(artisans.getChildAt(0), 0, 0);
        final Activity artisan = follow(home);
        String supplier = artisan.getIntent().getStringExtra("id_supplier");
        Backend.waitFor(() -> ((TextView) artisan.findViewById(R.id.txtArtisanName)).length() > 0);
        String name = ((TextView) artisan.findViewById(R.id.txtArtisanName)).getText().toString();
        artisan.findViewById(R.id.abonnement_container).performClick();
        // The follow counts as done once the local Abonnements store has this supplier.
        Backend.waitFor(() -> new Abonnements().hasSupplier(supplier));

        Activity start = HomeActivityTest.launch();
        menu(start, R.id.abonnemnts);
        Activity follows = follow(start);
        assertTrue(follows instanceof ListAbonnementActivity);
        assertEquals(1, ((ViewPager) follows.findViewById(R.id.pager)).getCurrentItem());
        ListView list = (ListView) follows.findViewById(R.id.list);
        assertEquals(1, list.getChildCount());
        assertTrue(texts(list.getChildAt(0)).contains(name));
        list.getChildAt(0).performClick();
        // Tapping the followed row must open ArtisanProfile with the same supplier id.
        Intent profile = Shadows.shadowOf(follows).getNextStartedActivity();
        assertEquals(ArtisanProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals(supplier, profile.getStringExtra("id_supplier"));
    }

    @Test
    public void followingARegionTurnsItOrangeAndStoresItASecondTapUndoesIt() throws Exception {
        Backend.start();
        String customer = newAccount();
        Activity home = HomeActivityTest.launch();
        // For a new account the explanation dialog shows first, and its OK button opens the region
        // list.
        regions(home).findViewById(R.id.okButton).performClick();
        ListView list = (ListView) regionList(home).getDialog().findViewById(R.id.list_regions);
        // Child 1 is the second row, "Béja", whose region id is "2".
        View row = list.getChildAt(1);
        assertEquals("Béja", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertFalse(orange(row));
        list.performItemClick(row, 1, 0);
        // The row turns orange right after the tap, before the back end has answered.
        assertTrue(orange(row));
        Backend.waitFor(() -> new Abonnements().hasRegion("2"));
        assertTrue(followsRegion(customer, "2"));
        // A view built fresh for position 1 is also orange, so the colour comes from stored state
        // and not only from the tapped view.
        assertTrue(orange(list.getAdapter().getView(1, null, list))); // as the list shows it again
        assertTrue(new Abonnements().All().isEmpty()); // not among the followed suppliers

        // Tapping the same row again removes the follow, both from the local store and from the
        // back end.
        list.performItemClick(row, 1, 0);
        assertFalse(orange(row));
        Backend.waitFor(() -> !new Abonnements().hasRegion("2"));
        assertFalse(new Abonnements().hasRegion("2"));
        assertFalse(followsRegion(customer, "2"));
        assertFalse(orange(list.getAdapter().getView(1, null, list)));

        // a tap that cannot reach the server leaves the row as it was
        Backend.sendingTo(Backend.NO_SERVER, () -> {
            list.performItemClick(row, 1, 0);
            // The wait reads the laid-out child at position 1 and ends once it is not orange.
            Backend.waitFor(() -> !orange(list.getChildAt(1)));
            assertFalse(orange(list.getChildAt(1)));
        });
    }

    @Test
    public void theExplanationIsNotShownAgainOnceItsBoxIsTicked() throws Exception {
        Backend.start();
        // This test signs in an existing account instead of creating one.
        Backend.signIn("test@example.com", "secret123");
        Activity home = HomeActivityTest.launch();
        regions(home).findViewById(R.id.okButton).performClick();
        regionList(home).getDialog().findViewById(R.id.regions_close).performClick();
        // The close button removes the region list fragment entirely.
        assertNull(regionList(home));

        Dialog explanation = regions(home);
        ((CheckBox) explanation.findViewById(R.id.dont)).setChecked(true);
        explanation.findViewById(R.id.okButton).performClick();
        regionList(home).dismiss();
        assertNull(regionList(home));

        home = HomeActivityTest.launch();
        // On a new launch no explanation dialog appears, and the region list shows straight away.
        assertNull(regions(home));
        assertTrue(regionList(home).getDialog().isShowing());
    }
}
