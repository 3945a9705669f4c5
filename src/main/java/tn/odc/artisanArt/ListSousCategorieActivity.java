package tn.odc.artisanArt;

import android.os.Bundle;

import tn.odc.artisanArt.utils.JsonRequests.JSONListCategories;

/**
 * Grid of the children of the category "id_parent" (named "nom"); a tap opens its products.
 */
public class ListSousCategorieActivity extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_categories);
        initToolbar(getIntent().getStringExtra("nom"));
        new JSONListCategories(this, getIntent().getStringExtra("id_parent")).makeRequestFull();
    }
}
