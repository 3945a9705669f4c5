/*
 * Drives the home screen's side menu under Robolectric against the Backend test server. The tests
 * check that each entry opens its screen and that the account dialog signs users up or refuses
 * them. They also check that log-out returns the session to an anonymous user and that the guided
 * tour shows once. The static helpers hold no state of their own. openMenu and click advance the
 * main looper so the menu's fragment and delayed actions run, and follow turns the last started
 * Intent into a live activity. Each test calls Backend.start before HomeActivityTest.launch.
 */
package tn.odc.artisanArt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import tn.odc.artisanArt.fragments.CreateAccountDialog;
import tn.odc.artisanArt.fragments.ListRegionsFragment;
import tn.odc.artisanArt.model.user;
import tn.odc.artisanArt.tooltip.Tooltip;
import tn.odc.artisanArt.utils.SessionManger;

@RunWith(RobolectricTestRunner.class)
public class MenuAccountTest {

    /**
     * The menu is a DialogFragment tagged "fragment_edit_name", so its entries are reached through
     * the fragment's Dialog and not through the activity. idle() runs the pending fragment
     * transaction so that the lookup finds the fragment.
     */
    static Dialog openMenu(Activity screen) {
        screen.findViewById(R.id.menu_button).performClick();
        idle();
        return ((DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("fragment_edit_name")).getDialog();
    }

    /** Clicks an entry and runs the menu's 100 ms delay. */
    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /**
     * Moves the paused main looper 150 ms ahead, past the menu's 100 ms delay, so runnables posted
     * within that window run before the next assertion.
     */
    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    /** Follows the screen's last started Intent into its activity. */
    static Activity follow(Activity from) throws Exception {
        // getNextStartedActivity takes the Intent off the shadow's queue, so each started Intent
        // can be followed once. The target class is loaded by its component name and set up with
        // that same Intent, so its extras reach the new screen.
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }

    static boolean highlighted(Dialog menu, int id) {
        // An entry counts as highlighted when its current text color equals the resolved orange
        // resource; any other color, including the default, reads as false.
        return ((TextView) menu.findViewById(id)).getCurrentTextColor() == ContextCompat.getColor(menu.getContext(), R.color.orange);
    }

    /**
     * After idling, this scans only the direct children of the window's decor view for the tooltip
     * overlay and returns null when none is attached, which is how the tests see that the tour has
     * gone.
     */
    static Tooltip.TooltipView tour(Activity home) {
        idle();
        ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++)
            if (decor.getChildAt(i) instanceof Tooltip.TooltipView) return (Tooltip.TooltipView) decor.getChildAt(i);
        return null;
    }

