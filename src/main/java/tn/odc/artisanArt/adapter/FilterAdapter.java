/*
 * Generic row adapter for any IdName type: it draws each item's name and, for items found in the
 * selection list, a visible mark and orange text. The selection list is kept by reference, not
 * copied, so a caller that edits it and redraws the list sees the new marks.
 */
package tn.odc.artisanArt.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tn.odc.artisanArt.R;
import tn.odc.artisanArt.model.IdName;

/**
 * Lignes des filtres (régions, catégories). Un élément présent dans selected est marqué (mark
 * visible, nom en orange) : les gestionnaires de clic des filtres décident de la sélection d'après
 * cette marque.
 */
public class FilterAdapter<T extends IdName> extends ArrayAdapter<T> {
    AppCompatActivity context;
    ArrayList<T> selected;

    public FilterAdapter(AppCompatActivity context, ArrayList<T> items, ArrayList<T> selected) {
        super(context, 0, items);
        this.context = context;
        this.selected = selected;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // There is no holder, so both views are looked up on every bind.
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false);
        TextView name = (TextView) view.findViewById(R.id.name);
        ImageView mark = (ImageView) view.findViewById(R.id.mark);

        T item = getItem(position);
        name.setText(item.getName());
        // contains relies on the item type's equals. Both branches set the visibility and the
        // color, because a recycled view may carry the other state.
        if (selected.contains(item)) {
            mark.setVisibility(View.VISIBLE);
            name.setTextColor(ContextCompat.getColor(context, R.color.orange));
        } else {
            mark.setVisibility(View.GONE);
            name.setTextColor(ContextCompat.getColor(context, R.color.text_color));
        }
        return view;
    }
}
