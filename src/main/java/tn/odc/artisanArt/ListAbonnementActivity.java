package tn.odc.artisanArt;

/**
 * FavouritesActivity opened on its Abonnements page (menu Abonnements).
 */
public class ListAbonnementActivity extends FavouritesActivity {

    @Override
    protected int firstPage() {
        return 1;
    }
}
