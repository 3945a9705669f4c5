/*
 * Chooses the JSONListProduits loader from the intent extras, tested in the order id_parent,
 * Id_Artisan, OnSale; with none of them, it loads the full list. It then sets the toolbar title
 * and starts the request. The filter button is hidden for the three narrowed lists. Only for the
 * full list does it open FilterFragment in R.id.container.
 */
package tn.odc.artisanArt;

import android.os.Bundle;
import android.view.View;

import tn.odc.artisanArt.fragments.FilterFragment;
import tn.odc.artisanArt.utils.AppConfig;
import tn.odc.artisanArt.utils.JsonRequests.JSONListProduits;

/**
 * Grid of products, 10 at a time with the next 10 on pull-up: all products (menu), the products of
 * a category ("id_parent", "nom"), of a supplier ("Id_Artisan") or the promotions ("OnSale").
 * The full list can be filtered with FilterFragment, shown in R.id.container.
 */
public class ListProduitsActivity extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_produits);
        Bundle extras = getIntent().getExtras();
        JSONListProduits jsonListProduits;
        String title = "Produits";
        View filtre = findViewById(R.id.filtre);
        // The first key found wins; for example, an intent with both id_parent and OnSale shows
        // the category list titled by nom.
        if (extras != null && extras.containsKey("id_parent")) {
            jsonListProduits = new JSONListProduits(this, extras.getString("id_parent"));
            title = extras.getString("nom");
            filtre.setVisibility(View.GONE);
        } else if (extras != null && extras.containsKey("Id_Artisan")) {
            // The supplier list keeps the default title "Produits".
            jsonListProduits = new JSONListProduits(this, extras.getString("Id_Artisan"), true);
            filtre.setVisibility(View.GONE);
        } else if (extras != null && extras.containsKey("OnSale")) {
            jsonListProduits = new JSONListProduits(this, false, true);
            title = "Promotions";
            filtre.setVisibility(View.GONE);
        } else {
            jsonListProduits = new JSONListProduits(this, false);
            filtre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "produits");
                    // FilterFragment receives the kind "produits", the MinPrice value held by
                    // AppConfig when the button is tapped, and a flag to show the price control.
                    bundle.putInt("Prix", ((AppConfig) getApplication()).MinPrice);
                    bundle.putBoolean("ShowPrice", true);
                    FilterFragment filterFragment = new FilterFragment();
                    filterFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, filterFragment).commit();
                }
            });
        }
        // Called only after every branch has settled the title, since the toolbar text is set just
        // once.
        initToolbar(title);
        jsonListProduits.makeRequestFull();
    }
}
