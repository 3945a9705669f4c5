/*
 * Fills each row of the followed list with the supplier name, its region and an image loaded by id
 * through the shared ImageLoader, and makes a tap open ArtisanProfile for that entry. Rows are
 * recycled through a ViewHolder stored in the view tag, so the views of each row are looked up
 * only once.
 */
package tn.odc.artisanArt.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import tn.odc.artisanArt.ArtisanProfile;
import tn.odc.artisanArt.R;
import tn.odc.artisanArt.model.Abonnements;
import tn.odc.artisanArt.utils.AppConfig;

/**
 * Artisans et boutiques suivis (page abonnements). Un appui ouvre le profil du fournisseur.
 */
public class AbonnementAdapter extends ArrayAdapter<Abonnements> {
    Context context;
    AppConfig appConfig;

    public AbonnementAdapter(Context context, List<Abonnements> items) {
        super(context, 0, items);
        this.context = context;
        // The cast requires the application object to be an AppConfig; its options field is passed
        // to every image load below.
        this.appConfig = (AppConfig) context.getApplicationContext();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder Holder;
        // A null view means a new row: the holder is built once and stored in the tag, and later
        // calls for a recycled row read it back instead of searching the views again.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_abonnement, parent, false);
            Holder = new ViewHolder();
            Holder.image = (ImageView) view.findViewById(R.id.image);
            Holder.name = (TextView) view.findViewById(R.id.name);
            Holder.region = (TextView) view.findViewById(R.id.region);
            view.setTag(Holder);
        } else
            Holder = (ViewHolder) view.getTag();

        final Abonnements abonnement = getItem(position);
        Holder.name.setText(abonnement.name_supplier);
        Holder.region.setText(abonnement.region);
        // The image path ends with id_suivi, the same id that the tap below sends as
        // "id_supplier".
        ImageLoader.getInstance().displayImage("https://www.crafts-store.example/api/images/suppliers/"
                + abonnement.id_suivi, Holder.image, appConfig.options);

        // The listener is set again on every bind, so a recycled row opens the entry it now shows,
        // not the one it was created for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ArtisanProfile.class);
                intent.putExtra("id_supplier", abonnement.id_suivi);
                intent.putExtra("type", abonnement.Type);
                context.startActivity(intent);
            }
        });
        return view;
    }

    static class ViewHolder {
        ImageView image;
        TextView name;
        TextView region;
    }
}
