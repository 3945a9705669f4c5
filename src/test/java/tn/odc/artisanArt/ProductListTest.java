/*
 * Checks product listing: a category's products with pull-up paging, the filter panel with region,
 * price and chips, empty results with reset, and category-to-subcategory navigation. The helpers
 * hold no state. next follows the last started Intent, and tap clicks an adapter item by position
 * or by its "nom" value. count reads the adapter size, and runUntil steps the main looper one task
 * at a time. allProducts reaches the product list through the menu's Produits entry, and
 * openFilter shows the filter fragment placed in R.id.container.
 */
package tn.odc.artisanArt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.rey.material.widget.CheckBox;
import com.rey.material.widget.Slider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ProductListTest {

    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    static void tap(AdapterView<?> list, int i) {
        // The row is built by getView, so an item that is not laid out can still be tapped; the
        // position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** Taps the cell whose row has this "nom". */
    static void tap(Activity a, int gridId, String nom) {
        AdapterView<?> grid = (AdapterView<?>) a.findViewById(gridId);
        int i = 0;
        while (!nom.equals(((HashMap<?, ?>) grid.getAdapter().getItem(i)).get("nom"))) i++;
        tap(grid, i);
    }

    static int count(Activity a, int gridId) {
        AdapterView<?> grid = (AdapterView<?>) a.findViewById(gridId);
        // The adapter is null until data arrives, and that counts as 0, so polling conditions need
        // no null check of their own.
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
    }

    /** Like Backend.waitFor, one task at a time: after a page the grid's smooth scroll re-posts itself each frame. */
    static void runUntil(BooleanSupplier cond) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Gives up after 5 seconds without failing, leaving the next assertion to report it. When
        // the looper is idle it sleeps 20 ms so backend replies can post; otherwise it runs one
        // task.
        for (long end = System.currentTimeMillis() + 5000; !cond.getAsBoolean() && System.currentTimeMillis() < end; )
            if (looper.isIdle()) Thread.sleep(20);
            else looper.runOneTask();
    }

    /** The menu's Produits entry, first page shown. */
    static FragmentActivity allProducts() throws Exception {
        Backend.start();
        FragmentActivity home = (FragmentActivity) HomeActivityTest.launch();
        home.findViewById(R.id.menu_button).performClick();
        // idle() shows the menu fragment; the later 150 ms advance covers the menu's delay before
        // it starts the product list.
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("fragment_edit_name"))
                .getDialog().findViewById(R.id.Produits).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        final FragmentActivity products = (FragmentActivity) next(home);
        Backend.waitFor(() -> count(products, R.id.gridListProduits) > 0);
        // The first page holds 10 products.
        assertEquals(10, count(products, R.id.gridListProduits));
        return products;
    }

    static View openFilter(FragmentActivity products, int buttonId) {
        products.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return products.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    @Test
    public void aCategorysProductsAreListedAndPullingUpAddsTheNextPage() throws Exception {
        Backend.start();
        final Activity home = HomeActivityTest.launch();
        Backend.waitFor(() -> count(home, R.id.gridCatégoriesList) > 0);
        home.findViewById(R.id.voir_tout_cat_home).performClick();
        final Activity categories = next(home);
        Backend.waitFor(() -> count(categories, R.id.gridListCategories) > 0);
        tap(categories, R.id.gridListCategories, "Vannerie");
        final Activity products = next(categories);
        Backend.waitFor(() -> count(products, R.id.gridListProduits) > 0);
        assertEquals(10, count(products, R.id.gridListProduits));

        ((GridView) products.findViewById(R.id.gridListProduits)).setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        View frame = products.findViewById(R.id.store_house_ptr_frame);
        long t = SystemClock.uptimeMillis();
        // DOWN at y 320, then MOVE and UP at y 20, is a 300 px upward drag, all stamped with the
        // same time.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 320}, {MotionEvent.ACTION_MOVE, 20}, {MotionEvent.ACTION_UP, 20}})
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0)); // pulled up by 300 px
        runUntil(() -> count(products, R.id.gridListProduits) > 10);
        // The second page adds 2 products, for 12 in all.
        assertEquals(12, count(products, R.id.gridListProduits));
        assertTrue(HomeActivityTest.gridTexts(products, R.id.gridListProduits).contains("Panier en alfa"));

        tap(products, R.id.gridListProduits, "Panier en alfa");
        // The tapped product's id travels to ProduitProfile as "id_product".
        assertEquals("17", shadowOf(products).getNextStartedActivity().getStringExtra("id_product")); // ProduitProfile
    }

    @Test
    public void aFilterOnARegionAndAPriceListsOnlyTheMatchesAndShowsTheChips() throws Exception {
        final FragmentActivity products = allProducts();
        View panel = openFilter(products, R.id.filtre);
        // Three regions are shown, plus a last "more" row, giving 4 items. Tapping that row
        // reveals list_regionsSuite, where Tunis sits at position 22 − 3 = 19.
        assertEquals(3 + 1, ((ListView) panel.findViewById(R.id.list_regions)).getAdapter().getCount());
        ((ListView) panel.findViewById(R.id.list_regions)).getAdapter().getView(3, null, null).performClick(); // "more"
        tap((ListView) panel.findViewById(R.id.list_regionsSuite), 22 - 3); // Tunis
        ((Slider) panel.findViewById(R.id.Prix)).setValue(130, false);
        ((CheckBox) panel.findViewById(R.id.checkboxPrix)).setChecked(false); // no products without a price
        panel.findViewById(R.id.Valider).performClick();
        // Applying the filter shows the grid again along with the reset container; the test waits
        // for both.
        Backend.waitFor(() -> products.findViewById(R.id.gridListProduits).getVisibility() == View.VISIBLE
                && products.findViewById(R.id.BtnResetContainer).getVisibility() == View.VISIBLE);
        // Valider removes the filter fragment from the container.
        assertNull(products.getSupportFragmentManager().findFragmentById(R.id.container));
        // Tunis: Pouf (160 DT) is too dear, the Carafe shows no price
        assertEquals(new HashSet<>(Arrays.asList("Plateau en cuivre ciselé", "Lanterne en cuivre")),
                HomeActivityTest.gridTexts(products, R.id.gridListProduits));
        // Only the region chip is shown, labelled with the chosen region; the category chip stays
        // hidden.
        assertEquals(View.VISIBLE, products.findViewById(R.id.BtnSelectedRegions).getVisibility());
        assertEquals("Tunis", ((TextView) products.findViewById(R.id.txtSelectedRegions)).getText().toString());
        assertEquals(View.GONE, products.findViewById(R.id.BtnSelectedCatégories).getVisibility());

        // the chip reopens the filter with the choice kept; Annuler closes it
        panel = openFilter(products, R.id.BtnSelectedRegions);
        // Reopening through the chip restores the choices: slider at 130 with its "130 DT" label,
        // checkbox off and Tunis marked.
        assertEquals(130, ((Slider) panel.findViewById(R.id.Prix)).getValue());
        assertEquals("130 DT", ((TextView) panel.findViewById(R.id.txtMaxPrice)).getText().toString());
        assertFalse(((CheckBox) panel.findViewById(R.id.checkboxPrix)).isChecked());
        ListView suite = (ListView) panel.findViewById(R.id.list_regionsSuite);
        assertEquals(View.VISIBLE, suite.getAdapter().getView(22 - 3, null, suite).findViewById(R.id.mark).getVisibility());
        panel.findViewById(R.id.Annuler).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Annuler removes the panel without changing the list.
        assertNull(products.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    public void aFilterThatMatchesNothingShowsNoProductsAndResetAndAnEmptyFilterReturnToTheFullList() throws Exception {
        final FragmentActivity products = allProducts();
        View panel = openFilter(products, R.id.filtre);
        ((Slider) panel.findViewById(R.id.Prix)).setValue(5, false); // nothing at 5 DT or less
        ((CheckBox) panel.findViewById(R.id.checkboxPrix)).setChecked(false);
        panel.findViewById(R.id.Valider).performClick();
        // A 5 DT limit matches nothing, so the empty-state view is shown and the grid hidden,
        // while the reset button stays available.
        Backend.waitFor(() -> products.findViewById(R.id.No_Products).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, products.findViewById(R.id.gridListProduits).getVisibility());
        assertEquals(View.VISIBLE, products.findViewById(R.id.BtnResetContainer).getVisibility());

        products.findViewById(R.id.BtnReset).performClick();
        // Reset starts a new list activity that shows the unfiltered first page of 10.
        final FragmentActivity again = (FragmentActivity) next(products);
        Backend.waitFor(() -> count(again, R.id.gridListProduits) > 0);
        assertEquals(10, count(again, R.id.gridListProduits));

        openFilter(again, R.id.filtre).findViewById(R.id.Valider).performClick();
        // Valider with nothing chosen finishes the screen and starts ListProduitsActivity again,
        // without filters.
        assertTrue(again.isFinishing());
        assertEquals(ListProduitsActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // a supplier without products
        final Activity none = Robolectric.buildActivity(ListProduitsActivity.class,
                new Intent().putExtra("Id_Artisan", "12")).setup().get();
        Backend.waitFor(() -> none.findViewById(R.id.No_Products).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, none.findViewById(R.id.No_Products).getVisibility());
    }

    @Test
    public void categoriesLeadToSubCategoriesAndThenToProducts() throws Exception {
        Backend.start();
        final Activity home = HomeActivityTest.launch();
        Backend.waitFor(() -> count(home, R.id.gridCatégoriesList) > 0);
        // Poterie has subcategories, so it opens a category list instead of products. Picking a
        // subcategory shows only its products, titled with its name.
        tap(home, R.id.gridCatégoriesList, "Poterie");
        final Activity sub = next(home);
        Backend.waitFor(() -> count(sub, R.id.gridListCategories) > 0);
        assertEquals(new HashSet<>(Arrays.asList("Poterie de Nabeul", "Céramique de Guellala")),
                HomeActivityTest.gridTexts(sub, R.id.gridListCategories));
        tap(sub, R.id.gridListCategories, "Poterie de Nabeul");
        final Activity products = next(sub);
        Backend.waitFor(() -> count(products, R.id.gridListProduits) > 0);
        assertEquals("Poterie de Nabeul", ((TextView) products.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(new HashSet<>(Arrays.asList("Jarre en terre cuite de Nabeul", "Plat à couscous peint")),
                HomeActivityTest.gridTexts(products, R.id.gridListProduits));
    }
}
