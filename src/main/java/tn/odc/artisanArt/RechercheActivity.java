package tn.odc.artisanArt;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import tn.odc.artisanArt.fragments.RechercheEventFragment;
import tn.odc.artisanArt.fragments.RechercheProductFragment;

/**
 * Search: the search box R.id.find and two pages, products and events; each page searches its kind
 * with the box's word when it becomes visible.
 */
public class RechercheActivity extends PagerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recherche);
        initToolbar("Recherche");
        initPages(new String[]{"Produits", "Événements"},
                new Fragment[]{new RechercheProductFragment(), new RechercheEventFragment()}, 0);
    }
}
