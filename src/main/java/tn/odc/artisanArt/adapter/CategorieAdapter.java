/*
 * Fills a grid of categories from maps holding an "id" and a "nom". Each cell shows the name and
 * an image whose URL is built from the id. Cells use a larger layout on large screens and are
 * recycled through a view holder.
 */
package tn.odc.artisanArt.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import tn.odc.artisanArt.R;
import tn.odc.artisanArt.utils.AppConfig;

public class CategorieAdapter extends BaseAdapter {
    AppCompatActivity context;
    LayoutInflater Inflater;
    /**
     * Each map must hold "id" for the image URL and "nom" for the label.
     */
    ArrayList<HashMap<String, String>> data;
    AppConfig appConfig;


    public CategorieAdapter(AppCompatActivity activity,
                            ArrayList<HashMap<String, String>> items) {
        context = activity;
        data = items;
        Inflater = LayoutInflater.from(activity);
        appConfig = (AppConfig) activity.getApplication();
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * A new cell is inflated only when no recycled view is passed in. The holder caches the two
     * child views in the tag, so recycled cells skip findViewById.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder Holder;
        if (convertView == null) {
            if (isTablet(context)) {
                convertView = Inflater.inflate(R.layout.one_grid_item_tablet, parent, false);

            } else {
                convertView = Inflater.inflate(R.layout.one_grid_item, parent, false);


            }

            Holder = new ViewHolder();
            Holder.Image = (ImageView) convertView.findViewById(R.id.image);
            Holder.nom = (TextView) convertView.findViewById(R.id.nom);


            convertView.setTag(Holder);
        } else {
            Holder = (ViewHolder) convertView.getTag();
        }


        // The image URL is rebuilt and loaded on every bind with the app-wide display options. A
        // missing "id" puts the text null into the path.
        String url = "https://www.crafts-portal.example/api/images/categories/" + data
                .get(position).get("id") + "/category_default";

        ImageLoader.getInstance().displayImage(url,
                Holder.Image, appConfig.options);
        Holder.nom.setText(data.get(position).get("nom"));


        return convertView;
    }

    /**
     * The screen counts as a tablet when its size class is large or above, which also covers
     * extra-large screens.
     */
    public static boolean isTablet(Context con) {
        return (con.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    static class ViewHolder {
        ImageView Image;
        TextView nom;
    }

}
