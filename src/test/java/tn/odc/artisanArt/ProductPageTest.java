/*
 * Robolectric tests drive the product screen, ProduitProfile, against the back end that Backend
 * starts, and check what the screen shows and which activities or dialogs its buttons open. Most
 * tests reach the screen through openHighlightedProduct, which follows the same route as a user:
 * home screen, then a click on the highlighted product. The helpers work around timing: dialog and
 * loaded poll with Backend.waitFor for a fragment or for a cached bitmap, because neither is ready
 * when the click returns. Tests that change server data read it back through inWishlist, or put
 * the old rating back in a finally block.
 */
package tn.odc.artisanArt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static tn.odc.artisanArt.EventsTest.text;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import tn.odc.artisanArt.fragments.CodePromoFragment;
import tn.odc.artisanArt.fragments.CreateAccountDialog;
import tn.odc.artisanArt.fragments.RatingDialog;
import tn.odc.artisanArt.model.Favoris;

/** The product page, opened from the home screen's highlighted product (the tajine, product 3). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring, for the description's line count
public class ProductPageTest {
    /**
     * Base URL of product 3's pictures; the strip test appends the picture ids 4, 5 and 6 to it.
     */
    static final String IMAGES = "https://www.crafts-shop.example/api/images/products/3/";

    /**
     * Returns the fragment tagged "dialog" once it is attached; the wait is needed because a
     * lookup made right after the click could still give null.
     */
    static Fragment dialog(final ProduitProfile page) {
        Backend.waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        return page.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /**
     * True when the image loader's memory cache holds at least one bitmap for the URL, at any
     * size, because cache keys are the URI plus a size suffix such as "_80x80".
     */
    static boolean loaded(String url) {
        return !MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).isEmpty();
    }

    /** Home, then its highlighted product, loaded. */
    static ProduitProfile openHighlightedProduct() throws Exception {
        Backend.start();
        final Activity home = HomeActivityTest.launch();
        // Waits until home has filled the highlighted product's description, so that the image
        // click below acts on loaded data.
        Backend.waitFor(() -> ((TextView) home.findViewById(R.id.desc_ala_une)).length() > 0);
        home.findViewById(R.id.image_a_la_une).performClick();
        // The page is built from the intent the click really started, so it gets whatever extras
        // home put there.
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        final ProduitProfile page = Robolectric.buildActivity(ProduitProfile.class, next).setup().get();
        // The artisan name and the visible promo button both come from the product's load; callers
        // assume both are ready.
        Backend.waitFor(() -> text(page, R.id.ArtisanName).length() > 0
                && page.findViewById(R.id.btnCodePromo).getVisibility() == View.VISIBLE);
        return page;
    }

    /** Whether the back end's wishlist holds it: its toggle, read then undone. */
    static boolean inWishlist(String customer, String product) {
        // The endpoint toggles the product, so the first post adds or removes it; a reply
        // containing "message" is read as "it was there", and the second post toggles it back so
        // the wishlist ends as it began.
        String form = "id_customer=" + customer + "&id_product=" + product;
        boolean had = Backend.post("/ws/addwishlist.php", form).contains("message");
        Backend.post("/ws/addwishlist.php", form);
        return had;
    }

    @Test
    public void thePageShowsTheProductOfTheDataStore() throws Exception {
        ProduitProfile page = openHighlightedProduct();
        assertEquals("Tajine en céramique émaillée", text(page, R.id.txtProduitName));
        assertEquals("62.000 DT", text(page, R.id.Prix));
        assertEquals(4f, ((RatingBar) page.findViewById(R.id.ProductRatings)).getRating(), 0.01);
        assertEquals("(1 avis)", text(page, R.id.ProductAvis));
        assertEquals("Habib Ben Ammar", text(page, R.id.ArtisanName));

        TextView description = (TextView) page.findViewById(R.id.ProduitDescription);
        assertTrue(text(page, R.id.ProduitDescription).endsWith("peuvent varier."));
        // The description starts folded to 6 lines; Read more lifts the limit to Integer.MAX_VALUE
        // and relabels its button.
        assertEquals(6, description.getMaxLines());
        page.findViewById(R.id.Btn_ReadMore).performClick();
        assertEquals(Integer.MAX_VALUE, description.getMaxLines());
        assertEquals("Réduire", text(page, R.id.txtBtnMore));

        // The artisan picture opens ArtisanProfile for supplier "1", and the share button sends
        // the product's shop URL as plain text.
        page.findViewById(R.id.image_artisan).performClick();
        Intent artisan = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(ArtisanProfile.class.getName(), artisan.getComponent().getClassName());
        assertEquals("1", artisan.getStringExtra("id_supplier"));
        page.findViewById(R.id.share_btn).performClick();
        Intent share = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://www.crafts-shop.example/3-.html", share.getStringExtra(Intent.EXTRA_TEXT));
        Shadows.shadowOf(page).setIsTaskRoot(false); // opened from the home screen
        // After setIsTaskRoot(false), the back button only finishes the page instead of starting
        // another screen.
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aProductWithoutShownPriceVideoPromoOrSecondPictureShowsNone() {
        Backend.start();
        // Product 7 is opened directly with an id_product extra, without the home screen.
        final ProduitProfile page = Robolectric.buildActivity(ProduitProfile.class,
                new Intent().putExtra("id_product", "7")).setup().get();
        Backend.waitFor(() -> text(page, R.id.ArtisanName).length() > 0);
        assertEquals("Margoum de Gafsa", text(page, R.id.txtProduitName));
        // This product has no shown price, video, promo, second picture or long description, so
        // each of these views must be GONE.
        for (int id : new int[]{R.id.PrixContainer, R.id.Container, R.id.btnCodePromo, R.id.PromoIcon,
                R.id.left_arrow, R.id.right_arrow, R.id.ReadMoreContainer})
            assertEquals(View.GONE, page.findViewById(id).getVisibility());
        page.onBackPressed(); // alone in its task, without "source"
        assertTrue(page.isFinishing());
    }

    @Test
    public void theStripChangesTheBigPictureWhichOpensFullScreenAndTheVideoItsPlayer() throws Exception {
        ProduitProfile page = openHighlightedProduct();
        GridView strip = (GridView) page.findViewById(R.id.Gallery);
        // getView with a null convertView builds a fresh row view for strip position 1, which is
        // picture 4; the click must then load that picture into the big viewer.
        strip.performItemClick(strip.getAdapter().getView(1, null, strip), 1, 0);
        Backend.waitFor(() -> loaded(IMAGES + "4"));
        assertTrue(loaded(IMAGES + "4")); // in the big viewer

        page.findViewById(R.id.ProduitGalleryViewer).performClick();
        Intent photos = Shadows.shadowOf(page).getNextStartedActivity();
        // The full-screen intent lists all the pictures in strip order 5, 4, 6, and the viewer
        // opens on index 1, the picture chosen in the strip.
        assertEquals(Arrays.asList(IMAGES + "5", IMAGES + "4", IMAGES + "6"), photos.getStringArrayListExtra("Images"));
        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, photos).setup().get();
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
        // A second viewer gets one picture already cached at 80 and 480 px and no network load;
        // its first page must still show a drawable. "Position" is passed as a String.
        String photo = "https://www.shopfront.example/modules/gallerysupplier/img/1/vue_atelier.png"; // in memory at two sizes
        ImageLoader.getInstance().getMemoryCache().put(photo + "_80x80", Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888));
        ImageLoader.getInstance().getMemoryCache().put(photo + "_480x480", Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888));
        viewer = Robolectric.buildActivity(PhotoViewActivity.class, new Intent()
                .putStringArrayListExtra("Images", new ArrayList<>(Arrays.asList(photo))).putExtra("Position", "0")).setup().get();
        assertNotNull(((ImageView) ((ViewPager) viewer.findViewById(R.id.pager)).getChildAt(0)).getDrawable());

        // The video container starts the player with the video id, and the player's WebView loads
        // the matching embed URL.
        page.findViewById(R.id.Container).performClick();
        Intent video = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals("Tj9fGk2LmQw", video.getStringExtra("VIDEO_ID"));
        YoutubeFullScreenActivity player = Robolectric.buildActivity(YoutubeFullScreenActivity.class, video).setup().get();
        View web = ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(Shadows.shadowOf((WebView) web).getLastLoadedUrl().contains("/embed/Tj9fGk2LmQw"));
    }

    @Test
    public void likeThenUnlikeChangesTheWishlistHereAndThereAndAFailedCallNeither() throws Exception {
        // nanoTime makes the address new on each run, so the account starts with an empty
        // wishlist.
        String email = "sonia.mejri" + System.nanoTime() + "@example.com";
        Backend.post("/ws/adduser.php", "firstname=Sonia&lastname=Mejri&email=" + email + "&passwd=motdepasse6");
        String customer = Backend.signIn(email, "motdepasse6").id;
        final ProduitProfile page = openHighlightedProduct();
        final View like = page.findViewById(R.id.Like_button);
        // Each wait covers both the local Favoris store and the re-enabled button, so the next
        // click does not land while the call is still running.
        like.performClick();
        Backend.waitFor(() -> new Favoris().hasProduct("3") && like.isEnabled());
        assertTrue(new Favoris().hasProduct("3"));
        assertTrue(inWishlist(customer, "3"));
        like.performClick();
        Backend.waitFor(() -> !new Favoris().hasProduct("3") && like.isEnabled());
        assertFalse(new Favoris().hasProduct("3"));
        assertFalse(inWishlist(customer, "3"));

        // Inside sendingTo(NO_SERVER) the like call cannot reach a server; afterwards the button
        // is enabled again, a no-connection toast is shown, the wait dialog is closed and Favoris
        // still lacks product 3.
        Backend.sendingTo(Backend.NO_SERVER, () -> {
            like.performClick();
            Backend.waitFor(like::isEnabled);
        });
        assertTrue(like.isEnabled());
        assertEquals(page.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the wait dialog
        assertFalse(new Favoris().hasProduct("3"));
    }

    @Test
    public void anAnonymousLikeOrRatingOpensTheAccountDialog() throws Exception {
        final ProduitProfile page = openHighlightedProduct();
        // No account is signed in here, so a like opens the account dialog.
        page.findViewById(R.id.Like_button).performClick();
        CreateAccountDialog account = (CreateAccountDialog) dialog(page);
        // The test waits until the dismissed dialog is gone, so that the next dialog(page) lookup
        // does not return the old fragment.
        account.dismissAllowingStateLoss();
        Backend.waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("dialog") == null);
        page.findViewById(R.id.BtnRating).performClick();
        assertTrue(dialog(page) instanceof CreateAccountDialog);
    }

    @Test
    public void thePromoDialogShowsTheProductsCode() throws Exception {
        ProduitProfile page = openHighlightedProduct();
        assertTrue(page.findViewById(R.id.PromoIcon).isShown());
        page.findViewById(R.id.btnCodePromo).performClick();
        View promo = ((CodePromoFragment) dialog(page)).getView();
        // The five promo fields are joined with '|' so that one assertion checks all of them and
        // their order.
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.PromoTitle, R.id.code_promo, R.id.DateDeb, R.id.DateFin, R.id.promoDescription})
            shown.append(((TextView) promo.findViewById(id)).getText()).append('|');
        assertEquals("Code promo : Tajine en céramique émaillée|TAJINE15|Du 01-01-2026|Au 31-12-2099|"
                + "15 % de remise sur le tajine émaillé|", shown.toString());
    }

    @Test
    public void aRatingChangesTheAverageShown() throws Exception {
        // This customer's 4-star rating is the product's only review.
        Backend.signIn("amira@example.com", "amira2026"); // she gave the tajine 4 stars
        try {
            final ProduitProfile page = openHighlightedProduct();
            page.findViewById(R.id.BtnRating).performClick();
            RatingDialog rating = (RatingDialog) dialog(page);
            // The rating dialog receives the signed-in customer's id as an argument.
            assertEquals("2", rating.getArguments().getString("id_customer"));
            ((RatingBar) rating.getDialog().findViewById(R.id.rating_bar)).setRating(2);
            rating.getDialog().findViewById(R.id.rating_send).performClick();
            final RatingBar stars = (RatingBar) page.findViewById(R.id.ProductRatings);
            // With a single review, the average equals her new rating: 4 becomes 2. The count
            // stays "(1 avis)" because her rating is replaced, not added.
            Backend.waitFor(() -> stars.getRating() == 2f);
            assertEquals(2f, stars.getRating(), 0.01);
            assertEquals("(1 avis)", text(page, R.id.ProductAvis));
        } finally {
            // Puts her 4-star rating back, so other tests see the average of 4 again.
            Backend.post("/ws/addrating.php", "type=product&id_customer=2&id_product=3&rating=4");
        }
    }
}
