package tn.odc.artisanArt;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.List;

import tn.odc.artisanArt.fragments.FavFragment;
import tn.odc.artisanArt.fragments.FollowFragment;
import tn.odc.artisanArt.model.Abonnements;
import tn.odc.artisanArt.model.Favoris;

/**
 * The user's favourite products and followed artisans and shops, one page each. The menu opens it
 * on its Favoris page (ListFavorisActivity) or its Abonnements page (ListAbonnementActivity).
 */
public class FavouritesActivity extends PagerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        initToolbar("Mes favoris");
        initPages(new String[]{"Favoris", "Abonnements"},
                new Fragment[]{new FavFragment(), new FollowFragment()}, firstPage());
    }

    protected int firstPage() {
        return 0;
    }

    public List<Favoris> getListFav() {
        return new Favoris().All();
    }

    public List<Abonnements> getList() {
        return new Abonnements().All();
    }
}
