/*
 * Ties FilterAdapter to Region, so region filters get the same drawing and marking as other
 * filters.
 */
package tn.odc.artisanArt.adapter;

import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

import tn.odc.artisanArt.model.Region;

/**
 * Lignes de régions des filtres (voir FilterAdapter).
 */
public class FilterRegionsAdapter extends FilterAdapter<Region> {

    public FilterRegionsAdapter(AppCompatActivity context, ArrayList<Region> items, ArrayList<Region> selected) {
        super(context, items, selected);
    }
}
