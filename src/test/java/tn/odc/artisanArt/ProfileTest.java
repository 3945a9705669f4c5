/*
 * Robolectric tests of the profile editor, ProfilManagerActivity, against the back end. Each test
 * first calls openProfile, which creates a fresh account, signs it in and opens the profile from
 * the home menu, so writes stay inside that account. Results are checked on two sides: in the
 * locally stored user (stored reads it by the session's id) and on the server (login.php returns
 * the saved customer and address). submitRefused runs a submit that must fail, before a real one,
 * by swapping the user id for one the server does not know. Picture picking goes through the
 * Gallery provider, and password changes go through NewPasswordActivity's result.
 */
package tn.odc.artisanArt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.rey.material.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import tn.odc.artisanArt.model.user;
import tn.odc.artisanArt.utils.SessionManger;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Absolute path of the picture that Gallery reports and that the upload test compares with the
     * server's copy.
     */
    static final File PICTURE = new File("stubs/data/img/cuir.png").getAbsoluteFile();
    /**
     * JUnit builds a new instance for each test method, so each test gets its own address.
     */
    String email = "profil" + System.nanoTime() + "@example.com";
    ProfilManagerActivity profile;

    /** The gallery (MediaStore): every image row has PICTURE as its _data. */
    public static class Gallery extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
            rows.addRow(new Object[]{PICTURE.getPath()});
            return rows;
        }
        public String getType(Uri uri) { return "image/png"; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    /** A new account (so writes touch no other test), signed in; its profile opened from the home menu. */
    void openProfile() throws Exception {
        Backend.post("/ws/adduser.php", "firstname=Nour&lastname=Trabelsi&email=" + email + "&passwd=motdepasse1");
        Backend.signIn(email, "motdepasse1");
        FragmentActivity home = (FragmentActivity) HomeActivityTest.launch();
        menu(home).findViewById(R.id.ProfileContainer).performClick();
        profile = Robolectric.buildActivity(ProfilManagerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /**
     * Idling the main looper lets the menu's dialog fragment be committed before it is looked up
     * by its tag.
     */
    static Dialog menu(FragmentActivity a) {
        a.findViewById(R.id.menu_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragment_edit_name")).getDialog();
    }

    /**
     * Reads the locally stored copy of the signed-in user, not the server's.
     */
    user stored() {
        return new user().getUserByID(new SessionManger(profile).getUserID());
    }

    /**
     * Posts the credentials and parses the reply; tests read its "customer" and "address" objects,
     * or only check that "customer" exists.
     */
    JSONObject login(String passwd) throws Exception {
        return new JSONObject(Backend.post("/ws/login.php", "email=" + email + "&passwd=" + passwd));
    }

    static EditText field(Activity a, int id) {
        return (EditText) a.findViewById(id);
    }

    static void set(Activity a, int id, String text) {
        field(a, id).setText(text);
    }

    static void submit(Activity a) {
        a.findViewById(R.id.Submit).performClick();
    }

    /** A submit for an account the back end does not know: the wait ends and the user is told. */
    void submitRefused() {
        // Id "0" is one the server does not know, so the submit must fail; the real id is put back
        // only after the progress dialog has closed.
        String id = profile.User.id;
        profile.User.id = "0";
        submit(profile);
        Backend.waitFor(() -> !profile.progressDialog.isShowing());
        assertFalse(profile.progressDialog.isShowing());
        assertEquals("votre profil n'a pas été mis à jour, veuillez réessayer plus tard", ShadowToast.getTextOfLatestToast());
        profile.User.id = id;
    }

    @Test
    public void aChangedNameAndPhoneReachTheBackEndAndTheStoredUser() throws Exception {
        openProfile();
        assertEquals(email, field(profile, R.id.Email).getText().toString());
        assertEquals("Trabelsi", field(profile, R.id.Nom).getText().toString());
        set(profile, R.id.Prenom, "Yasmine");
        set(profile, R.id.Telephone, "98765432");
        ((Spinner) profile.findViewById(R.id.SpinnerRegions)).setSelection(profile.appConfig.RegionsFull.indexOf("Sousse"));
        // The profile is refused once first, so the successful save below also shows that the form
        // survives a failure.
        submitRefused();
        submit(profile);
        // The stored phone changes only when the successful reply arrives, so it marks the end of
        // the save.
        Backend.waitFor(() -> "98765432".equals(stored().Telephone));

        assertEquals("Yasmine", stored().prenom);
        assertEquals("Sousse", stored().Region);
        // The gender field was never touched, so its stored value stays "0".
        assertEquals("0", stored().sexe);
        assertEquals("votre profil a été mis à jour avec succès", ShadowToast.getTextOfLatestToast());
        // The server's own login reply must show the new first name, mobile phone and city.
        JSONObject reply = login("motdepasse1");
        assertEquals("Yasmine", reply.getJSONObject("customer").getString("firstname"));
        assertEquals("98765432", reply.getJSONObject("address").getString("phone_mobile"));
        assertEquals("Sousse", reply.getJSONObject("address").getString("city"));

        profile.onBackPressed();
        // Back leaves the profile by starting HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anInvalidFormIsNotSentAndRegionsShowOnlyForTunisia() throws Exception {
        openProfile();
        set(profile, R.id.Prenom, "Yasmine");
        // Seven digits, all zeros and spaced digits are each refused with exactly one erreur_tel
        // toast.
        for (String phone : new String[]{"1234567", "00000000", "98 76 54 32"}) {
            int toasts = ShadowToast.shownToastCount();
            set(profile, R.id.Telephone, phone);
            submit(profile);
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals(profile.getString(R.string.erreur_tel), ShadowToast.getTextOfLatestToast());
        }
        set(profile, R.id.Telephone, "");
        set(profile, R.id.Nom, "");
        // An empty last name gets an error on its field, and no progress dialog appears, so
        // nothing is sent; the server still has "Nour".
        submit(profile);
        assertNotNull(field(profile, R.id.Nom).getError());
        for (Object dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog instanceof ProgressDialog);
        assertEquals("Nour", login("motdepasse1").getJSONObject("customer").getString("firstname"));

        Spinner pays = (Spinner) profile.findViewById(R.id.SpinnerPays);
        // The region spinner is shown only while Tunisie is the selected country.
        pays.setSelection(profile.appConfig.PaysNames.indexOf("France"));
        assertEquals(View.GONE, profile.findViewById(R.id.SpinnerRegions).getVisibility());
        pays.setSelection(profile.appConfig.PaysNames.indexOf("Tunisie"));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.SpinnerRegions).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // ImageView.setImageURI of a file decodes it
    public void aPickedPictureIsUploadedAndShown() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "media");
        openProfile();
        profile.findViewById(R.id.imageContainer).performClick();
        // The profile starts the picker for a result, and the picker in turn asks the system with
        // ACTION_PICK.
        IntentForResult toPicker = shadowOf(profile).getNextStartedActivityForResult();
        ImgProfilePickerActivity picker = Robolectric.buildActivity(ImgProfilePickerActivity.class, toPicker.intent).setup().get();
        IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick returns image 7's content URI, which Gallery resolves to PICTURE's path.
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        // The picker's result code and intent are handed back to the profile, as the system would
        // do.
        shadowOf(profile).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        submitRefused();
        set(profile, R.id.Prenom, "Yasmine");
        set(profile, R.id.Telephone, "98765432");
        submit(profile);
        // A non-empty stored image name marks the end of the upload.
        Backend.waitFor(() -> !stored().image.isEmpty());
        assertEquals("Yasmine", stored().prenom);
        assertEquals("98765432", stored().Telephone);
        String path = "/ws/customerprofilepictures/" + stored().image;
        // The server's file must equal the local picture; both are read as UTF-8 text for the
        // comparison.
        assertEquals(new String(Files.readAllBytes(PICTURE.toPath()), StandardCharsets.UTF_8), Backend.get(path));

        ImageView shown = (ImageView) menu(profile).findViewById(R.id.UserImageMenu);
        // The menu picture counts as coming from the server only when its bitmap is the one cached
        // under the server URL, not a decode of the local file.
        BooleanSupplier fromServer = () -> shown.getDrawable() instanceof BitmapDrawable
                && MemoryCacheUtils.findCachedBitmapsForImageUri("http://www.crafts-shop.example" + path,
                ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) shown.getDrawable()).getBitmap());
        Backend.waitFor(fromServer);
        assertTrue(fromServer.getAsBoolean());
    }

    @Test
    public void theCurrentPasswordIsCheckedAndTheNewOneIsSentFromTheProfile() throws Exception {
        openProfile();
        profile.findViewById(R.id.MotDePasse).performClick();
        IntentForResult toForm = shadowOf(profile).getNextStartedActivityForResult();
        NewPasswordActivity form = Robolectric.buildActivity(NewPasswordActivity.class, toForm.intent).setup().get();
        int toasts = ShadowToast.shownToastCount();
        set(form, R.id.ActualPassword, "motdepasse1");
        set(form, R.id.NewPassword, "court");
        set(form, R.id.ConfirmNewPassword, "court");
        // "court" fails the new password's check, then a confirmation that differs fails the
        // confirm field; neither shows a toast.
        submit(form);
        assertNotNull(field(form, R.id.NewPassword).getError());
        set(form, R.id.NewPassword, "nouveau22");
        submit(form);
        assertNotNull(field(form, R.id.ConfirmNewPassword).getError());
        assertEquals(toasts, ShadowToast.shownToastCount()); // each field says what is wrong with it

        set(form, R.id.ConfirmNewPassword, "nouveau22");
        set(form, R.id.ActualPassword, "mauvais99");
        // A wrong current password is only caught by the server: a mdp_Actuel_invalide toast, and
        // the form stays open.
        submit(form);
        Backend.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(form.getString(R.string.mdp_Actuel_invalide), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        set(form, R.id.ActualPassword, "motdepasse1");
        ConnectivityManager net = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = net.getActiveNetworkInfo();
        // With no active network the submit does not finish the form; the real network info is
        // then restored.
        shadowOf(net).setActiveNetworkInfo(null);
        submit(form);
        assertFalse(form.isFinishing());
        shadowOf(net).setActiveNetworkInfo(online);
        submit(form);
        Backend.waitFor(form::isFinishing);
        // On success the form returns RESULT_OK and the new password in "Password".
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("nouveau22", shadowOf(form).getResultIntent().getStringExtra("Password"));

        // The profile only saves the password on its own submit, after it has received the form's
        // result.
        shadowOf(profile).receiveResult(toForm.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        submit(profile);
        Backend.waitFor(() -> "nouveau22".equals(stored().Password));
        assertTrue(login("nouveau22").has("customer"));
    }
}
