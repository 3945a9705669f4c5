package tn.odc.artisanArt;

/**
 * FavouritesActivity opened on its Favoris page (menu Favoris).
 */
public class ListFavorisActivity extends FavouritesActivity {
}
