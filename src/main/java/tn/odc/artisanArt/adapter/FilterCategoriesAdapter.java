/*
 * Ties FilterAdapter to Categorie, so category filters get the same drawing and marking as other
 * filters.
 */
package tn.odc.artisanArt.adapter;

import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

import tn.odc.artisanArt.model.Categorie;

/**
 * Lignes de catégories des filtres (voir FilterAdapter).
 */
public class FilterCategoriesAdapter extends FilterAdapter<Categorie> {

    public FilterCategoriesAdapter(AppCompatActivity context, ArrayList<Categorie> items, ArrayList<Categorie> selected) {
        super(context, items, selected);
    }
}
