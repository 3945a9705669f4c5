// Stand-in for the Facebook SDK login (com.facebook.login), a sign-in service that cannot be had here: not the
// real SDK, only the members the app calls. Nothing goes to the network.
package com.facebook.login;

public class LoginManager {

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    /**
     * Ends the Facebook session. No Facebook sign-in exists in this stand-in (the app never starts one), so there
     * is no session or token to clear; the app's own session is ended by its SessionManger.
     */
    public void logOut() {
    }
}
