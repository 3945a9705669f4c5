package tn.odc.artisanArt;

import android.os.Bundle;

import tn.odc.artisanArt.utils.JsonRequests.JSONListCategories;

/**
 * Grid of the top categories, 10 at a time with more on pull-up. A category with children opens
 * ListSousCategorieActivity, one without opens its products (JSONListCategories).
 */
public class ListCategoriesActivity extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_categories);
        initToolbar(getString(R.string.Section_Categories));
        new JSONListCategories(this).makeRequestFull();
    }
}
