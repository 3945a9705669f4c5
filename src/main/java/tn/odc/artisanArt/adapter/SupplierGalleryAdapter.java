/*
 * Backs a grid of image URLs: the count and the items come straight from the list, and each cell
 * loads its URL through ImageLoader with the app's display options.
 */
package tn.odc.artisanArt.adapter;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import tn.odc.artisanArt.R;
import tn.odc.artisanArt.utils.AppConfig;

/**
 * Vignettes de la galerie d'un fournisseur (ArtisanProfile). Les URL sont complètes : elles
 * contiennent déjà l'id du fournisseur, passé ici pour mémoire.
 */
public class SupplierGalleryAdapter extends BaseAdapter {
    AppCompatActivity context;
    AppConfig appConfig;
    ArrayList<String> images;
    String id_supplier;

    public SupplierGalleryAdapter(AppCompatActivity context, ArrayList<String> images, String id_supplier) {
        this.context = context;
        this.images = images;
        this.id_supplier = id_supplier;
        this.appConfig = (AppConfig) context.getApplication();
    }

    @Override
    public int getCount() {
        // An empty list gives no cells.
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false);
        // The cell view itself is cast to ImageView, so the root of item_gallery must be an
        // ImageView or this throws ClassCastException.
        ImageLoader.getInstance().displayImage(images.get(position), (ImageView) convertView, appConfig.options);
        return convertView;
    }
}
