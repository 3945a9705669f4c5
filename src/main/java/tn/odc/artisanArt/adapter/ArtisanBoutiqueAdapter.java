/*
 * Binds a caller-owned list of string maps to rows showing name, region, star rating and supplier
 * image, where a null entry stands for a progress row. getItemViewType picks the row kind from
 * whether the entry is null, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills it. The list is kept by reference, so the caller adds or removes the null footer in its
 * own list and then notifies the adapter.
 */
package tn.odc.artisanArt.adapter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import tn.odc.artisanArt.R;
import tn.odc.artisanArt.utils.AppConfig;

/**
 * Liste des artisans ou des boutiques (JSONListArtisansBoutiques). Une entrée null est la ligne de
 * chargement ajoutée en fin de liste pendant la demande de la page suivante. Les clics sont gérés
 * par ItemClickSupport.
 */
public class ArtisanBoutiqueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes: only VIEW_ITEM gets a data row; any other value gets the progress layout.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    AppCompatActivity context;
    AppConfig appConfig;
    ArrayList<HashMap<String, String>> data;

    public ArtisanBoutiqueAdapter(AppCompatActivity context, ArrayList<HashMap<String, String>> data) {
        this.context = context;
        this.data = data;
        this.appConfig = (AppConfig) context.getApplication();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, the list [map, map, null] gives the types 1, 1, 0, so the last position
        // shows the spinner.
        return data.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_ITEM)
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_artisan_boutique, parent, false));
        return new ProgressViewHolder(LayoutInflater.from(context).inflate(R.layout.progress_bar_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class follows the view type chosen in onCreateViewHolder, so the cast in the
        // else branch holds while only these two types exist.
        if (holder instanceof ViewHolder) {
            HashMap<String, String> map = data.get(position);
            ViewHolder Holder = (ViewHolder) holder;
            Holder.nom.setText(map.get("nom"));
            Holder.region.setText(map.get("region"));
            // "total_ratings" is parsed as a float, so "4.5" shows four and a half stars. A
            // missing key makes Float.valueOf(null) throw NullPointerException, and text such as
            // "n/a" throws NumberFormatException; both show 0.
            try {
                Holder.ratings.setRating(Float.valueOf(map.get("total_ratings")));
            } catch (NumberFormatException | NullPointerException e) {
                Holder.ratings.setRating(0);
            }
            // The image path ends with the map's "id" value.
            ImageLoader.getInstance().displayImage("https://www.craft-market.example/api/images/suppliers/"
                    + map.get("id"), Holder.image, appConfig.options);
        } else
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
    }

    @Override
    public int getItemCount() {
        // The count includes the null progress entry when one is present.
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView nom;
        TextView region;
        RatingBar ratings;

        public ViewHolder(View convertView) {
            super(convertView);
            image = (ImageView) convertView.findViewById(R.id.image);
            nom = (TextView) convertView.findViewById(R.id.nom);
            region = (TextView) convertView.findViewById(R.id.region);
            ratings = (RatingBar) convertView.findViewById(R.id.ratings);
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }
}
