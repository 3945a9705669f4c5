/*
 * Draws each region's name and pin, styled by whether the Abonnements object made with the adapter
 * reports that region id as followed. Rows are recycled through a ViewHolder in the view tag. Each
 * bind sets both the text color and the pin image, so a reused row never keeps the previous
 * region's state.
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
import tn.odc.artisanArt.model.Abonnements;
import tn.odc.artisanArt.model.Region;

/**
 * Lignes de RegionFragment : une région suivie est en orange avec l'épingle active, une région non
 * suivie en dark_gray avec l'épingle désactivée. RegionFragment lit cette couleur pour savoir
 * dans quel sens basculer.
 */
public class ListRegionsAdapter extends ArrayAdapter<Region> {
    AppCompatActivity context;
    /**
     * Made once with the adapter and asked about every row in getView.
     */
    Abonnements abonnements = new Abonnements();

    public ListRegionsAdapter(AppCompatActivity context, ArrayList<Region> regions) {
        super(context, 0, regions);
        this.context = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder Holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_region, parent, false);
            Holder = new ViewHolder();
            Holder.name = (TextView) view.findViewById(R.id.name);
            Holder.pin = (ImageView) view.findViewById(R.id.pin);
            view.setTag(Holder);
        } else
            Holder = (ViewHolder) view.getTag();

        Region region = getItem(position);
        Holder.name.setText(region.getName());
        // The test goes by region id, so a followed region is recognized even when the Region
        // object is a different instance.
        if (abonnements.hasRegion(region.getId())) {
            Holder.name.setTextColor(ContextCompat.getColor(context, R.color.orange));
            Holder.pin.setImageResource(R.mipmap.icone1);
        } else {
            Holder.name.setTextColor(ContextCompat.getColor(context, R.color.dark_gray));
            Holder.pin.setImageResource(R.mipmap.icone1desactiv);
        }
        return view;
    }

    static class ViewHolder {
        TextView name;
        ImageView pin;
    }
}
