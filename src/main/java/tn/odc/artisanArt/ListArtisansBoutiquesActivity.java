/*
 * Shows artisans and shops as two tabbed pages through PagerActivity, with the toolbar titled from
 * the artisans section string.
 */
package tn.odc.artisanArt;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import tn.odc.artisanArt.fragments.ListArtisansFragment;
import tn.odc.artisanArt.fragments.ListBoutiquesFragment;

/**
 * Artisans and shops, one page each; the pages share the activity's BtnReset.
 */
public class ListArtisansBoutiquesActivity extends PagerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        initToolbar(getString(R.string.Section_Artisans));
        // Titles and fragments pair by index, and page 0, the artisans, is shown first.
        initPages(new String[]{"Artisans", "Boutiques"},
                new Fragment[]{new ListArtisansFragment(), new ListBoutiquesFragment()}, 0);
    }
}
