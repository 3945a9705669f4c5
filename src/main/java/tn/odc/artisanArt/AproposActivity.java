package tn.odc.artisanArt;

import android.os.Bundle;

import tn.odc.artisanArt.utils.SessionManger;

/**
 * "À propos" screen: a short presentation of the application, reached from the menu.
 */
public class AproposActivity extends MenuActivity {

    // Menu position of "À propos" in MenuFragment
    private static final int MENU_POS = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apropos);
        initToolbar(getString(R.string.apropos_title));
        new SessionManger(this).setPos(MENU_POS);
    }
}
