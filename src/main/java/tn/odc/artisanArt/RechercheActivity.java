package tn.odc.artisanArt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import tn.odc.artisanArt.fragments.RechercheEventFragment;
import tn.odc.artisanArt.fragments.RechercheProductFragment;
import tn.odc.artisanArt.utils.FragmentInterface;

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
        final Fragment[] pages = {new RechercheProductFragment(), new RechercheEventFragment()};
        // A page takes the search box's listener when its view is created, the neighbour page too:
        // the visible page is told again so that a submitted word searches its kind.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                Fragment visible = pages[pager.getCurrentItem()];
                if (f != visible && visible.getView() != null)
                    ((FragmentInterface) visible).fragmentBecameVisible();
            }
        }, false);
        initPages(new String[]{"Produits", "Événements"}, pages, 0);
    }
}
