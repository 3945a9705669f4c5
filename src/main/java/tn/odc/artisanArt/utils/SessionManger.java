package tn.odc.artisanArt.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import tn.odc.artisanArt.HomeActivity;
import tn.odc.artisanArt.model.Abonnements;
import tn.odc.artisanArt.model.Event;
import tn.odc.artisanArt.model.Favoris;
import tn.odc.artisanArt.model.user;

/**
 * Session of the app, kept in its own SharedPreferences file: the id of the current user (the
 * userId of a stored user row, an anonymous one when nobody is signed in) and the position of the
 * selected menu entry (0..6, 0 = Accueil).
 */
public class SessionManger {
    private static final String PREF_NAME = "ArtisanArtSession";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_POS = "pos";
    /** userId of the anonymous user row */
    private static final String ANONYMOUS_ID = "0";

    private final Context context;
    private final SharedPreferences pref;

    public SessionManger(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getUserID() {
        return pref.getString(KEY_USER_ID, null);
    }

    public void setUserID(String id) {
        pref.edit().putString(KEY_USER_ID, id).commit();
    }

    public int getPos() {
        return pref.getInt(KEY_POS, 0);
    }

    public void setPos(int pos) {
        pref.edit().putInt(KEY_POS, pos).commit();
    }

    /**
     * Makes sure the session names a stored user: when it names none, an anonymous user row is
     * stored and the session takes its id.
     */
    public void checkLogin() {
        String id = getUserID();
        if (id == null || new user().getUserByID(id) == null)
            startAnonymousSession();
    }

    private void startAnonymousSession() {
        user anonymous = new user();
        anonymous.id = ANONYMOUS_ID;
        anonymous.nom = "";
        anonymous.prenom = "";
        anonymous.email = "";
        anonymous.image = "";
        anonymous.FromSocial = false;
        anonymous.Anonymous = true;
        anonymous.save();
        setUserID(ANONYMOUS_ID);
    }

    /**
     * Ends the session: the data of the signed-in user (account, favourites, follows, saved
     * events) is removed, the session goes back to an anonymous user and the menu to Accueil, and
     * the home screen is started on a new task.
     */
    public void logoutUser() {
        new Favoris().DeleteAll();
        new Abonnements().DeleteAll();
        new Abonnements().DeleteAll("region");
        new Event().deleteAll();
        new user().DeleteAll();
        pref.edit().clear().commit();
        startAnonymousSession();

        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