    static Dialog accountDialog(Activity home) {
        // The account dialog is a CreateAccountDialog under the tag "dialog", the same tag the
        // regions list later uses.
        return ((CreateAccountDialog) ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    static void type(Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }

    @Test
    public void eachMenuEntryOpensItsScreenAndHighlightsIt() throws Exception {
        Backend.start();
        // Signing in before launch makes the menu header show the account's full name instead of
        // hiding it.
        Backend.signIn("test@example.com", "secret123");
        Activity screen = HomeActivityTest.launch();
        Dialog menu = openMenu(screen);
        assertEquals("Sami Ben Salah", ((TextView) menu.findViewById(R.id.UserNameMenu)).getText().toString());

        // entries and screens are parallel arrays: entries[i] must open screens[i].
        int[] entries = {R.id.Produits, R.id.favoris, R.id.abonnemnts, R.id.aPropos, R.id.Accueil};
        Class<?>[] screens = {ListProduitsActivity.class, ListFavorisActivity.class, ListAbonnementActivity.class,
                AproposActivity.class, HomeActivity.class};
        // current starts at Accueil because the menu is first opened on the home screen. Each pass
        // then checks that the entry chosen last time is highlighted on the new screen: after
        // Produits, the product list's menu highlights Produits.
        int current = R.id.Accueil;
        for (int i = 0; i < entries.length; i++) {
            menu = openMenu(screen);
            assertTrue(highlighted(menu, current));
            click(menu, entries[i]);
            // Each entry finishes the current screen before starting the next one, so screen is
            // replaced by the followed activity.
            assertTrue(screen.isFinishing());
            screen = follow(screen);
            assertEquals(screens[i], screen.getClass());
            Set<String> texts = new HashSet<>();
            HomeActivityTest.collectTexts(screen.getWindow().getDecorView(), texts);
            // The about text must appear on AproposActivity and on no other screen reached here.
            assertEquals(screen instanceof AproposActivity, texts.contains(screen.getString(R.string.apropos_text)));
            current = entries[i];
        }

        // Régions: the explanation first, then the list of regions
        click(openMenu(screen), R.id.Regions);
        // Régions first shows an explanation dialog; only its OK button adds the
        // ListRegionsFragment.
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        idle();
        assertTrue(((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("dialog") instanceof ListRegionsFragment);

        // For a signed-in user the profile header leads to ProfilManagerActivity rather than to
        // the account dialog.
        click(openMenu(screen), R.id.ProfileContainer);
        assertEquals(ProfilManagerActivity.class, follow(screen).getClass());
    }

    @Test
    public void signUpAsANewUserThenTheMenuShowsTheName() throws Exception {
        Backend.start();
        Activity home = HomeActivityTest.launch();
        // An account-only entry opens the account dialog for an anonymous user
        click(openMenu(home), R.id.favoris);
        Dialog account = accountDialog(home);
        // The switch turns the dialog from sign-in to sign-up, which is what makes the name fields
        // count.
        account.findViewById(R.id.account_switch).performClick();
        // nanoTime makes the address unique on every run, so a rerun is not refused as an already
        // used email.
        String email = "nour" + System.nanoTime() + "@example.com";
        type(account, R.id.account_firstname, "Nour");
        type(account, R.id.account_email, email);
        type(account, R.id.account_password, "jasmin2026");
        account.findViewById(R.id.account_submit).performClick();
        // An empty field is not sent
        assertNotNull(((TextView) account.findViewById(R.id.account_lastname)).getError());
        assertTrue(account.findViewById(R.id.account_submit).isEnabled());

        type(account, R.id.account_lastname, "Trabelsi");
        account.findViewById(R.id.account_submit).performClick();
        // The home screen finishing is the sign that sign-up succeeded; waitFor polls until then.
        Backend.waitFor(home::isFinishing);
        // The session's user id now resolves to the newly created account.
        assertEquals(email, new user().getUserByID(new SessionManger(home).getUserID()).email);
        assertEquals("Nour Trabelsi", ((TextView) openMenu(follow(home)).findViewById(R.id.UserNameMenu)).getText().toString());
    }

    @Test
    public void aWrongPasswordAndATakenEmailAreRefused() throws Exception {
        Backend.start();
        Activity home = HomeActivityTest.launch();
        Dialog menu = openMenu(home);
        // An anonymous session hides the user-name line in the menu.
        assertEquals(View.GONE, menu.findViewById(R.id.UserNameMenu).getVisibility());
        // The profile header opens the account dialog in sign-in mode for an anonymous user.
        click(menu, R.id.ProfileContainer);
        Dialog account = accountDialog(home);
        TextView message = (TextView) account.findViewById(R.id.account_message);
        type(account, R.id.account_email, "test@example.com");
        type(account, R.id.account_password, "wrong");
        account.findViewById(R.id.account_submit).performClick();
        // The error message is shown only after the backend replies, so the test waits for it to
        // become visible.
        Backend.waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("Adresse e-mail ou mot de passe incorrect", message.getText().toString());

        // Switching to sign-up keeps the email and password already typed, so this sign-up reuses
        // the existing account's email and must be refused.
        account.findViewById(R.id.account_switch).performClick();
        type(account, R.id.account_firstname, "Sami");
        type(account, R.id.account_lastname, "Autre");
        account.findViewById(R.id.account_submit).performClick();
        Backend.waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertTrue(message.getText().toString().contains("déjà utilisée"));
        // Neither refusal finishes the home screen or replaces the anonymous session user.
        assertFalse(home.isFinishing());
        assertTrue(new user().getUserByID(new SessionManger(home).getUserID()).Anonymous);
    }

    @Test
    public void logOutReturnsToAnAnonymousUser() throws Exception {
        Backend.start();
        Backend.signIn("test@example.com", "secret123");
        Activity home = HomeActivityTest.launch();
        Context app = home.getApplicationContext();
        // A marker value in "my_preferences" lets the test see that log-out clears that store.
        app.getSharedPreferences("my_preferences", Context.MODE_PRIVATE).edit().putString("k", "v").commit();
        Dialog menu = openMenu(home);

        click(menu, R.id.out);
        // Annuler cancels the log-out and moves the highlight back to Accueil.
        ShadowDialog.getLatestDialog().findViewById(R.id.Annuler).performClick();
        assertTrue(highlighted(menu, R.id.Accueil));
        assertFalse(highlighted(menu, R.id.out));

        click(menu, R.id.out);
        // Valider logs out: home finishes, the session user is anonymous again, the stored user
        // "1" is removed and "my_preferences" is emptied.
        ShadowDialog.getLatestDialog().findViewById(R.id.Valider).performClick();
        assertTrue(home.isFinishing());
        assertTrue(new user().getUserByID(new SessionManger(home).getUserID()).Anonymous);
        assertNull(new user().getUserByID("1"));
        assertTrue(app.getSharedPreferences("my_preferences", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals(View.GONE, openMenu(follow(home)).findViewById(R.id.UserNameMenu).getVisibility());
    }

    @Test
    public void aideShowsTheTourOnce() throws Exception {
        Backend.start();
        Activity home = HomeActivityTest.launch();
        // On a first launch the tour attaches itself to the window without any menu action.
        Tooltip.TooltipView tour = tour(home);
        assertNotNull(tour);
        // Under the menu button, inside the screen, with room for its words
        View bubble = tour.getChildAt(0);
        TextView text = (TextView) ((ViewGroup) bubble).getChildAt(1);
        int[] button = new int[2];
        home.findViewById(R.id.menu_button).getLocationInWindow(button);
        // The bubble must start below the menu button's bottom edge and lie within the overlay's
        // width. Its text layout must be at least as wide as one word, so it doesn't wrap letter
        // by letter.
        assertTrue(bubble.getY() >= button[1] + home.findViewById(R.id.menu_button).getHeight());
        assertTrue(bubble.getX() >= 0 && bubble.getX() + bubble.getWidth() <= tour.getWidth());
        assertTrue(text.getLayout().getWidth() >= text.getPaint().measureText("Touchez"));
        // A tap on the bubble ends the tour
        float x = bubble.getX() + bubble.getWidth() / 2f, y = bubble.getY() + bubble.getHeight() / 2f;
        // A DOWN and an UP at the bubble's centre with the same timestamp form a tap.
        long now = SystemClock.uptimeMillis();
        tour.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        tour.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        assertNull(tour(home));
        // A fresh launch after dismissal shows no tour, so having seen it is remembered across
        // launches.
        assertNull(tour(HomeActivityTest.launch()));

        // The Aide entry restarts the home screen with the tour shown again.
        click(openMenu(home), R.id.demo);
        assertTrue(home.isFinishing());
        home = follow(home);
        assertNotNull(tour(home));
        // Opening the menu while the tour is shown also ends it, and it stays gone on the next
        // launch.
        home.findViewById(R.id.menu_button).performClick();
        assertNull(tour(home));
        assertNull(tour(HomeActivityTest.launch()));
    }
}
